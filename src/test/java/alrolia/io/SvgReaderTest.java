/*
 * Checks that SVG read through DomHelper and SvgReader lands in a CompPanel as items whose
 * positions, sizes and points are fractions of the root svg width and height. It also checks that
 * animation elements become dispatchers collected in a shared vector. Each test writes its SVG to
 * a temp file, reads it with read, then walks the panel depth first so that list indexes follow
 * document order. Animation tests start every dispatcher through play or by hand, then check the
 * state after the timing windows have passed.
 */
package alrolia.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Test;

import alrolia.CompObj;
import alrolia.CompPanel;
import alrolia.Composite;
import alrolia.DPair;
import alrolia.Item;
import alrolia.LineObj;
import alrolia.OvalObj;
import alrolia.PlineObj;
import alrolia.PolygonObj;
import alrolia.RectObj;
import alrolia.Scheduler;
import alrolia.TextObj;
import alrolia.dispatcher.Dispatcher;
import alrolia.dom.DomHelper;

/** SvgReader and creator build objects and transitions from small SVG files. */
public class SvgReaderTest {
  /**
   * Tolerance for comparing normalised coordinates, which come from divisions such as 10/200 and
   * need not be exact in binary.
   */
  private static final double EPS = 1e-9;

  /**
   * JUnit builds a new test instance for each test, so these three start fresh each time;
   * SvgReader fills panel with items and disper with dispatchers, and the scheduler drives their
   * transitions.
   */
  private Scheduler scheduler = new Scheduler();
  private CompPanel panel = new CompPanel();
  private Vector disper = new Vector();

  /**
   * Writes text to a temp .svg file that is removed when the JVM exits, since DomHelper.parse
   * takes a path rather than a string.
   */
  private static File file(String text) throws Exception {
    File f = File.createTempFile("svgreader", ".svg");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  /** Reads the svg into panel and returns its items, depth first. */
  private Vector read(String svg) throws Exception {
    // The reader does its work in the constructor; the instance is not kept, only its effects on
    // panel and disper.
    new SvgReader(scheduler, panel, DomHelper.parse(file(svg).getPath(), false), disper);
    Vector items = new Vector();
    collect(panel, items);
    return items;
  }

  /**
   * Pre-order walk: each child is added before its own children, so a group comes before the items
   * inside it.
   */
  private static void collect(Composite c, Vector items) {
    // Children are gathered first so the composite's first/next cursor finishes before any nested
    // walk begins.
    Vector children = new Vector();
    for (Item i = c.getFirstItem(); i != null; i = c.getNextItem())
      children.addElement(i);
    for (int i = 0; i < children.size(); i++) {
      items.addElement(children.elementAt(i));
      if (children.elementAt(i) instanceof CompObj)
        collect((CompObj) children.elementAt(i), items);
    }
  }

  private static void assertPair(double x, double y, DPair p) {
    assertEquals("x of " + p, x, p.value[0], EPS);
    assertEquals("y of " + p, y, p.value[1], EPS);
  }

  /** Starts every dispatcher and runs the scheduler until all transitions have ended. */
  private void play() {
    for (int i = 0; i < disper.size(); i++)
      ((Dispatcher) disper.elementAt(i)).proceed();
    scheduler.start();
  }

  @Test
  public void readerBuildsTheObjectsNormalisedToTheRoot() throws Exception {
    Vector items = read(
        "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\""
        + " \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n"
        + "<svg width=\"200px\" height=\"100\">"
        + "<g transform=\"translate(20 10) scale(0.5 1)\">"
        + "<rect x=\"10\" y=\"20\" width=\"40\" height=\"30\" style=\"fill:rgb(255,0,0);stroke:none\"/>"
        + "</g>"
        + "<ellipse cx=\"100\" cy=\"50\" rx=\"20\" ry=\"10\" style=\"fill:none;stroke:#0000ff\"/>"
        + "<text x=\"100\" y=\"90\" style=\"font-size:10;text-anchor:middle;visibility:hidden\">Hi</text>"
        + "<polyline points=\"0,0 100,50 200,0\" style=\"stroke:rgb(0,255,0)\"/>"
        + "<polygon points=\"0,100 100,50 200,100\" style=\"fill:rgb(0,0,0)\"/>"
        + "<line x1=\"0\" y1=\"100\" x2=\"200\" y2=\"0\"/>"
        + "</svg>");
    // Root size is 200 by 100, and the px suffix on width is accepted; one group, its rect and
    // five more shapes make seven items.
    assertEquals(7, items.size());
    CompObj g = (CompObj) items.elementAt(0);
    // The group keeps its transform as position and size: translate(20 10) gives 20/200 and
    // 10/100, and scale(0.5 1) stays as it is.
    assertPair(0.1, 0.1, g.getPos());
    assertPair(0.5, 1.0, g.getSize());
    RectObj rect = (RectObj) items.elementAt(1);
    assertTrue(rect.getParent() == g);
    // The rect is normalised to the root but not pre-multiplied by the group's transform: x 10/200
    // = 0.05, y 20/100 = 0.2, width 40/200 = 0.2, height 30/100 = 0.3.
    assertPair(0.05, 0.2, rect.getPos());
    assertPair(0.2, 0.3, rect.getSize());
    assertTrue(rect.isFilled());
    assertEquals(Color.red, rect.getFillColor());
    OvalObj oval = (OvalObj) items.elementAt(2);
    // The ellipse becomes its bounding box: (100-20)/200 = 0.4 and (50-10)/100 = 0.4, with size
    // 2*20/200 and 2*10/100, both 0.2.
    assertPair(0.4, 0.4, oval.getPos());
    assertPair(0.2, 0.2, oval.getSize());
    assertFalse(oval.isFilled());
    assertEquals(Color.blue, oval.getColor());
    TextObj text = (TextObj) items.elementAt(3);
    assertEquals("Hi", text.getText());
    assertEquals(TextObj.CENTER, text.getAlign());
    assertPair(0.5, 0.9, text.getPos());
    // Font size 10 is scaled by the root height, 10/100 = 0.1.
    assertEquals(0.1, text.getSize().value[1], EPS);
    assertFalse(text.isVisible());
    PlineObj pline = (PlineObj) items.elementAt(4);
    assertFalse(pline instanceof PolygonObj);
    assertEquals(Color.green, pline.getColor());
    // Points are normalised one by one, so 100,50 becomes 0.5,0.5.
    assertPair(0.5, 0.5, pline.getGeometry()[1]);
    PolygonObj polygon = (PolygonObj) items.elementAt(5);
    assertTrue(polygon.isFilled());
    assertPair(1.0, 1.0, polygon.getGeometry()[2]);
    LineObj line = (LineObj) items.elementAt(6);
    assertPair(0.0, 1.0, line.getGeometry()[0]);
    assertPair(1.0, 0.0, line.getGeometry()[1]);
    // There are no animation elements, so no dispatchers are created.
    assertEquals(0, disper.size());
  }

  @Test
  public void matrixTransformIsNotTransposed() throws Exception {
    // matrix(1 0 0.5 1 0 0) is a skew: x' = x + 0.5 y
    Vector items = read("<svg width=\"100\" height=\"100\">"
        + "<rect x=\"0\" y=\"10\" width=\"10\" height=\"10\" transform=\"matrix(1 0 0.5 1 0 0)\"/>"
        + "</svg>");
    // SVG matrix(a b c d e f) maps x to a x + c y + e and y to b x + d y + f, so the corner (0,10)
    // goes to (5,10), i.e. 0.05, 0.1; reading the matrix transposed would leave x at 0.
    assertPair(0.05, 0.1, ((Item) items.elementAt(0)).getPos());
  }

  @Test
  public void animationsBecomeTransitionsThatRunToTheirEnd() throws Exception {
    Vector items = read("<svg width=\"100\" height=\"100\">"
        + "<rect x=\"0\" y=\"0\" width=\"10\" height=\"10\">"
        + "<animateTransform attributeName=\"transform\" type=\"translate\" from=\"0 0\" to=\"50 20\""
        + " begin=\"0ms\" dur=\"200ms\"/></rect>"
        + "<ellipse cx=\"50\" cy=\"50\" rx=\"10\" ry=\"10\" style=\"fill:rgb(0,0,255)\">"
        + "<animate attributeName=\"fill\" from=\"rgb(0,0,255)\" to=\"rgb(0,255,0)\" dur=\"200ms\""
        + " fill=\"freeze\"/>"
        + "<animate attributeName=\"stroke\" values=\"rgb(0,0,255);rgb(255,0,0)\" dur=\"200ms\"/>"
        + "</ellipse>"
        + "<polyline points=\"0,0 10,10\" style=\"stroke:rgb(0,0,0)\">"
        + "<animateTransform attributeName=\"transform\" type=\"scale\" from=\"1 1\" to=\"2 3\""
        + " dur=\"100ms\" repeatCount=\"2\"/></polyline>"
        + "</svg>");
    // The four animation elements give four dispatchers.
    assertEquals(4, disper.size());
    long t0 = System.currentTimeMillis();
    play();
    // The longest runs last 200 ms (the rect and ellipse animations, and two 100 ms repeats of the
    // scale), so play must not return earlier.
    assertTrue(System.currentTimeMillis() - t0 >= 200);
    RectObj rect = (RectObj) items.elementAt(0);
    // translate to 50 20 moves the corner to 50/100 and 20/100, while the size stays 10/100.
    assertPair(0.5, 0.2, rect.getPos());
    assertPair(0.1, 0.1, rect.getSize());
    OvalObj oval = (OvalObj) items.elementAt(1);
    assertEquals(Color.green, oval.getFillColor());
    // without fill="freeze" the stroke is given back when the animation ends
    assertEquals(Color.blue, oval.getColor());
    PlineObj pline = (PlineObj) items.elementAt(2);
    // After two repeats the scale ends at its to value and is not compounded: point 10,10 times 2
    // and 3 gives 20/100 and 30/100.
    assertPair(0.2, 0.3, pline.getGeometry()[1]);
  }

  @Test
  public void aRotateAnimationLeavesTheObjectInPlace() throws Exception {
    // only translate, scale and matrix are read, as in the transform attribute
    Vector items = read("<svg width=\"100\" height=\"100\">"
        + "<rect x=\"10\" y=\"20\" width=\"30\" height=\"40\">"
        + "<animateTransform attributeName=\"transform\" type=\"rotate\" from=\"0\" to=\"90\""
        + " dur=\"50ms\"/></rect></svg>");
    play();
    // The rotate is skipped, so position and size stay at 10/100, 20/100 and 30/100, 40/100 after
    // play.
    assertPair(0.1, 0.2, ((Item) items.elementAt(0)).getPos());
    assertPair(0.3, 0.4, ((Item) items.elementAt(0)).getSize());
  }

  @Test
  public void setTakesItsValueForItsDurationTimesItsRepeatCount() throws Exception {
    Vector items = read("<svg width=\"100\" height=\"100\">"
        + "<rect x=\"0\" y=\"0\" width=\"10\" height=\"10\" style=\"stroke:rgb(0,0,0)\">"
        + "<set attributeName=\"stroke\" to=\"none\" begin=\"0ms\" fill=\"freeze\"/></rect>"
        + "<rect x=\"0\" y=\"0\" width=\"10\" height=\"10\">"
        + "<set attributeName=\"visibility\" to=\"hidden\" dur=\"100ms\" repeatCount=\"indefinite\"/>"
        + "</rect>"
        + "<rect x=\"0\" y=\"0\" width=\"10\" height=\"10\">"
        + "<set attributeName=\"visibility\" to=\"hidden\" dur=\"150ms\" repeatCount=\"2\"/></rect>"
        + "</svg>");
    // Dispatchers are started without play, so the test can check values partway through their
    // windows.
    for (int i = 0; i < disper.size(); i++)
      ((Dispatcher) disper.elementAt(i)).proceed();
    // "none" stands for white
    assertEquals(Color.white, ((RectObj) items.elementAt(0)).getColor());
    // At 200 ms the first set (dur 100 ms) repeats without end and the second (2 x 150 = 300 ms)
    // is still active, so both rects are hidden.
    Thread.sleep(200);
    assertFalse(((Item) items.elementAt(1)).isVisible());
    assertFalse(((Item) items.elementAt(2)).isVisible());
    Thread.sleep(400);
    // an indefinite repeat freezes the value; two repeats of 150 ms end after 300 ms
    assertFalse(((Item) items.elementAt(1)).isVisible());
    assertTrue(((Item) items.elementAt(2)).isVisible());
  }

  @Test
  public void aFileThatIsNotXmlGivesNoDocument() throws Exception {
    // Both plain text and a document with an unclosed element make parse return null rather than
    // throw.
    assertNull(DomHelper.parse(file("this is no svg").getPath(), false));
    assertNull(DomHelper.parse(file("<svg><rect></svg>").getPath(), false));
  }

  @Test
  public void translateAndScaleTakeOneArgument() throws Exception {
    // translate(tx) is translate(tx 0), scale(s) is scale(s s)
    Vector items = read("<svg width=\"200\" height=\"100\">"
        + "<rect x=\"10\" y=\"20\" width=\"40\" height=\"30\" transform=\"translate(20) scale(0.5)\"/>"
        + "</svg>");
    // translate(20) scale(0.5) maps the corner (10,20) to (20 + 5, 0 + 10), i.e. 25/200 = 0.125
    // and 10/100 = 0.1, with size 0.5*40/200 = 0.1 and 0.5*30/100 = 0.15; unlike the group case, a
    // transform on the shape itself is folded into its geometry.
    assertPair(0.125, 0.1, ((Item) items.elementAt(0)).getPos());
    assertPair(0.1, 0.15, ((Item) items.elementAt(0)).getSize());
  }
}
