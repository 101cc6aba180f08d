/*
 * Single-step heap changes addressed by node key, plus access to the queue in which each call's
 * sub-operations are recorded and later rated.
 */
package gallatra.plugin.fibheap;

import gallatra.operation.SubOperationQueue;

public interface FibHeapSubOperations
{
	

	public void setKeyOp(int node, int key);

	
	public void cutOp(int node);

	
	public void markOp(int node);

	
	public void unmarkOp(int node);
	
	public void newFHeapMeldOp(int node);

	
	public void linkOp(int node1, int node2);

	
	public void updateMinOp(int node);

	
	public void removeOp(int node);

	public void clearSubOperationQueue();

	public SubOperationQueue getSubOperationQueue();
}
