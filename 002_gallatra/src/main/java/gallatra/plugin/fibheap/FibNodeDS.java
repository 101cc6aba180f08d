package gallatra.plugin.fibheap;

/**
 * This class is an implementation of the node of a
 * Fibonacci Heap (fib heap) in order to store the
 * important datastructure leaving the visualisation
 * aspects apart in order to be usable in an environment
 * without potentiallyharmfull visual representation
 * in extreme memory saving conditions.
 */

public class FibNodeDS {

    /**
     * Siblings form a circular doubly linked list; a node alone points left and right at itself.
     */
    FibNodeDS left;
    FibNodeDS right;
    FibNodeDS parent;
    FibNodeDS child;

    private int key;
    private int rank;
    private boolean mark;

    // Constructor

    /**
     * Basic constructor for creating a new node
     *
     * @param k: key value to initialize new node
     */

    public FibNodeDS(int k) {
        this.key = k;
        // A new node starts as a one-element ring, so join and separate never meet a null
        // neighbour.
        right = this;  // refers an empty node to itself
        left = this;
        //first init constructior left/right is a member of itself
    }

    /**
     * Constructor for an empty node (makes sense when
     * creating the first node/root that has a NULL parent
     */

    FibNodeDS() {
        this.key = 0;
        right = this;
        left = this;
    }

    /* Further internal methods (at the moment without get/setParent/child
     * to keep the structure in every case consistent)
     */


    /**
     * Sets parameters of this node
     *
     * @param k: keyValue
     * @param r: rank
     * @param m: mark
     * @param par: parent-node
     * @param ch: child
     * @param le: left neighbour
     * @param ri: right neighbour
     */

    void setParameters(int k, int r, boolean m, FibNodeDS par, FibNodeDS ch, FibNodeDS le, FibNodeDS ri) {
        key = k;
        rank = r;
        mark = m;
        parent = par;
        child = ch;
        left = le;
        right = ri;
    }


    public FibNodeDS getParentNode() {
        // A node whose parent has no child anchor counts as a root, so null is returned even when
        // the parent field is set.
        if (isRoot()) return null;
        else return parent;

    }

    public FibNodeDS getChildNode() {
        return child;
    }

    public FibNodeDS getSibling() {
        // A one-element ring has no other sibling, so null is returned instead of this.
        if (right == this) {
            return null;
        } else {
            return right;
        }
    }

    /**
     * Returns the right sibling, which is this node itself when there is
     * no other sibling (getSibling() returns null in that case)
     */

    public FibNodeDS getRightSibling() {
        return right;
    }

    public FibNodeDS getLeftSibling() {
        return left;
    }

    public int getRank() {
        return rank;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int k) {
        key = k;
    }

    public boolean isRoot() {
        // Root means either no parent, or a parent whose child anchor is null.
        if (parent != null && parent.child != null)
            return false;
        else
            return true;
    }

    public boolean hasChildren() {
        // Rank, not the child field, decides this; the two must be kept in step.
        if (rank > 0)
            return true;
        else
            return false;
    }

    public boolean isMarked() {
        return mark;
    }

    public void mark() {
        if (mark == false)
            mark = true;
    }

    public void unmark() {
        if (mark == true)
            mark = false;
    }


    /**
     * Add a new child with it's sibling to this node
     *
     * @param newChild: FibNode(!) we want to add
     */

    public void addChild(FibNodeDS newChild) {
        // if there's a child, pull the new child node
        // out of it's current structure and join it
        // with it's future siblings.
        newChild.separate(false);
        newChild.parent = this;

        // hasChildren reads the old rank, so it must run before rank is increased.
        if (hasChildren())
        /**
         * if we already have childs the new child becomes right sibling
         * /dont alter our child!
         */

            child.left.join(newChild, false);
        else {
            //otherwise his our only child
            child = newChild;  //left,right references are unchanged
        }

        // increase our rank to include the new child
        rank = rank + 1;

    }

    /**
     * "Cut" this node and transfer it to target/targets child
     *
     * @param target: a given target/anchor to transfer this node
     */

    public void cut(FibNodeDS target) {
        if (!isRoot()) {
            // True only when this node is its parent's single child and has no children of its
            // own.
            boolean isOnlyChild = (parent.rank == 1 && getTreeWidth() == 1);
            separate(!isOnlyChild);
            // The node is spliced into the ring of target right after target.
            target.join(this, isOnlyChild);
        }
    }

    /**
     * Separated this node from siblings/parent
     *
     * @param thereIsGap: unused, the siblings are always relinked
     */

    private void separate(boolean thereIsGap) {
        if (!isRoot()) {
            // Rank drops before the test, so removing the last child clears the parent's anchor.
            parent.rank = (parent.rank - 1);
            if (!(parent.hasChildren())) {
                parent.child = null;
            } else if (parent.child == this)
                parent.child = right;  //update the parents anchor to one of our siblings
        }
        // Relinking the neighbours removes this node from the ring; on a one-element ring these
        // two lines do nothing.
        left.right = right;   //+copy reference of right sibling into left refernbce && vice versa (erase our own reference)
        right.left = left;
        left = this;  // bring ourselves to a "orphan state"
        right = this;
        parent = null;
    }

    /**
     * Joins an other node with this node
     *
     * @param other: the other FibNode we want to join
     * @param spaceNeeded: unused
     */

    public void join(FibNodeDS other, boolean spaceNeeded) { // found prob: ever needed? at the moment always inserted right
        // splice the other list in right after this node
        right.left = other.left;  // copy other refs.
        // Splicing joins two whole rings: other's ring goes in between this node and its old right
        // neighbour.
        other.left.right = right;
        right = other;            // and vice versa
        // If other is alone, the ring goes this, other, old right.
        other.left = this;
    }

    /**
     * Marks the given node as deleted and its children as salvagable
     */

    public void delete() {
        if (isRoot()) {
            // Only roots are handled; a call on a non-root node changes nothing.
            if (hasChildren()) {
                // save the siblings and after
                // the deleted node the childs
                if (left != this) {
                    // elink our childnodes into the paass tree
                    left.right = child;
                    // The children's ring replaces this node among the roots, with the first child
                    // after left and the last child before right.
                    right.left = child.left;
                    child.left.right = right;
                    child.left = left;

                    // clear possible/reference
                    // between child and sibling

                    right = this;
                    left = this;
                }
            } else {  //without childs we just detach our node from the main tree
                separate(true);
            }

            // The node keeps its rank, so hasChildren can still return true after the child link
            // is cleared.
            child = null; //even if there are =!null children - delete the reference(represents CNode dead

        }
    }

    /**
     * Returns the treeWidth (number of nodes at the
     * biggest instance
     */

    public int getTreeWidth() {
        // A leaf counts as 1; otherwise the width is the sum over the children, i.e. the number of
        // leaves.
        int width = 1;
        FibNodeDS temp;
        if (child != null) {
            temp = child.right;
            width = child.getTreeWidth();  //recursive call until there is no child/sub-child available -> returns number of children
            while (temp != child) {
                width = width + temp.getTreeWidth();  //sum up the childs of our child(ren)
                temp = temp.right;
            }
        }
        return width;

    }

    /**
     * Returns the combined width of this node and all of his neighbours/
     *
     * @return width: sum of neighbour nodes
     */

    private int getListWidth() {
        int width = 0;
        FibNodeDS temp = this;

        // The loop stops once temp.right is this, so the node just before this is never added;
        // with a one-element ring it runs once.
        do {
            width = width + temp.getTreeWidth();
            temp = temp.right;
        } while (temp.right != this);

        return width;
    }

    /**
     * Creates a FibNode-Array with all of its childs
     *
     * @return childlist or null if there are no children
     */

    private FibNodeDS[] getChildlist() {
        FibNodeDS[] childlist;
        if (hasChildren() == false)
            return null;
        else {
            // This relies on rank matching the number of nodes in the child ring.
            childlist = new FibNodeDS[rank];
            FibNodeDS temp = child;
            for (int i = 0; i < rank; i++) {
                childlist[i] = temp;
                temp = temp.right;
            }
            return childlist;
        }
    }

    /*
     * Method for calculating some basic parameters of fibnodes
     * (number of nodes in the subtree, depth, etc.)
     * only for simple fibnodes fibnodes, without a basis element/object!
     */


    // returns the depth of the biggest subtree

    public int getTreeDepth() {
        int depth = 0;

        if (child != null) {
            FibNodeDS temp = child;

            do {
                // Each child's depth is worked out twice here; the cost grows with the size of the
                // subtree.
                if (temp.getTreeDepth() > depth) {
                    depth = temp.getTreeDepth();
                }
                temp = temp.right;
            } while (temp != child);

            // A leaf has depth 1, so a root with leaf children has depth 2.
            return (depth + 1);
        } else {
            return 1;
        }
    }

    // returns the number of nodes in the subtree

    public int getTreeSize() {
        int size = 1;
        if (hasChildren()) {
            FibNodeDS temp = child;
            do {
                size = size + temp.getTreeSize();
                temp = temp.right;
            } while (temp != child);
        }
        return size;
    }

    // returns the depth of this node in the tree

    public int getDepth() {
        // A root has depth 1; each parent link above it adds 1.
        int depth = 1;
        FibNodeDS temp = this;

        while (!(temp.isRoot())) {
            depth++;
            temp = temp.parent;
        }
        return depth;
    }

    //return the root of the subtree

    public FibNodeDS getRoot() {
        FibNodeDS temp = this;
        while (!(temp.isRoot())) {
            temp = temp.parent;
        }
        return temp;
    }

    /**
     * Clones the given FibNode and returns a new one
     *
     * @return newFibNode: Clone of original node
     */

    public Object clone() {
        FibNodeDS newFibNode = new FibNodeDS(this.getKey());

        // The copy keeps key, rank and mark, but every link is null, not self-referencing, so it
        // cannot be used in ring operations as is.
        newFibNode.setParameters(this.getKey(), this.getRank(), this.isMarked(), null, null, null, null);

        return newFibNode;
    }

}
