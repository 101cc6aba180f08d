package gallatra.plugin.fibheap;

import gallatra.operation.SubOperationQueue;

public class FibHeapDSExt extends FibHeapDS implements FibHeapOperations, FibHeapSubOperations {

    /**
     * Keys must lie in 0..99; the table is indexed by key and holds at most one node per key.
     */
    private static final int maxKey = 100;
    public FibNodeDS[] nodes = new FibNodeDS[maxKey];

    /* insert item with given key */
    public void insertOp(int k) {
        // A key already present is ignored, keeping keys unique.
        if (nodes[k] != null)
            return;
        nodes[k] = super.insert(k);
    }

    /* Removes the minimum and returns its key, -1 if the heap is empty */
    public int deleteminOp() {
        if (isEmpty())
            return -1;
        int k = super.deletemin();
        // The table entry is keyed by the returned minimum, which must be the key of the removed
        // node.
        nodes[k] = null;
        return k;
    }

    /* Decreases the key of node key to k if k is not yet in use */
    public void decreasekeyOp(int key, int k) {
        if (nodes[key] == null)
            return;
        // The target key must be free, otherwise nothing changes and the table stays one-to-one.
        if (nodes[k] != null)
            return;

        decreasekey(nodes[key], k);
        nodes[k] = nodes[key];
        nodes[key] = null;
    }

    /* delete node */
    public int deleteOp(int key) {
        if (nodes[key] == null)
            return -1;
        delete(nodes[key]);
        nodes[key] = null;
        return key;
    }

    /*set key of the node */
    public void setKeyOp(int node, int key) {
        if (nodes[key] != null)
            return;
        nodes[node].setKey(key);
        FibNodeDS temp = nodes[node];
        nodes[node] = null;
        nodes[key] = temp;
    }

    /* cut the node */
    public void cutOp(int node) {
        nodes[node].cut(min.getRoot());
    }

    /* mark the key*/
    public void markOp(int node) {
        nodes[node].mark();
    }

    /* unmark the key*/
    public void unmarkOp(int node) {
        nodes[node].unmark();
    }

    /* The root of node2 becomes a child of the root of node1 */
    public void linkOp(int node1, int node2) {
        nodes[node1].getRoot().addChild(nodes[node2].getRoot());
    }

    /* updates the global min node */
    public void updateMinOp(int node) {
        updateMin(nodes[node]);
    }

    /* creates a new fibheap with key node */
    public void newFHeapMeldOp(int node) {
        if (nodes[node] != null)
            return;
        FibHeapDS q = new FibHeapDS(node);
        nodes[node] = q.min;

        /* make two fheaps into a single one eliminating the heap q */
        if (!isEmpty() && !q.isEmpty())
            min.getRoot().join(q.min, false);
        else if (isEmpty())
            updateMin(q.min);

        size += q.getHeapSize();
        potential += q.potential;
        count++;
    }

    /* Removes the node; a non-root node is deleted without recording sub operations */
    public void removeOp(int node) {
        if (nodes[node].isRoot()) {
            remove(nodes[node]);
            nodes[node] = null;
        } else {
            // Deleting a non-root node records sub operations; the saved queue is restored
            // afterwards so those entries are discarded.
            SubOperationQueue soq = (SubOperationQueue) subOperations.clone();
            deleteOp(node);
            subOperations = soq;
        }
    }

    public FibNodeDS[] getAllNodes() {
        return nodes;
    }

    public Object clone() {
        FibHeapDSExt fibHeapCopy = (FibHeapDSExt) super.clone();
        // The copied nodes are looked up in the map filled by the superclass clone, so the new
        // table points to the copy's nodes.
        for (int i = 0; i < maxKey; i++)
            if (nodes[i] != null)
                fibHeapCopy.nodes[i] = (FibNodeDS) fibNodes.get(nodes[i]);
        return fibHeapCopy;
    }
} // class FibHeapDSExt
