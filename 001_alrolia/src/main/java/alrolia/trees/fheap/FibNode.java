package alrolia.trees.fheap;

import alrolia.CompObj;
import alrolia.DPair;
import alrolia.DTriple;
import alrolia.Item;
import alrolia.LineObj;
import alrolia.Path;
import alrolia.PlineObj;
import alrolia.Scheduler;
import alrolia.Trans;
import alrolia.trees.NodeItem;

/** 
 * <p>The class <i>FibNode</i> represents a node of a Fibonacci Heap
 * in ALROLIA. The node is drawn by a FibNodeObj; its children are
 * contained in this composite object and connected to it by lines.
 * Siblings form a doubly linked circular list.</p>
 */
public class FibNode extends CompObj {
	/**
	 * The node itself represented by a graphics object
	 */
	
	private FibNodeObj nodeObj;
	/**
	 * Line connecting the root and the parent's root.
	 */
	PlineObj line;
	/**
	 * The scheduler controlling the transitions.
	 */
	private transient Scheduler scheduler;
	/**
	 * The desired, final position of the root of the FibNode.
	 */
	DPair fPos;
	/**
	 * The coordinates of the line.
	 */
	private DPair[] geometry;
	/**
	 * For setting the line when moving a node with a line.
	 */
	private int orientation;

	/**
	 * For setting the line when moving a node with a line.
	 */
	private static double amplitude;
	private FibNode left, right, parent, child;
	/**
	 * The key of the node, the node containing the smallest key in the heap
	 * has the highest priority.
	 */
	private int key;
	/**
	 * If the value of rank if greater than 0, then the node has children; the
	 * children can be reached using the right member of the child.
	 */
	private int rank;
	/**
	 * If the node is marked or not.
	 */
	private boolean mark;

	static DTriple unmarkColor = new DTriple(1.0,1.0,1.0);
	static DTriple appearColor = new DTriple(0.0,0.0,1.0);
	static DTriple flashColor = new DTriple(1.0,0.0,0.0);
	static DTriple markColor = new DTriple(1.0,0.7,0.7);
	static DTriple drawColor = new DTriple(0.0,0.0,0.0);
	/**
	 * The time for flashing the node.
	 */
	static long FLASHTIME = 220;
	/**
	 * The time for moving the node, the line, and system.
	 */
	static long MOVETIME = 600;
	/**
	 * The time for marking and resizing the node.
	 */
	static long MARKTIME = 300;
	/**
	 * The horizontal distance between the FibNodes.
	 */
	static double DISTANCE = .1;
	/**
	 * The size of the node to create.
	 */
	static double NODESIZE = 0.06;
	/**
	 * Indicates how the color is calculated.
	 */
	static boolean keycolor = true;
	/**
	 * Number of times to flash.
	 */
	static int flashNum = 1;
	
	/** Creates a new Fibonacci Tree node with key k. All data are
	 * initilized but no transitions are started. The background
	 * line to the parent is set invisibly. The node is set to
	 * be invisible.
	 * @param key the key of the node.
	 * @param s the scheduler to use.
	 * @see Scheduler
	 */
	public FibNode(int key, Scheduler s) {
		this.key = key;
		right = this;
		left = this;
		scheduler = s;
		nodeObj = new FibNodeObj(new DPair(0.0, 0.0), key + "");
		line = new LineObj();
		line.hide();
		addItem(nodeObj);
		fPos = (DPair) getPos().clone();//FibNode also CompObj
		
		geometry = new DPair[2];
		hide();
	}

	/**
	 * Private auxiliary constructor.
	 */
	private FibNode() {
		key = 0;
		right = this;
		left = this;
	}
	
	/**
	 * Returns the parent of the node. Determines also if the node is a root.
	 * @return the parent or null if the node is root of a tree.
	 */
	public FibNode getParentNode(){
		if (isRoot())
			return null;
		return parent;
	}
	
	/**
	 * Returns the child of the node.
	 * @return the child or null if the node has no child.
	 */
	public FibNode getChildNode(){
		return child;
	}
	
	public FibNode getSibling(){
		if (right == this)
			return null;
		return right;
	}
	
	public FibNode getRightSibling(){
		return right;
	}
	public FibNode getLeftSibling(){
		return left;
	}
	/**
	 * Returns the rank of the node, that is the number of its children
	 */
	public int getRank() {
		return rank;
	}
	/**
	 * Return the key of the node.
	 * @return key
	 */
	public int getKey() {
		return key;
	}
	
	/**
	 * Changes the key of the node to k and redraws it, but does not move it.
	 * @param k the new key of the node
	 */
	public void setKey(int k) {
		key = k;
		DTriple oldcolor = getUnmarkColor();
		nodeObj.setCenterLabel(k + "");
		if (!isMarked()) {
			Path p = new Path();
			p.createDistance(oldcolor, 
					getUnmarkColor(),FibNode.MARKTIME); 
			Trans t = new Trans(nodeObj.oval, p, Trans.FILLCOLORCHANGE);
			scheduler.add(t); 
		}
	}

	/**
	 * Returns true if we use fillcolors in graphics visualization, otherwise false.
	 */
	public boolean getColorMode() {
		return keycolor;
	}

	/**
	 * Sets the color mode for visualizing nodes.
	 * @param b true if we use fillcolors in graphics visualization, otherwise false.
	 */
	public void setColorMode(boolean b) {
		keycolor = b;
	}

	/**
	 * Determines if the node is a root, i.e. if there exists no parent.
	 * @return true if the node is root of a tree, otherwise false.
	 */
	public boolean isRoot() {
		// A node also counts as a root when its parent has no child list left, so a stale parent
		// pointer after a cut does not make it a child.
		return (parent == null || parent.child == null);
	}
	
	/**
	 * Determines if the tree node has children, i.e. if its rank  is greater
	 * than 0.
	 * @return true if the node has children, otherwise false.
	 */
	public boolean hasChildren() {
		return (rank > 0);
	}
	
	/**
	 * Determines if the node is marked.
	 * @return true if the node is marked, otherwise false.
	 */
	public boolean isMarked() {
		return mark;
	}
	
	/**
	 * Marks the node and sets its mark color.
	 */
	public void mark() {
		if (!mark){
			mark = true;
			Path p = new Path();
			p.createDistance(getUnmarkColor(),markColor,FibNode.MARKTIME);
			Trans t = new Trans(nodeObj.oval,p,Trans.FILLCOLORCHANGE);
			scheduler.add(t);
		}
	}

	/**
	 * Unmarks the node and sets its unmark color.
	 */
	public void unmark() {
		if (mark) {
			mark = false;
			Path p = new Path();
			p.createDistance(markColor,getUnmarkColor(),FibNode.MARKTIME);
			Trans t = new Trans(nodeObj.oval,p,Trans.FILLCOLORCHANGE);
			scheduler.add(t);
		}
	}

	/**
	 * Makes the node focus.
	 */
	public void focus() {
		flash (flashNum);
	}

	/**
	 * Shows the node and makes it appear.
	 */
	public void appear() {
		show();
		Path sizePath = new Path();
		sizePath.createDistance(new DPair(0,0),
			new DPair(NODESIZE,NODESIZE), FibNode.MARKTIME);
		Trans sizeTrans = new Trans(nodeObj.oval, sizePath, Trans.RESIZE);

		Path colorPath = new Path();
		colorPath.createDistance(
			appearColor, getUnmarkColor(),FibNode.MOVETIME);
		Trans colorTrans = new Trans(nodeObj.oval, colorPath,
			Trans.FILLCOLORCHANGE);
		Path movePath = new Path();
		movePath.createDistance(new DPair(0,0),
			new DPair(-NODESIZE/2,-NODESIZE/2), FibNode.MARKTIME);
		Trans moveTrans = new Trans(nodeObj.oval, movePath, Trans.MOVE);
		Path textcolor = new Path();
		textcolor.createDistance(unmarkColor, drawColor, FibNode.MARKTIME);
		Trans colorTrans2= new Trans(nodeObj.centerLabel,textcolor,Trans.COLORCHANGE);
		scheduler.add(moveTrans);
		scheduler.add(sizeTrans);
		scheduler.add(colorTrans);
		scheduler.add(colorTrans2);
	}

	/**
	 * Shrinks and fades the node so that it disappears.
	 */
	public void disappear() {
		Path sizePath = new Path();
		sizePath.createDistance(new DPair(NODESIZE,NODESIZE),
			new DPair(0,0), FibNode.MARKTIME);
		Trans sizeTrans = new Trans(nodeObj.oval, sizePath, Trans.RESIZE);

		Path colorPath = new Path();
		DTriple color = unmarkColor;
		if (isMarked())
			color = markColor;
		colorPath.createDistance(color,
			appearColor,FibNode.MOVETIME);
		Trans colorTrans = new Trans(nodeObj.oval, colorPath, Trans.FILLCOLORCHANGE);
		Path movePath = new Path();
		movePath.createDistance(new DPair(-NODESIZE/2,-NODESIZE/2),
			new DPair(0,0), FibNode.MARKTIME);
		Trans moveTrans = new Trans(nodeObj.oval, movePath, Trans.MOVE);
		Path textcolor = new Path();
		textcolor.createDistance(drawColor,unmarkColor, FibNode.MARKTIME);
		Trans colorTrans2= new Trans(nodeObj.centerLabel,textcolor,Trans.COLORCHANGE);
		scheduler.add(moveTrans);
		scheduler.add(sizeTrans);
		scheduler.add(colorTrans);
		scheduler.add(colorTrans2);
	}

	/**
	 * Adds newChild to the tree by performing a link operation.
	 * @param newChild present and correctly positioned child
	 * @see #join
	 * @see #centerNode
	 */
	public void addChild(FibNode newChild) {
		// The width is taken before any move, because the shifting below uses it as the gap size
		// in grid points.
		int dist = newChild.getTreeWidth();//move old nodes should be calculated before the move
		FibNode moveNode;
		if (!hasChildren()) {
			// With no children yet, every tree right of newChild up to the leftmost one of the
			// circular list is pulled left by newChild's width to close its old slot.
			for (moveNode = newChild.right; !moveNode.isLeftmost();) {
				moveNode.pullLeft(dist);
				moveNode = moveNode.right;
			}
		} else
			if (isLeftOf(newChild)) {
			for (moveNode = right; moveNode != newChild;) {
				moveNode.pushRight(dist);
				moveNode = moveNode.right;
			}
		} else {
			for (moveNode = newChild.right; moveNode != right;) {
				moveNode.pullLeft(dist); 
				moveNode = moveNode.right;
			}
		}
		// No gap closing here, since the shifting above already moved the neighbours.
		newChild.separate(false);
		newChild.parent = this;
		transferItem(newChild);
		// After the transfer the position is made relative to this node; only the x offset is
		// kept, and the y comes from the motion below.
		DPair trans = new DPair(newChild.getPos().get(0) - getPos().get(0), 0);
		newChild.setPos(trans);
		newChild.fPos = trans;
		if (hasChildren())
			child.left.join(newChild, false);
		else {
			child = newChild;
			child.fPos = new DPair(0, DISTANCE);
			// Move the new child below this node.
			Path p = new Path();
			// All three branches set orientation to 0, so the motion path does not depend on which
			// side the child starts from.
			if (child.getPos().get(0) < child.fPos.get(0)) {
				orientation = 0;
			} else if (child.getPos().get(0) == child.fPos.get(0)) {
				orientation = 0;
			} else {
				orientation = 0;
			}
			FibNode.amplitude = .1;
			p.createMotion(
				child.getPos(),child.fPos,orientation,amplitude, MOVETIME);
			Trans t = new Trans(child, p, Trans.MOVE);
			scheduler.add(t);
			// The line becomes an item of this tree, so it moves with it; lowering it keeps it
			// drawn beneath the nodes.
			transferItem(newChild.line); // make line part of my tree
			geometry[0] = newChild.getPos();
			geometry[1] = new DPair(0, 0);
			newChild.line.setGeometry(geometry);
			newChild.line.show();
			lowerItem(newChild.line); 
		}
		// The rank is raised before centering, because centerNode picks the middle child by rank.
		rank++;
		centerNode();
	}

	/**
	 * Cuts the node with all its children from its parent and joins it
	 * to the right of target.
	 * @param target the node to join the cut node to.
	 */
	public void cut(FibNode target) {
		if (!isRoot()) {
			// Checks if this is my only child.
			boolean isOnlyChild = (parent.rank == 1)
				&& (this.getTreeWidth() == 1);
			// Root of this node's tree.
			FibNode temp = getRoot();
			separate(!isOnlyChild);
			line.hide();
			transferItem(line);
			if (!isOnlyChild) {
				// The trees between the old root and the target are shifted by the cut node's
				// width, toward the side the cut node leaves, so the target has room on its right.
				if (temp.isLeftOf(target)) {
					while (temp.isLeftOf(target)) {
						temp = temp.right;
						temp.pullLeft(this.getTreeWidth());
					}
				} else {
					while (target.isLeftOf(temp)) {
						temp.pushRight(this.getTreeWidth());
						temp = temp.left;
					}
				}
			}
			target.join(this, isOnlyChild);
		}
	}

	/**
	 * Separates the node from its parent and its siblings.
	 * This procedure is the complement of the join operation.
	 * @param shrink the gap at the actual level.
	 * @see #join
	 */
	private void separate(boolean shrink) {
		if (!isRoot()) {
			// A distinct parent.
			parent.rank--;
			if (!parent.hasChildren()) {
				// Parent has no children left.
				parent.child = null;
				parent.centerNode();
			} else {
				// If this node was the entry point of the child list, the entry moves to its right
				// sibling, so the list stays reachable.
				if (parent.child == this)
					parent.child = right;
			}
		}
		// Closes possible gap left behind.
		if (shrink)
			closeGap();
		left.right = right;
		right.left = left;
		// A detached node is a one-element circular list pointing to itself.
		left = this;
		right = this;
		if (!isRoot())
			parent.centerNode();
		parent = null;
	}

	/**
	 * Joins other into the sibling list to the right of this node.
	 * The connecting line of the other node becomes part of the
	 * parent's tree. A possible gap left behind is not closed.
	 * @param other the FibNode to join
	 * @param size a boolean saying whether room has to be made or not.
	 * @see #separate
	 */
	public void join(FibNode other, boolean size) {
		// Make room for other if needed.
		if (size)
			makeRoomFor(other);
		// The move is scheduled before relinking, because moveHere places other just right of this
		// node using this tree's width.
		moveHere(other);
		// Insert into doubly-linked list.
		right.left = other.left;
		other.left.right = right;
		right = other;
		other.left = this;
		// Cut over line to me.
		if (!isRoot() && getParent() != null) {
			getParent().transferItem(other.line);
			geometry[0] = other.getRootPos();
			geometry[1] = ((FibNode) getParent()).nodeObj.getPos();
			other.line.setGeometry(geometry);
			other.line.show();
			getParent().lowerItem(other.line);
		} else {
			// A node with no containing object cannot be drawn, so the program exits.
			if (getParent() == null) {
				System.out.println("Error! -- No parent found!");
				System.exit(0);
			}
		}
	}

	/**
	 * Deletes the root node. Its children become part of the top
	 * level list and the node disappears.
	 */
	public void delete() {
		if (isRoot()) {
			line.hide();
			transferItem(line);
			// The lift is scheduled and the scheduler started before relinking, so the node rises
			// before its children are moved.
			liftUp();
			scheduler.start();
			if (hasChildren()) {
				// The child list is spliced into the root list in place of this node; with no
				// siblings the children are carried over only by transferChildren.
				if (left != this) {
					left.right = child;
					right.left = child.left;
					child.left.right = right;
					child.left = left;
					right = this;
					left = this;
				}
				transferChildren();
			} else
				separate(true);
			// The child pointer is cleared, so this node counts as having no children from here
			// on.
			child = null;
			disappear();
		}
	}

	/**
	 * Calculates the position of the subcompobj nodeObj within this subcompobj.
	 * It is used as absolute base point for connecting a pointer to another
	 * node in the core.
	 * @return the position of the nodeObj.
	 */
	public DPair getRootPos() {
		double x = getPos().get(0);
		double y = getPos().get(1);
		x += nodeObj.getPos().get(0);
		y += nodeObj.getPos().get(1);
		return new DPair(x, y);
	}
	
	/**
	 * Attaches the LineObj item to the node object and places it
	 * above the node.
	 * @param item line item to draw
	 */
	public void addPointer(LineObj item) {
		nodeObj.transferItem(item);
		item.setPos(new DPair(0, -0.08));
	}

	/**
	 * Returns the width of the FibNode's tree, the number of virtual grid points
	 * used by this node.
	 */
	public int getTreeWidth() {
		FibNode temp;
		// A leaf takes one grid point; an inner node takes the sum of its children's widths, so a
		// node over 3 leaves has width 3.
		int width = 1; // center node
		if (child != null) {
			temp = child.right;
			width = child.getTreeWidth();
			while (temp != child) {
				width += temp.getTreeWidth();
				temp = temp.right;
			}
			return width;
		} else
			return width;
	}

	private int getListWidth() {
		// Number of virtual grid points used by root list.
		int width = 0;
		FibNode temp = this;
		do {
			width += temp.getTreeWidth();
			temp = temp.right;
		} while (temp != this);
		return width;
	}
	/**
	 * Provides the NodeItem drawing this FibNode.
	 */
	
	 public NodeItem getNodeItem()
	  {
	    return nodeObj;
	  }
	/**
	 * Computes the children. If the node has no children null is
	 * returned.
	 * @return array with the children.
	 */
	private FibNode[] getChildlist() {
		if (!hasChildren())
			return null;
		// Starts at the child entry point and follows right for rank steps, so rank must match the
		// length of the list.
		FibNode[] childlist = new FibNode[rank];
		FibNode temp = child;
		for (int i = 0; i < rank; i++) {
			childlist[i] = temp;
			temp = temp.right;
		}
		return childlist;
	}

	/**
	 * Returns the depth of the node in the tree, computed by going down the
	 * tree.
	 * @return depth of the tree with the node as root
	 */
	public int getTreeDepth() {
		int depth;
		if (child == null)
			return 1;
		else {
			depth = 0;
			FibNode temp = child;
			do {
				// Each child's depth is computed twice here; the result is the deepest child plus
				// one, so a leaf has depth 1.
				if (temp.getTreeDepth() > depth)
					depth = temp.getTreeDepth();
				temp = temp.right;
			} while (temp != child);
			return depth + 1;
		}
	}

	/**
	 * Returns the number of nodes in the tree, computed by going down the tree.
	 * @return number of nodes
	 */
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

	/**
	 * Returns the depth of the node in the tree, computed by going up to the
	 * root.
	 * @return depth of the node in its tree
	 */
	public int getDepth() {
		int depth = 1;
		FibNode temp = this;
		while (!temp.isRoot()) {
			depth++;
			temp = temp.parent;
		}
		return depth;
	}

	/**
	 * Returns the node's root.
	 * @return the root
	 * @see #isRoot
	 */
	public FibNode getRoot() {
		FibNode temp = this;
		while (!temp.isRoot()) // To get root. 
		{
			temp = temp.parent;
		}
		return temp;
	}

	/**
	 * Preparation for the insertion of another root. The top-level tree list is
	 * spread out in order to leave a suitable gap for the node to be inserted.
	 * No transitions are started in this method. With root calls
	 * {@link #pushRight} for rightward spreading.
	 * A {@link #join} can afterwards be performed without movement.
	 * @see #pushRight
	 * @see #join
	 */
	public void makeRoomFor(FibNode inserted) {
		FibNode toMove = this; // Node in top-level list to move.
		while (!toMove.isRoot()) // Search for root.
			toMove = toMove.parent;
		toMove = toMove.right;
		// Every root from the right of this node's root up to the leftmost is pushed right by the
		// inserted list's width, which wraps around the circular list.
		while (!toMove.isLeftmost()) {
			toMove.pushRight(inserted.getListWidth());
			toMove = toMove.right;
		}
	}

	/**
	 * Pulls the nodes to the right of this node leftward on each level
	 * up to the root to close the gap left behind.
	 */
	private void closeGap() {
		// Remove gap left behind.
		int dist = getTreeWidth();
		FibNode temp = this;
		// At each level the right siblings are pulled left by this subtree's width, then the walk
		// goes up a level until a root is reached.
		do {
			// Pull leftward.
			temp = temp.right;
			while (!temp.isLeftmost()) {
				temp.pullLeft(dist);
				temp = temp.right;
			}
			if (!temp.isRoot())
				temp = temp.parent;
		} while (!temp.isRoot());
	}

	private void pushRight(int dist) {
		// Only the x coordinate moves: dist grid points times DISTANCE, so dist 3 moves 0.3 to the
		// right.
		fPos = new DPair(getPos().get(0) + dist * DISTANCE, getPos().get(1));
		Path p = new Path();
		p.createDistance(getPos(),fPos,FibNode.MOVETIME);
		Trans t = new Trans(this,p,Trans.MOVE);//move right
		scheduler.add(t);
		if (isRoot() && line.isVisible()) {
			// Update line through transition.
			DPair[] geometry = {getCenterPos(), 
				new DPair(getCenterPos().get(0), 
				fPos.get(1) - .05 - .01 * getRank()),
				line.getGeometry()[2], line.getGeometry()[3]};
			Path[] pl = new Path[4];
		for (int i = 0;  i < 4; i++) {
			pl[i] = new Path();
			pl[i].createDistance(line.getGeometry()[i],
				geometry[i],FibNode.MOVETIME);
			}
			Trans tl = new Trans(line,pl,Trans.GEOMETRY);
			scheduler.add(tl);
		}
	}

	private void pullLeft(int dist) {
		fPos = new DPair(getPos().get(0) - dist * DISTANCE, getPos().get(1));
		Path p = new Path();
		p.createDistance(getPos(),fPos,FibNode.MOVETIME);
		Trans t = new Trans(this, p, Trans.MOVE);//move left
		scheduler.add(t);
		if (isRoot() && line.isVisible()) {
			// Update line through transition.
			DPair[] geometry = {getCenterPos(), new DPair(getCenterPos().get(0), 
				fPos.get(1) - .05 -.01 * getRank()), 
				line.getGeometry()[2], line.getGeometry()[3]};
			Path[] pl = new Path[4];
		for (int i = 0;  i < 4; i++) {
			pl[i] = new Path();
			pl[i].createDistance(line.getGeometry()[i],geometry[i],FibNode.MOVETIME);
			}
			Trans tl = new Trans(line,pl,Trans.GEOMETRY);
			scheduler.add(tl);
		}
	}

	private void liftUp() {
		// One DISTANCE upward, so a deleted root's node rises above the root level.
		fPos = new DPair(getPos().get(0), getPos().get(1) - DISTANCE);
		Path p = new Path();
		p.createDistance(getPos(),fPos,FibNode.MOVETIME);
		Trans t = new Trans(this, p, Trans.MOVE);
		scheduler.add(t);
	}

	private Trans lineTrans(int dist) {
		Path p = new Path();
		p.createDistance(line.getPos(),
			new DPair(line.getPos().get(0) + dist * DISTANCE,
			line.getPos().get(1)),FibNode.MOVETIME);
		return new Trans(line, p, Trans.MOVE);
	}

	private void moveHere(FibNode node) {
		if (this.getParent() != node.getParent())
			transPos(node);
		// Other is placed one tree width right of this node's final position, so a target of width
		// 2 puts it 0.2 to the right.
		node.fPos = new DPair(fPos.get(0) + DISTANCE * getTreeWidth(),
			fPos.get(1));
		Path p = new Path();
		// Every branch gives orientation 0, with an amplitude of 0.3.
		if (Math.abs(node.getPos().get(0) - node.fPos.get(0)) < DPair.epsilon)
			orientation = 0;
		else if (node.getPos().get(0) < node.fPos.get(0))
			orientation = 0;
		else
			orientation = 0;
		amplitude = .3;
		p.createMotion(
			node.getPos(),node.fPos,orientation,amplitude,FibNode.MOVETIME);
		Trans t = new Trans(node, p, Trans.MOVE);
		scheduler.add(t);
	}

	/**
	 * This function returns the truth value of "this node is the leftmost
	 * node in its subtree".
	 */
	private boolean isLeftmost() {
		// In a circular list the leftmost node is the one whose left neighbour is not further
		// left; loops that walk right stop there after wrapping.
		return (this.getPos().get(0) <= left.getPos().get(0));
	}

	private void transPos(FibNode node) {
		node.fPos = (DPair) node.getPos().clone();
		CompObj commonParent = (CompObj) node.getParent();
		// Parent offsets are added while moving up until this node's container is reached, so the
		// node keeps its absolute place when it is moved there.
		while (commonParent != this.getParent() && commonParent.getParent() != null) {
			node.fPos.set(0,node.fPos.get(0) + commonParent.getPos().get(0));
			node.fPos.set(1,node.fPos.get(1) + commonParent.getPos().get(1));
			commonParent = (CompObj) commonParent.getParent();
		}
		// If no shared container is found, the program exits.
		if (commonParent != this.getParent()) {
			System.out.println("Error occurred while transposing.");
			System.exit(0);
		}
		commonParent.transferItem(node);
		node.setPos(node.fPos);
	}

	private void transferChildren() {
		if (hasChildren()) {
			FibNode temp = child;
			do {
				transPos(temp);
				temp.line.hide(); 
				temp = temp.right;
			} while (temp != child);
		}
	}

	private void centerNode() {
		if (rank > 0) {
			// The middle child is index rank/2; with an even rank the center is the mean of the
			// two middle children, for example children 0–3 center between 1 and 2.
			FibNode temp = getChildlist()[rank / 2];
			DPair centerPos = (DPair) nodeObj.getPos().clone();
			double p1 = temp.getCenterPos().get(0);
			if (rank % 2 == 0) {
				p1 = (p1 + temp.left.getCenterPos().get(0)) / 2.00;
			}
			centerPos.set(0,p1);//new x center position of my root
			Path p = new Path();
			p.createDistance(nodeObj.getPos(),centerPos,FibNode.MOVETIME);
			Trans t = new Trans(nodeObj,p,Trans.MOVE);
			scheduler.add(t);
			
			temp = child;
			do {
				temp.adjustLine(centerPos);//new end point of my children's lines
				temp = temp.right;
			} while (temp != child);
		} else if (Math.abs(nodeObj.getPos().get(0)) > DPair.epsilon) {
			Path p = new Path();
			p.createDistance(nodeObj.getPos(),new DPair(0.0,0.0),FibNode.MOVETIME);
			Trans t = new Trans(nodeObj,p,Trans.MOVE);
			scheduler.add(t);
		}
		// Recentering goes up the ancestor chain, since a parent's center depends on this node's
		// center.
		if (!isRoot()) {
			parent.centerNode();//my parent recenters as well
		}
	}
	
	/**
	 * Called by {@link #centerNode()} for setting the orientation and
	 * animating the two geometry points of the line in a transition.
	 * The second point moves along a motion path.
	 * @param pos the new point to be animated
	 */
	private void adjustLine(DPair pos) {
		geometry[0] = getCenterPos();
		geometry[1] = pos;
		Path[] p = new Path[2];
		p[0] = new Path();
		p[1] = new Path();
		int orientation;
		if (Math.abs(line.getGeometry()[0].get(0) - geometry[1].get(0)) < DPair.epsilon)
			orientation = 0;//for a correct line rotation direction
		else if (line.getGeometry()[0].get(0) < geometry[1].get(0))
			orientation = 0;
		else
			orientation = 0;

		p[0].createDistance(line.getGeometry()[0],
			geometry[0],FibNode.MOVETIME);
		p[1].createMotion(line.getGeometry()[1],
			geometry[1],orientation,amplitude,FibNode.MOVETIME);
		Trans t = new Trans(line,p,Trans.GEOMETRY);
		scheduler.add(t);
	}
	/**
	 * Calculates nodeObj's center position.
	 * Like getRootPos but based on the final position.
	 * @return the center of nodeObj.
	 */
	private DPair getCenterPos() {
		// Uses fPos, so the center follows where the node will be, not where it is mid-animation.
		DPair centerPos = (DPair) fPos.clone();
		if (rank > 0) {
			FibNode temp = getChildlist()[rank / 2];
			double p1 = temp.getCenterPos().get(0);
			if (rank % 2 == 0) {
				p1 = (p1 + temp.left.getCenterPos().get(0)) / 2;
			}
			centerPos.set(0, centerPos.get(0) + p1);
		}
		return centerPos;
	}

	private DPair adjustCoord(Item item) {
		double x = item.getPos().get(0);
		double y = item.getPos().get(1);
		CompObj par;
		double myX, myY;
		boolean found = false;
		if (item.getParent() != null)
			par = (CompObj) item.getParent();
		else {
			System.out.println("Error -- item has no parent!");
			par = this;
			System.exit(0);
		}
		// Adds the offsets of the item's containers up to the topmost one; once this node is
		// reached, par no longer changes.
		while (par.getParent() != null) {
			if (par == this)
				found = true;
			else {
			par = (CompObj) par.getParent();
			x += par.getPos().get(0);
			y += par.getPos().get(1);
			}
		}
		if (!found) {
			par = (CompObj) getParent();
			myX = fPos.get(0);
			myY = fPos.get(1);
			while (par.getParent() != null) {
				par = (CompObj) par.getParent();
				myX += par.getPos().get(0);
				myY += par.getPos().get(1);
			}
			x -= myX;
			y -= myY;
		}
		return (new DPair(x, y));
	}

	private boolean isLeftOf(FibNode other) {
		return (getPos().get(0) < other.getPos().get(0));
	}
	/**
	 * Flashes the node for a user defined number of times.
	 * @param times the number of times of blinking, typically between 1-3.
	 * @see #FLASHTIME
	 * @see #flashNum
	 */
	private void flash(int times) {
		DTriple currentColor = getUnmarkColor();
		
		if (isMarked())
			currentColor = markColor;
		Path p = new Path();
		// Each flash adds two segments to one path, to red and back, so n flashes last
		// 2·n·FLASHTIME ms.
		for (int i = 0; i < times; i++) {
			p.createDistance(currentColor, flashColor, FibNode.FLASHTIME);
			p.createDistance(flashColor,currentColor, FibNode.FLASHTIME);
		}
		Trans t = new Trans(nodeObj.oval, p, Trans.FILLCOLORCHANGE);
		scheduler.add(t);
	}
	/**
	 * Calculates the unmark color derived from the key value.
	 */
	private DTriple getUnmarkColor(){
		if(!keycolor){
			return new DTriple(1.0,1.0,1.0);
		}
		else{
			// Keys up to 100 give values from 0.5 to 1.0, lighter for smaller keys; key 50 gives
			// 0.75; keys outside 0 to 200 go outside the 0 to 1 range.
			return new DTriple(0.5+(100.0-key)/200,
				0.5+(100.0-key)/200,1.0);
		}
	}
}
