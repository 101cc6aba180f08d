package alrolia.io;

import java.io.Serializable;
import java.util.Vector;

public class PasKeyFrame extends PasFrame implements Serializable
{
    //key frame of the property access stream

    /***************************************************************************/
    /*Persistant Instance*******************************************************/

    //fixed version for serialization
    static final long serialVersionUID = 498522680254982726L;

    /**
     * Set non-empty by this constructor. Deserialized frames take whatever value the stream holds.
     */
    public Vector deltaFrames;
    public PasKeyFrame()
    {
      deltaFrames = new Vector();
    }
}
