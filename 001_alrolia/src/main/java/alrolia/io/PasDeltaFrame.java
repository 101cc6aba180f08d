package alrolia.io;

import java.io.Serializable;

/**
 * Adds no fields. It inherits timeStamp and properties and keeps its own fixed serialVersionUID.
 */
public class PasDeltaFrame extends PasFrame implements Serializable
{
    //delta frame of the property access stream

    
    /***************************************************************************/
    /*Persistant Instance*******************************************************/

    //fixed version for serialization
    static final long serialVersionUID = 9079390714309861565L;
}
