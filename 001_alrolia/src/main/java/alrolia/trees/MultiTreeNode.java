package alrolia.trees;

import java.awt.Color;

import alrolia.Composite;
import alrolia.DPair;
import alrolia.LineObj;
import alrolia.utils.Misc;

//----------------------------------------------------------------------
//
// CLASS: MultiTreeNode
//
// Description: Tree node, with pointers to father, sons and siblings
// Collaboration: MultiTree
//
//----------------------------------------------------------------------

public class MultiTreeNode
{

  // ATTRIBUTES
  private NodeItem visualizer; 

  // Line to the parent
  private LineObj parentLine;

  // Parent MultiTree
  private MultiTree parent;

  // Relationship pointers
  private MultiTreeNode father;
  private MultiTreeNode leftSibling;
  private MultiTreeNode rightSibling;
  private MultiTreeNode son;

  /**
   * Must equal the number of nodes in the list from son through rightSibling; the layout loops
   * count children by rank.
   */
  private int rank;

  // The following are only used by the layout algorithm
  private MultiTreeNode leftChain;
  /**
   * Valid only after MultiTree.fixChainLinks has run for the current shape of the tree.
   */
  private MultiTreeNode rightChain;
  
  private double leftShift;
  private double rightShift;
  /**
   * Accumulated by collision fixing; it moves the node's descendants, not the node itself.
   */
  private double childShift;

  // Position relative to father (simpler to work with)
  private DPair relativePos;


  // OPERATIONS
  public MultiTreeNode(NodeItem visualizer)
  {
    this.visualizer = visualizer;
    // Placeholder geometry; updateVisualizers replaces it and shows the line only for nodes with a
    // father.
    parentLine = new LineObj(new DPair(0.0, 0.0), new DPair(1.0, 1.0),
			     Color.black);
    father = null;
    leftSibling = null;
    rightSibling = null;
    son = null;
    rank = 0;
  }


  /**
   * Requires this node to be in a tree and to have a father, whose rank grows by one.
   */
  public void insertRightSibling(MultiTreeNode rightSibling)
  {
    if (getMultiTree() == null) {
      System.err.println
	("MultiTreeNode::insertRightSibling() Node has to belong to a tree first!");
      return;
    }
    // Get current right sibling
    MultiTreeNode oldSibling = getRightSibling();

    // Insert this node as sibling of current
    rightSibling.setLeftSibling(this);
    // The new node joins this node's family.
    rightSibling.setFather(getFather());
    rightSibling.setRightSibling(oldSibling);
    
    if (oldSibling != null)
      oldSibling.setLeftSibling(rightSibling);
    
    setRightSibling(rightSibling);
    
    // Increase rank
    getFather().setRank(father.getRank() + 1);

    // Move visualizer to tree
    rightSibling.setMultiTree(getMultiTree());
  }

  
  /**
   * Same preconditions as insertRightSibling. If this node was the first son, the father's son
   * pointer moves to the new node.
   */
  public void insertLeftSibling(MultiTreeNode leftSibling)
  {
    if (getMultiTree() == null) {
      System.err.println
	("MultiTreeNode::insertRightSibling() Node has to belong to a tree first!");
      return;
    }
    // Get current left sibling
    MultiTreeNode oldSibling = getLeftSibling();

    // Insert this node as sibling of current
    leftSibling.setRightSibling(this);
    leftSibling.setFather(getFather());

    // May need to change father pointer
    if (getFather().getSon() == this)
      getFather().setSon(leftSibling);
    
    if (oldSibling != null)
      oldSibling.setRightSibling(leftSibling);
    
    leftSibling.setLeftSibling(oldSibling);
    setLeftSibling(leftSibling);
    
    // Increase rank
    getFather().setRank(father.getRank() + 1);

    // Move visualizer to tree
    leftSibling.setMultiTree(getMultiTree());    
  }


  /**
   * The new node becomes the leftmost son, so repeated inserts come out in reverse order.
   */
  public void insertSon(MultiTreeNode son)
  {
    if (getMultiTree() == null) {
      System.err.println
	("MultiTreeNode::insertRightSibling() Node has to belong to a tree first!");
      return;
    }
    // Get current left son
    MultiTreeNode oldSon = getSon();

    // Insert new son at head of list
    if (oldSon != null) {
      son.setRightSibling(oldSon);
      oldSon.setLeftSibling(son);
    }
    else {
      son.setRightSibling(null);
    }

    son.setLeftSibling(null);
    son.setFather(this);
    setSon(son);

    // Increase rank
    setRank(getRank() + 1);

    // Move visualizer to tree
    son.setMultiTree(getMultiTree());
  }


  /**
   * The new father takes this node's place among its siblings and under oldFather. This node
   * becomes its only son and its rank is set to 1, so any earlier sons drop out of its list.
   */
  public void insertFather(MultiTreeNode father)
  {
    if (getMultiTree() == null) {
      System.err.println
	("MultiTreeNode::insertRightSibling() Node has to belong to a tree first!");
      return;
    }
    MultiTreeNode oldFather = getFather();

    // Set son pointer of old father for new father
    if (oldFather != null && oldFather.getSon() == this)
      oldFather.setSon(father);

    // Inherit siblings
    // Right sibling
    father.setRightSibling(getRightSibling());
    if (getRightSibling() != null)
      getRightSibling().setLeftSibling(father);
    setRightSibling(null);
    // Left sibling
    father.setLeftSibling(getLeftSibling());
    if (getLeftSibling() != null)
      getLeftSibling().setRightSibling(father);
    setLeftSibling(null);
	
    // Inherit father
    father.setFather(oldFather);
    setFather(father);

    father.setSon(this);
    father.setRank(1);

    // Move visualizer to tree
    father.setMultiTree(getMultiTree());
  }


  void setRightSibling(MultiTreeNode newRightSibling)
  {
    rightSibling = newRightSibling;
  }

  void setLeftSibling(MultiTreeNode newLeftSibling)
  {
    leftSibling = newLeftSibling;
  }

  void setFather(MultiTreeNode newFather) {father = newFather;}

  void setSon(MultiTreeNode newSon) {son = newSon;}

  public MultiTreeNode getFather() {return father;}

  public MultiTreeNode getSon() {return son;}

  public MultiTreeNode getRightSibling() {return rightSibling;}

  public MultiTreeNode getLeftSibling() {return leftSibling;}

  void setRank(int rank) {this.rank = rank;}

  public int getRank() {return rank;}
  
  /**
   * Recurses through the whole subtree; newParent must be non-null.
   */
  void setMultiTree(MultiTree newParent)
  {
    parent = newParent;

    // Move all my items to new MultiTree
    newParent.transferItem(getNodeItem(), Composite.KEEP_HIGH);
    newParent.transferItem(parentLine);

    // Apply it recursively to my children
    MultiTreeNode son = getSon();
    
    while (son != null) {
      son.setMultiTree(newParent);
      son = son.getRightSibling();
    }
  }

  protected LineObj getParentLine() {return parentLine;}

  public MultiTree getMultiTree() {return parent;}

  // Chain Methods
  protected void setLeftChain(MultiTreeNode neighbor)
  {
    leftChain = neighbor;
  }

  protected void setRightChain(MultiTreeNode neighbor)
  {
    rightChain = neighbor;
  }

  protected MultiTreeNode getLeftChain() {return leftChain;}

  protected MultiTreeNode getRightChain() {return rightChain;}

  // Left/right shift methods
  protected void setLeftShift(double leftShift)
  {
    this.leftShift = leftShift;
  }
  protected double getLeftShift() {return leftShift;}

  protected void setChildShift(double childShift)
  {
    this.childShift = childShift;
  }
  protected double getChildShift() {return childShift;}

  // Relative position methods
  protected void setRelativePos(DPair relativePos)
  {
    this.relativePos = Misc.cloneDPair(relativePos);
  }

  protected DPair getRelativePos() {return Misc.cloneDPair(relativePos);}

  public NodeItem getNodeItem() {return visualizer;}
  /**
   * Requires the node item to be a non-null LabelledNodeItem.
   */
  public String toString() {return ((LabelledNodeItem)getNodeItem()).getCenterLabel();}
}
