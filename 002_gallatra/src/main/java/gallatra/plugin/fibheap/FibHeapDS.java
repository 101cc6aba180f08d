package gallatra.plugin.fibheap;

import java.util.IdentityHashMap;

import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;

/**
 * This class implements a Fibonacci heap data structure. Every step of an
 * operation is recorded as a sub operation.
 */

public class FibHeapDS {
	FibNodeDS min;
	int size;
	int potential;
	int count;
        public IdentityHashMap fibNodes;
        /**
         * Static, so every heap and every clone records into one shared queue.
         */
        public static SubOperationQueue subOperations = new SubOperationQueue();
	/* Constructor */
	public FibHeapDS() {
		min = null;
		potential = 0;
		size = 0;
	}

	protected FibHeapDS(int k) {
		min = new FibNodeDS(k);
		potential = 1;
		size = 1;
	}
	
	private FibHeapDS(FibNodeDS existing) {
		potential = 0;
		size = 0;
		min = existing;
	}
	/* Checks whether the heap is empty */
	public boolean isEmpty() {
		if (size == 0)
			return true;
		else
			return false;
	}	
		
	/* make two fheaps into a single one eliminating the heap other */
	public void meld(FibHeapDS other) {
		if (isEmpty() || other.isEmpty()) {
			if (isEmpty() && !other.isEmpty()) {
                            updateMin(other.min);
                            add(new SubOperation("UPDATEMIN", min.getKey()));
                        }
		} else {
			min.join(other.min,false);
			if (other.min.getKey() < min.getKey()) {
				updateMin(other.min);
                                add(new SubOperation("UPDATEMIN", min.getKey()));
			}
		}
		
		size += other.getHeapSize();
		potential += other.potential;
		count++;
	}

	/* insert item */
	public FibNodeDS insert(int k) {
            resetCount();
            FibHeapDS q = new FibHeapDS(k);
            add(new SubOperation("NEWFHEAPMELD", k));
            meld(q);
            return q.min;
	}

	/* return min */
	public int accessmin() {
            if (isEmpty()) {
                // 999 stands for an empty heap; keys are expected to stay below it.
                return 999;
            } else
                return min.getKey();
	}

	/* Removes the minimum and returns its key */
	public int deletemin() {
            // A min that is a root is removed directly; otherwise it is deleted through its root
            // after min is moved there.
            if (isEmpty() || min.isRoot()) {
		resetCount();
		int m = accessmin();

		if (!isEmpty()) {
			remove(min);
			if (!isEmpty()) {
				consolidate();					
				add(new SubOperation("UPDATEMIN", min.getKey()));
			} else
				min = null;
		}
		return m;
            }
            else {
                resetCount();
                int m = min.getKey();
                FibNodeDS toRemove = min;
                updateMin(min.getRoot());
                delete(toRemove);
                if (!isEmpty()) {
                    consolidate();
                    add(new SubOperation("UPDATEMIN", min.getKey()));
                } else
                    min = null;            

                return m;
            }
	}
        
        void remove(FibNodeDS node) {
            size--;
            // Potential counts roots plus twice the marked nodes; a removed root lowers it by one.
            potential--;
            if (node == min) {                        
                FibNodeDS nextmin;
                if (!isEmpty()) {
                    // With no sibling left in the root list, the min's child becomes the next
                    // entry point.
                    if (min.getRightSibling() != min)
                        nextmin = min.getRightSibling();
                    else
                        nextmin = min.getChildNode();
                }
                else nextmin = null;
                updateMin(nextmin);
            }
            add(new SubOperation("REMOVE", node.getKey()));
            node.delete();
        }

	/*
	 * Links roots of equal rank until all roots in the root list have distinct
	 * ranks. Array A is indexed by rank 0...maxRank(); the minimum is updated
	 * while walking the root list.
	 */

	protected void consolidate() {
		// 1.4404 * log2(size) bounds the rank of a Fibonacci heap; size 8 gives (int)4.32 = 4, so
		// A has 5 slots.
		int length = maxRank() + 1;
		FibNodeDS[] A = new FibNodeDS[length];

		count += length;
		FibNodeDS B = min;
		// The walk stops at the left neighbour of the starting min so each root is entered exactly
		// once, the last one after the loop.
		FibNodeDS last = min.getLeftSibling();

		while (B != last) {
			FibNodeDS next = B.getRightSibling();

			enter(B, A);
			B = next;			
			if (B.getKey() < accessmin())
				updateMin(B);
		}
		enter(B, A);
	}
         /**
          * Fills slot rank of A; if it is taken, the two trees are linked and the larger-rank
          * result is entered again.
          */
         private void enter(FibNodeDS B, FibNodeDS[] A) {
    	 if (A[B.getRank()] == null)
    		 A[B.getRank()] = B;
    	 else {
    		 int index = B.getRank();
    		 B = link(B, A[B.getRank()]);
    		 A[index] = null;
    		 enter(B, A);
    	 }
     } 


	/* Both B and C are roots; the one with the larger key becomes a child of the other */
	private FibNodeDS link(FibNodeDS B, FibNodeDS C) {
		if (C.getKey() < B.getKey()) {
			FibNodeDS temp = C;
			C = B;
			B = temp;
		}
		add(new SubOperation("LINK", B.getKey(), C.getKey()));
		// A node that becomes a child is always left unmarked.
		if (C.isMarked()) {
                    add(new SubOperation("UNMARK", C.getKey()));
                }
		C.unmark();
		B.addChild(C);
		potential--;
		count++;
		return B;
	}

	/* Cascading cutting by marked nodes */
	public void decreasekey(FibNodeDS N, int k) {
        resetCount();

		// remember this X start on cutting
		FibNodeDS temp = N;
		// Only a smaller, positive key is applied; otherwise the key stays and only the cut checks
		// run.
		if (k < N.getKey() && k > 0) {
                    add(new SubOperation("SETKEY", N.getKey(), k));
                    N.setKey(k);
                }
		if (N.isRoot() ||  k >= N.getParentNode().getKey()) {
			count++;
		} else { 
			do {
				FibNodeDS parent = N.getParentNode();
				// new min ?
				if (temp.getKey() < accessmin() && N != temp) {
					updateMin(temp);
                                        add(new SubOperation("UPDATEMIN", min.getKey()));
                                }
				add(new SubOperation("CUT", N.getKey()));
				N.cut(min);
				// Each cut adds a root (+1); a cut node that was marked loses its mark (-2).
				potential++;
				if (N.isMarked())
					potential -= 2;
				count++;
				N = parent;
			} while (N.isMarked() && !N.isRoot());
			if (!N.isRoot()) {
				if (!N.isMarked())
                                    add(new SubOperation("MARK", N.getKey()));
				N.mark();				
				// Marking adds 2 even when the node was already marked.
				potential += 2;
			}
		}
		if (temp.getKey() < accessmin()) {
			updateMin(temp);
                        add(new SubOperation("UPDATEMIN", min.getKey()));
                }
	}

	/* delete the given node from the heap */
	public int delete(FibNodeDS node) {
		resetCount();
		if (node == min)
			return deletemin();

		if (!node.isRoot()) {
			FibNodeDS temp = node;
			do {
				FibNodeDS parent = temp.getParentNode();
				add(new SubOperation("CUT", temp.getKey()));
                                temp.cut(min);
				count++;
				potential++;
				if (temp.isMarked())
					potential -= 2;
				temp = parent;
			} while (temp.isMarked() && !temp.isRoot());
			if (!temp.isRoot()) {
				if (!temp.isMarked()) {
					add(new SubOperation("MARK", temp.getKey()));
				}
				temp.mark();				
			}
		} else
			count++;

		remove(node);
		return node.getKey();
	}

	/*
	 * Returns the number of nodes in the heap
	 */
	public int getHeapSize() {
		return size;
	}

	/* return count */
	public int getCount() {
		return count;
	}

	/* reset the count variable for analysis */
	public void resetCount() {
		count = 0;
	}

	/* gives maximum possible rank in the heap */
	public int maxRank() {
		if (isEmpty())
			return 0;
		else
			return (int) (1.4404 * Math.log(size) / Math.log(2));
	}

	/**
	 * Updates the FibHeapDS's minimum reference
	 * 
	 * @param newMinNode
	 *            the new minimum FibNodeDS to be referenced
	 */
	protected void updateMin(FibNodeDS newMinNode) {
		min = newMinNode;
	}	

    public SubOperationQueue getSubOperationQueue() {
        return subOperations;
    }

    /**
     * Adds a sub operation.
     *
     * @param so Sub Operation to be added
     */
    public void add(SubOperation so) {
        subOperations.add(so);
    }

    /**
     * Removes all sub operations in the sub operation queue.
     */
    public void clearSubOperationQueue() {
        subOperations.clear();
    }
    
    /**
     * Makes a deep clone of the data structure
     *
     * @return clone of FibHeap
     */
    public Object clone() {
        // create copy
        fibNodes = new IdentityHashMap();
        exploreNode(min);
        FibNodeDS newMin = copyNode(min);

        FibHeapDS fibHeapCopy = new FibHeapDS();
        if (this instanceof FibHeapDSExt)
          fibHeapCopy = new FibHeapDSExt();
        fibHeapCopy.min = newMin;
        fibHeapCopy.size = size;
        fibHeapCopy.potential = potential;
        fibHeapCopy.count = count;
        return fibHeapCopy;
    }
    private void exploreNode(FibNodeDS fibNode) {
        if (fibNode == null)
            return;
        if (fibNodes.containsKey(fibNode))
            return;
        
        fibNodes.put(fibNode, null);          
        exploreNode(fibNode.left);

        exploreNode(fibNode.right);
        exploreNode(fibNode.parent);
        exploreNode(fibNode.child);
    }
    private FibNodeDS copyNode(FibNodeDS fibNode) {
        if (fibNode == null)
            return null;

        FibNodeDS n = (FibNodeDS) fibNodes.get(fibNode);
        if (n == null) {
            n = (FibNodeDS) fibNode.clone();
            fibNodes.put(fibNode, n);
            n.left = copyNode(fibNode.left);
            n.right = copyNode(fibNode.right);
            n.parent = copyNode(fibNode.parent);
            n.child = copyNode(fibNode.child);
        }
        return n;
    }
} // FibHeapDS
