package alrolia;

import java.util.Hashtable;

import alrolia.io.AbsoluteTrans;
import alrolia.io.Attribute;

/** Superclass for graph-objects or structs holding these. Handles
 * the object-ID and some simple "statistics" like changed state.
 * Automatically builds an ID. Maintains a hash of absolute
 * transfers. Keeps track of object state by saving two properties
 * states, the last and the first.<BR>
 * Functions which should be overridden by derived classes:
 * <I>setAttribute()</I>, if it can handle (render to graphical screen)
 * some attribute.
 */
public abstract class RecordObject
    implements Recordable
{
    static final long serialVersionUID = -7705935265676640677L;

    /**
     * Shared counter used only for object names. IDs come from hashCode().
     */
    private static int objectNumber=0;

    /** Objectname, built from the class name + idx of this object
     */
    private String objectName="";

    /** object change records */
    long recID=-1;
    transient private boolean hasChanged=false; /** signals for changes in the description, not in properties */
    transient private boolean propertiesChanged=true; /** signals that properties (not the description) have changed */
    /**
     * lastProperties is the most recent sample from getProperties(Properties). firstProperties is
     * set once, by the first sample taken while recording.
     */
    transient private Properties lastProperties=null;
    transient private Properties firstProperties=null;

    /** Indicates that this object has been played at least once. Set if setProperties(.) is called.
     */
    transient private boolean playInitialised=false;

    /** Absolute transfers of this object, keyed by modifier.
      */
    transient private Hashtable absTranses=null;
    
    public RecordObject()
    {
        // The name is the class name plus a running number, e.g. "alrolia.RectObj3".
        objectName = getClass().getName() + (objectNumber++);
        // Registers this object with Alrolia from the constructor, before subclass constructors have
        // run.
        setID(hashCode());
    }

    /** Has something in the description been changed? A change
     * signals a new object list should be written to the
     * recording stream. See also <I>markChanged()/unmarkChanged()</I>
     *
     * @return true if something has been really changed
     */
    public final boolean hasChanged()
    {
        return hasChanged;
    }

    /** Marks the description as changed, and the properties as well.
     * See also <I>hasChanged()/unmarkChanged()</I>
     */
    public void markChanged()
    {
        hasChanged = true;
        propertiesChanged();
    }

    /** Remove the change-state (e.g. after rendering the object).
     * See also <I>hasChanged()/markChanged()</I>
     *
     * @see hasChanged
     * @see markChanged
     */
    public final void unmarkChanged()
    {
        hasChanged = false;
    }

    /** Have the properties been changed? Signals that the effective
     * properties have changed, not the object-description.
     * See also <I>propertiesChanged()</I> which should be called by
     * the object itself
     */
    public final boolean havePropertiesChanged()
    {
        return propertiesChanged;
    }

    /** Marks the properties as changed. See also
     * <I>havePropertiesChanged()</I>.
     */
    public final void propertiesChanged()
    {
        propertiesChanged = true;
    }

    /** Returns a new copy of this object's properties. For this use
      * the transient variable <I>owner</I> set during getProperties().
      * <I>Note:</I> Only valid if the object is still existing and
      * valid!
      */
    public Properties getProperties()
    {
        propertiesChanged = false;
        return getProperties(new Properties());
    }

    /**
     * Takes a sample and makes it the last one. This clears both change flags and counts toward
     * getPropertiesCount().
     */
    public Properties getProperties(Properties p)
    {
        propertiesChanged = false;
        p.owner = this;
        unmarkChanged();
        propertiesChanged = false;

        // Links the previous sample to this one. If B is taken at recordTime 500, the prior sample
        // A gets next = 500, which playback uses to skip A after time 500.
        if(lastProperties != null)
            lastProperties.nextPropertiesTimeStamp = Alrolia.recordTime;

        setLastProperties(p);
        propertiesCount++;

        // Only the first sample taken while recording is kept. Later ones never replace it.
        if(Alrolia.isRecording() && firstProperties == null) {
            firstProperties = p;
            if(Alrolia.IO_DEBUGMODE)
                System.out.println(getClass().getName()+"::First properties set!");
        }
        
        return p;
    }

    /** Returns the first properties-sample.
      */
    public Properties getFirstProperties()
    {
        // Null when no sample was taken while recording.
        if(firstProperties != null) {
            return firstProperties;
        } else
            System.err.println(toString() + "::getFirstProperties() returns null.");

        return null;
    }

    /** Returns the last properties stored with getProperties().
      */
    public Properties getLastProperties()
    {
        // On first use this takes a sample, with the side effects of getProperties().
        if(lastProperties == null)
            return getProperties(); /* get them and save it as last */
        else
            return lastProperties;
    }

    /** Returns the <I>current</I> properties: Either retrieves them
      * again cause they have changed (uses <I>hasChanged()</I>) or
      * returns the last properties stored.
      */
    public final Properties getCurrentProperties()
    {
        // A description change or a properties change forces a fresh sample. Otherwise the
        // stored sample is returned.
        if(hasChanged() || havePropertiesChanged())
            return getProperties(); /* properties have changed, getProperties() updates lastProps */
        else
            return getLastProperties();
    }


    protected void setLastProperties(Properties p)
    {
        lastProperties = p;
    }

    /** Save the current properties of this object */
    public void saveProperties(long timeStamp)
    {
        // The timeStamp argument is not used here.
        saveProperties();
    }

    /** Save the current properties with the scheduling objects queue
      * while recording.
      */
    public void saveProperties()
    {
        // Modifier 999 carries Properties samples. setAttribute() applies the same modifier.
        if(Alrolia.isRecording())
            addAttributeToQueue(999,
                                new Attribute(getCurrentProperties()));
        
    }

    /** Set the properties of this object.
      *  The default implementation just sets the init. status to true. It should be overridden by
      *  the specific class implementing graph operations
      */
    public void setProperties(Properties p)
    {
        playInitialised = true;
    }

    /** Set the recording object's ID. A previous ID is unregistered and
      * the object is registered with the new one.
      */
    public final void setID(long recID)
    {
        // recID starts at -1, so the first call only registers and does not unregister.
        if(getID() != -1L) unregisterObject();
        this.recID = recID;
        registerObject();
    }     

    /** Register the object at the Alrolia playback/recording machine.
      * See also <I>unregisterObject()</I>
      */
    protected void registerObject()
    {
        Alrolia.registerRecordable(this);
    }

    /** Undo a previous registration of an object-ID. See also <I>registerObject()</I>
     */
    protected void unregisterObject()
    {
        Alrolia.unregisterRecordable(getID());
    }

    /** Get the recording object's ID.
      */
    public final long getID()
    {
        return recID;
    }

    /** The generic function to react to an scale of Attributes.
      * Attributes usually catched directly at the keyboard are:<BR>
      * <LI> KEY_ATTR, MOUSEMOTION_ATTR, MOUSEKEY_ATTR
      * 
      * Synthesized attributes are:<BR>
      * <LI> PROPERTIES_ATTR, MOVEMENT_ATTR
      */
    public void setAttribute(int modifier, Attribute attr)
    {
        switch(modifier) {
        case 999:
            // During playback a sample applies only if its successor comes after playSync. With
            // next = 500 and playSync = 600 it is skipped. The newest sample (MAX_VALUE) always
            // applies.
            if(Alrolia.isPlayerMode()) {
                Properties p = (Properties)attr.value;
                if(p.nextPropertiesTimeStamp > Alrolia.playSync)
                    setProperties(p);
            } else {
                setProperties((Properties)attr.value);
            }
            break;
        default: System.err.println(getClass().getName()+"::setAttribute() "+
                                    "unknown modifier: " + modifier);
        }
    }

    /** Makes a absolute transformation for the given attribute
     */
    private AbsoluteTrans makeAbsoluteTrans(int modifier, boolean hasHistory, long timeStamp)
    {
         // Queues the new trans and makes it the current one for this modifier, replacing any
         // closed one.
         AbsoluteTrans tmp = new AbsoluteTrans(this, modifier, hasHistory);
         Alrolia.getScheduler().queueCompleteTrans(tmp);
         absTranses.put(new Integer(modifier), tmp);
         return tmp;
    }
    /** Convenience function: Adds the given attribute to the scheduler's queue
      * of the absolute transfer for its modifier, while recording.
      * Default <I>hasHistory</I> = false
      */
    public void addAttributeToQueue(int modifier, Attribute attr)
    {
        addAttributeToQueue(modifier, false, attr);
    }
    
    public void addAttributeToQueue(int modifier, boolean hasHistory, Attribute attr)
    {
        // Attributes are dropped unless recording.
        if(!Alrolia.isRecording()) return;
        if(Alrolia.DEBUGMODE)
            System.out.println(getName() + ": added Attribute `" + modifier + "' to queue");

        if(absTranses == null)
            absTranses = new Hashtable();
 
        // Keeps one open trans per modifier. A closed one is replaced, and hasHistory only takes
        // effect when a trans is created.
        AbsoluteTrans trans = (AbsoluteTrans)absTranses.get(new Integer(modifier));
        /* has already an absolute trans been made for this modifier ? have to recreate sometime! */
        if(trans == null) { /* no */
            trans = makeAbsoluteTrans(modifier, hasHistory, attr.time);
        } else if(trans.isClosed()) { /* yes, but the track has been already closed */
            trans = makeAbsoluteTrans(modifier, hasHistory, attr.time);
        }

        Alrolia.getScheduler().queueAttribute(trans, attr);
    }

    
    /** Returns if the object has been already initialised by the player.
      */
    public boolean isInitialised()
    {
        return playInitialised;
    }

    /** Return the (currently assigned) name of this object.
      */
    public String getName()
    {
        return objectName;
    }

    /** The total amount of properties-readouts in the whole <I>lifetime</I> of the application.
      */
    private static int propertiesCount = 0;
    /**
     * Counts every sample taken, across all objects.
     */
    public static int getPropertiesCount() { return propertiesCount; }
}
