package alrolia.trees;

import alrolia.CompObj;
import alrolia.DPair;

//----------------------------------------------------------------------
//
// CLASS: Tree
//
// Super: CompObj
// Collaboration: TreeNode
//
//----------------------------------------------------------------------

/**
 * Binary tree drawn in its own composite object. It holds the root that is
 * drawn now and the future root that the pending {@link TreeNode} operations
 * have computed; both are equal again once the operation is committed.
 */
public class Tree extends CompObj {

  static final long serialVersionUID = -5305472209741346813L;

  // ATTRIBUTES

  TreeNode root; // current root

  /**
   * Differs from root only while an operation is pending.
   */
  TreeNode fRoot; // future root

  /**
   * Position of the root in the tree's area, or null for the default place
   * chosen by TreeNode.updateShapeRT().
   */
  private DPair rootPos = null;

  // OPERATIONS

  /**
   * Creates an empty tree whose root goes to the default position.
   */
  public Tree() {
  }

  /**
   * Creates an empty tree whose root goes to rootPos (null: default).
   */
  protected Tree(DPair rootPos) {
    // null leaves rootPos null, which selects the default place.
    if (rootPos != null) {
      this.rootPos = (DPair) rootPos.clone();
    }
  }

  /**
   * Returns the root of the tree as it is drawn now.
   */
  public TreeNode getRoot() {
    return root;
  }

  /**
   * Returns the root the tree will have after the pending operation.
   */
  public TreeNode getFRoot() {
    return fRoot;
  }

  /**
   * Only the future root changes; root follows when the operation is committed.
   */
  protected void setFRoot(TreeNode newRoot) {
    fRoot = newRoot;
  }

  /**
   * Returns the chosen root position, or null for the default one.
   */
  public DPair getRootPos() {
    return rootPos;
  }
}
