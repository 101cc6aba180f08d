/*
 * Drives one Example session end to end through the real screen. A shared window, control panel
 * and Robot are set up once, and the tests run in name order from a_ to h_ because each one builds
 * on the state the previous one left: play is started in b_, paused and resumed in c_, still
 * running in d_, and paused and reset in e_. Helpers find buttons by tag and labels by pattern in
 * the control panel, click through the Robot, and read pixel colours at points given in the draw
 * panel's relative coordinates. The quit test runs in a separate JVM.
 */
package alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import alrolia.io.Recorder;
import alrolia.utils.LightLabel;
import alrolia.utils.ToolButton;

/**
 * The example as a user runs it: one session in one window, clicked with the
 * mouse (java.awt.Robot), checked on the screen and on the objects.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExampleTest {
  static Example example;
  static ControlPanel controls;
  static Robot robot;

  @BeforeClass
  public static void open() throws Exception {
    // one ControlUnit per JVM: let this session have its own even if an earlier test made one
    Field f = ControlUnit.class.getDeclaredField("instanciated");
    f.setAccessible(true);
    // setBoolean(null, ...) works because the field is static, and the flag must be false before
    // new Example(0) runs.
    f.setBoolean(null, false);
    example = new Example(0);
    controls = findFrame().getControlPanel();
    robot = new Robot();
    robot.setAutoWaitForIdle(true);
    // Gives the window time to appear and paint before any test reads pixels.
    Thread.sleep(1000);
  }

  @AfterClass
  public static void close() throws Exception {
    // stop the animation thread and hand the ControlUnit back to later tests
    if (button(ControlPanel.PAUSE).isEnabled()) click(ControlPanel.PAUSE);
    if (button(ControlPanel.RESET).isEnabled()) click(ControlPanel.RESET);
    findFrame().dispose();
    Field f = ControlUnit.class.getDeclaredField("instanciated");
    f.setAccessible(true);
    f.setBoolean(null, false);
  }

  /**
   * Searches from the newest frame back and skips frames that are no longer displayable, so a
   * window disposed by an earlier session is not picked up; returns null when no AlroliaFrame
   * qualifies.
   */
  private static AlroliaFrame findFrame() {
    Frame[] frames = Frame.getFrames();
    for (int i = frames.length - 1; i >= 0; i--)
      if (frames[i] instanceof AlroliaFrame && frames[i].isDisplayable())
        return (AlroliaFrame)frames[i];
    return null;
  }

  /**
   * Looks only at the control panel's direct children and returns null if no ToolButton carries
   * that tag.
   */
  private static ToolButton button(int tag) {
    Component[] cs = controls.getComponents();
    for (int i = 0; i < cs.length; i++)
      if (cs[i] instanceof ToolButton && ((ToolButton)cs[i]).getTag() == tag)
        return (ToolButton)cs[i];
    return null;
  }

  /**
   * The offsets x and y are pixels from the component's top left corner; the 200 ms delay lets the
   * click be handled before the next step.
   */
  private static void click(Component c, int x, int y) {
    Point p = c.getLocationOnScreen();
    robot.mouseMove(p.x + x, p.y + y);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.delay(200);
  }

  private static void click(int tag) {
    ToolButton b = button(tag);
    click(b, b.getWidth() / 2, b.getHeight() / 2);
  }

  /** colour on the screen at a point given in the panel's relative coordinates */
  private static Color colorAt(double x, double y) {
    Component dp = example.panel.getDrawPanel();
    Point p = dp.getLocationOnScreen();
    // x and y are fractions of the draw panel's width and height, so x = 0.175 on a 400 pixel wide
    // panel reads the pixel 70 pixels in from its left edge.
    return robot.getPixelColor(p.x + (int)(x * dp.getWidth()), p.y + (int)(y * dp.getHeight()));
  }

  /** the text of the control panel's label matching the pattern */
  private static String label(String regex) {
    // matches needs the whole text to fit the pattern; the first matching LightLabel wins, and
    // null comes back if none matches.
    Component[] cs = controls.getComponents();
    for (int i = 0; i < cs.length; i++)
      if (cs[i] instanceof LightLabel && ((LightLabel)cs[i]).getText().matches(regex))
        return ((LightLabel)cs[i]).getText();
    return null;
  }

  private static double x(Item item) {
    return item.getPos().value[0];
  }

  @Test
  public void a_showsItsObjects() {
    // The start picture: red at the rectangle's place, blue below it, and white background further
    // right.
    assertEquals(Color.red, colorAt(0.175, 0.275));
    assertEquals(Color.blue, colorAt(0.175, 0.675));
    assertEquals(Color.white, colorAt(0.6, 0.275));
  }

  @Test
  public void b_playMovesThemAlongTheirPaths() throws Exception {
    // After 1.5 s of play the rectangle must be partway along its path and must have moved only in
    // x, since its y stays 0.2.
    click(ControlPanel.PLAY);
    Thread.sleep(1500);
    double rx = x(example.rect);
    assertTrue("rect at " + rx, rx > 0.2 && rx < 0.7);
    assertEquals(0.2, example.rect.getPos().value[1], 1e-9);
    // the circle's path is curved
    assertTrue(Math.abs(example.circle.getPos().value[1] - 0.6) > 0.02);
    Thread.sleep(100);
    // The extra 100 ms lets the screen catch up; after it, red lies just right of the rectangle's
    // current x, and the start spot at x 0.12 is white again.
    assertEquals(Color.red, colorAt(x(example.rect) + 0.02, 0.275));
    assertEquals(Color.white, colorAt(0.12, 0.275));
  }

  @Test
  public void c_pauseHoldsAndPlayGoesOnFromThere() throws Exception {
    click(ControlPanel.PAUSE);
    // Waits for the pause to take effect before reading the held position; a read 800 ms later
    // must give the same value.
    Thread.sleep(200);
    double held = x(example.rect);
    Thread.sleep(800);
    assertEquals(held, x(example.rect), 1e-9);
    click(ControlPanel.PLAY);
    Thread.sleep(400);
    double on = x(example.rect);
    // After 400 ms of play the rectangle must be ahead of the held place by less than 0.2, so play
    // goes on from where it stopped.
    assertTrue(held + " -> " + on, on > held && on < held + 0.2);
  }

  @Test
  public void d_fpsDisplayCounts() throws Exception {
    // Lets the fps label gather a few seconds of frames. The rate must be above 5 and at most the
    // frame rate that Scheduler.DELAY allows plus 2; a DELAY of 20 ms, for example, would give a
    // bound of 1000 / 20 + 2 = 52.
    Thread.sleep(3000);
    String fps = label(".* fps");
    assertNotEquals("0.0 fps", fps);
    // The number is the text before the first space, as in 24.5 fps.
    double rate = Double.parseDouble(fps.substring(0, fps.indexOf(' ')));
    assertTrue(fps, rate > 5 && rate <= 1000.0 / Scheduler.DELAY + 2);
  }

  @Test
  public void e_resetShowsTheStartAgain() throws Exception {
    RectObj before = example.rect;
    click(ControlPanel.PAUSE);
    // Reset builds new objects, so the rectangle reference must change and its x must be back at
    // 0.1.
    click(ControlPanel.RESET);
    Thread.sleep(300);
    assertTrue(example.rect != before);
    assertEquals(0.1, x(example.rect), 1e-9);
    assertEquals(Color.red, colorAt(0.175, 0.275));
    assertEquals(Color.blue, colorAt(0.175, 0.675));
    assertEquals(Color.white, colorAt(0.6, 0.8));
  }

  @Test
  public void f_speedSliderChangesThePace() throws Exception {
    Scrollbar slider = null;
    Component[] cs = controls.getComponents();
    for (int i = 0; i < cs.length; i++)
      if (cs[i] instanceof Scrollbar) slider = (Scrollbar)cs[i];
    // clicks right of the knob: +10% each (under load AWT may repeat a click)
    for (int i = 0; i < 5; i++)
      click(slider, slider.getWidth() - 30, slider.getHeight() / 2);
    // Parses the label that ends in %, so 200% gives 2.0; the test needs at least double speed.
    String percent = label(".*%");
    double speed = Integer.parseInt(percent.substring(0, percent.length() - 1)) / 100.0;
    assertTrue(percent, speed >= 2);
    click(ControlPanel.PLAY);
    // once the rectangle moves, the animation's clock runs that much faster than the wall clock
    for (int i = 0; i < 100 && x(example.rect) == 0.1; i++)
      Thread.sleep(50);
    long wall = System.currentTimeMillis(), anim = Alrolia.timeSync;
    Thread.sleep(600);
    // The pace is animation milliseconds per wall millisecond. At 200% a 600 ms wait should
    // advance timeSync by about 1200, and 25% either way is allowed.
    double pace = (double)(Alrolia.timeSync - anim) / (System.currentTimeMillis() - wall);
    assertTrue("pace " + pace + " at " + percent, pace > 0.75 * speed && pace < 1.25 * speed);
  }

  @Test
  public void g_recordTimeDisplayCountsWhileRecording() throws Exception {
    // Records to a temporary file so the run does not write the default Recorder file; the finally
    // block restores Recorder.FILENAME and deletes the file.
    File jea = File.createTempFile("example", ".jea");
    Recorder.setFileName(jea.getPath());
    try {
      // Matches times such as 0:00:00.400.
      String time = "\\d:\\d\\d:\\d\\d\\.\\d\\d\\d";
      assertTrue(Alrolia.setRecording(true));
      Thread.sleep(400);
      String t1 = label(time);
      Thread.sleep(400);
      String t2 = label(time);
      // The strings have a fixed width, so comparing them as text orders the times: the second
      // reading must be later, and the first must be past 0.2 s.
      assertTrue(t1 + " < " + t2, t1.compareTo(t2) < 0 && t1.compareTo("0:00:00.200") > 0);
      assertTrue(Alrolia.setRecording(false));
      // the save prompt: cancel it
      Frame[] frames = Frame.getFrames();
      for (int i = 0; i < frames.length; i++)
        if (frames[i].isVisible() && "Alrolia v201".equals(frames[i].getTitle()))
          pressButton(frames[i], "Cancel");
    } finally {
      Recorder.setFileName(Recorder.FILENAME);
      jea.delete();
    }
  }

  /**
   * Walks the component tree depth first and calls the listeners of every Button with that label
   * directly, without a mouse click; the search goes on after a match.
   */
  private static void pressButton(Container c, String label) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof Button && label.equals(((Button)cs[i]).getLabel())) {
        ActionListener[] ls = ((Button)cs[i]).getActionListeners();
        for (int j = 0; j < ls.length; j++)
          ls[j].actionPerformed(new ActionEvent(cs[i], ActionEvent.ACTION_PERFORMED, label));
      } else if (cs[i] instanceof Container)
        pressButton((Container)cs[i], label);
    }
  }

  /** Quit ends the program: run in its own JVM, see QuitProbe. */
  @Test
  public void h_quitEndsTheProgram() throws Exception {
    // Starts the probe in a child JVM with the same class path and the shared console; it must end
    // within 20 s.
    Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                                   "alrolia.ExampleTest$QuitProbe").inheritIO().start();
    assertTrue(p.waitFor(20, java.util.concurrent.TimeUnit.SECONDS));
    // An exit value of 0 comes from Quit; the probe's own fallback exit would give 3.
    assertEquals(0, p.exitValue());
    assertFalse(p.isAlive());
  }

  /** Opens the example and clicks its Quit button; exits with 3 if it is still running after. */
  public static class QuitProbe {
    public static void main(String[] args) throws Exception {
      example = new Example(0);
      controls = findFrame().getControlPanel();
      robot = new Robot();
      robot.setAutoWaitForIdle(true);
      Thread.sleep(1000);
      click(ControlPanel.QUIT);
      // If Quit worked, the JVM has ended before this 10 s wait is over.
      Thread.sleep(10000);
      System.exit(3);
    }
  }
}
