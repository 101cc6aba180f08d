package gallatra.plugin.fibheap;

import java.awt.Color;

import alrolia.CompObj;
import alrolia.DPair;
import alrolia.DTriple;
import alrolia.Item;
import alrolia.Alrolia;
import alrolia.LineObj;
import alrolia.Path;
import alrolia.PlineObj;
import alrolia.Trans;

import gallatra.Exercise;

/** The node class for fibonacci heap.
    The edge between a parent node and a child node
    is represented by a <code>LineObj</code>.
    The geometry of this <code>LineObj</code> is the line
    connecting the bottom point of the parent node's ellipse
    to the center top point of the child node's ellipse.
*/
public class FibNode {
  /** Main Component Object */
  protected CompObj compObj = new CompObj();
  /** Oval and labels of a node */
  protected FibNodeObj nodeObj;
  /** Line connecting the node and its parent */
  PlineObj line;
  /** Position of this node in the parent's coordinates */
  DPair fPos;
  /** Geometry of the line from the out-going node */
  private DPair[] geometry;
  /** orientation of the path for moving this node */
  private int orientation;
  /** highlighted or not */
  private boolean highlighted;
  /** amplitude (length) of the path for moving this node */
  private static double amplitude;

  /** The left sibling of this node */
  FibNode left;
  /** The right sibling of this node */
  FibNode right;
  /** The parent of this node or null if it is a root */
  FibNode parent;
  /** The leftmost child of this node or null if it does not have any. */
  FibNode child;
  /** The search key */
  private int key;
  /** The number of children */
  private int rank;
  /** If the flag is on or not */
  private boolean mark;

  /** The unmarked fill color */
  static DTriple unmarkColor = new DTriple(1.0, 1.0, 1.0);
  static DTriple appearColor = new DTriple(0.,0.,1.0);
  /** The flash color */
  static DTriple flashColor = new DTriple(1.0, 0.0, 0.0);
  /** The marked fill color */
  static DTriple markColor = new DTriple(1.0, 0.7, 0.7);
  /** The label color */
  static DTriple drawColor = new DTriple(0.0, 0.0, 0.0);
  /** The color for highlisting */
  static Color hilightColor = Color.orange;
  /** Animation durations */
  static long FLASHTIME = 220; // msec
  static long MOVETIME = 600; // msec
  static long MARKTIME = 300; // msec
  /** Size information about the objects */
  static double DISTANCE = 0.08; // Horizontal distance of nodes
  static double NODESIZE = 0.06;  // Size of node in diameter
  /** Whether to use different colors
      according to the key value */
  static boolean keycolor = true;
  /** Number of flashing times on 'touching' */
  static int flashNum = 1;
  /** Types of aligning siblings */
  static int align = 1;
  public static final int CENTER = 0;
  public static final int LEFT = 1;

  /** A reference of the parent <code>FibHeap</code> */
  private FibHeap fibHeap;

  // Constructor
  /** Construct a new <code>FibNode</code> containing <code>key</code>. */
  public FibNode(int key) {
    // Set the parameters
    this.key = key;

    // Both right and left sibling points to itself
    right = this;
    left = this;

    // create the components
    nodeObj = new FibNodeObj(new DPair(0.0,0.0), key+""); // Call FibNodeObj's constructor

    line = new LineObj(); // The node shares this LineObj with its parent
    line.hide();

    // construct compObj
    compObj.addItem(nodeObj.compObj);  // The line is not added
                                    // Because it belongs to the parent node
    fPos = (DPair)compObj.getPos().clone();

    geometry = new DPair[2];

      compObj.hide();
    
  }

  /** A blank constructor, only called by clone() of self. */
  FibNode() {
    key = 0;

    // Both right and left sibling points to itself
    right = this;
    left = this;
  }

  /** The setter of all variables. */
  void setParameters(int key, int rank, boolean mark,
                    FibNode parent, FibNode child,
                    FibNode left, FibNode right) {
    this.key = key;
    this.rank = rank;
    this.mark = mark;
    this.parent = parent;
    this.child = child;
    this.left = left;
    this.right = right;
  }

  // Getters and Setters----------------------------------------------
  /** The getter of the parent node.
      @return The parent node or <code>null</code> if it is a root. */
  public FibNode getParentNode() {
    if (isRoot())
      return null;
    else
      return parent;
  }
  /** The getter of the leftmost child.
      @return The leftmost child node or <code>null</code> if it has no children. */
  public FibNode getChildNode() {
    return child;
  }
  /** The getter of siblings.
      @return The sibling node or <code>null</code> if it has no sibling. */
  public FibNode getSibling() {
    if (this.right == this) return null;
    else return this.right;
  }
  /** The getter of its right sibling.
      @return The right sibling node or itself if it has no sibling. */
  public FibNode getRightSibling() {
    return right;
  }
  /** The getter of its left sibling.
      @return The left sibling node or itself if it has no sibling. */
  public FibNode getLeftSibling() {
    return left;
  }
  /** The getter of the rank.
      @return The rank. */
  public int getRank() {
    return rank;
  }
  /** The getter of the search key.
      @return The search key. */
  public int getKey() {
    return key;
  }
  /** The setter of the search key.
      @param k The new key value. */
  public void setKey(int k) {
    key = k;
    DTriple oldcolor = getUnmarkColor();
    nodeObj.setCenterLabel(k+"");
    if (!isMarked()) {
      if (Exercise.quickAnim) {
        nodeObj.oval.setFillColor(getUnmarkColor().getColor());
      } else {
        Path p = new Path();
        p.createDistance(oldcolor, getUnmarkColor(), Exercise.quickAnim ? 1 : MARKTIME);
        Trans t = new Trans(nodeObj.oval, p, Trans.FILLCOLORCHANGE);
        Alrolia.getScheduler().add(t);
      }
    }
  }

  /** The getter of the color mode.
      @return <code>true</code> if it uses colors according to the key value;
              <code>false</code> otherwise. */
  public boolean getColorMode() {
    return keycolor;
  }
  /** The setter of the color mode.
      @param b Boolean set to use different colors according to the key value. */
  public static void setColorMode(boolean b) {
    keycolor = b;
  }


  /** If this node is a root node or not.
      @return <code>true</code> if it is a root node;
              <code>false</code> otherwise. */
  public boolean isRoot() {
    // A node also counts as a root when its parent has no child pointer, so a node whose parent
    // link is still set but whose parent's child list was cleared is treated as a root.
    if (parent == null || parent.child == null)
      return true;
    else
      return false;
  }
  /** If the node has children or not.
      @return <code>true</code> if it has children;
            <code>false</code> otherwise. */
  public boolean hasChildren() {
    if (rank > 0) return true;
    else return false;
  }

  /** If the flag of the node is marked or not.
      @return <code>true</code> if it is marked;
            <code>false</code> otherwise. */
  public boolean isMarked() {
    return mark;
  }
  /** Mark the flag of the node. */
  public void mark() {
    if (!mark) {
      mark = true;
      if (Exercise.quickAnim) {
        nodeObj.oval.setFillColor(markColor.getColor());
      } else {
        Path p = new Path();
        p.createDistance(getUnmarkColor(), markColor, Exercise.quickAnim ? 1 : MARKTIME);
        Trans t = new Trans(nodeObj.oval, p, Trans.FILLCOLORCHANGE);
        Alrolia.getScheduler().add(t);
      }
    }
  }
  /** Unmark the flag of the node. */
  public void unmark() {
    if (mark) {
      mark = false;
      if (Exercise.quickAnim) {
        nodeObj.oval.setFillColor(getUnmarkColor().getColor());
      } else {
        Path p = new Path();
        p.createDistance(markColor, getUnmarkColor(), MARKTIME);
        Trans t = new Trans(nodeObj.oval, p, Trans.FILLCOLORCHANGE);
        Alrolia.getScheduler().add(t);
      }
    }
  }
  // ----------------------------------------------------------------

  /** Focus on this node a sign.
      This method flashes the node
      to see how to operate on the node. */
  public void focus() {
    flash(flashNum);
  }

  /** Highlight this node: fill it with the highlight color. */
  public void setHighlight(boolean on) {
    highlighted = on;
    if (highlighted)
      nodeObj.oval.setFillColor(hilightColor);
    else {
      if (mark)
        nodeObj.oval.setFillColor(markColor.getColor());
      else
        nodeObj.oval.setFillColor(getUnmarkColor().getColor());
    }
    Alrolia.updateDisplay();
  }

  /** The getter of the highlight flag.
      @return <code>true</code> if it is highlighted;
              <code>false</code> otherwise. */
  public boolean getHighlight() {
    return highlighted;
  }
  /** The setter of the highlight color.
      @param color The new color for highlighting. */
  public static void setHighlightColor(Color color) {
    hilightColor = color;
  }

  // Pictures ---------------------------------------------------------
  /** Set the node visible:
      The node grows from very small. */
  public void appear() {
    compObj.show();

    Path sizePath = new Path();
    sizePath.createDistance(new DPair(0.0,0.0), new DPair(NODESIZE, NODESIZE), Exercise.quickAnim ? 1 : MARKTIME);
    Trans sizeTrans = new Trans(nodeObj.oval, sizePath, Trans.RESIZE);

    Path movePath = new Path();
    movePath.createDistance(new DPair(0.0,0.0), new DPair(-NODESIZE/2, -NODESIZE/2), Exercise.quickAnim ? 1 : MARKTIME);
    Trans moveTrans = new Trans(nodeObj.oval, movePath, Trans.MOVE);
    
    Alrolia.getScheduler().add(moveTrans);
    Alrolia.getScheduler().add(sizeTrans);

      if (Exercise.quickAnim) {
        nodeObj.oval.setFillColor(getUnmarkColor().getColor());
        nodeObj.centerLabel.setColor(drawColor.getColor());
      } else {
    
        Path colorPath = new Path();
        colorPath.createDistance(appearColor, getUnmarkColor(), Exercise.quickAnim ? 1 : MOVETIME);
        Trans colorTrans = new Trans(nodeObj.oval, colorPath, Trans.FILLCOLORCHANGE);

        Path textcolor = new Path();
        textcolor.createDistance(unmarkColor, drawColor, Exercise.quickAnim ? 1 : MARKTIME);
        Trans colorTrans2 = new Trans(nodeObj.centerLabel, textcolor, Trans.COLORCHANGE);
        Alrolia.getScheduler().add(colorTrans);
        Alrolia.getScheduler().add(colorTrans2);
      }

  }
  /** Set the node <code>compObj</code> invisible:
      The node shrinks. */
  public void disappear() {

    Path sizePath = new Path();
    sizePath.createDistance(new DPair(NODESIZE,NODESIZE), new DPair(0.0, 0.0), Exercise.quickAnim ? 1 : MARKTIME);
    Trans sizeTrans = new Trans(nodeObj.oval, sizePath, Trans.RESIZE);

    Path movePath = new Path();
    movePath.createDistance(new DPair(-NODESIZE/2,-NODESIZE/2), new DPair(0.0,0.0), Exercise.quickAnim ? 1 : MARKTIME);
    Trans moveTrans = new Trans(nodeObj.oval, movePath, Trans.MOVE);
    Alrolia.getScheduler().add(moveTrans);
    Alrolia.getScheduler().add(sizeTrans);

      if (Exercise.quickAnim) {
        nodeObj.oval.setFillColor(appearColor.getColor());
        nodeObj.centerLabel.setColor(unmarkColor.getColor());
      } else {
    
        Path colorPath = new Path();
        DTriple color = unmarkColor;
        if (isMarked()) color = markColor;
        colorPath.createDistance(color, appearColor, Exercise.quickAnim ? 1 : MOVETIME);
        Trans colorTrans = new Trans(nodeObj.oval, colorPath, Trans.FILLCOLORCHANGE);

        Path textcolor = new Path();
        textcolor.createDistance(drawColor, unmarkColor, Exercise.quickAnim ? 1 : MARKTIME);
        Trans colorTrans2 = new Trans(nodeObj.centerLabel, textcolor, Trans.COLORCHANGE);
        Alrolia.getScheduler().add(colorTrans);
        Alrolia.getScheduler().add(colorTrans2);
      }

  }
  // ----------------------------------------------------------------

  // Operations -------------------------------------------------------------
  /** Add a new child node to this node. */
  public void addChild(FibNode newChild) {
    // The width of the incoming subtree is read first, because separate() and the relinking below
    // change the lists it walks.
    int dist = newChild.getTreeWidth();
    // Reallocate the other child
    if (!hasChildren()) {  // If this is moved to the leftmost
      for (FibNode moveNode = newChild.right;
            !moveNode.isLeftmost();
            moveNode = moveNode.right) {
        moveNode.pullLeft(dist);
      }
    }
    else if (isLeftOf(newChild)) { // newChild is moved to be the rightmost
      for (FibNode moveNode = this.right; // without child itself
            moveNode != newChild;
            moveNode = moveNode.right) {
        moveNode.pushRight(dist);
      }
    }
    else {                      // newChild is between leftmost and itself
      for (FibNode moveNode = newChild.right;
            moveNode != this.right; // wraps around the cyclic list
            moveNode = moveNode.right) {
        moveNode.pullLeft(dist);
      }
    }
    
    // Make it a child
    newChild.separate(false);
    newChild.parent = this;
    compObj.transferItem(newChild.compObj);
    // Only the x offset from this node is kept; the y offset is set by the move animation below.
    DPair trans = new DPair(newChild.compObj.getPos().get(0)-compObj.getPos().get(0),0.0);
    newChild.compObj.setPos(trans);   // Change the coordinates to the internal one
    newChild.fPos = trans;  // Set final Position

    // Link to its sibling
    if (hasChildren()) {
      // The new child is spliced to the right of the current last child, so it becomes the
      // rightmost child.
      this.child.left.join(newChild,false);
    }
    else { // If it is its first child
      // Register as a child
      this.child = newChild;

      // The first child sits one DISTANCE below the parent and at x 0 in the parent's coordinates.
      child.fPos = new DPair(0.0, DISTANCE);
      Path p = new Path();
      if (child.compObj.getPos().get(0) < child.fPos.get(0))
        orientation = 0;
      else if (child.compObj.getPos().get(0) == child.fPos.get(0))
        orientation = 0;
      else
        orientation = 0;

      amplitude = 0.1;
      p.createMotion(child.compObj.getPos(), child.fPos, orientation, amplitude, Exercise.quickAnim ? 1 : MOVETIME);
      Trans t = new Trans(child.compObj, p, Trans.MOVE);
      Alrolia.getScheduler().add(t);

      // Set the line
      compObj.transferItem(newChild.line);
      // The edge runs from the child's position to this node's origin; the geometry array is
      // shared by this node and reused by later calls.
      geometry[0] = newChild.compObj.getPos();
      geometry[1] = new DPair(0.0,0.0);
      newChild.line.setGeometry(geometry);
      newChild.line.show();
      // Lowering the line draws it beneath the node ovals so the edges do not cover the labels.
      compObj.lowerItem(newChild.line); // Lower the line below others
    }
    // rank is raised only after the child links are set, because hasChildren() above tests the old
    // rank.
    rank++;  // Increase the rank

    // Center this node between children
    centerNode();
  }

  /** Cut this node and all of its descendants from its parent
      and join to the target node given as the parameter. */
  public void cut(FibNode target) {
    if (!isRoot()) {
      this.focus();

      fibHeap.animate();

      // The cut node is an only child only when the parent has rank 1 and the node's subtree is
      // one column wide; then no sibling needs to move and the target must make room instead.
      boolean isOnlyChild = (parent.rank==1 && getTreeWidth()==1);
      int dist = getTreeWidth();

      // A rank-1 parent sits in the same column as its single child, so removing that child frees
      // one column fewer than its tree width.
      if (parent.rank == 1)
        dist--;

      // The root is taken before separate() clears the parent link, because afterwards getRoot()
      // would return this node itself.
      FibNode temp = getRoot();
      // separate() closes the gap only when siblings are left behind; an only child leaves no gap
      // to close.
      separate(!isOnlyChild);
      line.hide();  // Hide the line present
      compObj.transferItem(line);

      // Move the nodes except this so that they will be connected automatically
      // We do not have to move the node as well as its children
      if (!isOnlyChild) {
        // If moved node was leftist of the other
        if (temp.isLeftOf(target)) {
          // Roots between the old tree and the target slide left by the freed width, and roots
          // after the target slide right by the rest of the cut subtree's width, so the subtree
          // lands just right of the target.
          while(temp.isLeftOf(target)) {
            temp = temp.right;
            temp.pullLeft(dist);
          }
          for (temp = target.right; !temp.isLeftmost(); temp = temp.right) {
            temp.pushRight(getTreeWidth()-dist);
          }
        }
        else {
          FibNode rest = temp.right;
          // Here the target is left of the old tree: roots from the old tree back to the target
          // shift right by the full width to open the slot, then roots past the old tree shift
          // right by the leftover width.
          while(target.isLeftOf(temp)) {
            temp.pushRight(getTreeWidth());
            temp = temp.left;
          }
          while(!rest.isLeftmost()) {
            rest.pushRight(getTreeWidth()-dist);
            rest = rest.right;
          }
        }
      }
      // Join to the target node
      target.join(this, isOnlyChild);
    }
  }

  /** Remove this node and children from its parent
      Reestablish relationship between siblings. */
  private void separate(boolean thereIsGap) {
    // Close the gap if necessary
    if (thereIsGap) closeGap();

    // Set the parent as the case is
    if (!isRoot()) {
      // rank is lowered before the test, so a parent whose last child leaves reaches rank 0 and
      // loses its child pointer.
      parent.rank--;
      if (!parent.hasChildren()) {
        parent.child = null;
        parent.centerNode();
      }
      else if (parent.child == this) {
        // If the leftmost child leaves, the next sibling becomes the leftmost child so the child
        // pointer stays inside the list.
        parent.child = this.right;
      }
    }
    
    // Sever the nodes from its siblings
    left.right = right;
    right.left = left;
    left = this;
    right = this;

    if (!isRoot()) {
      parent.centerNode();
    }

    // parent is cleared last because the isRoot() checks and centerNode() above still need it.
    parent = null;
  }

  /** Join the specified <code>FibNode</code> as this node's sibling.
      @param other The node to be joined.
      @param spaceNeeded Whether room has to be made for the node. */
  public void join(FibNode other, boolean spaceNeeded) {
    // Reallocate the other parent and children
    // Make room for this
    if (spaceNeeded)
      makeRoomFor(other);

    // Move here
    this.moveHere(other);

    // Splice the other list in on the right of this node
    this.right.left = other.left;
    other.left.right = this.right;
    this.right = other;
    other.left = this;

    // Set the line at last
    if (!isRoot() && compObj.getParent() != null) {
      compObj.getParent().transferItem(other.line);
      geometry[0] = other.getRootPos();
      geometry[1] = parent.nodeObj.compObj.getPos();
      other.line.setGeometry(geometry);
      other.line.show();
      compObj.getParent().lowerItem(other.line); // Lower the line below others
    }
    else if (compObj.getParent() == null){
      System.out.println("Error! -- No parent found!");
      System.exit(0);
    }
  }

  /** Delete this node from the heap. */
  public void delete() {
    if (isRoot()) {
      line.hide();  // Hide the line present
      compObj.transferItem(line);

      // The node is lifted one DISTANCE up before its children are moved into its place.
      liftUp();

  fibHeap.animate();

      // Form it independent
      if (hasChildren()) {
        // Establish the parent - child link between children and parent
        FibNode temp = child;
        // Every child's parent link is cleared first so that each counts as a root in the steps
        // below.
        do {
          temp.parent = null;
          temp = temp.right;
        } while (temp != child);

        // First: Make it independent from this node
        if (left != this) {
          // The child ring replaces this node in the sibling ring: the left sibling now leads to
          // the first child and the last child leads to the right sibling.
          left.right = child;
          right.left = child.left;
          child.left.right = right;
          child.left = left;
          right = this;
          left = this;
        }
        // transferChildren() walks from child, so it must run before child is set to null.
        transferChildren();
      }
      else {
        separate(true);
      }

      // Get rid of all children
      child = null;
      disappear(); // set the node invisible, but do not get rid of the compObj
    }
  }
  // ------------------------------------------------------------------------

  // Pictures -------------------------------------------------------
  /** Get the root pos. */
  public DPair getRootPos() {
    double x = compObj.getPos().get(0);
    double y = compObj.getPos().get(1);
    x += nodeObj.compObj.getPos().get(0);
    y += nodeObj.compObj.getPos().get(1);
    return new DPair(x,y);
  }
  /** Add a pointer arrow */
  public void addPointer(LineObj item) { // Call an OvalObj method
    nodeObj.compObj.transferItem(item);
    item.setPos(new DPair(0.0, -0.08));
  }
  // ---------------------------------------------------------------

  // Getting the structural information-----------------------------
  /** If its height is 1, then, its tree width
      is defined to be 1, otherwise the sum of
      those children.
      @return The tree width. */
  public int getTreeWidth() {
    // A leaf takes one column; a node with children takes the sum of its children's widths, so a
    // parent does not add its own column. Example: a node with two leaf children and one child
    // holding three leaves has width 5.
    int width = 1;
    if (child != null) {
      FibNode temp = child.right;
      width = child.getTreeWidth();
      while (temp != child) {
        width += temp.getTreeWidth();
        temp = temp.right;
      }
      return width;
    } else
      return width;
  }

  /** The sum of all the tree width in the list.
      @return The total width. */
  private int getListWidth() {
    int width = 0;
    FibNode temp = this;
    do {
      width += temp.getTreeWidth();
      temp = temp.right;
    } while (temp != this);
    return width;
  }
  /** Get the array of children.
      @return The arrayof children of this node. */
  private FibNode[] getChildlist() {
    if (!hasChildren())
      return null;
    // The array starts at the leftmost child and follows right links, so index rank/2 is the
    // middle child, or the right one of the two middle children when rank is even.
    FibNode[] childlist = new FibNode[rank];
    FibNode temp = child;
    for (int i=0; i<rank; i++) {
      childlist[i] = temp;
      temp = temp.right;
    }
    return childlist;
  }
  /** Get the height of its sub-tree.
      @return Height of the sub-tree. */
  public int getTreeDepth() {
    if (child == null) {
      return 1;
    } else {
      int depth = 0;
      FibNode temp = child;
      do {
        if (temp.getTreeDepth() > depth)
          depth = temp.getTreeDepth();
        temp = temp.right;
      } while (temp != child);
      return depth + 1;
    }

  }
  /** Get the size of its sub-tree.
      @return Size of the sub-tree. */
  public int getTreeSize() {
    int size = 1;
    if (hasChildren()) {
      FibNode temp = child;
      do {
        size += temp.getTreeSize();
        temp = temp.right;
      } while (temp != child);
    }
    return size;
  }

  /** Get the depth of this node from the root (including this node)
      This can be obtained by telling this node to go up its ancestors
      and keep track of the counts.
      The depth of the root is 1 and increasing for deeper levels.
      @return Depth of this node and its parent, plus itself. */
  public int getDepth() {
    int depth = 1;
    FibNode temp = this;
    while (!temp.isRoot()) {
      depth++;
      temp = temp.parent;
    }
    return depth;
  }
  /** Get the root node of the tree.
      This can be obtained by telling this node to go up its ancestors.
      @return The root node of the tree. */
  public FibNode getRoot() {
    FibNode temp = this;
    while (!temp.isRoot()) {
      temp = temp.parent;
    }
    return temp;
  }

  /** Open a space for this node
      that will be inserted at the root
      and align siblings. */
  public void makeRoomFor(FibNode inserted) {
    FibNode toMove = this;
    while (!toMove.isRoot()) {
      toMove = toMove.parent;
    }
    // Move this and every node on its right one space
    toMove = toMove.right;
    while (!toMove.isLeftmost()) {
      // The shift is the width of the whole list being inserted, not just one tree.
      toMove.pushRight(inserted.getListWidth());
      toMove = toMove.right;
    }
  }

  /** Close the gap that is produced
      by removing a specified node to its right
      or itself. Align the siblings. */
  private void closeGap() {
    int dist = getTreeWidth();
    // A sole child of a rank-1 parent shares the parent's column, so one column fewer is closed.
    if (parent != null && parent.rank == 1 && !isRoot())
      dist--;
    FibNode temp = this;
    // The gap is closed at each level from this node up to the root, shifting the siblings right
    // of the removed node on each level.
    do {
      // Move this and every node on its right one space
      temp = temp.right;
      while (!temp.isLeftmost()) {
        temp.pullLeft(dist);
        temp = temp.right;
      }
      if (!temp.isRoot())
        temp = temp.parent;
    } while (!temp.isRoot());
  }

  /**
   * Moves this subtree right by dist columns of DISTANCE each; a visible root line keeps its far
   * end and gets a bend above the node, lifted by 0.01 per rank so lines of different roots do not
   * cross.
   */
  private void pushRight(int dist) {
    // Set the final Position
    fPos = new DPair(compObj.getPos().get(0) + dist*DISTANCE,
                      compObj.getPos().get(1));
    // Set the path
    Path p = new Path();
    p.createDistance(compObj.getPos(), fPos, Exercise.quickAnim ? 1 : MOVETIME);
    // create the Translation and register to scheduler
    Trans t = new Trans(compObj, p, Trans.MOVE);
    Alrolia.getScheduler().add(t);
    
    // Adjust the line
    if (isRoot() && line.isVisible()) {
      DPair geometry[] = new DPair[4];
      geometry[0] = getCenterPos();
      // non-crossing line
      geometry[1] = new DPair(getCenterPos().get(0),
                              fPos.get(1)-0.05-0.01*getRank());
      geometry[2] = line.getGeometry()[2];
      geometry[3] = line.getGeometry()[3];

      // Set the final geometry and register Trans
      Path[] pl = new Path[4];
      for (int i=0; i<4; i++) {
        pl[i] = new Path();
        pl[i].createDistance(line.getGeometry()[i], geometry[i], Exercise.quickAnim ? 1 : MOVETIME);
      }
      Trans tl = new Trans(line, pl, Trans.GEOMETRY);
      Alrolia.getScheduler().add(tl);
    }
  }

  /**
   * Mirrors pushRight, shifting left by dist columns.
   */
  private void pullLeft(int dist) {
    // Set the final Position
    fPos = new DPair(compObj.getPos().get(0) - dist*DISTANCE,
                      compObj.getPos().get(1));
    // Set the path
    Path p = new Path();
    p.createDistance(compObj.getPos(), fPos, Exercise.quickAnim ? 1 : MOVETIME);
    // create the Translation and register to scheduler
    Trans t = new Trans(compObj, p, Trans.MOVE);
    Alrolia.getScheduler().add(t);
    
    // Adjust the line
    if (isRoot() && line.isVisible()) {
      DPair geometry[] = new DPair[4];
      geometry[0] = getCenterPos();
      // non-crossing line
      geometry[1] = new DPair(getCenterPos().get(0),
                              fPos.get(1)-0.05-0.01*getRank());
      geometry[2] = line.getGeometry()[2];
      geometry[3] = line.getGeometry()[3];

      // Set the final geometry and register Trans
      Path[] pl = new Path[4];
      for (int i=0; i<4; i++) {
        pl[i] = new Path();
        pl[i].createDistance(line.getGeometry()[i], geometry[i], Exercise.quickAnim ? 1 : MOVETIME);
      }
      Trans tl = new Trans(line, pl, Trans.GEOMETRY);
      Alrolia.getScheduler().add(tl);
    }
  }

  private void liftUp() {
    // Set the final Position
 fPos = new DPair(compObj.getPos().get(0), compObj.getPos().get(1) - DISTANCE);

 // In quick mode the node jumps to its place with no animation and no path is built.
 if (Exercise.quickAnim) {
    compObj.setPos(fPos);
    return;
 }
 
    // Set the path
    Path p = new Path();
    p.createDistance(compObj.getPos(), fPos, Exercise.quickAnim ? 1 : MOVETIME);
    // create the Translation and register to scheduler
    Trans t = new Trans(compObj, p, Trans.MOVE);
    Alrolia.getScheduler().add(t);
  }

  private void moveHere(FibNode node) {

    // The node is first moved into the same container as this node, so both positions are measured
    // in the same coordinates.
    if (compObj.getParent() != node.compObj.getParent())
      transPos(node);

      // Set the final Position
      node.fPos = new DPair(fPos.get(0) + DISTANCE*getTreeWidth(), fPos.get(1));

      // Set the path
      Path p = new Path();
      if (Math.abs(node.compObj.getPos().get(0)-node.fPos.get(0))
                                      < DPair.epsilon)
        orientation = 0;
      else if (node.compObj.getPos().get(0) < node.fPos.get(0))
        orientation = 0;
      else
        orientation = 0;
      amplitude = 0.3;
      p.createMotion(node.compObj.getPos(), node.fPos, orientation, amplitude, Exercise.quickAnim ? 1 : MOVETIME);
      // create the Translation and register to scheduler
      Trans t = new Trans(node.compObj, p, Trans.MOVE);
      Alrolia.getScheduler().add(t);
  }

  /** If the node is the leftmost of its siblings
      @return <code>true</code> if it is the leftmost;
              <code>false</code> otherwise. */
  boolean isLeftmost() {
    // Siblings form a ring, so the leftmost node is the one whose left neighbour is not further
    // left; a lone node is its own left neighbour and counts as leftmost.
    if (compObj.getPos().get(0) <= left.compObj.getPos().get(0))
      return true;
    else
      return false;
  }

  private void transPos(FibNode node) {
      // Change the parent
      // At least one common parent
      node.fPos = (DPair)node.compObj.getPos().clone();
      CompObj commonParent = (CompObj)node.compObj.getParent();
      while (commonParent != this.compObj.getParent()
              && commonParent.getParent() != null) {
        node.fPos.set(0, node.fPos.get(0)+commonParent.getPos().get(0));
        node.fPos.set(1, node.fPos.get(1)+commonParent.getPos().get(1));
        commonParent = (CompObj)commonParent.getParent();
      }
      if (commonParent != this.compObj.getParent()) {
        System.out.println("Error occurred while transposing.");
        System.exit(0);
      }
      commonParent.transferItem(node.compObj);

      node.compObj.setPos(node.fPos);
  }
  /** Get the position in the local coordinates.
      @param mainco The CompObj for which coordinates are measured.
      @return The position of this node. */
  public DPair getAbsPos(CompObj mainco) {
    DPair abspos = getRootPos();

    CompObj parent = (CompObj)compObj.getParent();
    while (parent != mainco) {
      // Change the parent's coordinates if necessary
      abspos.set(0, abspos.get(0) + parent.getPos().get(0));
      abspos.set(1, abspos.get(1) + parent.getPos().get(1));
      parent = (CompObj)parent.getParent();
    }
    return abspos;
  }

  /** Move the <code>FibNode</code>s of the specified node's children
      to be its children and change the coordinates. */
  private void transferChildren() {
    if (hasChildren()) {
      FibNode temp = this.child;
      do {
        transPos(temp);
        temp.line.hide();
        temp = temp.right;
      } while (temp != this.child);
    }
  }

  /** Align the position of this node and its relatives. */
  private void centerNode() {
    if (rank > 0) {
      // With even rank the parent sits midway between the two middle children, for example between
      // the 2nd and 3rd of four.
      FibNode temp = getChildlist()[rank/2]; // Get the middle one
      DPair centerPos = (DPair) nodeObj.compObj.getPos().clone();
      double p1 = temp.getCenterPos().get(0);
      if (rank%2 == 0) {
        p1 = (p1 + temp.left.getCenterPos().get(0))/2.;
      }
      centerPos.set(0, p1);

      Path p = new Path();
      p.createDistance(nodeObj.compObj.getPos(), centerPos, Exercise.quickAnim ? 1 : MOVETIME);
      Trans t = new Trans(nodeObj.compObj, p, Trans.MOVE);
      Alrolia.getScheduler().add(t);

      temp = child;
      do {
        temp.adjustLine(centerPos);
        temp = temp.right;
      } while (temp != child);
    }
    else if (Math.abs(nodeObj.compObj.getPos().get(0)) > DPair.epsilon) {
      Path p = new Path();
      p.createDistance(nodeObj.compObj.getPos(), new DPair(0.0, 0.0), Exercise.quickAnim ? 1 : MOVETIME);
      Trans t = new Trans(nodeObj.compObj, p, Trans.MOVE);
      Alrolia.getScheduler().add(t);
    }
    if (!isRoot()) {
      parent.centerNode();
    }
  }

  private void alignNode() {
    if (align == CENTER) {
      if (rank > 0) {
        FibNode temp = getChildlist()[rank/2]; // Get the middle one
        DPair centerPos = (DPair) nodeObj.compObj.getPos().clone();
        double p1 = temp.getCenterPos().get(0);
        if (rank%2 == 0) {
          p1 = (p1 + temp.left.getCenterPos().get(0))/2.;
        }
        centerPos.set(0, p1);

        Path p = new Path();
        p.createDistance(nodeObj.compObj.getPos(), centerPos, Exercise.quickAnim ? 1 : MOVETIME);
        Trans t = new Trans(nodeObj.compObj, p, Trans.MOVE);
        Alrolia.getScheduler().add(t);

        temp = child;
        do {
          temp.adjustLine(centerPos);
          temp = temp.right;
        } while (temp != child);
      }
      else if (Math.abs(nodeObj.compObj.getPos().get(0)) > DPair.epsilon) {
        Path p = new Path();
        p.createDistance(nodeObj.compObj.getPos(), new DPair(0.0, 0.0), Exercise.quickAnim ? 1 : MOVETIME);
        Trans t = new Trans(nodeObj.compObj, p, Trans.MOVE);
        Alrolia.getScheduler().add(t);
      }
      if (!isRoot()) {
        parent.alignNode();
      }
    }
  }

  /** Align the line to the parent position. */
  private void adjustLine(DPair pos) {
    geometry[0] = getCenterPos();
    geometry[1] = pos;

    // Set the final geometry and register Trans
    Path[] p = new Path[2];
    p[0] = new Path();
    p[1] = new Path();
    int orientation;
    if (Math.abs(line.getGeometry()[0].get(0)-geometry[1].get(0))
                                    < DPair.epsilon)
      orientation = 0;
    else if (line.getGeometry()[0].get(0) < geometry[1].get(0))
      orientation = 0;
    else
      orientation = 0;

    p[0].createDistance(line.getGeometry()[0], geometry[0], Exercise.quickAnim ? 1 : MOVETIME);
    p[1].createMotion(line.getGeometry()[1], geometry[1], orientation, amplitude, Exercise.quickAnim ? 1 : MOVETIME);
    Trans t = new Trans(line, p, Trans.GEOMETRY);
    Alrolia.getScheduler().add(t);
  }

  /**
   * Adds the middle child's centre offset to fPos, recursing down the middle of the subtree, so
   * the result is the final centre, not the current one.
   */
  private DPair getCenterPos() {  // Get the absolute center postion in the parent coordinates
    DPair centerPos = (DPair) fPos.clone();
    if (rank > 0) {
      FibNode temp = getChildlist()[rank/2]; // Get the middle one
      double p1 = temp.getCenterPos().get(0);
      if (rank%2 == 0) {
        p1 = (p1 + temp.left.getCenterPos().get(0))/2.;
      }
      centerPos.set(0, centerPos.get(0) + p1);
    }
    return centerPos;
  }

  /** This is a recursive method for adjusting coordinates:
      Keep the parent of the queried Item and compObj, and
      From this node to the root, add up all the positions of nodes and nodeObjs.
      Then subtract them from the Item position, and return as a DPair. */
  private DPair adjustCoord(Item item) {
    boolean found = false;
    double x = item.getPos().get(0);
    double y = item.getPos().get(1);
    CompObj par;

    // Get the parent where the item is in
    if (item.getParent() != null)
      par = (CompObj) item.getParent();
    else {
      System.out.println("Error -- item has no parent!");
      par = compObj;
      System.exit(0);
    }

    // From this node to the root, add up all the positions
    while (par.getParent() != null) {
      if (par != compObj)
        par = (CompObj) par.getParent();
      else {
        found = true;
        break;
      }
      x += par.getPos().get(0);
      y += par.getPos().get(1);
    }

    // If it does not belong to this object, adjust once more by the root
    if (!found) {
      par = (CompObj) compObj.getParent();

      double myX = fPos.get(0);
      double myY = fPos.get(1);

      while (par.getParent() != null) {
        par = (CompObj) par.getParent();
        myX += par.getPos().get(0);
        myY += par.getPos().get(1);
      }

      x -= myX;
      y -= myY;
    }

    // Return the position of the item in the root's coordinates
    return new DPair(x,y);
  }

  /** If this Node is the left of its sibling.
      @param other The sibling node.
      @return <code>true</code> if it is the left sibling;
              <code>false</code> otherwise. */
  public boolean isLeftOf(FibNode other) {
    if (compObj.getPos().get(0) < other.compObj.getPos().get(0))
      return true;
    else
      return false;
  }

  /** Flash the node. */
  private void flash(int times) {
    // Get the current fill color
    DTriple currentColor = getUnmarkColor();
    if (isMarked())
      currentColor = markColor;

      if (Exercise.quickAnim) {
        nodeObj.oval.setFillColor(currentColor.getColor());
      } else {

        // Set the path
        Path p = new Path();
        // Each flash goes from the current colour to the flash colour and back, so the node ends
        // in the colour it started with.
        for (int i=0; i<times; i++) {
          p.createDistance(currentColor, flashColor, Exercise.quickAnim ? 1 : FLASHTIME);
          p.createDistance(flashColor, currentColor, Exercise.quickAnim ? 1 : FLASHTIME);
        }
        // create the Translation and register to scheduler
        Trans t = new Trans(nodeObj.oval, p, Trans.FILLCOLORCHANGE);
        Alrolia.getScheduler().add(t);
      }
  }

  /** Get the original fill color. */
  private DTriple getUnmarkColor() {
    if (!keycolor)
      return new DTriple(1.0,1.0,1.0);
    else {
      // With key colouring on, red and green fall as the key rises while blue stays 1.0: key 100
      // gives (0.5, 0.5, 1.0), key 0 gives (1.0, 1.0, 1.0), key 50 gives (0.75, 0.75, 1.0). Keys
      // outside 0..100 give components outside 0..1.
      return new DTriple(0.5+(100-key)/200., 0.5+(100-key)/200., 1.0);
    }
  }

  /** Register a super class. */
  protected void setFibHeap(FibHeap fibHeap) {
    this.fibHeap = fibHeap;
  }

  /** clone()
      Clone the object and return as Object. */
  public Object clone() {
    return this.copy();
  }
  /** copy()
      Clone the object and return the copied object */
  public Object copy() {
    // The copy keeps key, rank, mark and layout but no parent, child or sibling links;
    // setParameters leaves all four links null.
    FibNode newFibNode = new FibNode(this.getKey());
    // Set primitive objects
    newFibNode.setParameters(this.getKey(), this.getRank(), this.isMarked(),
                    null, null, null, null);

    // Set CompObj
    newFibNode.compObj.show();
    newFibNode.compObj.setPos(this.compObj.getPos());
    newFibNode.compObj.setSize(this.compObj.getSize());

    // Set node component objects
    FibNodeObj newNodeObj = newFibNode.nodeObj;

    newNodeObj.compObj.setPos( nodeObj.compObj.getPos());
    newNodeObj.compObj.setSize( nodeObj.compObj.getSize());
    newNodeObj.compObj.setColor( nodeObj.centerLabel.getColor());

    newNodeObj.oval.setPos( nodeObj.oval.getPos());
    newNodeObj.oval.setSize( nodeObj.oval.getSize());
    newNodeObj.oval.setFillColor( nodeObj.getFillColor());

    newNodeObj.leftLabel.setPos( nodeObj.leftLabel.getPos());
    newNodeObj.rightLabel.setPos( nodeObj.rightLabel.getPos());
    newNodeObj.centerLabel.setPos( nodeObj.centerLabel.getPos());

    newFibNode.line.setVisible(line.isVisible());
    newFibNode.line.setGeometry(line.getGeometry());
    newFibNode.line.setPos(line.getPos());
    newFibNode.line.setSize(line.getSize());

    newFibNode.fPos = (DPair)this.fPos.clone();

    for (int i=0; i<2; i++)
      if (this.geometry[i] != null)
        newFibNode.geometry[i] = (DPair)this.geometry[i].clone();
      else
        newFibNode.geometry[i] = null;

    newFibNode.orientation = this.orientation;
    newFibNode.highlighted = this.highlighted;

    return newFibNode;
  }
}
