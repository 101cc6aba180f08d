/*
 * Applies Operations and SubOperations to a heap object by matching their ID strings to the
 * methods of FibHeapOperations and FibHeapSubOperations. executeTemplate first makes a copyDS copy
 * and runs the operation on that copy. For an operation, the heap's sub-operation queue is
 * cleared, the method is called, and then the recorded sub-operations are summed through the
 * ratings table into the operation's rating. A clone of the queue is stored on the operation.
 * Sub-operations are dispatched the same way, but nothing is rated, and objects without the
 * sub-operation interface are skipped.
 */
package gallatra.plugin.fibheap;

import java.util.Enumeration;

import gallatra.operation.Operation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.plugin.OperationExecuter;

public class FibHeapOperationExecuter extends OperationExecuter 
{
	public void executeTemplate(Operation op, Object o)
	{
		FibHeapDSExt fibHeapCopy =
			(FibHeapDSExt) ((FibHeapExt)o).copyDS();		
		
		execute(op, fibHeapCopy);
	}
	

  public void execute(Operation op, Object o) {
		FibHeapOperations fibHeap;
		fibHeap = (FibHeapOperations)o; 

		FibHeapSubOperations fibHeapSub = null;
		if(o instanceof FibHeapSubOperations)
			fibHeapSub = (FibHeapSubOperations)o; 

		
		// Clearing first means the queue afterwards holds only the sub-operations of this call.
		if(fibHeapSub != null)
			fibHeapSub.clearSubOperationQueue();
		
		String operation = op.getID();
		int param1 = op.getParameter1(),
				param2 = op.getParameter2();
		
		if(operation.equals("INSERT")) { 
			
			fibHeap.insertOp(param1);
		}
		else if(operation.equals("DELETE")) {
			fibHeap.deleteOp(param1);
		}
		else if(operation.equals("DECREASE_KEY")) {
			fibHeap.decreasekeyOp(param1, param2);
		}
		else if(operation.equals("DELETE_MIN")) {
			int k = fibHeap.deleteminOp();
			// The effect is the removed key, or -1 when the heap was empty.
			op.setEffect(k);
		}
		
		
		if(fibHeapSub != null)
		{
			int rating = 0;
			
			SubOperationQueue soq = 
				fibHeapSub.getSubOperationQueue();
			
		
      Enumeration en = soq.toVector().elements();
      while(en.hasMoreElements()) {
				SubOperation so = (SubOperation) en.nextElement();
				// Each recorded sub-operation adds the rating stored for its ID, so two CUTs count
				// twice.
				rating += ((Integer) ratings.get(so.getID())).intValue();
      }
			
			// A clone is stored, because the heap's queue is cleared again at the start of the
			// next execute call.
			op.setSubOperationQueue((SubOperationQueue)soq.clone());
			op.setRating(rating);
		}


	}
  
  
  public void execute(SubOperation op, Object o)
  {
		FibHeapSubOperations fibHeap = null;
		if(o instanceof FibHeapSubOperations) 
			fibHeap = (FibHeapSubOperations)o; 
		else return;

		fibHeap.clearSubOperationQueue();
		
		String operation = op.getID();
		int param1 = op.getParameter1(), 
				param2 = op.getParameter2();
		
		// An unknown ID matches no branch, and the queue is left empty.
		if(operation.equals("SETKEY")) {
			
			fibHeap.setKeyOp(param1, param2);
	
		}
	  else if(operation.equals("CUT")) {
			
			fibHeap.cutOp(param1);
			
		}
    else if(operation.equals("MARK")) {
			
			fibHeap.markOp(param1);
			
		}
    else if(operation.equals("UNMARK")) {
			
			fibHeap.unmarkOp(param1);
			
		}
    else if(operation.equals("NEWFHEAPMELD")) {
			
			fibHeap.newFHeapMeldOp(param1);
			
		}
    else if(operation.equals("LINK")) {
			
			fibHeap.linkOp(param1, param2);
			
		}
    else if(operation.equals("UPDATEMIN")) {

			fibHeap.updateMinOp(param1);
			
		}
    else if(operation.equals("REMOVE")) {

			fibHeap.removeOp(param1);
			
		}
	}
  
}
