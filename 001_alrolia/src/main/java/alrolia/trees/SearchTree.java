package alrolia.trees;

import java.util.Vector;

import alrolia.Alrolia;
import alrolia.DPair;
import alrolia.Path;
import alrolia.Scheduler;
import alrolia.SyncTrans;
import alrolia.Trans;

//----------------------------------------------------------------------
//
// CLASS: SearchTree
//
// Super: Tree
// Collaboration: TreeNode, SearchNodeItem, Scheduler
//
//----------------------------------------------------------------------

/**
 * Binary search tree ordered by the values of its {@link SearchNodeItem}s.
 * Operations on its nodes only compute the future shape; doAnims() animates
 * the tree into that shape and getInShape() puts it there at once.
 */
public class SearchTree extends Tree {

  static final long serialVersionUID = 4410538273525178322L;

  // ATTRIBUTES

  /**
   * The scheduler playing the tree's transitions.
   */
  protected transient Scheduler scheduler;

  // OPERATIONS

  /**
   * Creates an empty tree animated by the global scheduler.
   */
  public SearchTree() {
    // The scheduler field is transient, so it is not restored with the tree.
    scheduler = Alrolia.getScheduler();
  }

  /**
   * Creates a tree with rootItem as root, placed at pos.
   */
  public SearchTree(Scheduler scheduler, DPair pos, NodeItem rootItem) {
    super(pos);
    this.scheduler = scheduler;
    // The root is committed at once, so a new tree needs no doAnims().
    insertRoot(rootItem);
    getInShape();
  }

  /**
   * Makes item the root of this empty tree.
   * @return the new root, or null if the tree has a root already
   */
  public TreeNode insertRoot(NodeItem item) {
    // animRequired is static in TreeNode, so a pending operation in any tree blocks this one.
    if (TreeNode.animRequired) {
      System.err
          .println("SearchTree::insertRoot() update/anim first before further actions!");
      return null;
    }
    if (getFRoot() != null) {
      System.err.println("SearchTree::insertRoot() root exists!");
      return null;
    }
    TreeNode newRoot = new TreeNode(this, item);
    setFRoot(newRoot);
    // Set before updateShapeRT(); it stays set until the shape is committed.
    TreeNode.animRequired = true;
    newRoot.updateShapeRT();
    return newRoot;
  }

  /**
   * Returns the value of the node's item.
   */
  public int getValue(TreeNode node) {
    return ((SearchNodeItem) node.getNodeItem()).getValue();
  }

  /**
   * Searches value from the root.
   * @return the node holding value, else the last node visited (null for an
   *         empty tree)
   */
  public TreeNode findNodeWithValue(int value) {
    // Searches the current links, not the future ones of a pending operation.
    TreeNode node = getRoot();
    while (node != null && getValue(node) != value) {
      TreeNode next;
      // Smaller values lie to the left; an equal value ends the search.
      if (getValue(node) > value) {
        next = node.getLeftSon();
      } else {
        next = node.getRightSon();
      }
      if (next == null) {
        return node;
      }
      node = next;
    }
    return node;
  }

  /**
   * Animates the tree into the shape computed by the pending operation and
   * then commits it. All transitions play together.
   */
  public void doAnims() {
    TreeNode.setAnimMode(true);
    Vector t = new Vector();
    if (getFRoot() != null) {
      getFRoot().getTransRek(t);
    }
    // Special transitions, such as those of removed items, play together with the node
    // transitions.
    TreeNode.getSpecialAnims(t);
    if (t.size() > 0) {
      // While the scheduler loops, the transitions join a SyncTrans instead of starting it.
      if (scheduler.isLooping()) {
        // SyncTrans waits for the transition it gets, so it gets the longest
        // one; the others are queued to start with it.
        Trans longest = (Trans) t.elementAt(0);
        for (int i = 1; i < t.size(); i++) {
          if (((Trans) t.elementAt(i)).getLengthMs() > longest.getLengthMs()) {
            longest = (Trans) t.elementAt(i);
          }
        }
        for (int i = 0; i < t.size(); i++) {
          if (t.elementAt(i) != longest) {
            scheduler.add((Trans) t.elementAt(i));
          }
        }
        new SyncTrans(scheduler).add(longest);
      } else {
        for (int i = 0; i < t.size(); i++) {
          scheduler.add((Trans) t.elementAt(i));
        }
        // Starts the scheduler only if it is idle, so running animations are not restarted.
        if (!scheduler.isActive()) {
          scheduler.start();
        }
      }
    }
    // The links are committed right after queueing, while the transitions still play.
    updateRelations();
  }

  /**
   * Puts the tree into the shape computed by the pending operation at once
   * and commits it; removed items go straight to their end positions.
   */
  public void getInShape() {
    Vector t = new Vector();
    TreeNode.getSpecialAnims(t);
    for (int i = 0; i < t.size(); i++) {
      setToEnd((Trans) t.elementAt(i));
    }
    // Anim mode is off only for this commit, and it is always left on afterwards.
    TreeNode.setAnimMode(false);
    updateRelations();
    TreeNode.setAnimMode(true);
  }

  /**
   * The future links become the current ones.
   */
  private void updateRelations() {
    if (getFRoot() != null) {
      getFRoot().updateRelationsRek();
    } else {
      // an emptied tree has no node left to clear the flag
      TreeNode.animRequired = false;
    }
    // After this, root and fRoot are equal again.
    root = getFRoot();
  }

  /**
   * Sets the item of a move or geometry transition to its final value.
   */
  private void setToEnd(Trans trans) {
    // Only GEOMETRY and MOVE transitions are set to their end; others are ignored.
    if (trans.getModifier() == Trans.GEOMETRY) {
      Path p[] = trans.getPathList();
      DPair geom[] = new DPair[p.length];
      for (int i = 0; i < p.length; i++) {
        geom[i] = (DPair) p[i].getLastSegment().interpolateLast();
      }
      trans.getObj().setGeometry(geom);
    } else if (trans.getModifier() == Trans.MOVE) {
      trans.getObj().setPos((DPair) trans.getPath().getLastSegment().interpolateLast());
    }
  }
}
