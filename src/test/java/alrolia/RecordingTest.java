/*
 * Exercises recording and replay through the static Alrolia state. A run of a moving rectangle is
 * recorded into a temporary .jea file, saved by calling the save prompt's listeners, and read back
 * by AlroliaPlayer, whose scheduler can jump to any time. Tests that change the recorder's file
 * name, the player mode or the scheduler put them back in a finally block. The smaller tests cover
 * single Recorder and Item calls.
 */
package alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;

import org.junit.Test;

import alrolia.io.AlroliaPlayer;
import alrolia.io.Recorder;
import alrolia.io.Speed;

/** Recording a short run writes a .jea that the player reads back. */
public class RecordingTest {

  /** presses the button of the save prompt ("Do you want to save ...") */
  private static boolean pressSave() {
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      // Only a visible frame with the program's title counts as the prompt; the listeners of its
      // Save button are called directly, and true comes back after the first such button is found.
      if (!frames[i].isVisible() || !"Alrolia v201".equals(frames[i].getTitle())) continue;
      Button b = findButton(frames[i], "Save");
      if (b == null) continue;
      ActionListener[] ls = b.getActionListeners();
      for (int j = 0; j < ls.length; j++)
        ls[j].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "Save"));
      return true;
    }
    return false;
  }

  /**
   * Depth-first search of the component tree; returns the first Button with exactly that label, or
   * null.
   */
  private static Button findButton(java.awt.Container c, String label) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] instanceof Button && label.equals(((Button)cs[i]).getLabel())) return (Button)cs[i];
      if (cs[i] instanceof java.awt.Container) {
        Button b = findButton((java.awt.Container)cs[i], label);
        if (b != null) return b;
      }
    }
    return null;
  }

  @Test
  public void recordedRunIsWrittenAndReplayed() throws Exception {
    File jea = File.createTempFile("alrolia", ".jea");
    // Only the path is kept; the file is deleted so that jea.length() > 0 later shows that the
    // save wrote it.
    jea.delete();
    // the player takes the first Speed of the recording: only this run's clock may be in it
    for (Iterator i = Alrolia.getRecordableTable().values().iterator(); i.hasNext();)
      if (i.next() instanceof Speed) i.remove();
    Scheduler s = new Scheduler();
    CompPanel panel = new CompPanel();
    RectObj rect = new RectObj(new DPair(0, 0.2), new DPair(0.1, 0.1));
    panel.addItem(rect);
    Recorder.setFileName(jea.getPath());
    try {
      assertTrue(Alrolia.setRecording(true));
      assertTrue(Alrolia.isRecording());
      Path p = new Path();
      // A 600 ms move from x 0 to x 1 at y 0.2; recording stops after 100 ms, while the move is
      // still running.
      p.createDistance(rect.getPos(), new DPair(1.0, 0.2), 600);
      s.add(new Trans(rect, p, Trans.MOVE));
      s.start();
      Thread.sleep(100);
      assertTrue(Alrolia.setRecording(false));
      assertFalse(Alrolia.isRecording());
      // Stopping the recording leaves the scheduler still accepting transitions.
      assertTrue(s.isAcceptingTransitions());
      assertTrue(pressSave());
      assertTrue(jea.length() > 0);

      // Finds the replayed panel by the original panel's ID; it must be a new object, not the live
      // one.
      AlroliaPlayer player = new AlroliaPlayer(jea.getPath(), false);
      CompPanel replayed = null;
      for (int i = 0; i < player.getCompPanels().size(); i++)
        if (((CompPanel)player.getCompPanels().elementAt(i)).getID() == panel.getID())
          replayed = (CompPanel)player.getCompPanels().elementAt(i);
      assertTrue(replayed != panel);
      Item r = replayed.getFirstItem();
      assertTrue(r instanceof RectObj);
      assertTrue(player.getAlroliaAnimation().animLength >= 700);
      // Jumping the player's scheduler to 0, to 350 ms and to the end shows the recorded path: x
      // starts near 0, lies in the middle range at 350 ms and is exactly 1.0 at the end.
      player.getPlayerScheduler().jumpToTime(0);
      assertEquals(0.0, r.getPos().value[0], 0.05);
      player.getPlayerScheduler().jumpToTime(350);
      double mid = r.getPos().value[0];
      assertTrue("mid " + mid, mid > 0.2 && mid < 0.8);
      player.getPlayerScheduler().jumpToTime(player.getAlroliaAnimation().animLength);
      assertEquals(1.0, r.getPos().value[0], 1e-9);
    } finally {
      // Switches player mode off again for later tests.
      Alrolia.setPlayerMode(false);
      Recorder.setFileName(Recorder.FILENAME);
      jea.delete();
    }
  }

  @Test
  public void recordingIsRefusedWithoutAScheduler() {
    Scheduler old = Alrolia.getScheduler();
    // With no scheduler, setRecording(true) must return false and leave recording off; the old
    // scheduler is put back in finally.
    Alrolia.setScheduler(null);
    try {
      assertFalse(Alrolia.setRecording(true));
      assertFalse(Alrolia.isRecording());
    } finally {
      Alrolia.setScheduler(old);
    }
  }

  @Test
  public void aTransitionStartedAndFinishedInOneFrameFitsItsKeyFrame() throws Exception {
    new Scheduler();
    Recorder r = new Recorder();
    RectObj rect = new RectObj(new DPair(0, 0.2), new DPair(0.1, 0.1));
    Path p = new Path();
    // The path lasts 0 ms, so the transition starts and ends in the same frame; the test passes if
    // makeTasEntry does not throw.
    p.createDistance(rect.getPos(), new DPair(0.5, 0.2), 0);
    java.util.Vector started = new java.util.Vector(), finished = new java.util.Vector();
    Trans t = new Trans(rect, p, Trans.MOVE);
    started.addElement(t);
    finished.addElement(t);
    // what the scheduler hands over for a transition that ends in the frame it starts
    r.registerTransitions(started, 0);
    r.unregisterTransitions(finished);
    r.makeTasEntry();
  }

  @Test
  public void aRecordedNullFillColourIsReplayed() {
    OvalObj oval = new OvalObj(new DPair(0, 0), new DPair(0.1, 0.1), java.awt.Color.black, java.awt.Color.blue);
    // An Attribute holding null sets the fill colour to null rather than keeping blue.
    oval.setAttribute(GraphObj.ATTR_FILLCOLOR, new alrolia.io.Attribute(null));
    assertEquals(null, oval.getFillColor());
  }

  @Test
  public void currentPropertiesFollowAMoveByATransition() {
    RectObj rect = new RectObj(new DPair(0.1, 0.1), new DPair(0.1, 0.1));
    // The properties are read once before the move, and the next read must reflect setPosTrans
    // with x 0.5.
    rect.getCurrentProperties();
    rect.setPosTrans(new DPair(0.5, 0.5));
    assertEquals(0.5, ((ItemProperties)rect.getCurrentProperties()).pos.value[0], 1e-9);
  }
}
