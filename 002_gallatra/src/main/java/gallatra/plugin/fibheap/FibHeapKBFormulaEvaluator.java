/*
 * Resolves special constants in formulas by reading heap states from the undo/redo history. A
 * dot-separated path is split into tokens. In the first form, the first token picks a key and a
 * history entry, the following tokens move between nodes or step to an earlier entry, and a
 * property token ends the path with its value. Otherwise the path reached yields its final key.
 * "min" gives the lowest occupied key of the current state, any other first token returns the
 * constant unchanged, and a path that leaves the heap yields null.
 */
package gallatra.plugin.fibheap;

import java.util.StringTokenizer;

import gallatra.Exercise;
import gallatra.plugin.KBFormulaEvaluator;
import gallatra.undoredo.UndoRedo;

public class FibHeapKBFormulaEvaluator extends KBFormulaEvaluator
{
	public FibHeapKBFormulaEvaluator(Exercise e)
	{
		super(e);
	}
	
	
	public String getSpecialConstant(String sc)
	{
		StringTokenizer st = new StringTokenizer(sc,".");
		String[] tokens = new String[st.countTokens()];
		int counter = 0;
		while(st.hasMoreTokens())
			tokens[counter++] = st.nextToken();
		
		UndoRedo ur = exercise.getUndoRedo();
		String filledConstant = "";
		int i=0;
		String token = tokens[i];

		// first token has the form <key>[<undo offset>]
		if(token.matches("\\d+\\[\\d+\\]"))		
		{
			int nodenr =
				Integer.parseInt(token.substring(0,token.indexOf("[")));
			
			
			int offset;
			// getPositionNr reads the history offset out of the token.
			offset = getPositionNr(0, token);
			
					
			Object dsObject;

			dsObject = ur.getEntry(offset);
			FibHeapExt fibHeap;
			fibHeap = (FibHeapExt)dsObject; 
			FibNode[] fibNodes = fibHeap.getAllNodes();
			
			for(i++;i<tokens.length;i++) {
				
				String command = tokens[i].toLowerCase();
				// The node is looked up again from the current array at each step, so after "pre"
				// the same key is read in the earlier state.
				FibNode node = fibNodes[nodenr]; 
				
				if(node== null ) {
					return null;
				}
				
				if (command.equals("pre")) {
					// "pre" steps one history entry back; going below entry 0 makes the whole
					// constant null.
					offset--;
					if(offset<0)
						return null;
					dsObject = ur.getEntry(offset);
					fibHeap = (FibHeapExt)dsObject;
					fibNodes = fibHeap.getAllNodes();
				}
				else if (command.equals("parent")) {
					if(node.isRoot())	return null;
					nodenr = (node.parent).getKey();
				}
				else if (command.equals("child")) {
					if(node.getRank()==0) return null;
					nodenr = (node.child).getKey();
				}
				else if (command.equals("left")) {
					// A node that is its own sibling is alone in its list, so it has no left or
					// right neighbour to move to.
					if(node.getSibling() == node) return null;
					nodenr = (node.left).getKey();
				}
				else if (command.equals("right")) {
					if(node.getSibling() == node) return null;
					nodenr = (node.right).getKey();
				}
				else if(command.equals("ismarked")) {
					if(node.isMarked()) return "TRUE";
					else
						return "FALSE";
				}
				else if(command.equals("rank")) {
					return node.getRank()+"";
				}
				else if(command.equals("isroot")) {
					if(node.isRoot()) return "TRUE";
					else return "FALSE";
				}					
			}
			// Reached when the tokens run out without a property; for example, "7[3].parent"
			// returns the parent key of node 7 in entry 3.
			return filledConstant + nodenr;
		}
		else if(token.equals("min"))
		{
			Object dsObject;
			dsObject = ur.getDSObject();
			FibHeapExt fibHeap;
			fibHeap = (FibHeapExt)dsObject;  
			FibNode[] fibNodes = fibHeap.getAllNodes();

			int j;
			// Finds the first non-null slot, which is the smallest key; in an empty heap j stops
			// at the array length.
			for(j=0;j<fibNodes.length && fibNodes[j]==null;j++) { }
			return j + "";
		}

		return sc;
	}
}
