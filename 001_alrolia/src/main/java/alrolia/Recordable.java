package alrolia;

import java.io.Serializable;

import alrolia.io.Attribute;

/** A Recordable is used as every other Object which has something to do with
 * recording or playback. Functions include attribute management (setProperties,
 * getProperties, setAttribute)
 * Every recording operation relies on Recordables.
 */

public interface Recordable extends Serializable
{
    /**
     * RecordObject declares its own serialVersionUID, so this constant does not set that class's
     * serial form.
     */
    static final long serialVersionUID = 3329213304740372094L;
    
    /** Has something in the description been changed? A change
     * signals a new object list should be written to the
     * recording stream. See also <I>markChanged()/unmarkChanged()</I>
     *
     * @return true if something has been really changed
     */
    public boolean hasChanged();

    /** Marks the description as changed.
     * See also <I>hasChanged()/unmarkChanged()</I>
     */
    public void markChanged();

    /** Remove the change-state (e.g. after rendering the object).
     * See also <I>hasChanged()/markChanged()</I>
     *
     * @see hasChanged
     * @see markChanged
     */
    public void unmarkChanged();
    
    /** Have the properties been changed? Signals that the effective
     * properties have changed, not the object-description.
     * See also <I>propertiesChanged()</I> which should be called by
     * the object itself
     */
    public boolean havePropertiesChanged();

    /** Marks the properties as changed. See also
     * <I>havePropertiesChanged()</I>.
     */
    public void propertiesChanged();
       
    /** Returns a new copy of this object's properties. For this use
      * the transient variable <I>owner</I> set during getProperties().
      * <I>Note:</I> Only valid if the object is still existing and
      * valid!
      */
    public Properties getProperties();
    
    /** Returns the last properties stored with getProperties().
      */
    public Properties getLastProperties();

    /** Returns the <I>current</I> properties: Either retrieves them
      * again cause they have changed (uses <I>hasChanged()</I>) or
      * returns the last properties stored.
      */
    public Properties getCurrentProperties();
    
    /** Returns the first properties-sample.
      */
    public Properties getFirstProperties();

    /** Like <I>getProperties()</I>, but retrieves the properties given as
      * Properties structure p.
      * <I>Note:</I> Only valid if the object is still existing and
      * valid!
      */
    public Properties getProperties(Properties p);

    /** Like <I>saveProperties()</I>, with a time stamp given.
      */
    public void saveProperties(long timeStamp);

    /** Save the current properties with the scheduling objects queue.
      */  
    public void saveProperties();
    
    /** Set the properties of this object.
      *  The default implementation just sets the init. status to true. It should be overridden by
      *  the specific class implementing graph operations
      */
    public void setProperties(Properties p);

    /** Set the recording object's ID. A previous ID is removed.
      */
    public void setID(long recID);

    /** Get the recording object's ID. */
    public long getID();



    /** The generic function to react to an scale of Attributes.
      * Attributes usually catched directly at the keyboard are:<BR>
      * <LI> KEY_ATTR, MOUSEMOTION_ATTR, MOUSEKEY_ATTR
      * 
      * Synthesized attributes are:<BR>
      * <LI> PROPERTIES_ATTR, MOVEMENT_ATTR
      */ 
    public void setAttribute(int modifier, Attribute attr);
    
    /** Convenience function: Adds the given attribute to the queue of
      * the corresponding modifier.
      * Default <I>hasHistory</I> = false
      */
    public void addAttributeToQueue(int modifier, Attribute attr);
    /**
     * In RecordObject, attributes are queued only while recording, on one open trans per modifier.
     * hasHistory is used only when that trans is created, and later calls for the same modifier
     * keep the existing setting. Modifier 999 carries Properties samples, which setAttribute()
     * applies in player mode only if the sample's successor timestamp is after playSync.
     */
    public void addAttributeToQueue(int modifier, boolean hasHistory, Attribute attr);
    
    /** Returns if the object has been already initialised by the player.
      */
    public boolean isInitialised();
    
    /** Return the (currently assigned) name of this object.
      */
    public String getName();
}
