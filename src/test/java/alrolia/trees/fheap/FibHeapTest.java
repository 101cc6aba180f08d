package alrolia.trees.fheap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alrolia.CompPanel;
import alrolia.Scheduler;

/** Runs the Fibonacci heap operations in a CompPanel (transitions skipped to their ends). */
public class FibHeapTest {
  private Scheduler scheduler;
  private FibHeap heap;

  @Before
  public void setUp() {
    scheduler = new Scheduler();
    // Operations then finish at their end state at once, so positions can be checked right after
    // each call.
    scheduler.setTransitionSkipping(true);
    heap = new FibHeap(scheduler);
    new CompPanel().addItem(heap);
  }

  @After
  public void tearDown() {
    scheduler.setTransitionSkipping(false);
  }

  /**
   * The tree below n as "key(child child)", "*" for a marked node. Checks heap order, rank,
   * parent and sibling links, and the drawing: each child is an item of its parent, one
   * DISTANCE lower.
   */
  private static String tree(FibNode n, boolean drawn) {
    String s = n.getKey() + (n.isMarked() ? "*" : "");
    FibNode c = n.getChildNode();
    if (c == null) {
      assertEquals(0, n.getRank());
      return s;
    }
    int rank = 0;
    s += "(";
    do {
      assertSame(n, c.getParentNode());
      assertSame(c, c.getRightSibling().getLeftSibling());
      // Equal keys may sit under each other; equalKeysLeaveTheMinimumARoot builds such a tree.
      assertTrue(c.getKey() >= n.getKey());
      if (drawn) {
        assertSame(n, c.getParent());
        assertEquals(FibNode.DISTANCE, c.getPos().get(1), 1e-9);
      }
      s += tree(c, drawn) + " ";
      rank++;
      c = c.getRightSibling();
    } while (c != n.getChildNode());
    assertEquals(rank, n.getRank());
    return s.trim() + ")";
  }

  /**
   * The root list from n's root around the circle; checks that accessmin is the smallest root
   * key, the size, and (if drawn) that the roots sit on the root line without overlapping.
   */
  private String roots(FibNode n, boolean drawn) {
    FibNode r = n.getRoot();
    String s = "";
    int min = Integer.MAX_VALUE;
    int size = 0;
    FibNode f = r;
    do {
      assertTrue(f.isRoot());
      assertSame(f, f.getRightSibling().getLeftSibling());
      if (drawn) {
        assertSame(heap, f.getParent());
        assertTrue(f.isVisible());
        assertEquals(FibHeap.nodePosY, f.getPos().get(1), 1e-9);
        for (FibNode g = f.getRightSibling(); g != f; g = g.getRightSibling()) {
          // Every other root must lie at least DISTANCE away on x, up to rounding.
          assertTrue(Math.abs(g.getPos().get(0) - f.getPos().get(0)) > FibNode.DISTANCE - 1e-9);
        }
      }
      s += tree(f, drawn) + " ";
      min = Math.min(min, f.getKey());
      // The sizes of all root trees must add up to the heap size.
      size += f.getTreeSize();
      f = f.getRightSibling();
    } while (f != r);
    assertEquals(min, heap.accessmin());
    assertEquals(size, heap.getHeapSize());
    return s.trim();
  }

  @Test
  public void runsEveryOperationKeepingTheHeapRules() {
    int[] keys = {23, 7, 35, 18, 41, 12, 30, 52, 9};
    FibNode[] n = new FibNode[keys.length];
    for (int i = 0; i < keys.length; i++) {
      n[i] = heap.insert(keys[i]);
    }
    // Reading right from 23 gives 7, then the later keys newest first, since each insert lands
    // just right of the minimum 7.
    assertEquals("23 7 9 52 30 12 41 18 35", roots(n[0], true));
    assertEquals(7, heap.accessmin());
    // consolidation links the eight roots into one tree of rank 3
    assertEquals(7, heap.deletemin());
    assertEquals("9(52 12(30) 18(41 23(35)))", roots(n[0], true));
    // 52 loses its place under 9 and becomes the new minimum; 9 is a root and stays unmarked
    heap.decreasekey(n[7], 5);
    assertEquals("9(12(30) 18(41 23(35))) 5", roots(n[0], true));
    // cutting 41 marks its father 18
    assertEquals(41, heap.delete(n[4]));
    assertEquals("9(12(30) 18*(23(35))) 5", roots(n[0], true));
    FibHeap other = new FibHeap(scheduler);
    heap.addItem(other);
    other.insert(3);
    other.insert(60);
    heap.meld(other);
    // Drawing checks are off right after meld; they pass again after the next deletemin.
    assertEquals("9(12(30) 18*(23(35))) 5 3 60", roots(n[0], false));
    assertEquals(3, heap.deletemin());
    // Removing 3 leaves 5 and 60 with rank 0, linked into 5(60) of rank 1; 9 has rank 2, so
    // nothing more is linked.
    assertEquals("9(12(30) 18*(23(35))) 5(60)", roots(n[0], true));
  }

  @Test
  public void cascadingCutsStopAtTheFirstUnmarkedAncestor() {
    FibNode[] n = new FibNode[9];
    for (int i = 0; i < n.length; i++) {
      n[i] = heap.insert(i + 1);
    }
    heap.deletemin();
    assertEquals("2(3 4(5) 6(7 8(9)))", roots(n[1], true));
    heap.delete(n[6]); // cutting 7 marks 6
    assertEquals("2(3 4(5) 6*(8(9)))", roots(n[1], true));
    heap.decreasekey(n[7], 1); // 8 is cut, then its marked father 6, but not the root 2
    assertEquals("2(3 4(5)) 1(9) 6*", roots(n[1], true));
    assertEquals(1, heap.accessmin());
  }

  @Test
  public void emptyHeapAndRefusedKeysChangeNothing() {
    // An empty heap answers 999 to both calls and stays empty.
    assertEquals(999, heap.accessmin());
    assertEquals(999, heap.deletemin());
    assertTrue(heap.isEmpty());
    FibNode a = heap.insert(4);
    FibNode b = heap.insert(6);
    // Neither a larger key nor 0 is taken: b keeps 6 and the roots are unchanged.
    heap.decreasekey(b, 8);
    heap.decreasekey(b, 0);
    assertEquals(6, b.getKey());
    assertEquals("4 6", roots(a, true));
    assertEquals(4, heap.deletemin());
    assertEquals(6, heap.deletemin());
    assertTrue(heap.isEmpty());
    assertFalse(b.isVisible());
  }

  @Test
  public void equalKeysLeaveTheMinimumARoot() {
    FibNode a = heap.insert(2);
    heap.insert(1);
    heap.insert(2);
    assertEquals(1, heap.deletemin());
    assertEquals("2(2)", roots(a, true));
    assertEquals(2, heap.deletemin());
    assertEquals(2, heap.deletemin());
    assertTrue(heap.isEmpty());
  }
}
