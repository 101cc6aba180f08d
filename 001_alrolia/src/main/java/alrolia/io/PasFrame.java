package alrolia.io;

import java.io.Serializable;

import alrolia.Properties;

public class PasFrame implements Serializable
{
    //frame of the property access stream

    /***************************************************************************/
    /*Persistant Instance*******************************************************/

    //fixed version for serialization
    static final long serialVersionUID = 3902512456301236528L;


    /**
     * Time of the frame. The properties array holds the recorded states for it.
     */
    public long timeStamp;

    public Properties[] properties;
}
