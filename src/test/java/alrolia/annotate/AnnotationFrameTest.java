/*
 * Drives an AnnotationFrame attached to a CompPanel with synthetic AWT events, the way a user
 * would, and then checks the panel's objects. setUp opens an AnimFrame holding one RectObj, called
 * box, and the notes window beside it. Palette buttons are found by tag and sub-tag and then
 * clicked. Drawing is sent to the draw panel as mouse events. Each event and each read of the
 * object list runs through EventQueue.invokeAndWait, so its effects are complete before the next
 * assertion. Checks about owners need cp.updateDisplay() after drawing, because an annotation
 * takes its owner when it is drawn.
 */
package alrolia.annotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Panel;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alrolia.AnimFrame;
import alrolia.CompPanel;
import alrolia.DPair;
import alrolia.RectObj;
import alrolia.TextObj;
import alrolia.utils.ToolButton;

/**
 * The "Notes" window on a CompPanel, used with the mouse and keyboard as a user does: draw,
 * attach, fill, remove, zoom, pan, undo, clear, colour, alignment and font.
 */
public class AnnotationFrameTest {
  AnimFrame frame;
  CompPanel cp;
  Panel draw;
  AnnotationFrame notes;
  /**
   * Placed at (0.1, 0.1) with size (0.2, 0.2); the tests click at (0.2, 0.2) to hit it and move it
   * 0.2 to the right.
   */
  RectObj box;

  @Before
  public void setUp() throws Exception {
    frame = new AnimFrame("annotate", new Dimension(400, 400));
    cp = frame.getCompPanel();
    draw = cp.getDrawPanel();
    box = new RectObj(new DPair(0.1, 0.1), new DPair(0.2, 0.2));
    cp.addItem(box);
    notes = new AnnotationFrame(cp);
    notes.setLocation(420, 0);
    // The pause lets both windows be shown and laid out; px and py read the draw panel's real
    // size, so they need this to have happened first.
    Thread.sleep(500);
    cp.updateDisplay();
  }

  @After
  public void tearDown() {
    notes.dispose();
    frame.dispose();
  }

  /**
   * Turns a fraction of the panel's size into pixels, with the cast truncating: on a
   * 390-pixel-wide panel, px(0.5) is 195.
   */
  private int px(double x) { return (int)(x * draw.getWidth()); }
  private int py(double y) { return (int)(y * draw.getHeight()); }

  /**
   * Dispatches on the event thread and blocks until the listeners return, so their changes are
   * visible to the caller; an exception thrown inside arrives as InvocationTargetException.
   */
  private static void onEdt(final Component c, final java.awt.AWTEvent e) throws Exception {
    EventQueue.invokeAndWait(new Runnable() {
      public void run() { c.dispatchEvent(e); }
    });
  }

  /**
   * Searches depth-first through nested containers and returns the first ToolButton whose tag and
   * sub-tag both match, or null if none does.
   */
  private static ToolButton button(Container c, int tag, int subTag) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof ToolButton && ((ToolButton)cs[i]).getTag() == tag
          && ((ToolButton)cs[i]).getSubTag() == subTag)
        return (ToolButton)cs[i];
      if (cs[i] instanceof Container) {
        ToolButton b = button((Container)cs[i], tag, subTag);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** a click on a button of the palette: press, release and AWT's click event */
  private void click(int tag, int subTag) throws Exception {
    ToolButton b = button(notes, tag, subTag);
    // One timestamp is shared by press, release and click so they form a single gesture.
    long t = System.currentTimeMillis();
    // Only the press carries BUTTON1_DOWN_MASK; on release and click no button is held any more.
    onEdt(b, new MouseEvent(b, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
    onEdt(b, new MouseEvent(b, MouseEvent.MOUSE_RELEASED, t, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    onEdt(b, new MouseEvent(b, MouseEvent.MOUSE_CLICKED, t, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * All drawing and editing tools share the TYPE tag and are told apart by their sub-tag.
   */
  private void tool(int subTag) throws Exception {
    click(AnnotationPanel.TYPE, subTag);
  }

  private void mouse(int id, int x, int y) throws Exception {
    // The button mask is set for press and drag and cleared for release and click, matching the
    // state of a real mouse.
    onEdt(draw, new MouseEvent(draw, id, System.currentTimeMillis(),
                               id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK,
                               x, y, 1, false, MouseEvent.BUTTON1));
  }

  /**
   * Press, four evenly spaced drag steps, then release; integer division places the steps, so a
   * drag from (10, 10) to (50, 30) passes (20, 15), (30, 20), (40, 25) and (50, 30).
   */
  private void drag(int x1, int y1, int x2, int y2) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
    for (int i = 1; i <= 4; i++)
      mouse(MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
    mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
    cp.updateDisplay(); // the annotation takes its owner when drawn
  }

  private void clickAt(int x, int y) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, x, y);
    mouse(MouseEvent.MOUSE_RELEASED, x, y);
    mouse(MouseEvent.MOUSE_CLICKED, x, y);
  }

  private void type(String s) {
    // the annotator listens to the keys while a text is typed
    Annotator a = (Annotator)draw.getKeyListeners()[0];
    // Calls keyTyped directly instead of posting the events; '\b' and '\n' go in as characters,
    // and the text test shows they delete the previous character and end the text.
    for (int i = 0; i < s.length(); i++)
      a.keyTyped(new KeyEvent(draw, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, s.charAt(i)));
  }

  /** the panel's objects, read on the event thread, which walks and paints the layers */
  private Vector objects() throws Exception {
    // A one-element array lets the anonymous Runnable hand the vector back, since it can only
    // capture final locals.
    final Vector[] all = new Vector[1];
    EventQueue.invokeAndWait(new Runnable() {
      public void run() { all[0] = cp.getAllObjects(); }
    });
    return all[0];
  }

  /**
   * Counts only the drawn annotations: AnnotationPointerObj items are AnnotationItems too, but
   * they are left out.
   */
  private Vector annotations() throws Exception {
    Vector all = objects();
    Vector v = new Vector();
    for (int i = 0; i < all.size(); i++)
      if (all.elementAt(i) instanceof AnnotationItem
          && !(all.elementAt(i) instanceof AnnotationPointerObj))
        v.addElement(all.elementAt(i));
    return v;
  }

  /**
   * Returns the first annotation of the given class, or null when none exists; the undo test
   * relies on the null.
   */
  private Object annotation(Class type) throws Exception {
    Vector v = annotations();
    for (int i = 0; i < v.size(); i++)
      if (type.isInstance(v.elementAt(i))) return v.elementAt(i);
    return null;
  }

  @Test
  public void shapesDrawnOverAnObjectFollowIt() throws Exception {
    tool(AnnotationPanel.RECT);
    // The rectangle encloses the box and the arrow ends at (0.2, 0.2) on it, so both should take
    // the box as owner, while the oval lies on empty space.
    drag(px(0.05), py(0.05), px(0.35), py(0.35));
    tool(AnnotationPanel.ARROW);
    drag(px(0.8), py(0.8), px(0.2), py(0.2));
    tool(AnnotationPanel.OVAL);
    drag(px(0.6), py(0.6), px(0.9), py(0.7)); // over nothing
    assertEquals(3, annotations().size());
    AnnotationRectObj rect = (AnnotationRectObj)annotation(AnnotationRectObj.class);
    AnnotationLineObj arrow = (AnnotationLineObj)annotation(AnnotationLineObj.class);
    AnnotationOvalObj oval = (AnnotationOvalObj)annotation(AnnotationOvalObj.class);
    assertFalse(rect.isDraggable()); // owned
    assertFalse(arrow.isDraggable());
    assertTrue(oval.isDraggable());
    double rx = rect.getPos().value[0], ax = arrow.getPos().value[0];
    double ox = oval.getPos().value[0];
    // Moves the box from x 0.1 to 0.3, so the owned rectangle and arrow must shift by 0.2 and the
    // free oval must stay where it is.
    box.setPos(new DPair(0.3, 0.1));
    cp.updateDisplay();
    assertEquals(rx + 0.2, rect.getPos().value[0], 1e-6);
    assertEquals(ax + 0.2, arrow.getPos().value[0], 1e-6);
    assertEquals(ox, oval.getPos().value[0], 1e-9);
  }

  @Test
  public void shapesDrawnWhileThePanelRepaintsAreAllKept() throws Exception {
    // each release takes the owner and drops the hint while the last drag's repaint may be running
    tool(AnnotationPanel.RECT);
    // One hundred rectangles are drawn without any updateDisplay between them, so each release can
    // overlap the repaint that the drags started.
    for (int k = 1; k <= 100; k++) {
      mouse(MouseEvent.MOUSE_PRESSED, px(0.12), py(0.12));
      for (int i = 1; i <= 6; i++)
        mouse(MouseEvent.MOUSE_DRAGGED, px(0.12) + 6 * i, py(0.12) + 6 * i);
      mouse(MouseEvent.MOUSE_RELEASED, px(0.12) + 36, py(0.12) + 36);
      Vector all = objects();
      for (int i = 0; i < all.size(); i++)
        assertFalse(all.elementAt(i) instanceof AnnotationTargetObj);
      // Exactly one more annotation per round proves that no rectangle is lost or doubled.
      assertEquals(k, annotations().size());
    }
    EventQueue.invokeAndWait(new Runnable() {
      public void run() { cp.updateDisplay(); } // the rectangles take their owner when drawn
    });
    Vector v = annotations();
    for (int i = 0; i < v.size(); i++)
      assertFalse(((AnnotationRectObj)v.elementAt(i)).isDraggable()); // owned by the box
  }

  @Test
  public void undoTakesBackTheLastAnnotationAndClearTheRest() throws Exception {
    tool(AnnotationPanel.LINE);
    drag(px(0.5), py(0.5), px(0.8), py(0.6));
    tool(AnnotationPanel.PLINE);
    drag(px(0.5), py(0.7), px(0.9), py(0.9));
    tool(AnnotationPanel.OVAL);
    drag(px(0.6), py(0.1), px(0.9), py(0.3));
    assertEquals(3, annotations().size());
    // Undo removes only the last annotation drawn, which is the oval.
    click(AnnotationPanel.UNDO, AnnotationPanel.UNDO);
    assertEquals(2, annotations().size());
    assertEquals(null, annotation(AnnotationOvalObj.class));
    // Clear removes the two remaining annotations, but the box, which is no annotation, stays.
    click(AnnotationPanel.CLEAR, AnnotationPanel.CLEAR);
    assertEquals(0, annotations().size());
    click(AnnotationPanel.UNDO, AnnotationPanel.UNDO); // nothing left to undo
    assertEquals(0, annotations().size());
  }

  @Test
  public void removeTakesTheAnnotationUnderTheMouseOnly() throws Exception {
    tool(AnnotationPanel.LINE);
    // The line runs from (0.5, 0.4) to (0.8, 0.3).
    drag(px(0.5), py(0.4), px(0.8), py(0.3));
    tool(AnnotationPanel.REMOVE);
    clickAt(px(0.9), py(0.6)); // beyond the line's ends
    assertEquals(1, annotations().size());
    // The midpoint of that line is (0.65, 0.35), so this click lands on the line.
    clickAt(px(0.65), py(0.35));
    assertEquals(0, annotations().size());
    clickAt(px(0.2), py(0.2)); // the box is no annotation
    assertTrue(objects().contains(box));
  }

  @Test
  public void textIsTypedInTheChosenColourAlignmentAndFont() throws Exception {
    // A colour button's sub-tag is the RGB value of its colour, and an alignment button's sub-tag
    // is the TextObj constant.
    click(AnnotationPanel.COLOR, Color.red.getRGB());
    click(AnnotationPanel.ALIGNMENT, TextObj.RIGHT);
    Vector choices = new Vector();
    // The Choices are looked for only among the direct children of the window's first component;
    // the first one found is the size and the second the font.
    Component[] cs = notes.getComponent(0) instanceof Container
        ? ((Container)notes.getComponent(0)).getComponents() : new Component[0];
    for (int i = 0; i < cs.length; i++)
      if (cs[i] instanceof Choice) choices.addElement(cs[i]);
    Choice size = (Choice)choices.elementAt(0), font = (Choice)choices.elementAt(1);
    // Choice.select does not fire an ItemEvent, so the event is dispatched by hand for the palette
    // to take the new value.
    size.select("24");
    onEdt(size, new ItemEvent(size, ItemEvent.ITEM_STATE_CHANGED, "24", ItemEvent.SELECTED));
    font.select("Monospaced");
    onEdt(font, new ItemEvent(font, ItemEvent.ITEM_STATE_CHANGED, "Monospaced", ItemEvent.SELECTED));
    tool(AnnotationPanel.TEXT);
    clickAt(px(0.5), py(0.5));
    // "Hx", then a backspace that deletes the x, then "i", then a newline that ends the text,
    // leaving "Hi".
    type("Hx\bi\n");
    AnnotationTextObj t = (AnnotationTextObj)annotations().elementAt(0);
    assertEquals("Hi", t.getText());
    assertEquals(Color.red, t.getColor());
    assertEquals(TextObj.RIGHT, t.getAlign());
    assertEquals(24, t.getFontSize());
    assertEquals("Monospaced", t.getFontName());
  }

  @Test
  public void fillColoursTheObjectUnderTheMouse() throws Exception {
    click(AnnotationPanel.COLOR, Color.green.getRGB());
    tool(AnnotationPanel.FILL);
    clickAt(px(0.2), py(0.2));
    assertTrue(box.isFilled());
    assertEquals(Color.green, box.getFillColor());
  }

  @Test
  public void zoomToARectangleThenPan() throws Exception {
    tool(AnnotationPanel.ZOOM);
    // The zoom rectangle spans 0.25 to 0.5, a quarter of the view, so the zoom becomes 4 and the
    // centre becomes (0.25 + 0.5) / 2 = 0.375.
    drag(px(0.25), py(0.25), px(0.5), py(0.5));
    assertEquals(4.0, cp.getZoom(), 0.05);
    assertEquals(0.375, cp.getHotSpot().value[0], 0.01);
    assertEquals(0.375, cp.getHotSpot().value[1], 0.01);
    assertEquals(0, annotations().size()); // the zoom rectangle is gone
    tool(AnnotationPanel.HOTSPOT);
    // A 40-pixel pan at zoom 4 moves the hot spot left by 40 / width / 4; on a 400-pixel panel
    // that is 0.025, giving 0.35.
    drag(200, 200, 240, 200);
    assertEquals(0.375 - 40.0 / draw.getWidth() / 4, cp.getHotSpot().value[0], 0.005);
    assertEquals(0.375, cp.getHotSpot().value[1], 0.01);
  }

  @Test
  public void zoomToARectangleDrawnUpwardsToTheLeft() throws Exception {
    tool(AnnotationPanel.ZOOM);
    // The same rectangle dragged from its lower right corner must give the same zoom and centre,
    // so the direction of the drag does not matter.
    drag(px(0.5), py(0.5), px(0.25), py(0.25));
    assertEquals(4.0, cp.getZoom(), 0.05);
    assertEquals(0.375, cp.getHotSpot().value[0], 0.01);
    assertEquals(0.375, cp.getHotSpot().value[1], 0.01);
  }
}
