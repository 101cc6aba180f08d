/*
 * Heap operations called by the executer with integer keys naming nodes.
 */
package gallatra.plugin.fibheap;

public interface FibHeapOperations
{
	

	public void insertOp(int key);
  
	  
	public int deleteminOp();
	 
	 
	public void decreasekeyOp(int from, int to);
	
	
	public int deleteOp(int node);

	
}
