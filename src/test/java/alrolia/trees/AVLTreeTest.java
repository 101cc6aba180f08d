package alrolia.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import alrolia.Alrolia;
import alrolia.CompPanel;
import alrolia.DPair;
import alrolia.Scheduler;

/** Builds AVL trees in a CompPanel through insertAVLItem/deleteAVLItemWithValue, animated and fast. */
public class AVLTreeTest {
  private static final DPair OUT = new DPair(0.9, 0.9);

  private static AVLTree newTree() {
    // A Scheduler is created only when Alrolia has none yet; the new instance is not kept here.
    if (Alrolia.getScheduler() == null) {
      new Scheduler();
    }
    AVLTree tree = new AVLTree();
    new CompPanel().addItem(tree);
    return tree;
  }

  private static void insert(AVLTree tree, int[] values, boolean anims) {
    for (int i = 0; i < values.length; i++) {
      AVLNodeObj item = new AVLNodeObj(new DPair(0.05, 0.9), values[i], 0);
      if (anims) {
        tree.insertAVLItem(item);
      } else {
        tree.insertAVLItemFast(item);
      }
    }
  }

  /** In-order values with each node's stored balance, e.g. "10:0 20:-1". */
  private static String inOrder(TreeNode n) {
    if (n == null) {
      return "";
    }
    // Every entry starts with a space; checkTree trims the result.
    String s = inOrder(n.getLeftSon()) + " " + ((AVLNodeObj) n.getNodeItem()).getValue() + ":"
        + ((AVLNodeObj) n.getNodeItem()).getBalance() + inOrder(n.getRightSon());
    return s;
  }

  /**
   * Checks the subtree and returns its height: father links, stored balance = right height -
   * left height within -1..1, and the drawn shape (sons one level below, left son left of the
   * father, right son right of it, father lines from node to father).
   */
  private static int check(TreeNode n) {
    if (n == null) {
      return 0;
    }
    DPair pos = n.getNodeItem().getPos();
    TreeNode[] sons = {n.getLeftSon(), n.getRightSon()};
    for (int i = 0; i < 2; i++) {
      if (sons[i] != null) {
        assertSame(n, sons[i].getFather());
        DPair sp = sons[i].getNodeItem().getPos();
        assertEquals(pos.value[1] + TreeNode.LEVEL_SPACE, sp.value[1], 1e-6);
        assertTrue(i == 0 ? sp.value[0] < pos.value[0] : sp.value[0] > pos.value[0]);
        assertTrue(sons[i].fatherLine.getGeometry()[0].approx(sp));
        assertTrue(sons[i].fatherLine.getGeometry()[1].approx(pos));
      }
    }
    int l = check(sons[0]);
    int r = check(sons[1]);
    int bal = ((AVLNodeObj) n.getNodeItem()).getBalance();
    // The stored balance must be right height minus left height.
    assertEquals("balance of " + n.getNodeItem(), r - l, bal);
    assertTrue(Math.abs(bal) <= 1);
    return 1 + Math.max(l, r);
  }

  private static void checkTree(AVLTree tree, String expected) {
    assertEquals(expected, inOrder(tree.getRoot()).trim());
    assertNull(tree.getRoot().getFather());
    // After every operation the root is drawn at (0.5, 0.07).
    assertTrue(tree.getRoot().getNodeItem().getPos().approx(new DPair(0.5, 0.07)));
    check(tree.getRoot());
  }

  private static void buildAndDelete(AVLTree tree, boolean anims) {
    // 25 needs a double rotation at 50, 3 a right rotation at 10, 90 a left rotation at 50
    insert(tree, new int[] {50, 20, 80, 10, 30, 25}, anims);
    checkTree(tree, "10:0 20:0 25:0 30:0 50:1 80:0");
    assertEquals(30, ((AVLNodeObj) tree.getRoot().getNodeItem()).getValue());
    insert(tree, new int[] {5, 3, 90, 95, 85}, anims);
    checkTree(tree, "3:0 5:0 10:0 20:-1 25:0 30:0 50:0 80:1 85:0 90:0 95:0");
    // Keeps the item of 30, the current root, to check that its deletion moves it to OUT.
    AVLNodeObj root = (AVLNodeObj) tree.getRoot().getNodeItem();
    // the root has two sons: its successor 50 takes its place; then 80 rotates with 90's son
    if (anims) {
      tree.deleteAVLItemWithValue(30, OUT);
      tree.deleteAVLItemWithValue(3, OUT);
    } else {
      tree.deleteAVLItemWithValueFast(30, OUT);
      tree.deleteAVLItemWithValueFast(3, OUT);
    }
    checkTree(tree, "5:1 10:0 20:-1 25:0 50:0 80:0 85:1 90:1 95:0");
    assertTrue(root.getPos().approx(OUT));
  }

  @Test
  public void insertsAndDeletesFast() {
    buildAndDelete(newTree(), false);
  }

  @Test
  public void insertsAndDeletesAnimatedLikeFast() {
    // Fewer steps and a 10 ms pause keep the animated run short. Both are static, so the finally
    // block restores them for other tests.
    TreeNode.setSteps(60);
    long pause = AVLTree.PAUSE_TIME;
    AVLTree.PAUSE_TIME = 10;
    try {
      AVLTree animated = newTree();
      buildAndDelete(animated, true);
      AVLTree fast = newTree();
      buildAndDelete(fast, false);
      // the animation ends every item where the fast operations put it
      TreeNode a = animated.findNodeWithValue(5);
      TreeNode f = fast.findNodeWithValue(5);
      for (; a != null; a = a.getSymmetricalSuccessor(), f = f.getSymmetricalSuccessor()) {
        assertTrue(a.getNodeItem().getPos().approx(f.getNodeItem().getPos()));
      }
      assertNull(f);
    } finally {
      TreeNode.setSteps(1200);
      AVLTree.PAUSE_TIME = pause;
    }
  }

  @Test
  public void doubleRotationsOnDeleteSetBalancesFromTheMiddleNode() {
    // deleting 10 makes 50's left side shorter; its right son 80 leans left, and 80's left son
    // (60) leans right, is even, or (mirrored) leans left
    AVLTree tree = newTree();
    insert(tree, new int[] {50, 20, 80, 10, 60, 90, 70}, false);
    tree.deleteAVLItemWithValueFast(10, OUT);
    checkTree(tree, "20:0 50:-1 60:0 70:0 80:0 90:0");
    tree = newTree();
    insert(tree, new int[] {50, 20, 80, 10, 60, 90, 55, 70}, false);
    tree.deleteAVLItemWithValueFast(10, OUT);
    checkTree(tree, "20:0 50:0 55:0 60:0 70:0 80:0 90:0");
    tree = newTree();
    insert(tree, new int[] {50, 20, 80, 10, 30, 90, 25}, false);
    tree.deleteAVLItemWithValueFast(90, OUT);
    checkTree(tree, "10:0 20:0 25:0 30:0 50:1 80:0");
    tree = newTree();
    insert(tree, new int[] {50, 20, 80, 10, 30, 90, 25, 40}, false);
    tree.deleteAVLItemWithValueFast(90, OUT);
    checkTree(tree, "10:0 20:0 25:0 30:0 40:0 50:0 80:0");
  }

  @Test
  public void refusedOperationsLeaveTheTreeAsItWas() {
    AVLTree tree = newTree();
    tree.deleteAVLItemWithValueFast(7, OUT); // empty tree
    assertNull(tree.getRoot());
    // A null item is refused and gives null.
    assertNull(tree.insertAVLItemFast(null));
    insert(tree, new int[] {20, 10, 30}, false);
    TreeNode root = tree.getRoot();
    AVLNodeObj twin = new AVLNodeObj(new DPair(0.05, 0.9), 10, 0);
    // A second item with value 10 is refused and gives null, as is deleting the missing value 15.
    assertNull(tree.insertAVLItemFast(twin));
    tree.deleteAVLItemWithValueFast(15, OUT);
    assertSame(root, tree.getRoot());
    checkTree(tree, "10:0 20:0 30:0");
    // a node operation before the pending one is committed is refused
    assertTrue(root.getLeftSon().insertLeft(new AVLNodeObj(new DPair(0, 0), 5, 0)) != null);
    assertNull(root.getRightSon().insertLeft(new AVLNodeObj(new DPair(0, 0), 25, 0)));
    tree.getInShape();
    assertEquals("5:0 10:0 20:0 30:0", inOrder(root).trim());
  }
}
