package gallatra.evaluation;

import java.util.HashMap;
import java.util.Vector;

/**
 * class <code>OpTimeStamp</code> holds the time stamps of an operation.
 */
public class OpTimeStamp {

    /** The time the operation was executed and took to execute */
    private Vector timeStamps;

    /**
     * Constructor for a new empty OpTimeStamp
     */
    public OpTimeStamp() {
        timeStamps = new Vector();
    }//constructor

    public void addStart(long s) {
        timeStamps.add(new Long(s));
    }//addStart

    public void addStop(long s) {
        timeStamps.add(new Long(s));
    }//addStop

    public Vector getTimeStamps() {
        return timeStamps;
    }//geTimeStamps

    public void clear() {
        timeStamps.removeAllElements();
    }//clear

    public long getStart() {
        // Throws NoSuchElementException when no timestamp has been added.
        return ((Long) timeStamps.firstElement()).longValue();
    }//getStart

    public long getStop() {
        return ((Long) timeStamps.lastElement()).longValue();
    }//getStop
    
    
    /** Saves the time stamps into a new HashMap. */
    public HashMap save() {
        HashMap hm = new HashMap();
        // The live vector is stored, not a copy, so later adds also show up in the saved map.
        hm.put("TimeStamps", timeStamps);
        return hm;
    }//save
    
    /** Loads the time stamps from the given HashMap. */
    public void load(HashMap hm) {
        timeStamps = (Vector) hm.get("TimeStamps");
    }//load
}//OpTimeStamp
