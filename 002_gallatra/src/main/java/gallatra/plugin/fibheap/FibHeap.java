package gallatra.plugin.fibheap;

import java.awt.Color;
import java.util.IdentityHashMap;
import java.util.Vector;

import alrolia.CompObj;
import alrolia.DPair;
import alrolia.Alrolia;
import alrolia.LineObj;
import alrolia.Path;
import alrolia.PlineObj;
import alrolia.TextObj;
import alrolia.Trans;
import alrolia.trees.fheap.ArrayObj;

import gallatra.Exercise;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.plugin.Copyable;
import gallatra.plugin.AlroliaMainCompObj;
import gallatra.plugin.binqueue.BinQueue;

/**
 * This class is an implementation of the Fibonacci Heap and in addition offers many options for animating algorithms.
 * <br>
 * Note that a <em>FibHeap</em> can become an inconsistent state for example a node has incorrect child or parent
 * pointers, by incorrectly running an Exercise-Sheet.  In an inconsistent state, <em>isEmpty()</em> may return
 * an incorrect value.
 */
public class FibHeap implements AlroliaMainCompObj, Copyable {
    // Components
    /**
     * <em>mainComp</em> stores all components of <b><em>this</em></b> FibHeap
     */
    protected CompObj mainCompObj = new CompObj();
    /**
     * <em>min</em> points to the node holding the current minimum key.
     */
    protected FibNode min;
    // Management Data
    /**
     * <em>size</em> is the count of elements
     */
    int size;
    /**
     * <em>potential</em> is the potential of this FibHeap (def. see in textbook)
     */
    int potential;
    /**
     * <em>count</em> saves the cost
     */
    int count;
    /**
     * <em>subOpertions</em> will be used by an OpertionVisualizer to display sub-operations like link or cut
     * on the buttonbar.
     */
    public static SubOperationQueue subOperations = new SubOperationQueue();
    /**
     * <em>minPointer</em> is the pointer pointing to the current minimum root.
     *
     * @see FibHeap#min
     */
    protected LineObj minPointer, rootList;
    private ArrayObj array;
    // Defaults
    /**
     * <em>nodePosX, nodePosY, pointerY</em> are the default positions of the first root and the min pointer
     */
    static double nodePosX = 0.1, nodePosY = 0.25, pointerY = nodePosY - 0.08;
    private static DPair initialPointerPos1 = new DPair(nodePosX, pointerY),
            initialPointerPos2 = new DPair(nodePosX, pointerY + 0.04);
    protected static DPair initialNodePos = new DPair(nodePosX, nodePosY);
    /**
     * <em>messagePos0, messagePos1, messagePos2</em> are the positions of the message texts
     */
    private static DPair messagePos0 = new DPair(0.5, 0.85), messagePos1 = new DPair(0.5, 0.9),
            messagePos2 = new DPair(0.5, 0.95);
    /**
     * <em>pointerSpeed, ENTRYTIME, pauseLength</em> are the default animating times
     */
    static long pointerSpeed = 1, ENTRYTIME = 1, pauseLength = 500;
    /**
     * <em>conflict, POINTERCOLOR</em> are the default colors of pointers and so on
     */
    static Color conflict = Color.red, POINTERCOLOR = Color.blue;
    // Text display modes
    /**
     * <em>NONE, NORMAL, MORE, DETAIL</em> are the possible text modes
     */
    public final static int NONE = 0, NORMAL = 1, MORE = 2, DETAIL = 4;
    /**
     * <em>showArray</em> indicates if the drawing of the current rank-array is shown,
     * <em>keyColorMode</em> indicates if the nodes are colored depending on their keys.
     */
    protected static boolean showArray = true, keyColorMode = true;
    /**
     * <em>textMode</em> is the current text mode
     */
    protected static int textMode = MORE;
    /**
     * <em>message</em> are the texts displayed below the fibonacci heap.
     */
    private TextObj[] message;
    /**
     * saves copied FibNodes
     */
    protected transient IdentityHashMap fibNodes;
    /**
     * constant for the initital capacity when using fibNodes
     */
    private static final int initialCapacity = 30;

    /**
     * FibHeap without any nodes
     */
    public FibHeap() {
        min = null;
        potential = size = 0;
// build components
        minPointer = new LineObj(initialPointerPos1, initialPointerPos2,
                POINTERCOLOR, 2, 2, POINTERCOLOR);
        rootList = new LineObj(new DPair(nodePosX - FibNode.DISTANCE, nodePosY),
                new DPair(FibNode.DISTANCE * 2, nodePosY),
                Color.black);
        // hang in
        mainCompObj.addItem(minPointer);
        minPointer.setPos(initialPointerPos1);
        mainCompObj.addItem(rootList);
// message texts
        message = new TextObj[3];
        message[0] = new TextObj("", messagePos0, 14,
                0,
                0,
                Color.black);
        message[1] = new TextObj("", messagePos1, 13,
                0,
                0,
                Color.red);
        message[2] = new TextObj("", messagePos2, 12,
                0,
                0,
                Color.blue);
        mainCompObj.addItem(message[0]);
        mainCompObj.addItem(message[1]);
        mainCompObj.addItem(message[2]);
    }

    /**
     * FibHeap with a single Node
     */
    protected FibHeap(int k) {
        // This constructor does not build the pointer, root list or messages; it only serves as a
        // one-node heap that is melded into another.
        min = new FibNode(k);
        min.setFibHeap(this);
        potential = size = 1;
    }

    /**
     * @param existing A FibNode to be used as min node.
     */
    private FibHeap(FibNode existing) {
        potential = size = 0;
        min = existing;
    }

    /**
     * @return true, if it is empty, false else
     */
    public boolean isEmpty() {
        if (size == 0) {
            return true;
        } else {
            return false;
        }
    }

    // Operations
    /**
     * Melds the given heap into this heap.
     *
     * @param other The heap to merge with.
     */
    public void meld(FibHeap other) {
        if (textMode > 2) {
            showText("Merging F-heaps", 1);
        }
        // Nodes of the other heap are set to point to this heap before the lists are joined.
        if (other.min != null) {
            other.min.setFibHeap(this);
        }
// concatenate root list of meld
        if (!isEmpty() && !other.isEmpty()) {
// insert
            min.getRoot().join(other.min, false); // false == dont change the min pointer
            if (other.min.getKey() < min.getKey()) {
                updateMin(other.min);
                add(new SubOperation("UPDATEMIN", min.getKey()));
            }
        } else if (isEmpty() && !other.isEmpty()) {
            updateMin(other.min);
            add(new SubOperation("UPDATEMIN", min.getKey()));
        }
// save costs
        size = size + other.getHeapSize();
        potential = potential + other.potential;
        count++;
    }

    /**
     * insert a new node in the mainCompObj set
     *
     * @param k The key for the node to be insert to the heap
     * @return A pointer to the new inserted <em>FibNode<em>.
     */
    public FibNode insert(int k) {
        clearText();
        if (textMode > NONE) {
            showText("insert(" + k + ")", 0);
        }
        resetCount();
        if (textMode > 2) {
            showText("Creating new F-heap", 1);
        }
        // A one-node heap is built and then melded in, so an insert is counted as a meld.
        FibHeap q = new FibHeap(k);
        add(new SubOperation("NEWFHEAPMELD", k));
        // hang in
        mainCompObj.transferItem(q.min.compObj);
        DPair pos;
        if (isEmpty()) {
            pos = initialNodePos;
        } else {
            // A new root goes one tree width to the right of min's root, slightly above the root
            // row, before makeRoomFor shifts the nodes already there.
            pos = new DPair(min.getRoot().compObj.getPos().get(0) + (min.getRoot().
                    getTreeWidth() * FibNode.DISTANCE), nodePosY - FibNode.DISTANCE);
        }
        q.min.compObj.setPos(pos);
        q.min.fPos = pos;
        q.min.appear();
        if (!isEmpty()) {
            min.getRoot().makeRoomFor(q.min);
        }
        if (!Exercise.quickAnim) {
            animate();
        }
        meld(q);
        animate();
        return q.min;
    }

    /**
     * @return the min key.
     */
    public int accessmin() {
        if (isEmpty()) {
            if (textMode > 2) {
                showText("F-heap empty", 2);
            }
            // An empty heap returns 999 instead of a key; a real key of 999 cannot be told apart
            // from it.
            return 999;
        } else {
            if (textMode > 2) {
                showText("Minimum key is " + min.getKey(), 2);
            }
            return min.getKey();
        }
    }

    /**
     * Delete the minimum
     *
     * @return the delete min key.
     */
    public int deletemin() {
        clearText();
        if (textMode > NONE) {
            showText("deletemin()", 0);
        }
        // Deleting a root min takes the normal path. Otherwise min is moved to its root first and
        // the node goes through delete, which cuts it out before removing it.
        if (isEmpty() || min.isRoot() == true) {
            resetCount();
            int m = accessmin(); // collect the min
            if (isEmpty()) {
            } else {
                min.focus();
                remove(min);
                if (!isEmpty()) {
                    consolidate();
                    add(new SubOperation("UPDATEMIN", min.getKey()));
                } else {
                    min = null;
                }
            }
            return m;
        } else { // min is not a root
            resetCount();
            int m = min.getKey(); // collect the min
            FibNode toRemove = min;
            // min must no longer be the node before delete(toRemove) is called, because delete
            // passes min straight back to deletemin.
            updateMin(min.getRoot());
            delete(toRemove);
            if (!isEmpty()) {
                consolidate();
                add(new SubOperation("UPDATEMIN", min.getKey()));
            } else {
                min = null;
            }
            return m;
        }
    }

    /**
     * Remove the node from the heap
     *
     * @param node The Node should be remove
     */
    protected void remove(FibNode node) {
        if (textMode > 1) {
            showText("Removing node", 1);
        }
        // size is decremented before the isEmpty() checks below, so a heap with one element shows
        // up as empty here.
        size--;
        potential--;
// update minimum if necessary
        if (node == min) {
            FibNode nextmin;
            if (!isEmpty()) {
                // When min has siblings, the next one takes the pointer for now; consolidate finds
                // the real minimum later. With no sibling, its first child is used.
                if (min.getRightSibling() != min) {
// set min.Pointer to its right sibling
                    nextmin = min.getRightSibling();
                } else {
// only one root therefore set min.Pointer to its child
                    nextmin = min.getChildNode();
                }
            } else {
// single element
                nextmin = null;
            }
            updateMin(nextmin);
        }
        add(new SubOperation("REMOVE", node.getKey()));
        node.delete();
        animate();
        node.compObj.hide();
    }

    /**
     * Consolidate all root nodes
     */
    protected void consolidate() {
        if (textMode > 1) {
            showText("Consolidating root list", 1);
        }
        // The array must hold ranks 0 to maxRank() inclusive; enter indexes it directly by rank,
        // so a root whose rank exceeds maxRank() would go out of bounds.
        int length = maxRank() + 1;
        if (textMode > 1) {
            showText("Creating rank array with size " + length, 2);
        }
        FibNode[] A = new FibNode[length];
        // Creating the rank array is counted as one cost unit per slot.
        count = count + length; // create array
        // draw array
        if (showArray) {
            array = new ArrayObj(length);
            mainCompObj.addItem(array);
        }
        FibNode B = min;
        // The loop stops at min's left neighbour and handles it after the loop, so each root is
        // entered once even though enter relinks the circular list while it runs.
        FibNode last = min.getLeftSibling();
        while (B != last) {
            // The right neighbour is read before enter, because linking can make B a child and
            // change its siblings.
            FibNode next = B.getRightSibling();
            enter(B, A);
            B = next;
            // Only the next root is compared with the current minimum; accessmin() also writes a
            // message when the text mode is above MORE.
            if (B.getKey() < accessmin()) {
// keep min up to date
                updateMin(B);
            }
        }
        // The last root is entered here because the loop condition stops just before it.
        enter(B, A); // get last B !
        if (showArray) {
            pause(pauseLength);
        }
        if (showArray) {
// hide array
            array.hide();
            mainCompObj.deleteItem(array);
// delete line objects between heap and array
            for (int j = 0; j < length; j++) {
                if (A[j] != null) {
                    A[j].line.hide();
                    mainCompObj.deleteItem(A[j].line);
                    A[j].line = new LineObj();
                    A[j].line.hide();
                    mainCompObj.transferItem(A[j].line);
                }
            }
        }
        Alrolia.updateDisplay();
    }

    /**
     * Enter node B in to array A
     *
     * @param B Node to be placed in Array
     * @param A Array to be placed in
     * @see FibHeap#consolidate()
     */
    private void enter(FibNode B, FibNode[] A) {
        if (textMode > 1) {
            showText("Entering node with rank " + B.getRank(), 2);
        }
        if (showArray) {
            drawLine(B);
        }
        // A free slot keeps the tree; a taken slot means two trees of the same rank, and they are
        // linked.
        if (A[B.getRank()] == null) {
            if (textMode > 2) {
                showText("Entered node " + B.getKey() + " in array", 2);
            }
            A[B.getRank()] = B;
        } else {
            if (textMode > 2) {
                showText("Array position occupied", 2);
            }
            int index = B.getRank();
            B = link(B, A[B.getRank()]);
            animate();
            // The slot is cleared before the recursive call, because the linked tree now has rank
            // + 1 and goes into the next slot, possibly linking again.
            A[index] = null;
            enter(B, A); // recursion
        }
    }

    /**
     * Link two nodes in case of same ranks
     *
     * @param B As tree of same rank
     * @param C As tree of same rank
     * @return B The new tree is returned.
     */
    private FibNode link(FibNode B, FibNode C) {
        if (textMode > 1) {
            showText("Linking nodes " + B.getKey() + " and " + C.getKey(), 2);
        }
        B.line.setColor(conflict);
        C.line.setColor(conflict);
        B.focus();
        C.focus();
        animate();
        removeLines(B, C);
        // After the swap, B holds the smaller key and becomes the parent, which keeps heap order.
        // On equal keys the first argument stays the parent.
        if (C.getKey() < B.getKey()) {
            FibNode temp = C;
            C = B;
            B = temp;
        }
        if (C.isMarked() && (textMode > 1)) {
            showText("Un-marking node " + C.getKey(), 2);
        }
// save link operation
        add(new SubOperation("LINK", B.getKey(), C.getKey()));
        if (C.isMarked()) {
            add(new SubOperation("UNMARK", C.getKey()));
        }
        // A node that becomes a child is unmarked, as the potential accounting expects; this is
        // recorded as an UNMARK step only if it was marked.
        C.unmark();
        B.addChild(C);
        potential--; // one root less
        count++; // save costs
        return B;
    }

    /**
     * Decrease the key of a given node to a new value.
     *
     * @param N The node you want to update
     * @param k The new key
     */
    public void decreasekey(FibNode N, int k) {
        clearText();
        resetCount();
        if (textMode > NONE) {
            showText("decreasekey(" + N.getKey() + ", " + k + ")", 0);
        }
        N.focus();
        animate();
        add(new SubOperation("SETKEY", N.getKey(), k));
        N.setKey(k); // set key
        Alrolia.updateDisplay();
        FibNode temp = N;
        // Cuts start only if the new key breaks heap order with the parent; otherwise a single
        // cost unit is counted.
        if (!(N.isRoot()) && (k < N.getParentNode().getKey())) {
            do { // cut recursive
                FibNode parent = N.getParentNode();
                // The first pass skips N itself (temp == N); later passes update min to the
                // changed node before each parent is cut, so min.getRoot() stays valid as the cut
                // target.
                if (temp.getKey() < accessmin() && N != temp) {
// keep min up to date
                    updateMin(temp);
                    add(new SubOperation("UPDATEMIN", min.getKey()));
                }
                animate();
                if (textMode > 1) {
                    showText("Cutting node " + N.getKey(), 1);
                }
                add(new SubOperation("CUT", N.getKey()));
                N.cut(min.getRoot()); // cut N
                potential++; // save costs
                // Each cut root adds 1 to the potential, and a marked cut node removes 2, since it
                // is unmarked when it becomes a root.
                if (N.isMarked()) {
                    potential = potential - 2;
                }
                count++;
                N = parent;
            } while ((N.isMarked()) && !(N.isRoot()));
            if (!(N.isRoot())) {
                if (textMode > 1) {
                    showText("Marking node " + N.getKey(), 2);
                }
                if (!N.isMarked()) {
                    add(new SubOperation("MARK", N.getKey()));
                }
                N.mark();
            }
            animate();
        } // else no cut is needed
        else {
            count++;
        } // grow count even if min is smaller
        if (temp.getKey() < accessmin()) {
// keep min up to date
            updateMin(temp);
            add(new SubOperation("UPDATEMIN", min.getKey()));
        }
    }

    /**
     * Delete the key of a given Node
     *
     * @param node The Node want to be delete.
     * @return The deleted key (argument node.key)
     */
    public int delete(FibNode node) {
        clearText();
        resetCount();
// ignore all rules, just call deletemin()
        if (node == min) {
            return deletemin();
        }
        if (textMode > NONE) {
            showText("delete( " + node.getKey() + ")", 0);
        }
        FibNode temp;
        node.focus();
        animate();
        if (!(node.isRoot())) { // cut recursive
            temp = node;
            do {
                FibNode parent = temp.getParentNode();
                animate();
                if (textMode > 1) {
                    showText("Cutting node " + temp.getKey(), 1);
                }
                add(new SubOperation("CUT", temp.getKey()));
                temp.cut(min.getRoot()); // cut N
                count++; // save costs
                potential++;
                if (temp.isMarked()) {
                    potential = potential - 2;
                }
                temp = parent;
            } while (temp.isMarked() && !(temp.isRoot()));
            if (!(temp.isRoot())) {
                if (textMode > 1) {
                    showText("Marking node " + temp.getKey(), 2);
                }
                if (!temp.isMarked()) {
                    add(new SubOperation("MARK", temp.getKey()));
                }
                temp.mark();
                potential = potential + 2; // save costs
            }
        } else { // count grow if node is a root important for check algorithms
            count++;
        }
        animate();
        remove(node);
        return node.getKey();
    }
// public Misc Methods

    /**
     * @return the size of this Heap.
     */
    public int getHeapSize() {
        return size;
    }

    /**
     * @return The cost stored in <em>count</em>.
     * @see FibHeap#count
     * @see FibHeap#insert(int k)
     * @see FibHeap#delete(FibNode node)
     * @see FibHeap#deletemin()
     * @see FibHeap#decreasekey(FibNode N, int k)
     */
    public int getCount() {
        return count;
    }

    /**
     * Reset the cost count.
     *
     * @see FibHeap#count
     * @see FibHeap#insert(int k)
     * @see FibHeap#delete(FibNode node)
     * @see FibHeap#deletemin()
     * @see FibHeap#decreasekey(FibNode N, int k)
     */
    public void resetCount() {
        count = 0;
    }

    /**
     * When this method returns true, then this FibHeap
     * is displayed in Color, what depends on the key values
     * of the nodes.  The default value is true.
     */
    public static boolean getKeyColorMode() {
        return keyColorMode;
    }

    /**
     * Set the key color mode. In mode true, then this FibHeap
     * is displayed in Color, what depends on the key values
     * of the nodes.  The default value is true.
     */
    public static void setKeyColorMode(boolean b) {
        keyColorMode = b;
    }

    /**
     * Adjust the text mode of the operation visualization. This can be one
     * of the constants NONE, NORMAL, MORE, DETAIL.
     *
     * @param mode The textmode as integer
     */
    public static void setTextMode(int mode) {
        textMode = mode;
    }

    /**
     * @return Calculate the maximum rank possible for this heap.  Returns the maximum
     * rank for an element, if the heap contains n elements.
     */
    public int maxRank() {
        if (isEmpty()) {
            return 0;
        } else {
// 1.4404 stands for 1 / log_2((1+sqrt(5))/2).
            return (int) (1.4404 * Math.log(size) / Math.log(2));
        }
    }

    /**
     * Update min pointer.
     *
     * @param newMinNode The node that have the new content of <b><em>min</em></b>
     * @see FibHeap#min
     */
    protected void updateMin(FibNode newMinNode) {
        if (textMode > 2 && newMinNode != null) {
            showText("Setting minimum pointer to " + newMinNode.getKey(), 2);
        }
        // The pointer is animated from the old min to the new one only when both exist; a null new
        // min puts the pointer back at its first position.
        if (newMinNode != null && min != null) {
            mainCompObj.transferItem(minPointer);
            DPair from = min.getRootPos();
            from.set(1, pointerY);
            DPair to = newMinNode.getRootPos();
            to.set(1, pointerY);
            if (Exercise.quickAnim) {
                minPointer.setPos(to);
            } else {
                Path p = new Path();
                // quickAnim is always false in this branch, so pointerSpeed is the one used.
                p.createDistance(from, to, ((Exercise.quickAnim) ? 1 : pointerSpeed));
                Trans t = new Trans(minPointer, p, Trans.MOVE);
                Alrolia.getScheduler().add(t);
            }
        } else if (newMinNode == null) { // we have an empty fibheap!
            mainCompObj.transferItem(minPointer);
            minPointer.setPos(initialPointerPos1);
        }
        min = newMinNode;
        animate();
        if (min != null) {
            min.addPointer(minPointer);
        }
    }

    /**
     * Draw line from a tree to e place in array
     *
     * @param node The root of the tree to be connected with the array
     */
    private void drawLine(FibNode node) {
        Vector vector = new Vector();
        DPair[] geometry = {
            node.getRootPos(),
            new DPair(node.getRootPos().get(0), nodePosY - 0.05 - (0.01 * node.getRank())),
            new DPair(array.getPosition(node.getRank()).get(0),
            nodePosY - 0.05 - (0.01 * node.getRank())),
            array.getPosition(node.getRank())
        };
        Path[] p = new Path[4];
        for (int i = 0; i < 4; i++) {
            // All four points start at the root, so the path grows out of the node as each point
            // moves to its target in geometry.
            vector.addElement(node.getRootPos());
            if (!Exercise.quickAnim) {
                p[i] = new Path();
                p[i].createDistance((DPair) vector.elementAt(i), geometry[i],
                        ((Exercise.quickAnim) ? 1 : ENTRYTIME));
            }
        }
        node.line = new PlineObj(vector, Color.gray, 2);
        mainCompObj.transferItem(node.line);
        mainCompObj.lowerItem(node.line);
        node.line.show();
        if (Exercise.quickAnim) {
            node.line.setGeometry(geometry);
        } else {
            Trans t = new Trans(node.line, p, Trans.GEOMETRY);
            Alrolia.getScheduler().add(t);
            animate();
        }
    }

    /**
     * Removes the line from the node to the array
     *
     * @param node1 As tree of same rank
     * @param node2 As tree of same rank
     */
    private void removeLines(FibNode node1, FibNode node2) {
        if (showArray) {
            node1.line.hide();
            mainCompObj.deleteItem(node1.line);
        }
        // Both nodes get fresh hidden lines even when no array is drawn, so node.line is never
        // left pointing at a deleted item.
        node1.line = new LineObj();
        node1.line.hide();
        mainCompObj.transferItem(node1.line);
        if (showArray) {
            node2.line.hide();
            mainCompObj.deleteItem(node2.line);
        }
        node2.line = new LineObj();
        mainCompObj.transferItem(node2.line);
        node2.line.hide();
    }

    /**
     * update the line display and start the scheduler
     */
    protected void animate() {
        // The root list line needs min to find its left end, so it is only updated when the heap
        // has nodes.
        if (min != null) {
            updateRootlistLine();
        }
        Alrolia.getScheduler().start();
    }

    /**
     * Pause the animation
     * @param time Pausetime as long.
     */
    private void pause(long time) {
        if (Exercise.quickAnim) {
            return;
        }
        Path p = new Path();
        // A pause is a null path on the root list, taking up scheduler time without moving
        // anything.
        p.createNull(time, 1);
        Trans pause = new Trans(rootList, p, Trans.NOTHING);
        Alrolia.getScheduler().add(pause);
        animate();
    }

    /**
     * Show the text in the text bar.
     *
     * @param text Text to be displayed.
     * @param level The message line (0 is the current operation)
     */
    void showText(String text, int level) {
        // Level 0 is the operation line and gets the prefix; levels 1 and 2 are detail lines, and
        // any other level is outside the three-element message array.
        if (level == 0) {
            text = "Current operation:  " + text;
        }
        message[level].setText(text);
        message[level].setVisible(true);
    }

    /**
     * Clear all texts.
     */
    void clearText() {
        message[0].setText("");
        message[1].setText("");
        message[2].setText("");
    }

    /**
     *  This method returns the left most node in this heap.
     *  Note that if this heap is represented as a circular double-linked list
     *  with {@link FibHeap#min} as entry, then this is the node
     *  with method {@link FibNode#isLeftmost()} returning true.
     *
     * @return the leftmost node to get the left end of the rootlist.
     */
    protected FibNode getLeftmostNode() {
        FibNode temp = min;
        while (!temp.isLeftmost()) {
            temp = temp.getLeftSibling();
        }
        return temp;
    }

    /**
     * Update the rootlist line.
     */
    protected void updateRootlistLine() {
        FibNode fibNode = min;
        if (fibNode != null) {
            fibNode = fibNode.getRoot();
            // It walks to the leftmost root and then one step further left, which in the circular
            // list is the rightmost root, so the line reaches the end of the last tree.
            while (!fibNode.isLeftmost()) {
                fibNode = fibNode.left;
            }
            fibNode = fibNode.left;
        }
        double x = 0.0;
        if (fibNode != null) {
            // x is the node's absolute x minus its current offset plus its final position fPos, so
            // the line is sized to where the node will be once its move ends.
            x = fibNode.getAbsPos(mainCompObj).get(0) - fibNode.compObj.getPos().get(0) + fibNode.fPos.get(0);
            int w = fibNode.getTreeWidth();
            if (w > 1) {
                x += ((w - 1) * FibNode.DISTANCE);
            }
        }
        x += FibNode.DISTANCE;
        // The line is resized only when the width changes, which avoids adding empty transitions
        // to the scheduler.
        if (x != rootList.getSize().get(0)) {
            DPair newSize = new DPair(x, 0.0);
            if (!Exercise.quickAnim) {
                Path sizePath = new Path();
                sizePath.createDistance(rootList.getSize(), newSize, FibNode.MOVETIME);
                Trans sizeTrans = new Trans(rootList, sizePath, Trans.RESIZE);
                Alrolia.getScheduler().add(sizeTrans);
            } else {
                rootList.setSize(newSize);
            }
        }
    }

    /**
     * @see gallatra.plugin.AlroliaMainCompObj
     * @see CompObj
     */
    public CompObj getMainCompObj() {
        return mainCompObj;
    }

    /**
     *
     * @return the reference to the SubOperationQueue that is associated with this FibHeap.
     * @see gallatra.operation.SubOperation
     * @see gallatra.operation.SubOperationQueue
     * @see gallatra.operation.SubOperationScheduler
     */
    public SubOperationQueue getSubOperationQueue() {
        return subOperations;
    }

    /**
     *
     * @param so Saves a reference to a gallatra.operation.SubOperation operation in the SubOperationQueue
     *           that is associated with this FibHeap.
     * @see gallatra.operation.SubOperation
     * @see gallatra.operation.SubOperationQueue
     * @see gallatra.operation.SubOperationScheduler
     */
    public void add(SubOperation so) {
        subOperations.add(so);
    }

    /**
     * Removes all sub-operations from the queue that is associated with this FibHeap.
     *
     * @see gallatra.operation.SubOperation
     * @see gallatra.operation.SubOperationQueue
     * @see gallatra.operation.SubOperationScheduler
     */
    public void clearSubOperationQueue() {
        subOperations.clear();
    }

    // - - - Copyable interface - - - - - - - - - - - - - - - - -

    public Object deepCopy() {
        return copy();
    }

    public Object copy() {
        // The map starts as a visited set (every value null) and copyNode then fills each value
        // with that node's copy; a new map per call keeps copies from earlier calls out.
        fibNodes = new IdentityHashMap(initialCapacity);
// initialize fibNodes
        exploreNode(min);
// copy primary values
        FibHeapExt fibHeapCopy;
        // A BinQueue copy must stay a BinQueue, so its type is chosen before the nodes are copied.
        if (this instanceof BinQueue) {
            fibHeapCopy = new BinQueue();
        } else {
            fibHeapCopy = new FibHeapExt();
        }
        FibNode newMin = copyNode(fibHeapCopy, min);
        fibHeapCopy.min = newMin;
        fibHeapCopy.size = size;
        fibHeapCopy.potential = potential;
        fibHeapCopy.count = count;
// hang in min-pointer
        if (newMin != null) {
            newMin.addPointer(fibHeapCopy.minPointer);
        }
// hang in rootlist
        fibHeapCopy.rootList.setPos(rootList.getPos());
        fibHeapCopy.rootList.setSize(rootList.getSize());
        for (int i = 0; i < 3; i++) {
            ((FibHeap) fibHeapCopy).message[i].setText(message[i].getText());
        }
        return fibHeapCopy;
    }

    /**
     * Explore all nodes and put them into the IdentityHashMap.
     * Each node is mapped to null.
     */
    private void exploreNode(FibNode fibNode) {
        if (fibNode == null) {
            return;
        }
        // Siblings form a circular list and children point back to parents, so an already visited
        // node stops the recursion.
        if (fibNodes.containsKey(fibNode)) {
            return;
        }

        fibNodes.put(fibNode, null);
        exploreNode(fibNode.left); // has to be always
        exploreNode(fibNode.right); // has to be always
        exploreNode(fibNode.parent); // has to be always
        exploreNode(fibNode.child); // has to be always
    }

    /**
     * Copy all nodes and put them into the IdentityHashMap
     */
    private FibNode copyNode(FibHeap fibHeap, FibNode fibNode) {
        if (fibNode == null) {
            return null;
        }
        // A null lookup means the node has not been copied yet; an already copied node is returned
        // as is, which keeps the circular sibling lists and parent/child back links from recursing
        // forever.
        FibNode n = (FibNode) fibNodes.get(fibNode);
        if (n == null) {
            n = (FibNode) fibNode.copy(); // copy node!
            n.setFibHeap(fibHeap);
            // The copy is stored before its links are followed, because left, right, parent and
            // child all lead back to this node and must find the copy instead of making a second
            // one.
            fibNodes.put(fibNode, n);
// explore the rest, cannot do node (node not fully initialized)
            n.left = copyNode(fibHeap, fibNode.left); // has to be always
            n.right = copyNode(fibHeap, fibNode.right); // has to be always
            n.parent = copyNode(fibHeap, fibNode.parent); // has to be always
            n.child = copyNode(fibHeap, fibNode.child); // has to be always
// hang in component-objects after copy of line is set
            if (n.parent != null) { // not root
// hang in node
                n.parent.compObj.addItem(n.compObj);
// hang in node-line
                n.parent.compObj.transferItem(n.line);
                n.parent.compObj.lowerItem(n.line);
                // The line geometry is taken from the source node so the copied edge to the parent
                // is drawn where the original was, with no animation.
                n.line.setGeometry(fibNode.line.getGeometry());
            } else {
                fibHeap.mainCompObj.addItem(n.compObj);
            }
        }
        return n;
    }

    /**
     * Returns the FibHeapExt in its String representation for a quick overview.
     * This is only useful in the state 'before the link' operations or after the 'consolidation'
     *
     * @return The string with the data structure content
     */
    public String toString() {
        String s = "FibHeap:";
        if (this instanceof FibHeapExt) {
            FibHeapExt fibHeapExt = (FibHeapExt) this;
            s = "FibHeapExt:\n";
            s += "Node-Array: ";
            FibNode[] nodes = fibHeapExt.getAllNodes();
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i] != null) {
                    s += nodes[i].getKey() + " ";
                }
            }
            s += "\n";
        }
        if (isEmpty()) {
            s += "empty\n";
        } else {
            s += "MIN: " + min.getKey() + "\n";
// dump nodes
            fibNodes = new IdentityHashMap(initialCapacity);
// initialize fibNodes
            s += exploreNodeDump(min);
        }
        return s;
    }

    /**
     * Explore all nodes and dump them into the IdentityHashMap (set to null).
     * Returns the dump of all explored nodes.
     */
    private String exploreNodeDump(FibNode fibNode) {
        if (fibNode == null) {
            return "";
        }
        // A node already dumped returns an empty string; without this check the circular sibling
        // list would recurse without end.
        if (fibNodes.containsKey(fibNode)) {
            return "";
        }

        String s = "Key    = " + fibNode.getKey() + " | "
                + "Rank   = " + fibNode.getRank() + " | "
                + "Mark   = " + fibNode.isMarked() + " | "
                + "left   = " + (fibNode.left == null ? "n" : "" + fibNode.left.getKey()) + " | "
                + "right  = " + (fibNode.right == null ? "n" : "" + fibNode.right.getKey()) + " | "
                + "parent = " + (fibNode.parent == null ? "n" : "" + fibNode.parent.getKey()) + " | "
                + "child  = " + (fibNode.child == null ? "n" : "" + fibNode.child.getKey()) + "\n";
        fibNodes.put(fibNode, null);
// explore and dump the rest
        s += exploreNodeDump(fibNode.left); // has to be always
        s += exploreNodeDump(fibNode.right); // has to be always
        s += exploreNodeDump(fibNode.parent); // has to be always
        s += exploreNodeDump(fibNode.child); // has to be always
        return s;
    }

    /**
     * Returns a new data structur.
     * This is only used for testing if a data structure is initialized correctly. This
     * method should only be used by teacher or assistants.
     *
     * @return a new data structur.
     */
    public Object copyDS() {
        fibNodes = new IdentityHashMap(initialCapacity);
// initialize fibNodes
        exploreNode(min);
// copy primary values
        FibHeapDSExt fibHeapCopy = new FibHeapDSExt();
        FibNodeDS newMin = copyNodeDS(fibHeapCopy, min);
        fibHeapCopy.min = newMin;
        fibHeapCopy.size = size;
        fibHeapCopy.potential = potential;
        fibHeapCopy.count = count;
        return fibHeapCopy;
    }

    /**
     * Copy all nodes and put them into the IdentityHashMap
     */
    private FibNodeDS copyNodeDS(FibHeapDS fibHeap, FibNode fibNode) {
        if (fibNode == null) {
            return null;
        }
        FibNodeDS n = (FibNodeDS) fibNodes.get(fibNode);
        if (n == null) {
            n = new FibNodeDS(fibNode.getKey());
            // The four link arguments are null here and are set right after, once every neighbour
            // has its own copy.
            n.setParameters(
                    fibNode.getKey(), fibNode.getRank(), fibNode.isMarked(),
                    null, null, null, null);
            // Same rule as copyNode: register the copy before following links, so cycles through
            // siblings and parents resolve to this one object.
            fibNodes.put(fibNode, n);
// explore the rest, cannot do node (node not fully initialized)
            n.left = copyNodeDS(fibHeap, fibNode.left); // has to be always
            n.right = copyNodeDS(fibHeap, fibNode.right); // has to be always
            n.parent = copyNodeDS(fibHeap, fibNode.parent); // has to be always
            n.child = copyNodeDS(fibHeap, fibNode.child); // has to be always
        }
        return n;
    }
}
