package alrolia;

import java.io.Serializable;

/** Superclass for all Properties classes.
  * Derived classes are used to temporally access properties of a
  * Recordable object and also to record those properties.
  */
public class Properties
    implements Serializable
{
    /**
     * Recorded samples depend on this value staying fixed. nextPropertiesTimeStamp stays
     * Long.MAX_VALUE until a newer sample exists.
     */
    static final long serialVersionUID = -2833327649444146906L;

    /** Reference to the Object for which these properties stand.
     *  Warning: Only temporarly vaild, Variable used for updating.
     */
    public Recordable owner;

    /** Record time at which the following properties sample was taken.
     */
    public long nextPropertiesTimeStamp = Long.MAX_VALUE;

} // class Properties
