/*
 * Extends the snapshot history so that stepping forward replays the next recorded operation
 * through the exercise instead of restoring a stored copy. When an executed operation equals the
 * next recorded one, only the position advances and no new snapshot is stored.
 */
package gallatra.undoredo;

import gallatra.Exercise;
import gallatra.operation.SimpleOperation;
import gallatra.plugin.Copyable;

public class AnimatedUndoRedo extends UndoRedo
{
	public AnimatedUndoRedo(Exercise exercise)
	{
		super(exercise);	
	} 
	
	protected void snapshot(Object operation) 
	{		
		// A null operation, or one that differs from the next recorded operation, always stores a
		// new snapshot.
		if(operation != null)
		{
			SimpleOperation simpOp = (SimpleOperation)operation;
			SimpleOperation op = (SimpleOperation)exercise.getOperationRecorder().getNextOperation();
			if(op != null)
			{
				if(op.equals(simpOp)) 
				{
					position++;
					return;
				}	
			}
		}
		
		compPanel.getItemCount();
		compPanel.getFirstItem();
		
		
		position++;
		undoRedoInfo.storeChange(position, vector,
				((Copyable)exercise.getDSObject()).deepCopy());
		
	}
	
	protected void forward()
	{
		if(!canForward()) return;
		SimpleOperation operation = (SimpleOperation)exercise.getOperationRecorder().getNextOperation();
		exercise.commit((SimpleOperation)operation.clone());
		
	}
	
	
	
	
}
