package alrolia.trees.fheap;

import java.awt.Color;
import java.util.Vector;

import alrolia.CompObj;
import alrolia.DPair;
import alrolia.Alrolia;
import alrolia.LineObj;
import alrolia.Path;
import alrolia.PlineObj;
import alrolia.Scheduler;
import alrolia.TextObj;
import alrolia.Trans;

/**
 * Class which implements a Fibonacci Heap
 */

public class FibHeap extends CompObj {
  /**
   * potential counts roots plus twice the marked nodes: a new root adds 1, a mark adds 2, and
   * cutting a marked node adds 1 and removes 2.
   */
  private FibNode min;
  private int size;             //Number of elements in the heap
  private int potential;
  private int count;            //Number of steps done in last operation

  private LineObj minPointer;   //Pointer which marks the minimum
  private LineObj rootList;     //Line which connects the roots (just decoration)
  private ArrayObj array;       //Array to be shown in consolidate
  private transient Scheduler scheduler;

  static double nodePosX = 0.075;      //Position of the first node
  static double nodePosY = 0.25;
  static double pointerY = nodePosY-0.08;
  private static DPair initialPointerPos1 = new DPair(nodePosX,pointerY);
  private static DPair initialPointerPos2 = new DPair(nodePosX,pointerY+0.04);
  private static DPair initialNodePos = new DPair(nodePosX,nodePosY);
  private static DPair messagePos0 = new DPair(0.5,0.85);
  private static DPair messagePos1 = new DPair(0.5,0.90);
  private static DPair messagePos2 = new DPair(0.5,0.95);

  static long pointerSpeed = 200;
  static long ENTRYTIME = 300;
  static long pauseLength = 500;
  static Color conflict = Color.red;

  public final static int NONE = 0;    //show no text
  public final static int NORMAL = 1;  //show only simple messages
  public final static int MORE = 2;    //show more messages
  public final static int DETAIL = 4;  //show messages of details in algorithms

  static boolean quickAnim = false;
  static boolean keyColorMode = true;  //mark diminished nodes
  static int textMode = MORE;          //how much text should be displayed?
                                       //textual explanations of the execution
  private TextObj message[];   //0=title, 1=internal message, 2=progress message

  /**
   * Constructs a new empty Fibonacci Heap.
   *
   * @param scheduler  the scheduler which should control this heap's animation
   */
  public FibHeap(Scheduler scheduler) {
    min = null;
    potential = 0;
    size = 0;
    this.scheduler = scheduler;

    //Create graphical objects
    minPointer = new LineObj(initialPointerPos1,initialPointerPos2, Color.blue,2,2,Color.blue);
    // Spans well past both sides of the 0..1 range so the root row reads as one line. It also
    // carries the null transitions used by pause().
    rootList = new LineObj(new DPair(-1.0,nodePosY), new DPair(2.0,nodePosY), Color.black);
    addItem(minPointer);
    minPointer.setPos(initialPointerPos1);
    addItem(rootList);

    message = new TextObj[3];
    message[0] = new TextObj("New Fibonacci Heap",messagePos0,14,0,0,Color.black);
    message[1] = new TextObj("",messagePos1,13,0,0,Color.red);
    message[2] = new TextObj("",messagePos2,12,0,0,Color.blue);
    addItem(message[0]);
    addItem(message[1]);
    addItem(message[2]);
  }

  /**
   * Constructs a new Fibonacci Heap with a node of key <code>k</code>.
   * Creates a new node and registers it with the specified scheduler.
   *
   * @param k          key value of the first element
   * @param scheduler  the scheduler which should control this heap's animation
   */
  private FibHeap(int k, Scheduler scheduler) {
    // Bare one-node heap used by insert(). It builds no minPointer, messages or rootList, so only
    // its fields are read afterwards.
    this.scheduler = scheduler;
    min = new FibNode(k,scheduler);
    potential = 1;
    size = 1;
  }

  /**
   * Creates a new Fibonacci Heap with a given first element.
   *
   * @param firstnode  the first element of the new Fibonacci Heap
   */
  private FibHeap(FibNode firstnode) {
    // Only min is set here. size stays 0, so isEmpty() reports true for this heap.
    potential = 0;
    size = 0;
    min = firstnode;
  }

  /**
   * Test if the Fibonacci Heap is empty.
   *
   * @return <code>true</code> if the Fibonacci Heap is empty,
   *         <code>false</code> otherwise.
   */
  public boolean isEmpty() {
    return (size == 0);
  }

  /**
   * Join two Fibonacci Heaps.
   * Joins the root list of <tt>this</tt> heap with the root list of the
   * specified <code>other</code> heap.
   *
   * @param other  Heap to be joined
   */
  public void meld(FibHeap other) {
    // textMode levels are NONE 0, NORMAL 1, MORE 2 and DETAIL 4. "> 2" passes only DETAIL, "> 1"
    // passes MORE and DETAIL, and "> 0" passes everything but NONE.
    if (textMode > 2) {
      showText("Merging F-heaps",1);
    }
    // Root lists are spliced only when both are non-empty. If this heap is empty it takes over
    // other's minimum; if other is empty there is nothing to link.
    if (!isEmpty() && !other.isEmpty()) {
      min.join(other.min,false);
      if (other.min.getKey() < min.getKey())
        updateMin(other.min);
    } else if (isEmpty()) {
      updateMin(other.min);
    }

    //Size and potential always increase
    size += other.getHeapSize();
    potential += other.potential;
    count++;
  }

  /**
   * Insert an element in the queue.
   *
   * @param k  key value of the element
   * @return   a reference to the created node
   */
  public FibNode insert(int k) {
    if (textMode > 0) {
      showText(("insert("+k+")"),0);
    }
    resetCount();
    if (textMode > 2)
      showText("Creating new F-heap",1);
    // Insertion is done as a meld with a one-node heap. The node is moved into this composite
    // before it is drawn.
    FibHeap q = new FibHeap(k,scheduler);
    transferItem(q.min);

    //Find position for new node
    DPair pos;
    if (isEmpty()) {
      pos = initialNodePos;
    } else
      pos = new DPair(min.getPos().get(0)+min.getTreeWidth()*FibNode.DISTANCE,
                      nodePosY-FibNode.DISTANCE);

    //Draw new node
    q.min.setPos(pos);
    q.min.fPos = pos;  //don't animate...
    q.min.appear();

    //Avoid overlapping nodes
    if (!isEmpty())
      min.makeRoomFor(q.min);

    // With quickAnim the appearance plays together with the meld animation below.
    if (!quickAnim) animate();

    meld(q);
    animate();
    return q.min;
  }

  /**
   * Find the node with the smallest key value.
   *
   * @return   the smallest key value in the queue or <code>999</code>
   *           if queue is empty
   */
  public int accessmin() {
    if (isEmpty()) {
      if (textMode > 2)
        showText("F-heap empty",2);
      // Callers must check isEmpty() to tell an empty heap from a real key of 999.
      return 999;
    }
    if (textMode > 2)
      showText("Minimum key is "+min.getKey(),2);
    return min.getKey();
  }

  /**
   * Extract the element with the smallest key value.
   *
   * @return   the smallest key value
   */
  public int deletemin() {
    if (textMode > 0) {
      showText("deletemin()",0);
    }
    resetCount();

    // The key is read before remove(), which moves min.
    int m = accessmin();      //Save min key
    if (!isEmpty()) {
      min.focus();
      remove(min);            //Remove the node pointed to by min
      if (!isEmpty())
        consolidate();        //Re-balance heap
      else
        min = null;           //Clear the heap
    }
    return m;
  }

  /**
   * Remove a node from the heap. Like <code>deletemin()</code> this routine
   * removes the root node. But the pointer does not have to be the minimum
   * one.
   *
   * @param node   node to be removed
   */
  private void remove(FibNode node) {
    if (textMode > 1) {
      showText("Removing node",1);
    }
    // Counters drop first, so isEmpty() below already reflects the heap without this node.
    size--;
    potential--;

    FibNode nextmin;
    if (node == min) {
      //Introduce new right sibling to avoid NULL-pointers in the root-list:
      if (!isEmpty()) {
        // Any other root can serve as a temporary minimum. With no other root, the first child is
        // used instead. consolidate() later points min at the true smallest root.
        if (min.getRightSibling() != min)
          nextmin = min.getRightSibling();
        else nextmin = min.getChildNode();
      } else
        nextmin = null;

      // min is moved off the node before node.delete() runs.
      updateMin(nextmin);
    }

    //Put the nodes in the root-list:

    node.delete();
    animate();
    node.hide();
  }

  /**
   * Consolidate the nodes in the root list.
   * Use a <code>FibNode</code> array where the index is the number of children.
   * Consolidation keeps at most one root node with a given number of children
   * at the top level. Several root nodes with the same number of children
   * get combined into a single-child list at a lower level.
   */
  protected void consolidate() {
    if (textMode > 1) {
      showText("Consolidating root list",1);
    }
    //Create auxiliary array A
    int length = maxRank()+1;

    if (textMode > 1) {
      showText("Creating rank array with size "+length,2);
    }
    FibNode[] A = new FibNode[length];
    count += length;

    //Create animated array
    array = new ArrayObj(length);
    addItem(array);

    //Check each root node
    FibNode B = min;
    FibNode next;
    // Walk the circular root list from min up to its left neighbour. The successor is saved first
    // because enter() may link B under another root. The last root is entered after the loop, so a
    // single root is entered exactly once.
    FibNode last = min.getLeftSibling(); //to quit entering loop
    while (B != last) {
      next = B.getRightSibling();        //Save successor
      enter(B,A);
      B = next;
      // Each newly reached root is compared, so min ends on the smallest root.
      if (B.getKey() < accessmin()) updateMin(B);
    }
    enter(B,A);

    pause(pauseLength);
    array.hide();
    //Replace lines in new positions:
    deleteItem(array);
    // Surviving roots get a hidden empty line so later hide/delete calls on line always have an
    // object.
    for (int j=0; j < length; j++) {
      if (A[j] != null) {
        A[j].line.hide();
        deleteItem(A[j].line);
        A[j].line = new LineObj();          //New Position
        A[j].line.hide();
        transferItem(A[j].line);
      }
    }

    Alrolia.updateDisplay();
  }

  /**
   * Try to enter a new node into an array of nodes by rank.
   * If there is already an entry with the same rank, perform a
   * recursive call to <code>enter</code> with the linked pair.
   *
   * @param B  node to enter
   * @param A  the array to search in
   */
  private void enter(FibNode B, FibNode[] A) {
    if (textMode > 1) {
      showText("Entering node with rank "+B.getRank(),2);
    }
    //Animation:
    drawLine(B);

    // B is now accessed...
    if (A[B.getRank()] == null) {
      //Search engine found no conflict:
      if (textMode > 2) {
        showText("Entered node "+B.getKey()+" in array",2);
      }

      A[B.getRank()] = B;
    } else {
      if (textMode > 2)
        showText("Array position occupied",2);
      //Conflict: Recursive calls have to be performed
      int index = B.getRank();

      //Link B with a node from the array A of the same rank:
      B = link(B,A[B.getRank()]);

      animate();

      A[index] = null;

      //Recursive call with the linked pair:
      enter(B,A);
    }
  }

  /**
   * Link two Fibonacci nodes and place the node with the higher key value
   * as a child of the other node, thus creating a new tree which represents
   * both components.
   *
   * @param B  first node
   * @param C  second node
   * @return   the node which now contains the pair
   */
  private FibNode link(FibNode B, FibNode C) {
    if (textMode > 1) {
      showText("Linking nodes "+B.getKey()+" and "+C.getKey(),2);
    }

    B.line.setColor(conflict);
    C.line.setColor(conflict);

    B.focus();
    C.focus();
    animate();

    //Remove the lines from the nodes
    removeLines(B,C);
    // After the swap B holds the smaller key. On equal keys the first argument stays the parent,
    // unless the second one is the minimum node.
    if (C.getKey() < B.getKey() || (C == min && C.getKey() == B.getKey())) {

      //Node C has the smaller key
      //Swap B and C, such that B becomes the parent of C:
      FibNode temp = C;
      C = B;
      B = temp;
    }
    //C becomes a child and loses its mark
    if (C.isMarked() && textMode > 1)
      showText("Un-marking node "+C.getKey(),2);
    C.unmark();

    //Add C as a child of B:
    B.addChild(C);
    potential--;
    count++;

    //Return node which contains both components:
    return B;
  }

  /**
   * Decrease the key of a node to a smaller value.
   *
   * @param N  node to be changed
   * @param k  new key value
   */
  public void decreasekey(FibNode N,int k) {
    resetCount();
    // The key changes only when k is strictly smaller and greater than 0.
    if (k < N.getKey() && k > 0) {
      if (textMode > 0) {
        showText("decreasekey("+N.getKey()+", "+k+")",0);
      }
      N.focus();
      animate();
      N.setKey(k);
      Alrolia.updateDisplay();

    }

    //Root is not affected
    FibNode temp = N;              //Save handle on node
    // A cut is needed only when the new key breaks heap order with the parent.
    if (!N.isRoot() && k < N.getParentNode().getKey()) {

      //Ensure that the heap property holds...
      //cut the tree at the indicated node
      FibNode parent;
      // Cascading cut: cut N to the root list, then continue with its parent while that parent is
      // marked and not a root.
      do {
        parent = N.getParentNode();               //Save parent node

        //Check whether the minimum-pointer points to the right position
        if (temp.getKey() < accessmin() && N != temp) //It could be a root
          updateMin(temp);

        animate();

        if (textMode > 1) {
          showText("Cutting node "+N.getKey(),1);
        }
        N.cut(min);
        potential++;
        if (N.isMarked())
          potential = potential-2;
        count++;
        N = parent;
      } while (N.isMarked() && !N.isRoot());

      //Mark the ancestor
      if (!N.isRoot()) {
        if (textMode > 1) {
          showText("Marking node "+N.getKey(),2);
        }
        N.mark();
        potential = potential+2;
      }
      animate();
    } else count++;
    //Check whether the minimum-pointer points to the right position
    if (temp.getKey() < accessmin())
      updateMin(temp);
  }

  /**
   * Remove the given node from the Fibonacci Heap.
   * Illegal node handles can lead to undefined behavior.
   *
   * @param node  handle on node to be deleted
   * @return the key value
   */
  public int delete(FibNode node) {
    resetCount();
    if (node == min)
      return deletemin();
    if (textMode > 0) {
      showText("delete( "+node.getKey()+")",0);
    }
    node.focus();
    animate();

    //decrease-key(x,-infinity)
    if (!node.isRoot()) {
      FibNode temp = node;
      FibNode parent;
      do {
        parent = temp.getParentNode();         //Save parent node
        animate();
        if (textMode > 1) {
          showText("Cutting node "+temp.getKey(),1);
        }
        temp.cut(min);
        count++;
        potential++;
        if (temp.isMarked())
          potential = potential-2;
        temp = parent;
      } while (temp.isMarked() && !temp.isRoot());

      //Check whether the minimum pointer needs to be updated...
      //by now guaranteed when executing delete(node)...

      //Mark parent node
      if (!temp.isRoot()) {
        if (textMode > 1) {
          showText("Marking node "+temp.getKey(),2);
        }
        temp.mark();
      }
    }  else count++;

    //Remove x
    animate();
    remove(node);
    return node.getKey();
  }

  /**
   * Return the current size of the Fibonacci Heap.
   *
   * @return  the current number of elements
   */
  public int getHeapSize() {
    return size;
  }

  /**
   * Get number of steps executed during the last operation.
   *
   * @return   number of steps
   */
  public int getCount() {
    return count;
  }

  /**
   * Reset the count to 0.
   */
  public void resetCount() {
    count = 0;
  }

  /**
   * Test the node coloring mode.
   *
   * @return <code>true</code> if key color mode is turned on
   */
  public boolean getKeyColorMode() {
    return keyColorMode;
  }

  /**
   * Set the node coloring mode.
   *
   * @param b  <code>true</code> sets activates key color mode
   */
  public void setKeyColorMode(boolean b) {
    keyColorMode = b;
  }

  /**
   * Set the text explanation mode.
   *
   * @param mode value to set the mode (NONE, NORMAL, MORE, or DETAIL)
   */
  public void setTextMode(int mode) {
    textMode = mode;
  }

  /**
   * Calculate the maximum possible rank in a Fibonacci Heap.
   *  Maximum rank = 1.44...*log n
   *
   * @return  maximum possible rank, 0 if heap empty.
   */
  public int maxRank() {
    if (isEmpty())
      return 0;
    // The rank of a node in an n-node heap is at most log base phi of n, which is about
    // 1.4404*log2(n); the cast truncates. size 1 gives 0.
    return (int) (1.4404 * Math.log(size) / Math.log(2));
  }

  /**
   * Update the minimum-pointer to a new node which belongs to the Fibonacci Heap.
   *
   * @param newMinNode  node to mark as minimum
   */
  private void updateMin(FibNode newMinNode) {
    if (textMode > 2 && newMinNode != null)
      showText("Setting minimum pointer to "+newMinNode.getKey(),2);

    //Move the minimum pointer to the indicated node:
    if (newMinNode != null && min != null) {
      // Plays any pending animation before the pointer move is queued.
      scheduler.start();
      transferItem(minPointer);

      // The y coordinate is replaced by pointerY so the pointer slides along the row above the
      // roots.
      DPair source = min.getRootPos();
      source.set(1,pointerY);
      DPair target = newMinNode.getRootPos();
      target.set(1,pointerY);

      Path p = new Path();
      p.createDistance(source,target,pointerSpeed);
      Trans t = new Trans(minPointer,p,Trans.MOVE);
      scheduler.add(t);
    } else if (newMinNode == null) {
      transferItem(minPointer);
      minPointer.setPos(initialPointerPos1);
    }
    min = newMinNode;
    //Register minPointer with new minimum element:
    scheduler.start(); //So that the "transfer item" updates the model
    if (min != null) {
      System.out.println(minPointer.getParent()+"  "+minPointer.getPos());
      min.addPointer(minPointer);
      System.out.println(minPointer.getParent()+"  "+minPointer.getPos());
    }
  }

  /**
   * Draw a polyline from a node's root to the node's rank position
   * in the array.
   *
   * @param node  node from which the line should be drawn
   */
  private void drawLine(FibNode node) {
    Vector vector = new Vector();
    // The path goes up from the root, across, then down into the rank's cell. The height depends
    // on rank so lines of different ranks do not overlap. Rank 2 runs at y = 0.25-0.05-0.02 =
    // 0.18.
    DPair[] geometry = {node.getRootPos(),
                        new DPair(node.getRootPos().get(0),nodePosY-0.05-0.01*node.getRank()),
                        new DPair(array.getPosition(node.getRank()).get(0),nodePosY-0.05-0.01*node.getRank()),
                        array.getPosition(node.getRank())};
    Path[] p = new Path[4];
    // Every vertex starts at the root and moves to its target over ENTRYTIME, so the line grows
    // out of the node.
    for (int i=0; i < 4; i++) {
      vector.addElement(node.getRootPos());
      p[i] = new Path();
      p[i].createDistance((DPair) vector.elementAt(i),geometry[i],ENTRYTIME);
    }
    node.line = new PlineObj(vector,Color.gray,2);
    transferItem(node.line);
    lowerItem(node.line);

    node.line.show();
    Trans t = new Trans(node.line,p,Trans.GEOMETRY);
    scheduler.add(t);
    scheduler.start();
  }

  /**
   * Remove the lines to the array from two nodes and replace them
   * with hidden empty lines.
   *
   * @param node1  first node
   * @param node2  second node
   */
  private void removeLines(FibNode node1, FibNode node2) {
    node1.line.hide();
    deleteItem(node1.line);
    // The placeholder keeps line non-null for later hide/delete calls.
    node1.line = new LineObj();                //No real line shown
    node1.line.hide();
    transferItem(node1.line);

    node2.line.hide();
    deleteItem(node2.line);
    node2.line = new LineObj();
    transferItem(node2.line);  //Add at end of composite object...
    node2.line.hide();
  }

  private void animate() {
    scheduler.start();  //Execute animation for a number of steps...
  }

  /**
   * Let the queue animation pause for a specified number of steps.
   *
   * @param time   number of steps
   */
  private void pause(long time) {
    // A null path on rootList makes the scheduler idle for the given time; rootList is always
    // present.
    Path p = new Path();
    p.createNull(time,1);
    Trans pause = new Trans(rootList,p,Trans.NOTHING);
    scheduler.add(pause);
    scheduler.start();
  }

  /**
   * Display an explanatory text message for the do-
   * ing of a Fibonacci Heap operation.
   *
   * @param text       text of the message
   * @param importance level of importance [0,1,2] (/detail)
   */
  private void showText(String text,int importance) {
    // importance selects the message slot (0 title, 1 internal, 2 progress). Values outside 0..2
    // throw ArrayIndexOutOfBoundsException.
    if (importance == 0)
      text = "Current operation:  "+text;
    message[importance].setText(text);
    message[importance].setVisible(true);
  }
}
