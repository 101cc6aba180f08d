package alrolia.io;

import java.io.Serializable;

import alrolia.Item;
import alrolia.Alrolia;
import alrolia.AlroliaError;
import alrolia.Recordable;
import alrolia.TransStub;

/**
 * A transition which contains a "complete course" of a Recordables property, e.g. the visibility. "Delivers" the contents
 * constantly ahead while playing. It may contain attributes of any complexity. As it holds absolute target values only, it is
 * less complex and more robust then relative transitions.
 */
public class AbsoluteTrans implements Serializable, TransStub
{
    /**
     * Changing this value makes earlier serialized transitions unreadable.
     */
    static final long        serialVersionUID = 8940111701243322286L;
    // CONTENT BEGIN
    /**
     * (Serializable) which recorded this Transition
     */
    private Recordable       recordable;
    /**
     * the attribute list. This contains the core contents of this object.
     */
    private java.util.Vector attrList;
    /**
     * current position in list
     */
    private int              attrPointer      = 0;
    /**
     * the changed Property
     */
    private int              modifier         = -1;
    /**
     * does this trans has his attribute/pause history in it?
     */
    private boolean          hasHistory       = false;
    private long             recordingTime;
    // CONTENT END
    /**
     * is this transition closed (after the closeTrans() call?
     */
    private transient boolean closed           = false;
    /**
     * flag enables forceObsolete to be set ({@link #forceObsolete()})
     */

    private transient boolean forceObsolete    = false;

    /*
     * =========================================================================== Constructors
     * ==========================================================================
     */
    /**
     * Creates a new absolute transition for the changing of a Recordable-Property.
     * 
     * @param recordable
     *            the object that owns this transition and recorded it
     * @param modifier
     *            the property or attribute which is changed
     */
    public AbsoluteTrans(Recordable recordable, int modifier)
    {
        this(recordable, modifier, false);
    }

    /**
     * A comfort constructor that allows to construct a transition with history by additional specify of a hasHistory value.
     * 
     * @param recordable
     *            the object that owns this transition and recorded it
     * @param modifier
     *            the property or attribute which is changed
     * @param hasHistory
     *            whether this transition keeps its history
     */
    public AbsoluteTrans(Recordable recordable, int modifier, boolean hasHistory)
    {
        this.recordable = recordable;
        this.modifier = modifier;
        this.hasHistory = hasHistory;
        attrList = new java.util.Vector();
    }

    /**
     * processes attributes up to the current play time.
     * 
     * @return <i>true</i>, if still active. <i>false</i> if all complete attributes sent
     */
    public boolean process()
    {
        // An empty or fully delivered list gives false straight away, before elementAt is called.
        if (attrPointer >= attrList.size()) { return false; }

        Attribute attr = (Attribute) attrList.elementAt(attrPointer);
        long nextTime = attr.time;

        // Attributes are sent in list order while their time is not after Alrolia.playSync; the
        // pointer then stays on the first attribute still due later, so a list out of time order
        // stalls at the first later entry.
        while ((nextTime <= Alrolia.playSync) && (attrPointer < attrList.size()))
        {
            // put out
            recordable.setAttribute(modifier, attr);
            attrPointer++;
            if (attrPointer < attrList.size())
            {
                attr = (Attribute) attrList.elementAt(attrPointer);
                nextTime = attr.time;
            }
        }
        if (attrPointer < attrList.size()) { return true; }
        else { return false; }
    }

    /**
     * Is this transition closed (after {@link #closeTrans(long)})?
     *
     * @return true if this trans is closed
     */
    public boolean isClosed()
    {
        return closed;
    }

    /**
     * Just marks a transition as closed.
     */
    private void setClosed()
    {
        closed = true;
    }

    /**
     * Adds an attribute to this transaction.
     * 
     * @param attr
     *            the attribute to be added
     */
    public void addAttribute(Attribute attr)
    {
        // A closed transition ignores new attributes and only prints a message, so its attribute
        // list cannot grow after closeTrans.
        if (!isClosed())
        {
            attrList.addElement(attr);
            // trigger tempo trans list entries when this absolute trans becomes huge
            if (hasTooManyAttributes())
            {
                Alrolia.getScheduler().notifyMakeTrListEntry();
            }
        }
        else
        {
            System.err.println("AbsoluteTrans::addAttribute() Transition already closed!");
        }
    }

    /**
     * Adds an attribute to this transaction at the given time. Just for comfort.
     * 
     * @param time
     *            the time object
     * @param attr
     *            the the Attribute instance
     */
    public void addAttribute(long time, Attribute attr)
    {
        // Overwrites the time on the passed attribute itself; the caller's object is changed.
        attr.time = time;
        addAttribute(attr);
    }

    public void setRecordingTime(long recTime)
    {
        recordingTime = recTime;
    }

    @Override
    public long getRecordingTime()
    {
        return recordingTime;
    }

    /**
     * Gets the recordable of this transition as an {@link Item}.
     * 
     * @return the owner Item or <i>null</i> and error message if this cannot be fulfilled
     */
    public Item getObj()
    {
        // Returns null, after printing a message, for any recordable that is not an Item; callers
        // must check.
        if (recordable instanceof Item) { return (Item) recordable; }
        else
        {
            System.err.println("AbsoluteTrans::Cannot return Item instance of non-Item recordable!");
            return null;
        }
    }

    /**
     * Gets the recordable instance of this transition.
     * 
     * @return the instance
     */
    @Override
    public Recordable getRecordable()
    {
        return recordable;
    }

    /**
     * Closes this transaction. Just sets the flag.
     * 
     * @param closeTime
     *            the time now
     */
    public void closeTrans(long closeTime)
    {
        setClosed();
    }

    /**
     * adjusts our attribute pointer to present time. Works for attribute lists with and without history.
     * 
     * @param lastPrListTime
     *            the last time that happened in last Playlist round. Or, respectively, the smallest (i.e. first) time that shall
     *            be interpreted.
     */
    @SuppressWarnings("empty-statement")
    public void sync(long lastPrListTime)
    {
        // just for safety!!
        if (attrList.size() == 0)
        {
            return;
        }
        // this trans has no history => sync it!
        if (!hasHistory())
        {
            int minPos = 0;
            int maxPos = attrList.size();
            attrPointer = (minPos + maxPos) / 2;
            long curTime = getTimeStamp(attrPointer);
            // The pointer is ready when its attribute is due now and the next one is not.
            // getTimeStamp yields Long.MAX_VALUE past the end, so the last element can also be
            // ready.
            boolean ready = ((curTime <= Alrolia.playSync)
                    && (getTimeStamp(attrPointer + 1) > Alrolia.playSync));

            // maxPos equals size here, so getTimeStamp(maxPos) is always Long.MAX_VALUE and this
            // branch cannot fire. Every element may therefore be due while the search still runs.
            if (getTimeStamp(maxPos) <= Alrolia.playSync)
            {
                attrPointer = maxPos;
                ready = true;
            }
            else if (getTimeStamp(minPos) > Alrolia.playSync)
            {
                attrPointer = 0;
                ready = true;
            }

            int count = 0;
            while (!ready)
            {
                // A binary search over at most a few thousand elements needs far fewer than 100
                // steps. Reaching 100 means the times are not sorted or no element meets the ready
                // condition, so the state is dumped and the search gives up.
                if (count > 100)
                {
                    System.out.println("minPos==" + minPos + ", maxPos==" + maxPos
                            + "attrPointer==" + attrPointer + ", curTime==" + curTime
                            + ", (curTime+1)==" + getTimeStamp(attrPointer + 1));

                    System.out.println("Alrolia.playSync==" + Alrolia.playSync + ", lastPrListTime=="
                            + lastPrListTime + ", attrList.size()==" + attrList.size());

                    throw new AlroliaError("Binary search hangs (no history)");
                }

                if (curTime > Alrolia.playSync)
                {
                    maxPos = attrPointer - 1;
                }
                else
                {
                    minPos = attrPointer + 1;
                }
                attrPointer = (minPos + maxPos) / 2;
                curTime = getTimeStamp(attrPointer);
                ready = ((curTime <= Alrolia.playSync)
                        && (getTimeStamp(attrPointer + 1) > Alrolia.playSync));

                count++;
            } // while

            // Only if the found attribute is later than what the last playlist round covered is it
            // sent again, so the same value is not delivered twice.
            if (getTimeStamp(attrPointer) > lastPrListTime)
            {
                process();
            }

            return;
        }

        /*
         * finds the correct position in history of attributes. If all attributes lie before lastPrListTime, attrPointer is set
         * to the list size.
         */
        // first look if there is something to do at all
        if (((Attribute) attrList.firstElement()).time <= lastPrListTime)
        {
            // use a binary search algorithm
            int minPos = 0;
            int maxPos = attrList.size() - 1;
            attrPointer = (minPos + maxPos) / 2;
            long curTime = getTimeStamp(attrPointer);
            long minTime = getTimeStamp(minPos);
            long maxTime = getTimeStamp(maxPos);
            boolean ready = false;
            // Everything lies at or before lastPrListTime, so the pointer moves past the end and
            // process() sends nothing.
            if (maxTime <= lastPrListTime)
            {
                attrPointer = attrList.size();
                ready = true;
            }
            else
            {
                // getTimeStamp(-1) is Long.MIN_VALUE, so index 0 can satisfy the condition when it
                // alone is later.
                ready = ((curTime > lastPrListTime) && (getTimeStamp(attrPointer - 1) <= lastPrListTime));
            }
            int count = 0;
            while (!ready)
            {
                if (count > 100)
                {
                    System.out.println(
                            "minPos == " + minPos + ", maxPos == " + maxPos + ", attrPointer == " + attrPointer + ", size()== "
                                    + attrList.size() + ", lastPrListTime == " + lastPrListTime);
                    System.out.println("minTime == " + minTime + ", maxTime == " + maxTime);
                    throw new AlroliaError("Binary search hangs (AbsoluteTrans w/ history)");
                }

                if (curTime > lastPrListTime)
                {
                    maxPos = attrPointer - 1;
                }
                else
                {
                    // A time at or before lastPrListTime whose predecessor is later means the list
                    // is not in ascending time order.
                    if (getTimeStamp(attrPointer - 1) > lastPrListTime)
                    {
                        throw new AlroliaError("Fucking skew in Attribute-List!");
                    }
                    minPos = attrPointer + 1;
                }
                attrPointer = (minPos + maxPos) / 2;
                curTime = getTimeStamp(attrPointer);
                ready = ((curTime > lastPrListTime) && (getTimeStamp(attrPointer - 1) <= lastPrListTime));

                count++;
            } // while
        }
        else // no attribute was processed yet, so start at the beginning
        {
            attrPointer = 0;
        }

        if (attrPointer < attrList.size())
        {
            process();
        }
    }

    /**
     * Gets the timeStamp of a specific attribute in list.
     * 
     * @param attrPos
     *            position of attribute
     * @return the time. <i>Long.MIN_VALUE</i> if before, <i>Long.MAX_VALUE</i> if behind attr list boundaries
     */
    private long getTimeStamp(int attrPos)
    {
        // Out-of-range positions give sentinels, so the searches can look one step before or after
        // the list without bounds checks.
        if ((attrPos < attrList.size()) && (attrPos >= 0))
        {
            return ((Attribute) attrList.elementAt(attrPos)).time;
        }
        else if (attrPos < 0)
        {
            return Long.MIN_VALUE;
        }
        else
        {
            return Long.MAX_VALUE;
        }
    }

    /**
     * Here we are always absolute!
     *
     * @return allways true
     */
    @Override
    public final boolean isAbsolute()
    {
        return true;
    }

    /**
     * Our modifier
     *
     * @return the modifier
     */
    public final int getModifier()
    {
        return modifier;
    }

    /**
     * Do we have history?
     * 
     * @return true if "we do"
     */
    public final boolean hasHistory()
    {
        return hasHistory;
    }

    /**
     * We never are looping
     *
     * @return always false
     */
    @Override
    public final boolean isLooping()
    {
        return false;
    }

    /**
     * Gets the internal Vector of attributes.
     * 
     * @return the attribute list
     */
    public java.util.Vector getAttributeList()
    {
        // Hands out the live Vector, so changes made by callers affect playback and the search
        // position.
        return attrList;
    }

    /**
     * Answers before <i>isObsolete()</i>. As this shall only be used for <b>IRREVERSIBLE</b> trans types, it cannot be unset.
     */
    protected final void forceObsolete()
    {
        forceObsolete = true;
    }

    /**
     * Works this trans too big?
     *
     * @return if true
     */
    public final boolean hasTooManyAttributes()
    {
        return attrList.size() > Alrolia.MAX_ABS_TRANS;
    }

    /**
     * Has absolute Trans gained remarkable shape to be filtered?
     * 
     * @return if true
     */
    public final boolean isObsolete()
    {
        if (forceObsolete)
        {
            return true;
        }

        // An empty transition is never obsolete unless forced.
        if (attrList.size() == 0) { return false; }

        if (attrList.size() > Alrolia.MAX_ABS_TRANS) { return true; }
        else // last attr added at to long ago
        {
            long lastTime = ((Attribute) attrList.lastElement()).time;
            // Obsolete when no attribute has been recorded for more than Alrolia.TRANSITION_DELAY
            // after the last one.
            return (Alrolia.recordTime - lastTime) > Alrolia.TRANSITION_DELAY;
        }
    }

    /*
     * ================================================================================================ Convenience
     * ================================================================================================
     */
    /**
     * little helper method that names a modifier.
     * 
     * @param forThisModifier
     *            the modifier value
     * @return a readable name, or the number itself if unknown
     */
    public static String getModifierString(int forThisModifier)
    {
        switch (forThisModifier)
        {
            case 0:
                return "Visibility";
            case 1:
                return "Position";
            case 2:
                return "Size";
            case 3:
                return "Color";
            case 4:
                return "Geometry";
            case 200:
                return "Composite Operation";
            case 300:
                return "ArcObj angles";
            case 500:
                return "Text contents";
            case 501:
                return "Font size mode";
            case 502:
                return "Absolute font size";
            case 503:
                return "Relative font size";
            case 600:
                return "Fill color";
            case 601:
                return "Filled";
            case 700:
                return "Set points";
            case 701:
                return "Add point";
            case 702:
                return "Arrow mode";
            case 703:
                return "Arrow style";
            case 704:
                return "Arrow fill color";
            case 705:
                return "Arrow ratio";
            case 800:
                return "Speed:Set speed/Rect3D:Raised";
            case 801:
                return "Suspend";
            case 802:
                return "Resume";
            case 900:
                return "Grid size";
            case 901:
                return "Toggle grid";
            case 903:
                return "Background color";
            case 904:
                return "Grid color";
            case 905:
                return "Hot spot position";
            case 906:
                return "Zoom factor";
            case 950:
                return "End point position";
            case 951:
                return "Annotation owner (OLD)";
            case 952:
                return "Annotation owner Rect/Oval";
            case 953:
                return "Annotation owner Line";
            case 999:
                return "Properties";
            default:
                return forThisModifier + "";
        }
    } // getModifierString()
} // class
