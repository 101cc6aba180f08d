package alrolia;

/**
* This class saves the properties of a CompObj.
*
* @see CompObj#setProperties
* @see CompObj#getProperties
* @see CompObj#getProperties(Properties p)
* @see CompositeProperties
*/


public class CompObjProperties extends CompositeProperties{
    /**
    * for Serializable
    */
    static final long serialVersionUID = 3742254025113330147L;

    public DPair pos;
    public DPair size;
    public boolean visible;
    /**
     * Held by reference; setProperties reattaches the draw attributes to it.
     */
    public Composite parent;
}
