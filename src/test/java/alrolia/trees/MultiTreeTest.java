/*
 * Builds a small multi-way tree inside a CompPanel with MultiTreeNode's insertSon, sibling inserts
 * and insertFather. sons() then checks each son list and its father, sibling, tree and rank links.
 * The tree is laid out with doFastLayout and doEquiLayout: checkLayout checks each node's height,
 * its centring over its sons and its parent line, and layoutGap measures the spacing on each
 * level. A second test shows that a node outside any tree ignores inserts.
 */
package alrolia.trees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import alrolia.CompPanel;
import alrolia.DPair;

/** Builds a multi-way tree through MultiTreeNode's inserts and lays it out both ways. */
public class MultiTreeTest {
  private static final double EPS = 1e-9;

  private static MultiTreeNode node(String label) {
    return new MultiTreeNode(new NodeObj(new DPair(0, 0), label));
  }

  /** Sons of n as "A B C", checking rank, father and sibling links on the way. */
  private static String sons(MultiTreeNode n) {
    // The string builds from the first son rightwards, so the son count must match getRank and
    // each left sibling must be the son visited just before.
    String s = "";
    int count = 0;
    MultiTreeNode left = null;
    for (MultiTreeNode c = n.getSon(); c != null; c = c.getRightSibling()) {
      assertSame(n, c.getFather());
      assertSame(left, c.getLeftSibling());
      assertSame(n.getMultiTree(), c.getMultiTree());
      assertSame(n.getMultiTree(), c.getNodeItem().getParent());
      s += " " + c;
      left = c;
      count++;
    }
    assertEquals(count, n.getRank());
    return s.trim();
  }

  private static double x(MultiTreeNode n) {
    return n.getNodeItem().getPos().value[0];
  }

  private static double y(MultiTreeNode n) {
    return n.getNodeItem().getPos().value[1];
  }

  /**
   * Sons one level below, their father centred over them, the father line from son to father;
   * collects the nodes of each level (left to right) into levels.
   */
  private static void checkLayout(MultiTreeNode n, int depth, Vector levels) {
    // The walk is depth-first, so depth d is first reached only after depth d-1 exists, and levels
    // needs to grow by exactly one Vector.
    if (levels.size() <= depth) {
      levels.addElement(new Vector());
    }
    ((Vector) levels.elementAt(depth)).addElement(n);
    // The expected height is depth times VERTICAL_SPACE, so the root sits at y 0.
    assertEquals(depth * MultiTree.VERTICAL_SPACE, y(n), EPS);
    // The parent line is shown exactly when the node has a father, and then it runs from the node
    // to the father.
    assertEquals(n.getFather() != null, n.getParentLine().isVisible());
    if (n.getFather() != null) {
      assertTrue(n.getParentLine().getGeometry()[0].approx(n.getNodeItem().getPos()));
      assertTrue(n.getParentLine().getGeometry()[1].approx(n.getFather().getNodeItem().getPos()));
    }
    if (n.getRank() > 0) {
      MultiTreeNode last = n.getSon();
      while (last.getRightSibling() != null) {
        last = last.getRightSibling();
      }
      // A father's x must be the midpoint of its first and last sons.
      assertEquals((x(n.getSon()) + x(last)) / 2, x(n), EPS);
    }
    // Sons are visited left to right, so each level Vector lists its nodes in drawing order.
    for (MultiTreeNode c = n.getSon(); c != null; c = c.getRightSibling()) {
      checkLayout(c, depth + 1, levels);
    }
  }

  /** Checks the layout and returns the smallest gap between neighbours on a level. */
  private static double layoutGap(MultiTree tree) {
    Vector levels = new Vector();
    checkLayout(tree.getRoot(), 0, levels);
    assertEquals(0.0, x(tree.getRoot()), EPS);
    // Levels with a single node add no gap, so a tree with one node per level returns infinity.
    double gap = Double.POSITIVE_INFINITY;
    for (int i = 0; i < levels.size(); i++) {
      Vector level = (Vector) levels.elementAt(i);
      for (int j = 1; j < level.size(); j++) {
        gap = Math.min(gap, x((MultiTreeNode) level.elementAt(j))
            - x((MultiTreeNode) level.elementAt(j - 1)));
      }
    }
    return gap;
  }

  @Test
  public void insertsSonsSiblingsAndFatherAndLaysOutBothWays() {
    MultiTreeNode root = node("R");
    MultiTree tree = new MultiTree(root);
    new CompPanel().addItem(tree);
    MultiTreeNode a = node("A");
    MultiTreeNode b = node("B");
    MultiTreeNode c = node("C");
    // Each insertSon puts the new son first: inserting C, then B, then A leaves A B C.
    root.insertSon(c);
    root.insertSon(b);
    root.insertSon(a);
    c.insertRightSibling(node("D"));
    a.insertLeftSibling(node("A0"));
    a.insertSon(node("a2"));
    a.insertSon(node("a1"));
    b.insertSon(node("b1"));
    MultiTreeNode x = node("X");
    // X takes B's place among the root's sons and B becomes X's only son, so B has no siblings
    // left.
    b.insertFather(x);
    c.insertSon(node("c1"));
    assertEquals("A0 A X C D", sons(root));
    assertEquals("a1 a2", sons(a));
    assertEquals("B", sons(x));
    assertEquals("b1", sons(b));
    assertNull(b.getLeftSibling());
    assertNull(b.getRightSibling());
    assertEquals("c1", sons(c));

    tree.doFastLayout();
    // The fast layout may spread nodes further apart, but never places neighbours closer than
    // HORIZ_SPACE; the second call checks that laying out again keeps this.
    assertTrue(layoutGap(tree) >= MultiTree.HORIZ_SPACE - EPS);
    // laid out again, the tree keeps a valid layout
    tree.doFastLayout();
    assertTrue(layoutGap(tree) >= MultiTree.HORIZ_SPACE - EPS);
    assertFalse(root.getParentLine().isVisible());

    // leaves in depth-first order, HORIZ_SPACE apart
    tree.doEquiLayout();
    assertEquals(MultiTree.HORIZ_SPACE, layoutGap(tree), EPS);
    // The leaves in order are A0, a1, a2, b1, c1, D, so a1 follows A0, and b1 follows a2, each
    // HORIZ_SPACE to the right.
    assertEquals(MultiTree.HORIZ_SPACE, x(a.getSon()) - x(a.getLeftSibling()), EPS);
    assertEquals(MultiTree.HORIZ_SPACE, x(b.getSon()) - x(a.getSon().getRightSibling()), EPS);
  }

  @Test
  public void nodesOutsideATreeRefuseInserts() {
    // The loose node belongs to no MultiTree, so neither the son nor the father insert links
    // anything: rank stays 0, and the son's item has no parent.
    MultiTreeNode loose = node("L");
    MultiTreeNode son = node("S");
    loose.insertSon(son);
    loose.insertFather(node("F"));
    assertEquals(0, loose.getRank());
    assertNull(loose.getFather());
    assertNull(son.getFather());
    assertNull(son.getNodeItem().getParent());
  }
}
