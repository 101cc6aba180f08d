/*
 * Checks the Scheduler's timing rules on one rectangle. start() runs in the calling thread until
 * its queue is done, so tests that pause or loop it run it on a second thread. Each test gets a
 * fresh scheduler, panel and rectangle, and afterwards the scheduler is cleared and resumed, so a
 * test that suspends it does not leave it paused for the next one.
 */
package alrolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The scheduler's rules, with a rectangle in a CompPanel. */
public class SchedulerTest {
  Scheduler s;
  CompPanel panel;
  RectObj rect;

  @Before
  public void setUp() {
    s = new Scheduler();
    panel = new CompPanel();
    rect = new RectObj(new DPair(0, 0), new DPair(0.1, 0.1));
    panel.addItem(rect);
  }

  @After
  public void tearDown() {
    s.clear();
    s.resume();
  }

  /**
   * Moves the rectangle along x from its current position to toX in ms milliseconds, with y held
   * at 0.
   */
  private Trans move(double toX, long ms) {
    Path p = new Path();
    p.createDistance(rect.getPos(), new DPair(toX, 0), ms);
    return new Trans(rect, p, Trans.MOVE);
  }

  private Thread startInThread() {
    Thread t = new Thread() {
      public void run() { s.start(); }
    };
    t.start();
    return t;
  }

  @Test
  public void startRunsTheQueueToItsEndAndDropsFinishedTransitions() {
    Trans t = move(1.0, 300);
    s.add(t);
    long begin = System.currentTimeMillis();
    s.start();
    // start() blocks until the 300 ms move ends, with 20 ms of slack for timer granularity; the
    // rectangle then sits exactly at x 1.0 and the transition is dropped.
    assertTrue(System.currentTimeMillis() - begin >= 280);
    assertEquals(1.0, rect.getPos().value[0], 1e-9);
    assertFalse(s.holds(t));
    assertFalse(s.isActive());
    // a finished transition does not move the object again
    rect.setPos(new DPair(0.5, 0));
    Path p = new Path();
    p.createNull(100, 1);
    // A 100 ms NOTHING transition runs the scheduler again; the x set by hand must stay at 0.5.
    s.add(new Trans(rect, p, Trans.NOTHING));
    s.start();
    assertEquals(0.5, rect.getPos().value[0], 1e-9);
  }

  @Test
  public void suspendHoldsTimeAndResumeGoesOn() throws Exception {
    s.add(move(1.0, 1000));
    Thread run = startInThread();
    Thread.sleep(300);
    s.suspend();
    assertTrue(s.isPaused());
    assertFalse(s.isRunning());
    Thread.sleep(100);
    double held = rect.getPos().value[0];
    Thread.sleep(400);
    assertEquals(held, rect.getPos().value[0], 1e-9);
    // After about 300 ms of a 1000 ms move to x 1.0 the rectangle should be near 0.3; the range
    // 0.1 to 0.7 allows for start-up delay.
    assertTrue(held > 0.1 && held < 0.7);
    s.resume();
    Thread.sleep(150);
    double after = rect.getPos().value[0];
    // goes on from where it stopped: no jump over the paused time
    assertTrue(after > held && after < held + 0.3);
    run.join(3000);
    assertFalse(run.isAlive());
    assertEquals(1.0, rect.getPos().value[0], 1e-9);
  }

  @Test
  public void speedScalesTheAnimationTime() {
    s.speedChanged(400);
    s.add(move(1.0, 1600));
    long begin = System.currentTimeMillis();
    s.start();
    long took = System.currentTimeMillis() - begin;
    // A 1600 ms move run at speed 400 must finish in 350 to 1200 ms of wall time, well under its
    // own length.
    assertTrue("took " + took, took >= 350 && took < 1200);
  }

  @Test
  public void transitionSkippingJumpsToTheEnd() {
    s.setTransitionSkipping(true);
    s.add(move(0.8, 5000));
    long begin = System.currentTimeMillis();
    s.start();
    // A 5000 ms move must finish in under a second and still end exactly at x 0.8.
    assertTrue(System.currentTimeMillis() - begin < 1000);
    assertEquals(0.8, rect.getPos().value[0], 1e-9);
  }

  @Test
  public void transitionsAddedTogetherStartInTheSameFrame() {
    RectObj other = new RectObj(new DPair(0, 0.5), new DPair(0.1, 0.1));
    panel.addItem(other);
    Path p = new Path();
    p.createDistance(other.getPos(), new DPair(1, 0.5), 200);
    Trans a = move(1.0, 200), b = new Trans(other, p, Trans.MOVE);
    // Adding both transitions as one array makes them start in the same frame, so their first sync
    // times are equal.
    s.add(new Trans[] {a, b});
    s.start();
    assertEquals(a.getFirstSync(), b.getFirstSync());
  }

  @Test
  public void syncTransWaitsForItsTransitionWhileLooping() throws Exception {
    Thread looper = new Thread() {
      public void run() { s.loop(); }
    };
    looper.setDaemon(true);
    looper.start();
    Thread.sleep(100);
    assertTrue(s.isLooping());
    long begin = System.currentTimeMillis();
    // While loop() runs on the other thread, SyncTrans.add returns only after the 300 ms move has
    // ended.
    new SyncTrans(s).add(move(1.0, 300));
    assertTrue(System.currentTimeMillis() - begin >= 280);
    assertEquals(1.0, rect.getPos().value[0], 1e-9);
    looper.stop();
    looper.join(1000);
    // After the looping thread is stopped, resetAll leaves the scheduler inactive.
    s.resetAll();
    assertFalse(s.isActive());
  }
}
