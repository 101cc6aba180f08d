/*
 * Tracks the exercise's operation history only to set and clear the exercise's modified flag.
 * Events arrive through exerciseUpdate, position indexes the operations vector, and slot 0 holds
 * null after a reset. Changes are handed to UndoRedoInfo. A FULL_LOADED event clears the flag,
 * while a newly recorded operation or clearing a non-empty history sets it.
 */
package gallatra;

import java.util.Vector;

import gallatra.operation.SimpleOperation;
import gallatra.undoredo.UndoRedoInfo;

public class ModifiedDetector implements ExerciseUpdateListener {

	private Exercise exercise;

	private UndoRedoInfo undoRedoInfo;
	private Vector operations;
	private int position = -1;
	private int minPosition = 0;

	public ModifiedDetector(Exercise ex) {
		super();
		exercise = ex;
		undoRedoInfo = new UndoRedoInfo();
		operations = new Vector();
	}

public void exerciseUpdate(ExerciseUpdateEvent e) {
	if (e.getID() == ExerciseUpdateEvent.BACK)
		back();
	else if (e.getID() == ExerciseUpdateEvent.FORWARD)
		forward();
	else if (e.getID() == ExerciseUpdateEvent.UNDO)
		undo();
	else if (e.getID() == ExerciseUpdateEvent.REDO)
		redo();
	else
	if (e.getID() == ExerciseUpdateEvent.OPERATION_EXECUTED) {
		add(e.getOperation());
	} else if (e.getID() == ExerciseUpdateEvent.RESET) {
		clear();
	} else if (e.getID() == ExerciseUpdateEvent.CLEAR_PRECEDING) {
		clearPreceding();
	} else if (e.getID() == ExerciseUpdateEvent.CLEAR_FOLLOWING) {
		clearFollowing();
	} else if (e.getID() == ExerciseUpdateEvent.JUMP)
		position += e.getValue(); 
	else if (e.getID() == ExerciseUpdateEvent.FULL_LOADED)
		exercise.setModified(false);
  }

	private void add(Object obj) {
		SimpleOperation op = (SimpleOperation) obj;
		// If the entry right after position equals the incoming operation, as when a step that was
		// stepped back over is executed again, only position advances and the flag stays
		// untouched.
		if (op != null)
			if (position < operations.size()-1) {
				Object o = operations.elementAt(position+1);
				if ( (o != null) && o instanceof SimpleOperation ) {
					SimpleOperation undoRedoOp = (SimpleOperation) o; 
					if (undoRedoOp.equals(op)) {
						position++;
						return;
					}
				}
			}
		position++;
		Object o = null;
		if (op != null) o = op.clone();
		undoRedoInfo.storeChange(position, operations, o);
		exercise.setModified(true);
	}

	private void clear() {
		// More than one entry means real operations besides the null sentinel, so only then does
		// the reset count as a change.
		if (operations.size()>1) exercise.setModified(true);
		minPosition = 0;
		position = 0;
		operations.removeAllElements();
		operations.add(null);
	}

	private void clearPreceding() {
		if (operations.size()>1) exercise.setModified(true);
		position = 0;
		operations.lastElement();
		
		
		operations.removeAllElements();
		operations.add(null);
		minPosition = 0;
		Vector newv = new Vector();
		newv.add(null);
        undoRedoInfo.clear(newv);
	}

	private void clearFollowing() {
		if (operations.size()>position+1) exercise.setModified(true);
        undoRedoInfo.clearFollowing(position + 1, operations);
		
	}

	private void back() {
		// minPosition is only ever set to 0, so back never moves position below the sentinel slot.
		if (position <= minPosition) return;
		position--;
	}
	
	private void forward() {
		if (position >= operations.size()-1) return;
		position++;
	}

	protected void undo() {
			undoRedoInfo.undo(operations);
	}
	protected void redo() {
			undoRedoInfo.redo(operations);
	}

}
