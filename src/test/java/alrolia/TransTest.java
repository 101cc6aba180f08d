/*
 * Drives Trans objects by hand: step sets the shared Alrolia.timeSync clock and calls process()
 * once, the way the scheduler does each frame, so a test can put the clock at any millisecond and
 * check the object's state. The first step of a transition fixes its start time, and later steps
 * give values linearly between the path's start and end; process() returns false once the
 * transition has ended. The tests cover moving, resizing, colour, geometry, text, groups, chained
 * segments, null paths, loops and finish events.
 */
package alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.Vector;

import org.junit.Test;

/** Runs Trans objects on shapes, lines and texts by stepping Alrolia.timeSync as the scheduler does. */
public class TransTest {
  private static final double EPS = 1e-9;

  /** Sets the animation clock and processes the transition once. */
  private static boolean step(Trans t, long time) {
    Alrolia.timeSync = time;
    return t.process();
  }

  /**
   * Makes a path of a single segment from a to b lasting ms milliseconds.
   */
  private static Path distance(DTuple a, DTuple b, long ms) {
    Path p = new Path();
    p.createDistance(a, b, ms);
    return p;
  }

  private static void assertPair(double x, double y, DPair p) {
    assertEquals(x, p.value[0], EPS);
    assertEquals(y, p.value[1], EPS);
  }

  @Test
  public void shapeMovesResizesAndChangesColour() {
    RectObj rect = new RectObj(new DPair(0, 0), new DPair(0.1, 0.1));
    Trans move = new Trans(rect, distance(new DPair(0, 0), new DPair(0.4, 0.2), 1000), Trans.MOVE);
    Trans size = new Trans(rect, distance(new DPair(0.1, 0.1), new DPair(0.3, 0.5), 1000), Trans.RESIZE);
    Trans col = new Trans(rect, distance(new DTriple(Color.red), new DTriple(Color.blue), 1000),
                          Trans.COLORCHANGE);
    Trans fill = new Trans(rect, distance(new DTriple(Color.white), new DTriple(Color.black), 1000),
                           Trans.FILLCOLORCHANGE);
    Trans[] all = {move, size, col, fill};
    // The first step at 5000 ms sets the start, so at 5500 each 1000 ms transition is half done:
    // (0,0) to (0.4,0.2) gives (0.2,0.1), and red to blue gives (0.5,0,0.5).
    for (int i = 0; i < all.length; i++) step(all[i], 5000);
    for (int i = 0; i < all.length; i++) assertTrue(step(all[i], 5500));
    assertPair(0.2, 0.1, rect.getPos());
    assertPair(0.2, 0.3, rect.getSize());
    assertEquals(new Color(0.5f, 0f, 0.5f), rect.getColor());
    assertEquals(new Color(0.5f, 0.5f, 0.5f), rect.getFillColor());
    // At 7000 ms all four are past their end, still return true and set the exact end values.
    for (int i = 0; i < all.length; i++) assertTrue(step(all[i], 7000));
    assertPair(0.4, 0.2, rect.getPos());
    assertPair(0.3, 0.5, rect.getSize());
    assertEquals(Color.blue, rect.getColor());
  }

  @Test
  public void lineGeometryFollowsOnePathPerPoint() {
    LineObj line = new LineObj(new DPair(0, 0), new DPair(0, 1));
    Path[] paths = {distance(new DPair(0, 0), new DPair(1, 0), 1000),
                    distance(new DPair(0, 1), new DPair(1, 1), 1000)};
    Trans t = new Trans(line, paths, Trans.GEOMETRY);
    // Each point follows its own path; at 250 of 1000 ms both points are a quarter of the way
    // along, at x 0.25.
    step(t, 0);
    assertTrue(step(t, 250));
    DPair[] g = line.getGeometry();
    assertEquals(2, g.length);
    assertPair(0.25, 0, g[0]);
    assertPair(0.25, 1, g[1]);
    // position and size are the bounding box of the points
    assertPair(0.25, 0, line.getPos());
    assertPair(0, 1, line.getSize());
    // moving and resizing a poly line moves and scales its points
    Vector v = new Vector();
    v.addElement(new DPair(0.1, 0.1));
    v.addElement(new DPair(0.3, 0.1));
    v.addElement(new DPair(0.3, 0.5));
    PlineObj pline = new PlineObj(v, Color.gray, PlineObj.ARROW_END);
    Trans m = new Trans(pline, distance(pline.getPos(), new DPair(0.5, 0.5), 100), Trans.MOVE);
    step(m, 0);
    step(m, 100);
    // setSize scales the points from the first one. After the move to (0.5,0.5), the old 0.2 × 0.4
    // box is halved to 0.1 × 0.2, putting the points at (0.5,0.5), (0.6,0.5) and (0.6,0.7).
    pline.setSize(new DPair(0.1, 0.2));
    DPair[] p = pline.getGeometry();
    assertPair(0.5, 0.5, p[0]);
    assertPair(0.6, 0.5, p[1]);
    assertPair(0.6, 0.7, p[2]);
  }

  @Test
  public void textMovesAndMeasuresItsRenderedExtent() {
    TextObj text = new TextObj("ab", new DPair(0.5, 0.5), 0.05, TextObj.RIGHT);
    // The width comes from the rendered text and the height from the 0.05 font height given;
    // doubling the text to abab roughly doubles the width.
    double w = text.getSize().value[0];
    assertEquals(0.05, text.getSize().value[1], EPS);
    assertTrue(w > 0);
    text.setText("abab");
    assertEquals(2 * w, text.getSize().value[0], 0.01);
    // a right aligned text ends at its anchor
    BBox bb = text.getBBox();
    assertEquals(0.5, bb.pos.value[0] + bb.size.value[0], EPS);
    Trans t = new Trans(text, distance(new DPair(0.5, 0.5), new DPair(0.1, 0.9), 1000), Trans.MOVE);
    step(t, 0);
    step(t, 500);
    // Half way from (0.5,0.5) to (0.1,0.9) is (0.3,0.7).
    assertPair(0.3, 0.7, text.getPos());
    // resizing a relative text sets its font height; an absolute text keeps its points
    text.setSize(new DPair(1, 0.1));
    assertEquals(0.1, text.getSize().value[1], EPS);
    TextObj abs = new TextObj("x", new DPair(0, 0), 20, TextObj.LEFT);
    abs.setSize(new DPair(1, 1));
    // setSize on the text built with a size of 20 leaves its font size at 20.
    assertEquals(20, abs.getFontSize());
  }

  @Test
  public void groupMovesAsOne() {
    CompObj group = new CompObj();
    group.addItem(new OvalObj(new DPair(0, 0), new DPair(1, 1), Color.black));
    Trans t = new Trans(group, distance(new DPair(0, 0), new DPair(0.2, 0.4), 200), Trans.MOVE);
    step(t, 0);
    // At 100 of 200 ms the group is half way to (0.2,0.4).
    step(t, 100);
    assertPair(0.1, 0.2, group.getPos());
  }

  @Test
  public void segmentsChainBackToBack() {
    Path p = new Path();
    p.createDistance(new DPair(0, 0), new DPair(1, 0), 1000);
    p.createDistance(new DPair(1, 0), new DPair(1, 2), 500);
    // Segment times add up, 1000 + 500 = 1500 ms, and the last segment's accumulated time is that
    // total.
    assertEquals(1500, p.getAnimLengthMs());
    assertEquals(1500, p.getLastSegment().getAccTime());
    RectObj rect = new RectObj();
    Trans t = new Trans(rect, p, Trans.MOVE);
    step(t, 0);
    step(t, 1000);
    assertPair(1, 0, rect.getPos());
    // At 1000 ms the first segment is done at (1,0); 250 ms into the 500 ms second segment, y is
    // half of 2, so (1,1).
    step(t, 1250);
    assertPair(1, 1, rect.getPos());
  }

  @Test
  public void nullPathHoldsStillAndEndValueComesOnce() {
    RectObj rect = new RectObj(new DPair(0.3, 0.3), new DPair(0.1, 0.1));
    Path nul = new Path();
    nul.createNull(300, 1);
    Trans pause = new Trans(rect, nul, Trans.NOTHING);
    // A null path returns true while it holds, even at exactly its 300 ms end, and leaves the
    // position unchanged.
    assertTrue(step(pause, 0));
    assertTrue(step(pause, 300));
    assertPair(0.3, 0.3, rect.getPos());
    // past the end: the exact end value is delivered once, then the transition ends
    Trans move = new Trans(rect, distance(new DPair(0, 0), new DPair(1, 1), 1000), Trans.MOVE);
    step(move, 0);
    step(move, 900);
    // At 1700 ms, past the 1000 ms end, the step still returns true and sets (1,1); the next step
    // returns false and leaves the object alone, so the hand-set (0.5,0.5) stays.
    assertTrue(step(move, 1700));
    assertPair(1, 1, rect.getPos());
    rect.setPos(new DPair(0.5, 0.5));
    assertFalse(step(move, 1740));
    assertPair(0.5, 0.5, rect.getPos());
  }

  @Test
  public void wrongGeometryIsReportedAndLeavesTheObject() {
    RectObj rect = new RectObj(new DPair(0.2, 0.2), new DPair(0.1, 0.1));
    // reported through the ERR output, which must not end the program
    rect.setGeometryTrans(new DPair[] {new DPair(0, 0)});
    assertPair(0.2, 0.2, rect.getPos());
    rect.setGeometryTrans(new DPair[] {new DPair(0, 0), new DPair(0.5, 0.5)});
    // The bounding box of (0,0) and (0.5,0.5) gives a size of 0.5 × 0.5.
    assertPair(0.5, 0.5, rect.getSize());
  }

  @Test
  public void aLoopCountEndsTheTransitionAfterThatManyPasses() {
    RectObj rect = new RectObj(new DPair(0, 0), new DPair(0.1, 0.1));
    // The extra arguments true and 2 make both transitions loop; with 100 ms paths, the two passes
    // must end well within the 1000 ms the loop below steps through.
    Trans t = new Trans(rect, distance(new DPair(0, 0), new DPair(1, 0), 100), Trans.MOVE, true, 2);
    LineObj line = new LineObj(new DPair(0, 0), new DPair(0, 1));
    Path[] paths = {distance(new DPair(0, 0), new DPair(1, 0), 100),
                    distance(new DPair(0, 1), new DPair(1, 1), 100)};
    Trans g = new Trans(line, paths, Trans.GEOMETRY, true, 2);
    step(t, 0);
    step(g, 0);
    boolean moving = true, bending = true;
    // Steps both in 10 ms ticks and stops each one once it returns false; a transition that kept
    // looping would run into the 1000 ms limit and fail the check below.
    for (long time = 10; time <= 1000 && (moving || bending); time += 10) {
      if (moving) moving = step(t, time);
      if (bending) bending = step(g, time);
    }
    assertFalse(moving || bending);
    // After the last pass the rectangle is left at the end of its path.
    assertEquals(1.0, rect.getPos().value[0], EPS);
  }

  @Test
  public void aMoveGivenAsAListOfOnePathRuns() {
    RectObj rect = new RectObj(new DPair(0, 0), new DPair(0.1, 0.1));
    // An array holding one path is accepted for MOVE; at 500 of 1000 ms x is 0.5.
    Trans t = new Trans(rect, new Path[] {distance(new DPair(0, 0), new DPair(1, 0), 1000)}, Trans.MOVE);
    step(t, 0);
    assertTrue(step(t, 500));
    assertEquals(0.5, rect.getPos().value[0], EPS);
  }

  @Test
  public void anEventPostedAfterTheDispatcherIsDestroyedComesOnResume() throws Exception {
    final Vector got = new Vector();
    TransHandler h = new TransHandler() {
      public void transFinished(Trans t, boolean last, Object data) { got.addElement(data); }
    };
    RectObj rect = new RectObj(new DPair(0, 0), new DPair(0.1, 0.1));
    Trans t = new Trans(rect, distance(new DPair(0, 0), new DPair(1, 0), 100), Trans.MOVE, h, "end");
    // With the dispatcher destroyed, the move's end (false at 210 ms) runs no handler; after
    // resume, the queued event with data "end" must arrive within about a second (50 × 20 ms).
    TransEvDispatcher.destroy();
    step(t, 0);
    step(t, 200);
    assertFalse(step(t, 210));
    Thread.sleep(200);
    assertEquals(0, got.size());
    TransEvDispatcher.resume();
    for (int i = 0; i < 50 && got.isEmpty(); i++) Thread.sleep(20);
    assertEquals("end", got.firstElement());
  }
}
