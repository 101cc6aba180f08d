package gallatra;

import gallatra.operation.SimpleOperation;

/**
  * Represents an exercise update event.
  * 
  * @see     ExerciseUpdateListener
  * @see     Exercise
  */

public class ExerciseUpdateEvent
{
    /**
     * IDs are fixed integers used in switch statements; new ones must get a distinct value and, if
     * needed, a case in dsChanged and toString.
     */
    public final static int       SPECIAL                    = -1;
    public final static int       OPERATION_EXECUTED         = 0;
    public final static int       FILENAME_CHANGED           = 1;
    public final static int       CLEAR_PRECEDING            = 2;
    public final static int       CLEAR_FOLLOWING            = 3;
    public final static int       FINISHED_LOADING           = 4;
    public final static int       DSOBJECT_HIDE              = 5;
    public final static int       DSOBJECT_SHOW              = 6;
    public final static int       BACK                       = 7;
    public final static int       FORWARD                    = 8;
    public final static int       FORWARD_ANIMATED           = 9;
    public final static int       RESET                      = 10;
    public final static int       PLUGIN_CHANGED             = 11;
    public final static int       JUMP                       = 12;
    public final static int       END_OF_EXECUTION           = 13;
    public final static int       START_OF_EXECUTION         = 14;
    public final static int       SUSPEND_EXECUTION          = 15;
    public final static int       RESUME_EXECUTION           = 16;
    public final static int       FULL_LOADED                = 17;
    public final static int       UNDO                       = 18;
    public final static int       REDO                       = 19;
    
    private              int      id;
    private              String   message;
    /**
     * Only set by setValue; JUMP events use it as the signed step count, otherwise it stays 0.
     */
    private              int      value;
    private              SimpleExercise exercise;
    private              SimpleOperation so;

/**
 * Creates a new ExerciseUpdateEvent instance.
 * 
 * @param   ex      Exercise
 * @param   id      The ID of the ExerciseUpdateEvent
 * @see     Exercise
 * @see     ExerciseUpdateEvent#getID
 */
public ExerciseUpdateEvent(SimpleExercise ex, int id)
{
    this.exercise = ex;
    this.id = id;
    message = null;
    so = null;
}
/**
 * Returns the ID of the ExerciseUpdateEvent.
 * 
 * @return  The ID
 */
public int getID()
{
    return id;
}
/**
 * Sets the message.
 * 
 * @see     ExerciseUpdateEvent#getMessage
 */
public void setMessage(String m)
{
    message  = m;
}
/**
 * Gets the message.
 * 
 * @return  The message
 * @see     ExerciseUpdateEvent#setMessage
 */
public String getMessage()
{
    return message;
}
/**
 * Sets the operation.
 * 
 * @param   so  Operation of ExerciseUpdateEvent
 * @see     ExerciseUpdateEvent#getOperation
 */
public void setOperation(SimpleOperation so)
{
	this.so = so;
}
/**
 * Gets the operation.
 * 
 * @return  The operation
 * @see     ExerciseUpdateEvent#setOperation
 */
public SimpleOperation getOperation()
{
    return so;
}
/**
 * Sets an additional value.
 * 
 * @param   value   Additional value
 * @see     ExerciseUpdateEvent#getValue
 */
public void setValue(int value)
{
    this.value = value;
}
/**
 * Gets the additional value.
 * 
 * @return  The additional value
 * @see     ExerciseUpdateEvent#setValue
 */
public int getValue()
{
    return this.value;
}
/**
 * Gets the original Exercise.
 * 
 * @return  The original Exercise
 * @see     Exercise
 */
public SimpleExercise getExercise()
{
    return exercise;
}
/**
 * Indicates, if this event changes the data structure.
 * 
 * @return  true; if the data structure has perhaps been changed
 * @see     ExerciseUpdateEvent#getExercise
 */
public boolean dsChanged()
{
    // Only these IDs report a possible data-structure change; loading, filename, show/hide and
    // execution state events return false.
    switch (id)
    {
    	case OPERATION_EXECUTED: return true;
    	case BACK: return true;
    	case FORWARD: return true;
    	case FORWARD_ANIMATED: return true;
    	case RESET: return true;
    	case PLUGIN_CHANGED: return true;
        case JUMP: return true;
    	case UNDO: return true;
    	case REDO: return true;
    	default:
    }
    
    return false;
}
/**
 * Gets the string representation of the ExerciseUpdateEvent.
 * 
 * @return  The string representation
 * @see     ExerciseUpdateEvent#getID
 */
public String toString()
{
    // IDs without a case, such as an unknown value, return just "ID = " without the number.
    String s = "ID = ";
    switch (id)
    {
        // SPECIAL events carry their text in the message, which is printed as "null" when unset.
        case SPECIAL:             s = new StringBuffer("SPECIAL -> Message=").append(message).toString(); break;
        case OPERATION_EXECUTED:  s = "OPERATION_EXECUTED"; break;
        case FILENAME_CHANGED:    s = "FILENAME_CHANGED"; break;
        case CLEAR_PRECEDING:     s = "CLEAR_PRECEDING"; break;
        case CLEAR_FOLLOWING:     s = "CLEAR_FOLLOWING"; break;
        case FINISHED_LOADING:    s = "FINISHED_LOADING"; break;
        case DSOBJECT_HIDE:       s = "DSOBJECT_HIDE"; break;
        case DSOBJECT_SHOW:       s = "DSOBJECT_SHOW"; break;
        case BACK:                s = "BACK"; break;
        case FORWARD:             s = "FORWARD"; break;
        case FORWARD_ANIMATED:    s = "FORWARD_ANIMATED"; break;
        case RESET:               s = "RESET"; break;
        case PLUGIN_CHANGED:      s = "PLUGIN_CHANGED"; break;
        // JUMP is the only event whose text includes the value.
        case JUMP:             	  s = new StringBuffer("JUMP: delta = ").append(value).toString(); break;
        case END_OF_EXECUTION:    s = "END_OF_EXECUTION"; break;
        case START_OF_EXECUTION:  s = "START_OF_EXECUTION"; break;
        case SUSPEND_EXECUTION:   s = "SUSPEND_EXECUTION"; break;
        case RESUME_EXECUTION:    s = "RESUME_EXECUTION"; break;
        case UNDO:  			  s = "UNDO"; break;
        case REDO:  			  s = "REDO"; break;
        
    }
    return s;
}
}
