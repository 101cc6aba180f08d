package alrolia;

import java.io.Serializable;

/**
 * In Trans, process() returns true while running, and false at the end or for an unknown modifier.
 */
public interface TransStub extends Serializable {

    /**
     * Interface fields are implicitly static and final, so this fixes only the interface's own
     * UID; Trans declares its own.
     */
    final long serialVersionUID = -3923728384179860790L;
    
    /**
     * Process the transformation.
     */
    public boolean process();
    
    /**
     * get Item to transform. 
     */
    public Item getObj();

    /**
     * get Recordable to transform.
     */
    public Recordable getRecordable();

    
    /**
     * set recording time: (recording startup time of transformation) 
     */
    public void setRecordingTime(long timeSync);
    
    /**
     * get recording time: (recording startup time of transformation) 
     */
    public long getRecordingTime();

    /**
     * true: transform is looping 
     */
    public boolean isLooping();


    /**
     * returns false if position of obj is relative, else true 
     */
    public boolean isAbsolute();

    /**
     * returns true if "this" is an obsolete object
     */
    public boolean isObsolete();


    /**
     * synchronise transition to recording startup time anew
     */
    public void sync(long lastPrListTime);

}
