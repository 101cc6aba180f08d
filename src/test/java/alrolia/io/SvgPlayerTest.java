/*
 * Drives one SvgPlayer session through its control panel and checks the scene against elapsed
 * time. The scene is a square translated 80 units over 2 s and a hidden polygon set visible 1 s
 * after Play. The class setup writes that SVG to a temporary file and opens the player once, so
 * both tests share it, and NAME_ASCENDING order matters: a_ leaves the animation playing, and b_
 * pauses and resets it. Items are read through the panel's first/next cursor, and private fields
 * are read by reflection.
 */
package alrolia.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import alrolia.AlroliaFrame;
import alrolia.ControlUnit;
import alrolia.Item;
import alrolia.dispatcher.Dispatcher;

/** The SVG player session: an animated SVG in its frame, driven by the control panel. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SvgPlayerTest {
  /**
   * Static so that the class setup, both tests and the teardown all work on the same player.
   */
  static SvgPlayer player;

  @BeforeClass
  public static void open() throws Exception {
    // one ControlUnit per JVM: let this session have its own even if an earlier test made one
    Field f = ControlUnit.class.getDeclaredField("instanciated");
    f.setAccessible(true);
    f.setBoolean(null, false);
    File svg = File.createTempFile("svgplayer", ".svg");
    svg.deleteOnExit();
    FileWriter w = new FileWriter(svg);
    w.write("<svg width=\"100\" height=\"100\">"
        + "<rect x=\"0\" y=\"0\" width=\"10\" height=\"10\" style=\"fill:rgb(255,0,0)\">"
        + "<animateTransform attributeName=\"transform\" type=\"translate\" from=\"0 0\""
        + " to=\"80 0\" dur=\"2s\"/></rect>"
        + "<polygon points=\"50,50 60,60 40,60\" style=\"visibility:hidden\">"
        + "<set attributeName=\"visibility\" to=\"visible\" begin=\"1s\" fill=\"freeze\"/></polygon>"
        + "</svg>");
    w.close();
    player = new SvgPlayer(svg.getPath());
    // Gives the player time to build its scene before the first test reads items; the animation
    // must not run yet, since a_ expects x to be 0 before Play.
    Thread.sleep(500);
  }

  @AfterClass
  public static void close() {
    // ends the animation thread, so that its scheduler no longer sets the shared clocks
    player.controlpanel.stop();
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++)
      if (frames[i] instanceof AlroliaFrame) frames[i].dispose();
  }

  /**
   * Calls getFirstItem, then getNextItem n times, so item(0) is the first item in the panel's
   * order and item(1) the second.
   */
  private static Item item(int n) {
    Item i = player.panel.getFirstItem();
    for (; n > 0; n--) i = player.panel.getNextItem();
    return i;
  }

  private static double x() {
    return item(0).getPos().value[0];
  }

  /**
   * Looks the field up in c rather than in o's class, so c may be a superclass that declares it.
   */
  private static Object field(Object o, Class c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  @Test
  public void a_playAnimatesAndPauseHoldsTheClock() throws Exception {
    assertEquals(0.0, x(), 1e-9);
    player.controlpanel.play();
    Thread.sleep(500);
    // The bound only proves that the square has moved after half a second of play, not how far.
    assertTrue("rect at " + x(), x() > 0.05);
    player.controlpanel.pause();
    Thread.sleep(100);
    double held = x();
    // A whole second paused must leave x within 1e-9 of its held value, which shows the clock
    // stopped rather than slowed.
    Thread.sleep(1000);
    assertEquals(held, x(), 1e-9);
    // the set 1 s after Play waits as well
    assertFalse(item(1).isVisible());
    player.controlpanel.play();
    // Total play time is now about 1.5 s (500 ms before the pause plus 1000 ms), which is past the
    // set's 1 s begin.
    Thread.sleep(1000);
    assertTrue(item(1).isVisible());
    assertTrue(held + " -> " + x(), x() > held);
  }

  @Test
  public void b_resetShowsTheStartAndPlaysAgain() throws Exception {
    player.controlpanel.pause();
    // After the reset, x is back at 0 and the polygon is hidden again, the same state the session
    // started in.
    player.controlpanel.reset();
    Thread.sleep(300);
    assertEquals(0.0, x(), 1e-9);
    assertFalse(item(1).isVisible());
    player.controlpanel.play();
    Thread.sleep(500);
    assertTrue("rect at " + x(), x() > 0.05);
    // only the dispatchers of the new scene listen to the control panel
    Object unit = field(player.controlpanel, player.controlpanel.getClass(), "controlUnit");
    Vector listeners = (Vector) field(unit, ControlUnit.class, "listeners");
    Vector disper = (Vector) field(player, SvgPlayer.class, "disper");
    int dispatchers = 0;
    for (int i = 0; i < listeners.size(); i++)
      if (listeners.elementAt(i) instanceof Dispatcher) dispatchers++;
    // The new scene's disper holds two entries, and exactly two Dispatchers listen, so none from
    // the scene before the reset are still registered.
    assertEquals(2, disper.size());
    assertTrue(listeners.containsAll(disper));
    assertEquals(2, dispatchers);
  }
}
