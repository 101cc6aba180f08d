/*
 * Keeps a linear history of deep copies of the exercise's data structure and lets the user step
 * back, forward or jump through it, showing each copy in the shared component panel. Exercise
 * update events drive every action: an executed operation appends a snapshot, navigation moves the
 * position and restores a copy, and undo, redo and the clear events edit the history through
 * UndoRedoInfo, which logs each edit as reversible units. The snapshot vector and the position
 * index into it are the shared state.
 */
package gallatra.undoredo;

import java.util.Vector;

import alrolia.CompPanel;
import alrolia.Alrolia;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.plugin.Copyable;
import gallatra.plugin.AlroliaMainCompObj;

public class UndoRedo implements ExerciseUpdateListener
{
    protected UndoRedoInfo undoRedoInfo;

    protected Exercise exercise;

    protected CompPanel compPanel;

    /**
     * Copy most recently restored by back, forward or jump; it is passed to the exercise after
     * those events.
     */
    protected Object dsObject;

    protected Vector vector;

    /**
     * Index in vector of the snapshot currently shown; it is -1 until the first snapshot.
     */
    protected int position;

    /**
     * Lowest index back() may reach; clearPreceding raises it to 1 so the kept first entry cannot
     * be revisited.
     */
    protected int minPosition;

    public UndoRedo(Exercise exercise)
    {
        this.exercise = exercise;
        position = -1;
        minPosition = 0;
        compPanel = Exercise.compPanel;
        undoRedoInfo = new UndoRedoInfo();
        vector = new Vector();
    }

    public void exerciseUpdate(ExerciseUpdateEvent e)
    {
        if(e.getID() == ExerciseUpdateEvent.BACK)
        {
            back();
            e.getExercise().setDSObject(getDSObject());
        } else if(e.getID() == ExerciseUpdateEvent.FORWARD)
        {
            forward();
            e.getExercise().setDSObject(getDSObject());
        } else if(e.getID() == ExerciseUpdateEvent.FORWARD_ANIMATED)
        {
            forward();
        } else if(e.getID() == ExerciseUpdateEvent.UNDO)
        {
            undo();
        } else if(e.getID() == ExerciseUpdateEvent.REDO)
        {
            redo();
        } else if(e.getID() == ExerciseUpdateEvent.OPERATION_EXECUTED)
        {
            snapshot(e.getOperation());
        } else if(e.getID() == ExerciseUpdateEvent.RESET)
        {
            clear();
            e.getExercise().setDSObject(getDSObject());
        } else if(e.getID() == ExerciseUpdateEvent.CLEAR_PRECEDING)
        {
            clearPreceding();
        } else if(e.getID() == ExerciseUpdateEvent.CLEAR_FOLLOWING)
        {
            clearFollowing();
        } else if(e.getID() == ExerciseUpdateEvent.JUMP)
        {
            // The signed offset, for example one from getUndoJumpDelta, must keep position inside
            // the vector, since elementAt is called with the result.
            position = position + e.getValue();

            compPanel.clear();
            dsObject = ((Copyable) vector.elementAt(position)).deepCopy();
            compPanel.addItem(((AlroliaMainCompObj) dsObject).getMainCompObj());
            Alrolia.updateDisplay();
            e.getExercise().setDSObject(dsObject);
        }
    }

    public void initialSnapshot(Object operation)
    {
        snapshot(operation);
    }

    protected void snapshot(Object operation)
    {
        compPanel.getItemCount();
        compPanel.getFirstItem();


        // The position is raised first so storeChange removes every entry from the new index on
        // before appending; e.g. with 4 entries at position 1, entries 3 and 2 are logged as
        // deletions and the copy is appended at 2.
        position++;
        undoRedoInfo.storeChange(position, vector,
                ((Copyable) exercise.getDSObject()).deepCopy());

    }

    public boolean canBack()
    {
        if(position > minPosition)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public boolean canForward()
    {
        if(position < vector.size() - 1)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public boolean canUndo()
    {
        if(position < minPosition)
        {
            return false;
        } else
        {
            if(undoRedoInfo.canUndo()) return true;
            else
                return false;
        }
    }

    public boolean canRedo()
    {
        return undoRedoInfo.canRedo();
    }

    public int getUndoJumpDelta()
    {
        // Example: a target of 2 at position 4 gives -2, an offset suited to a JUMP event.
        int target = undoRedoInfo.getUndoJumpPosition();
        return target - position;
    }

    public int getRedoJumpDelta()
    {
        int target = undoRedoInfo.getRedoJumpPosition();
        // Measured from position + 1 because the redo target is one past the highest append index
        // of the next unit.
        return target - (position + 1);
    }

    protected void back()
    {
        if(!canBack()) return;
        position--;
        compPanel.clear();
        dsObject = ((Copyable) vector.elementAt(position)).deepCopy();
        compPanel.addItem(((AlroliaMainCompObj) dsObject).getMainCompObj());
        Alrolia.updateDisplay();

    }

    protected void forward()
    {
        if(!canForward()) return;
        position++;
        compPanel.clear();
        dsObject = ((Copyable) vector.elementAt(position)).deepCopy();
        compPanel.addItem(((AlroliaMainCompObj) dsObject).getMainCompObj());
        Alrolia.updateDisplay();
    }

    protected void undo()
    {
        undoRedoInfo.undo(vector);
    }

    protected void redo()
    {
        undoRedoInfo.redo(vector);
    }

    public void clear()
    {
        // Setting position to 1 lets back() step to index 0 and display it; the history and the
        // undo log are then cut down to that single entry, so the vector must not be empty.
        minPosition = 0;
        position = 1;
        back();
        Object first = vector.elementAt(0);
        Vector newVector = new Vector();
        newVector.add(first);
        undoRedoInfo.clear(newVector);
        vector.removeAllElements();
        vector.addAll(newVector);
    }

    protected void clearPreceding()
    {
        // Only the first and last snapshots are kept, with position on the last.
        position = 1;
        Object first = vector.elementAt(0);
        Object last = vector.lastElement();
        Vector newVector = new Vector();
        newVector.add(first);
        newVector.add(last);
        undoRedoInfo.clear(newVector);
        vector.removeAllElements();
        vector.addAll(newVector);
        minPosition = 1;
    }

    protected void clearFollowing()
    {
        // The removed later snapshots form one logged unit, so an undo can bring them back.
        undoRedoInfo.clearFollowing(position + 1, vector);
    }

    public Object getDSObject()
    {
        return dsObject;
    }

    public String toString()
    {
        return "#Entries: " + vector.size() + "\nPosition: " + position + "\n";
    }

    
    public Object getEntry(int i){
    	// The index is raised by one before lookup, so getEntry(0) returns the second snapshot.
    	return vector.elementAt(++i);
    }

}
