package alrolia.trees;

import java.util.Vector;

import alrolia.CompObj;
import alrolia.DPair;
import alrolia.Alrolia;
import alrolia.Trans;

//----------------------------------------------------------------------
//
// CLASS: MultiTree
//
// Collaboration: CompObj
//                MultiTreeNode
//
//----------------------------------------------------------------------

public class MultiTree extends alrolia.CompObj
{

  // ATTRIBUTES
  private MultiTreeNode root;

  // Parameters that affect tree layout look
  public static double VERTICAL_SPACE = 0.15;
  public static double HORIZ_SPACE = 0.05;
  /**
   * Share of each gap taken by the right side, from 0 to 1. A father sits at ALIGNMENT*rightmost +
   * (1-ALIGNMENT)*leftmost son, and a collision pushes the right part by ALIGNMENT of the overlap
   * and the left part by the rest. At 0.5 fathers are centred.
   */
  public static double ALIGNMENT = 0.5;
  private static double EPS = 0.000001; // for double comparisons


  // OPERATIONS
  public MultiTree(MultiTreeNode root)
  {
    // The root must be non-null; setMultiTree then attaches the root and its whole subtree to this
    // tree.
    this.root = root;
    addItem(root.getNodeItem());
    root.setMultiTree(this);
  }


  /**
   * Returns the node given to the constructor.
   */
  public MultiTreeNode getRoot() {return root;}


  //
  // Do fast layout (linear on the number of nodes)
  //
  public void doFastLayout() {doLayout(root);}

  //
  // Do equidistant layout (linear on the number of nodes)
  //
  public void doEquiLayout() {doEquiLayout(root);}


  //
  // Redefinition of doLayout: no transitions are produced
  //
  public Trans[] doLayout()
  {
    // Returns null instead of transitions; doFastLayout and doEquiLayout set positions directly.
    return null;
  }


  //
  // Core layout method
  //
  private static void doLayout(MultiTreeNode root)
  {
    // Fill the leftNodes Vector and fix chain links
    Vector leftNodes = new Vector();
    // Chain links and the leftmost node of each level must exist before collision fixing walks the
    // levels; the index in leftNodes is the depth.
    fixChainLinks(root, leftNodes);
    
    // Do static layout
    layoutStatic(root);
    
    // Fix collisions
    fixCollisions(root, leftNodes);

    // This is needed to fix Phase 0
    propagateChildShift(root, -root.getRelativePos().value[0]);
    
    // Update visualizers
    updateVisualizers(root);
  }


  //
  // Equi layout method
  //
  private static void doEquiLayout(MultiTreeNode root)
  {
    // Only used to number the leaves in visiting order.
    Vector leafNodes = new Vector();
    depthFirst(root, leafNodes, 0);
    // Moves every node by the root's x, so the root ends at x = 0. For example, leaves at 0.05,
    // 0.10 and 0.15 under one root put the root at 0.10; after the shift they sit at -0.05, 0 and
    // 0.05, and the root at 0.
    shift(root, root.getRelativePos().get(0));
    // Update visualizers
    updateVisualizers(root);
  }


  //
  // Depth first traversal
  //
  private static void depthFirst(MultiTreeNode current, Vector leafNodes, int level)
  {
    // If this node has children
    if (current.getRank() > 0) {
      
      // Scan through their children
      MultiTreeNode child = current.getSon();
      
      // Children are counted by rank, so rank must match the length of the sibling list; after the
      // loop child is the last son.
      for (int i = 0; i < current.getRank(); i++) {
	
	// Depth first!
	depthFirst(child, leafNodes, level + 1);
	
	// Next sibling
	if (child.getRightSibling() != null)
	  child = child.getRightSibling();
      }
      
      // Children recursively processed, now process this node
      double right = child.getRelativePos().get(0);
      // A father sits midway between its first and last son, and y depends only on depth.
      double left = current.getSon().getRelativePos().get(0);
      double xPos = (right + left) / 2;
      current.setRelativePos(new DPair(xPos, VERTICAL_SPACE * level));
    }
    
    // No children
    else {
      leafNodes.addElement(current);
      // The leaf's number is 1-based, so leaves are HORIZ_SPACE apart starting at HORIZ_SPACE.
      current.setRelativePos(new DPair(HORIZ_SPACE * leafNodes.size(),
				       VERTICAL_SPACE * level));
    }
  }


  //
  // Shift subtree down to real position
  //
  private static void shift(MultiTreeNode current, double delta)
  {
    // If this node has children
    if (current.getRank() > 0) {
      
      // Scan through their children
      MultiTreeNode child = current.getSon();
      
      // Every descendant gets the same delta, so the subtree keeps its shape.
      for (int i = 0; i < current.getRank(); i++) {
	
	// Shift
	shift(child, delta);
	
	// Next sibling
	if (child.getRightSibling() != null) child = child.getRightSibling();
      }
    }

    // Shift myself
    current.setRelativePos(new DPair(current.getRelativePos().get(0) - delta,
				     current.getRelativePos().get(1)));
  }
  

  //
  // Fix chain links
  //
  private static void fixChainLinks(MultiTreeNode root, Vector leftNodes)
  {
    // Builds for each depth a left-to-right list through leftChain/rightChain that crosses family
    // borders, and stores the leftmost node of every depth in leftNodes.
    int level = 0;
    leftNodes.addElement(root);
    MultiTreeNode lastLeft = root, current = root;
    root.setLeftChain(null);
    root.setRightChain(null);
    boolean first = false;

    // Repeat for all levels of the tree
    while (!first) {
      // Stays true only if no father on this level has a son; the outer loop then ends after the
      // deepest level.
      first = true; // Initially, there is no depencence on the previous level

      // Start from the previous level starting point
      current = lastLeft;
      // Go to the next node in the father's level
      MultiTreeNode lastNode = null;

      if (Alrolia.DEBUGMODE)
	System.out.println("Fixing links in level " + level);
      
      // Repeat while there are remaining father nodes
      while (true) {
	
	// Process each node
	for (int i = 0; i < current.getRank(); i++) {
	  
	  // The first son found here is the leftmost node of the next level and the start of the next
	  // pass.
	  if (first) {
	    // The first child is added to the list of left borders
	    // for the next level
	    leftNodes.addElement(current.getSon());
	    lastLeft = current.getSon();
	    // And the leftmost node is discovered
	    first = false;
	  }
	  
	  // Start a new family and fix link with father's level
	  if (i == 0) {
	    // A family's first son links back to the last son of the previous family on this level, or
	    // to null at the left end.
	    current.getSon().setLeftChain(lastNode);
	    if (lastNode != null) lastNode.setRightChain(current.getSon());
	    lastNode = current.getSon();
	  }
	  
	  // Extend this family and fix link with father's level
	  else {
	    // Assign left pointer from right pointer of sibling
	    lastNode.getRightSibling().setLeftChain(lastNode);
	    // Assign right pointer from left pointer of father
	    lastNode.setRightChain(lastNode.getRightSibling());
	    // Next sibling
	    lastNode = lastNode.getRightSibling();
	  }
	}
	
	// Set current to next sibling
	current = current.getRightChain();
	
	// End reached in this level?
	if (current == null) {
	  // A level with no sons adds nothing and ends the outer loop; otherwise its last node closes
	  // the chain with null.
	  if (!first) {
	    // NULL is assigned to its far right pointer
	    lastNode.setRightChain(null);
	    // Proceed with the next level
	    level++;
	  }
	  break;
	}
      }
    }
  }


  //
  // Static layout of the tree
  //
  private static void layoutStatic(MultiTreeNode root)
  {
    // The root goes to the origin and each family is spread HORIZ_SPACE apart one VERTICAL_SPACE
    // below; families may overlap until fixCollisions.
    root.setRelativePos(new DPair(0.0, 0.0));
    root.setChildShift(0.0);
    root.setLeftShift(0.0);
    layoutChildren(root);
  }


  //
  // Layout the children of a node
  //
  private static void layoutChildren(MultiTreeNode node)
  {
    // Stopping condition: no children to layout
    if (node.getRank() == 0) return;

    // Get this node's vertical and horizontal position
    DPair nodePos = node.getRelativePos();
    
    // Children's vertical position is just VERTICAL_SPACE below
    double childVPos = nodePos.value[1] + VERTICAL_SPACE;
    
    // Children total horizontal size
    double childWidth = HORIZ_SPACE * (node.getRank() - 1);
    
    // Position each child independently
    double deltaPos = HORIZ_SPACE;
    // With ALIGNMENT 0.5 and a father at 0, three sons go to -0.05, 0 and 0.05.
    double currPos = nodePos.value[0] - ALIGNMENT * childWidth;
    MultiTreeNode current = node.getSon();

    while (current != null) {
      // Position child and recursively its children
      current.setRelativePos(new DPair(currPos, childVPos));
      current.setChildShift(0.0);
      current.setLeftShift(0.0);
      layoutChildren(current);
      // Shift the next child
      currPos += deltaPos;
      current = current.getRightSibling();
    }
  }


  //
  // Cycle through the tree levels and their nodes looking for and fixing
  // collisions
  //
  private static void fixCollisions(MultiTreeNode root, Vector leftNodes)
  {
    // Phase 1: for each level 
    for (int i = leftNodes.size() - 1; i >= 0; i--) {
      
      // Locate a node in the level
      MultiTreeNode node = (MultiTreeNode)leftNodes.elementAt(i);

      // Phase 1a: balance nodes with children
      if (Alrolia.DEBUGMODE) System.out.println("Balance fathers on level " + i);
      // Levels run deepest first, so fathers are balanced over sons already placed; balancing
      // comes before spreading because childless nodes are spread relative to fathers.
      balanceFatherNodes(node);
      
      // If there is a node to the right, rule applies
      // Phase 1b: spread the childless nodes in the level
      // from their neighbors with children
      if (Alrolia.DEBUGMODE)
	System.out.println("Spread childless nodes on level " + i);
      spreadChildlessNodes(node);
      
      // Phase 2: for each node to the right, ...
      double rightCumul = 0;
      
      // Left-to-right pass: rightCumul is how far every node from here on has been pushed right by
      // earlier collisions.
      while (node.getRightChain() != null) {
	// Get full real positions of both nodes
	DPair thisPos = node.getRelativePos();
	DPair nextPos = node.getRightChain().getRelativePos();
	
	// If there is a collision with the right node, solve it
	if (nextPos.value[0] + rightCumul - thisPos.value[0] <=
	    HORIZ_SPACE - EPS) {
	  // Missing part of the HORIZ_SPACE gap. For example, a gap of 0.01 gives 0.04; with ALIGNMENT
	  // 0.5 the right side moves 0.02 and 0.02 is recorded as this node's left shift.
	  double delta = HORIZ_SPACE -
	    (nextPos.value[0] + rightCumul - thisPos.value[0]);

	  // Printing the nodes calls toString, which casts the node item to LabelledNodeItem.
	  if (Alrolia.DEBUGMODE) {
	    System.out.println("Collision: \'" + node + "\' <=> \'" + 
			       node.getRightChain() + "\': " + delta);
	  }

	  rightCumul += ALIGNMENT * delta;
	  // Applied in the walk back to this node and to every node on its left.
	  node.setLeftShift((1 - ALIGNMENT) * delta);
	}
	
	// Shift the node to the right and its children too
	node.getRightChain().setRelativePos
	  (new DPair(nextPos.value[0] + rightCumul, nextPos.value[1]));
	node = node.getRightChain();
	// The node itself was moved above; its subtree follows later in propagateChildShift.
	node.setChildShift(node.getChildShift() + rightCumul);
      }

      // Walking back, shift the nodes to the left
      double leftCumul = 0;
      // Right-to-left pass: leftCumul sums the left shifts of this node and every node to its
      // right, so one collision moves everything on its left.
      while (node != null) {
	if (Math.abs(node.getLeftShift()) < EPS) {
	  // If left shift is < EPS, then this node does not belong to
	  // a collision situation: it stays where it is
	}
	else {
	  // Assign new shift cumulative value
	  leftCumul += node.getLeftShift();
	}
	
	DPair thisPos = node.getRelativePos();
	node.setRelativePos(new DPair(thisPos.value[0] - leftCumul,
				      thisPos.value[1]));
	// Keeps the subtree moving with the node.
	node.setChildShift(node.getChildShift() - leftCumul);
	node = node.getLeftChain();
      }
    }
  }


  //
  // Balance nodes with children sitting on same level
  //
  private static void balanceFatherNodes(MultiTreeNode node)
  {
    while (node != null) {
      balanceFather(node);
      node = node.getRightChain();
    }
  }


  //
  // Balance a single node with children
  //
  private static void balanceFather(MultiTreeNode father)
  {
    // First, go to the leftmost son
    // [NOTE: This is necessary even if we are already at level 1, since
    // children may move horizontally due to collision fixes in higher levels]
    if (father.getRank() == 0) return; // No sons -> don't balance
    
    // Locate the rightmost and leftmost sons
    MultiTreeNode son = father.getSon();
    // The first and last son bound the father's x; the father keeps its y.
    double leftMost = son.getRelativePos().value[0];
    double rightMost = 0;
    
    while (son != null) {
      rightMost = son.getRelativePos().value[0];
      son = son.getRightSibling();
    }
    
    // Position the father relative to their sons (balance)
    double fatherPosX = ALIGNMENT * rightMost + (1 - ALIGNMENT) * leftMost;
    double fatherPosY = father.getRelativePos().value[1];
    father.setRelativePos(new DPair(fatherPosX, fatherPosY));
  }
  
    
  //
  // Spread childless nodes
  //
  private static void spreadChildlessNodes(MultiTreeNode node)
  {
    MultiTreeNode currNode = node;
    MultiTreeNode lastNode = null;
    
    // For each node in a level (beginning with js leftmost son...
    while (currNode != null) {

      // Count how many childless sons
      int nodeCount = 0;
      // Counts childless nodes at the start of a family; currNode then points to the first sibling
      // with children, or is null.
      while (currNode.getRank() == 0) {
	if (Alrolia.DEBUGMODE)
	  System.out.println("Node " + currNode + " has rank 0");
	nodeCount++;
	lastNode = currNode;
	// NOTE:This ensures that currNode is the first node with children
	currNode = currNode.getRightSibling();
	if (currNode == null) break;
      }
      
      // If they ended up being all, they are leaves
      // => nothing to reposition
      if (currNode == null) {
	if (Alrolia.DEBUGMODE)
	  System.out.println("All children were childless = leaves");
	// A family made only of leaves keeps its layout; go on with the next family on the level.
	currNode = lastNode.getRightChain();
      }
      
      else {
	if (Alrolia.DEBUGMODE) {
	  System.out.println("Node " + currNode + " has rank " + 
			     currNode.getRank() + ". There are " +
			     nodeCount + " nodes to the left.");
	}
	
	// Reposition left childless siblings
	if (nodeCount > 0) {
	  DPair thisPos = currNode.getRelativePos();
	  MultiTreeNode leftSibling = currNode.getLeftSibling();
	  // Childless nodes left of the first father are packed HORIZ_SPACE apart leftwards, nearest
	  // first.
	  for (int i = 0; i < nodeCount; i++) {
	    if (Alrolia.DEBUGMODE)
	      System.out.println("Adjusting position of node " + leftSibling);
	    leftSibling.setRelativePos
	      (new DPair(thisPos.value[0] - HORIZ_SPACE * (1 + i),
			 thisPos.value[1]));
	    leftSibling = leftSibling.getLeftSibling();
	  }
	}
	
	// Reposition right childless siblings, until another sibling
	// with children is found
	MultiTreeNode lastNodeC = currNode;
	lastNode = currNode;
	currNode = currNode.getRightSibling();
	
	while (currNode != null) {
	  
	  // Count how many childless consecutive right siblings
	  nodeCount = 0;
	  
	  // Navigate right siblings counting until found sibling
	  // with children
	  while (currNode.getRank() == 0) {
	    if (Alrolia.DEBUGMODE) 
	      System.out.println("Node " + currNode + " has rank 0");
	    nodeCount++;
	    lastNode = currNode;
	    // NOTE:This ensures that currNode is the first node with children
	    currNode = currNode.getRightSibling();
	    if (currNode == null) break;
	  }
	  
	  // If they all ended up to be siblings of node:
	  if (currNode == null) {
	    if (Alrolia.DEBUGMODE) {
	      System.out.println
		("Last node with children was " + lastNodeC + ". There are " +
		 nodeCount + " nodes to the right.");
	    }
	    
	    DPair lastNodeCPos = lastNodeC.getRelativePos();
	    MultiTreeNode rightSibling = lastNodeC.getRightSibling();
	    
	    // Childless nodes after the last father are packed HORIZ_SPACE apart to its right.
	    for (int i = 0; i < nodeCount; i++) {
	      if (Alrolia.DEBUGMODE) {
		System.out.println("Adjusting position of node " +
				   rightSibling);
	      }
	      rightSibling.setRelativePos
		(new DPair(lastNodeCPos.value[0] + (1 + i) * HORIZ_SPACE,
			   lastNodeCPos.value[1]));
	      rightSibling = rightSibling.getRightSibling();
	    }
	  }
	  
	  else {
	    if (Alrolia.DEBUGMODE)
	      System.out.println
		("Spreading " + nodeCount + " siblings between nodes " +
		 lastNodeC + " and " + currNode);
	    
	    if (nodeCount > 0) {
	      DPair leftPos = lastNodeC.getRelativePos();
	      DPair rightPos = currNode.getRelativePos();
	      double xspace = rightPos.value[0] - leftPos.value[0];
	      // Nodes between two fathers are spread evenly. With fathers at 0 and 0.3 and two leaves
	      // between them, the spacing is 0.1 and the leaves go to 0.2 and 0.1.
	      double nodeSpace = xspace / (1.0 * nodeCount + 1.0);
	      
	      MultiTreeNode leftSibling = currNode.getLeftSibling();
	      for (int i = 0; i < nodeCount; i++) {
		if (Alrolia.DEBUGMODE) {
		  System.out.println("Adjusting position of node " +
				     leftSibling);
		}
		leftSibling.setRelativePos
		  (new DPair(rightPos.value[0] - (1 + i) * nodeSpace,
			     rightPos.value[1]));
		leftSibling = leftSibling.getLeftSibling();
	      }
	    }
	    
	    lastNodeC = currNode;
	    currNode = currNode.getRightSibling();
	  }
	}
	
	if (Alrolia.DEBUGMODE) System.out.println("End of children.");
	currNode = lastNode.getRightChain();
      }
    }
  }
  

  //
  // Propagate shift caused by child to the right
  //  
  private static void propagateChildShift(MultiTreeNode node,
					  double shift)
  {
    // Shift node
    DPair oldPos = node.getRelativePos();
    // Called on the root with minus its x, so the root lands at x = 0 and each subtree receives
    // the sum of its ancestors' child shifts.
    node.setRelativePos(new DPair(oldPos.value[0] + shift, oldPos.value[1]));

    // This node's cumulative children shift will be
    // the previous shift plus my own child shift
    double cumulShift = shift + node.getChildShift();
    
    // Recursively update all children
    MultiTreeNode current = node.getSon();
    while (current != null) {
      // Update and the subtree
      propagateChildShift(current, cumulShift);
      // Move on to next sibling
      current = current.getRightSibling();
    }
  }


  //
  // Update visualizers (NodeObj's and LineObj's) positions
  //
  private static void updateVisualizers(MultiTreeNode node)
  {
    // Move node visualizers
    if (node.getNodeItem() != null) {
      
      // Update node
      node.getNodeItem().setPos(node.getRelativePos());

      // The parent line runs from this node to its father's item, which must then be non-null.
      if (node.getFather() != null) {
	DPair geom[] = new DPair[2];
	geom[0] = node.getNodeItem().getPos();
	geom[1] = node.getFather().getNodeItem().getPos();
	node.getParentLine().setGeometry(geom);

	if (!node.getParentLine().isVisible())
	  node.getParentLine().setVisible(true);
	
      }
      else {
	// It's the root -> must make sure father line stays invisible
	if (node.getParentLine().isVisible())
	  node.getParentLine().setVisible(false);
      }
    }
    
    // Recurse on children
    MultiTreeNode sons = node.getSon();

    // Recurses into the sons even when this node has no item.
    while (sons != null) {
      updateVisualizers(sons);
      sons = sons.getRightSibling();
    }
  }


  //
  // Debug
  //
  public void dumpTree()
  {
    dumpTree(root, 0);
  }


  private static void dumpTree(MultiTreeNode node, int level)
  {
    String spcs = "";
    for (int i = 0; i < level; i++) spcs = spcs + "     ";

    // Printing the node needs a LabelledNodeItem, because toString casts to it.
    System.out.println(spcs + "\"" + node + "\" -> [");

    MultiTreeNode sons = node.getSon();
    
    while (sons != null) {
      dumpTree(sons, level + 1);
      sons = sons.getRightSibling();
    }
    
    System.out.println(spcs + "]");
  }  
}
