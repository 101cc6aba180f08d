package alrolia;

import java.util.Vector;

import alrolia.io.AbsoluteTrans;
import alrolia.io.Attribute;
import alrolia.io.Recorder;
import alrolia.io.Speed;

/**
 * Runs transitions frame by frame: it advances the clocks, processes every
 * active Trans, drops the finished ones, updates the display and, while
 * recording, feeds the Recorder.
 * <p>
 * Transitions added with add() wait in a queue and all start in the next
 * frame. start() runs the frames in the caller's thread until no transition
 * is left; loop() runs them until the thread is stopped.
 */
public class Scheduler {

  /** minimum duration of a frame in ms */
  public static int DELAY = 40;

  /** transitions added, started at the next frame */
  private Vector queue = new Vector();
  /** transitions being processed */
  private Vector active = new Vector();
  /** threads inside start() or loop() */
  private Vector runThreads = new Vector();
  /** the thread processing the frames */
  private Thread driver = null;

  private boolean paused = false;
  private boolean accepting = true;
  private boolean looping = false;
  private boolean skipping = false;
  private int speedPercent = 100;

  /** the animation clock: Alrolia.timeSync = speed.getTimeSync() */
  private Speed speed;

  private Vector frameStats = new Vector();

  // -> recording
  private Recorder recorder = null;
  /** transitions started/finished since the last entry, handed to the recorder */
  private Vector startedTrans = new Vector();
  private Vector finishedTrans = new Vector();
  private boolean startingRecording = false;
  // <-

  /**
   * Creates a scheduler and makes it the global one (Alrolia.getScheduler()).
   * Its clock's speed object replaces the previous global one's in the
   * recordable table, so a recording holds a single Speed.
   */
  public Scheduler() {
    // The old scheduler's Speed leaves the recordable table before the new one is made.
    if (Alrolia.getScheduler() != null)
      Alrolia.unregisterRecordable(Alrolia.getScheduler().speed.getID());
    speed = new Speed(speedPercent);
    // The new clock is resumed at the current record time, and timeSync is read at that same
    // instant, so animation time starts from there.
    speed.resume(Alrolia.getRecordTime());
    Alrolia.timeSync = speed.getTimeSync(Alrolia.getRecordTime());
    Alrolia.setScheduler(this);
  }

  // ---------------------------------------------------------------
  // queueing
  // ---------------------------------------------------------------

  /** queues a transition; it starts with the next frame */
  public synchronized void add(Trans trans) {
    // A null transition is ignored. The array variant below skips null elements, but a null array
    // throws NullPointerException.
    if (trans == null) return;
    queue.addElement(trans);
    // Wakes runs waiting in run() and callers of waitFor().
    notifyAll();
  }

  /** queues transitions that start together in the same frame */
  public synchronized void add(Trans[] trans) {
    for (int i = 0; i < trans.length; i++)
      if (trans[i] != null) queue.addElement(trans[i]);
    notifyAll();
  }

  /** true if trans is queued or being processed */
  synchronized boolean holds(Trans trans) {
    return queue.contains(trans) || active.contains(trans);
  }

  /** waits until trans is finished, or until no run is left to process it */
  synchronized void waitFor(Trans trans) {
    // Without a run thread nobody would process trans, so waiting ends then. An interrupt also
    // ends the wait, even if trans is still pending.
    while (holds(trans) && !runThreads.isEmpty()) {
      try {
        wait();
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  /** drops all queued and active transitions */
  public synchronized void clear() {
    // Only active transitions count as finished for the recorder. Queued ones were never handed to
    // it, since that happens in processFrame().
    for (int i = 0; i < active.size(); i++)
      if (recorder != null && Alrolia.isRecording())
        finishedTrans.addElement(active.elementAt(i));
    queue.removeAllElements();
    active.removeAllElements();
    // Ends the hold set by quitNotify(). The clock restarts only if suspend() is not in force.
    accepting = true;
    if (!paused && speed.isSuspended())
      speed.resume(Alrolia.getRecordTime());
    notifyAll();
  }

  /**
   * Resets the scheduler after the animation thread has been stopped:
   * drops all transitions and forgets the runs of that thread.
   */
  public synchronized void resetAll() {
    clear();
    // The runs of the stopped thread are forgotten, so isActive() and waitFor() no longer count
    // them.
    runThreads.removeAllElements();
    driver = null;
    looping = false;
    notifyAll();
  }

  // ---------------------------------------------------------------
  // running
  // ---------------------------------------------------------------

  /**
   * Runs the frames in the calling thread until all queued and active
   * transitions are finished. While paused it waits. If another thread
   * already runs the frames, it waits for the transitions to finish.
   */
  public void start() {
    run(false);
  }

  /**
   * Runs the frames in the calling thread without end, so that other threads
   * (event dispatchers, SyncTrans) can add transitions at any time.
   */
  public void loop() {
    run(true);
  }

  private void run(boolean endless) {
    Thread me = Thread.currentThread();
    synchronized (this) {
      if (endless) looping = true;
      runThreads.addElement(me);
    }
    try {
      while (true) {
        long frameStart = System.currentTimeMillis();
        synchronized (this) {
          // Waits while paused, while a recording is being closed, or while another thread drives
          // the frames. A start() run stops waiting once idle, so it can return. The timed wait
          // rechecks the conditions at least every DELAY ms, even without notifyAll().
          while ((paused || !accepting || (driver != null && driver != me))
                 && (endless || !isIdle())) {
            try {
              wait(DELAY);
            } catch (InterruptedException e) {
              return;
            }
          }
          // start() returns only when queue and active are both empty.
          if (!endless && isIdle()) break;
          // The first run to get here stays driver until its run ends. Other runs only wait.
          driver = me;
          processFrame();
        }
        // Runs outside the lock, so drawing and statistics never block add(), suspend() or
        // waitFor().
        frameDone();
        // For example, with DELAY 40 a frame taking 15 ms sleeps 25 ms. A frame taking 55 ms still
        // sleeps 1 ms.
        long rest = DELAY - (System.currentTimeMillis() - frameStart);
        try {
          Thread.sleep(rest > 0 ? rest : 1);
        } catch (InterruptedException e) {
          return;
        }
      }
    } finally {
      synchronized (this) {
        runThreads.removeElement(me);
        // Frees the driver role so a waiting run can take over the frames.
        if (driver == me) driver = null;
        if (endless) looping = false;
        notifyAll();
      }
    }
  }

  private boolean isIdle() {
    return queue.isEmpty() && active.isEmpty();
  }

  /**
   * One frame: advance the clocks, start the queued transitions, process
   * the active ones, drop the finished ones, and feed the recorder.
   */
  private void processFrame() {
    // The clocks are read once per frame, so every transition of the frame sees the same time.
    Alrolia.recordTime = Alrolia.getRecordTime();
    Alrolia.timeSync = speed.getTimeSync();

    boolean feeding = recorder != null && Alrolia.isRecording();
    // Every queued transition moves to active under the same lock, so transitions added together
    // start in the same frame.
    for (int i = 0; i < queue.size(); i++) {
      active.addElement(queue.elementAt(i));
      if (feeding) startedTrans.addElement(queue.elementAt(i));
    }
    queue.removeAllElements();

    for (int i = 0; i < active.size(); i++) {
      Trans t = (Trans)active.elementAt(i);
      boolean running;
      // Looping transitions are processed normally even when skipping, because skip() calls
      // process() until it returns false.
      if (skipping && !t.isLooping())
        running = skip(t);
      else
        running = t.process();
      if (!running) {
        // i-- keeps the element that moves into slot i from being passed over.
        active.removeElementAt(i--);
        if (feeding) finishedTrans.addElement(t);
      }
    }

    if (feeding) feedRecorder();
    // Lets waitFor() callers recheck whether their transition has finished.
    notifyAll();
  }

  /** lets t reach the end of its path at once; returns false when it is done */
  private boolean skip(Trans t) {
    // A transition whose first sync is still -1 first gets one ordinary process() at the frame's
    // time. If that already ends it, it is done.
    if (t.getFirstSync() == -1 && !t.process())
      return false;
    long now = Alrolia.timeSync;
    // Pushes timeSync far beyond any path end. A quarter of Long.MAX_VALUE leaves room to add
    // times to it without overflowing a long.
    Alrolia.timeSync = Long.MAX_VALUE / 4;
    while (t.process());
    // Restored so the later transitions of this frame use the real time. A skipped transition
    // always leaves active in this frame.
    Alrolia.timeSync = now;
    return false;
  }

  /** display and frame statistics, outside the scheduler's lock */
  private void frameDone() {
    Alrolia.updateDisplay();
    for (int i = 0; i < frameStats.size(); i++)
      ((FrameStat)frameStats.elementAt(i)).update();
  }

  // ---------------------------------------------------------------
  // state
  // ---------------------------------------------------------------

  /** holds the animation: the clock stops and no frame is processed */
  public synchronized void suspend() {
    paused = true;
    if (!speed.isSuspended())
      speed.suspend(Alrolia.getRecordTime());
    // timeSync now holds the frozen clock value until resume().
    Alrolia.timeSync = speed.getTimeSync();
  }

  /** goes on from where suspend() stopped */
  public synchronized void resume() {
    paused = false;
    if (speed.isSuspended())
      speed.resume(Alrolia.getRecordTime());
    notifyAll();
  }

  public synchronized boolean isPaused() {
    return paused;
  }

  /** true while frames are being run and not paused */
  public synchronized boolean isRunning() {
    return !runThreads.isEmpty() && !paused;
  }

  /** true while a start() or loop() run is in progress */
  public synchronized boolean isActive() {
    return !runThreads.isEmpty();
  }

  public synchronized boolean isLooping() {
    return looping;
  }

  /** false while a recording is being closed (from quitNotify to stopRecording) */
  public synchronized boolean isAcceptingTransitions() {
    return accepting;
  }

  /** changes the pace of the animation: percent of real time */
  public synchronized void speedChanged(int percent) {
    speedPercent = percent;
    // Read at the old pace before setSpeed(), so the time reached so far is kept.
    Alrolia.timeSync = speed.getTimeSync(Alrolia.getRecordTime());
    speed.setSpeed(percent);
  }

  /** when set, every transition jumps to its end in the frame it starts */
  public synchronized void setTransitionSkipping(boolean b) {
    skipping = b;
  }

  public int getDelay() {
    return DELAY;
  }

  public void setDelay(int delay) {
    // DELAY is static, so this changes the frame length of every scheduler.
    DELAY = delay;
  }

  /** the display gets the frame rate of the running animation */
  public synchronized void addFrameStatDisplay(FrameStatDisplay display) {
    frameStats.addElement(new FrameStat(display));
  }

  // ---------------------------------------------------------------
  // recording
  // ---------------------------------------------------------------

  /**
   * Called by Alrolia.setRecording(true): the record clock starts at 0, the
   * clock's speed object is re-based on it, and the first entries are made
   * with all transitions already running.
   */
  synchronized void startRecording(Recorder r) {
    recorder = r;
    // timeSync is taken before the record clock is reset to 0.
    Alrolia.timeSync = speed.getTimeSync(Alrolia.getRecordTime());
    Alrolia.resetRecordTime();
    // the first entries, at 0, come below, with the re-based clock
    startingRecording = true;
    speed.setSpeed(speedPercent);
    startingRecording = false;
    // Transitions started or finished before the recording are not handed over. Instead every
    // active transition is registered as started at 0.
    startedTrans.removeAllElements();
    finishedTrans.removeAllElements();
    for (int i = 0; i < active.size(); i++)
      startedTrans.addElement(active.elementAt(i));
    Alrolia.recordTime = 0;
    feedRecorder();
  }

  /** hands started and finished transitions to the recorder and makes the entries */
  private void feedRecorder() {
    // Order: started transitions are registered, then finished ones unregistered, then the entries
    // are made.
    recorder.registerTransitions(startedTrans, Alrolia.recordTime);
    recorder.unregisterTransitions(finishedTrans);
    recorder.makePasEntry();
    recorder.makeTasEntry();
  }

  /** a new absolute transition of a recordable */
  public synchronized void queueCompleteTrans(AbsoluteTrans trans) {
    // Without a recorder the transition is not registered, but attributes still go to trans.
    if (recorder == null) return;
    recorder.registerTransition(trans, Alrolia.getRecordTime());
  }

  /**
   * Appends an attribute to an absolute transition. While no frame runs
   * (idle or paused) the entries are made at once, so the recording keeps
   * the time of the change.
   */
  public synchronized void queueAttribute(AbsoluteTrans trans, Attribute attr) {
    trans.addAttribute(attr);
    // No entry while a frame runs unpaused, because processFrame() makes it. No entry while the
    // recording starts or closes, because startRecording() or quitNotify() does that.
    if (recorder != null && Alrolia.isRecording() && accepting && !startingRecording
        && (driver == null || paused)) {
      Alrolia.recordTime = Alrolia.getRecordTime();
      feedRecorder();
    }
  }

  /**
   * An absolute transition has grown large: make a transition entry now if
   * no frame is going to do it.
   */
  public synchronized void notifyMakeTrListEntry() {
    if (recorder == null || !Alrolia.isRecording() || !accepting) return;
    if (driver == null || paused) {
      Alrolia.recordTime = Alrolia.getRecordTime();
      feedRecorder();
    }
  }

  /**
   * The recording ends at stopTime: the remaining transitions go to the
   * recorder, and the clock records its end (Speed.quit). Until
   * stopRecording() no frame runs, so the last entries keep stopTime, and
   * pausing is refused.
   */
  public synchronized void quitNotify(long stopTime) {
    // accepting false holds run() in its wait, so no frame changes recordTime away from stopTime.
    accepting = false;
    if (recorder != null) {
      Alrolia.recordTime = stopTime;
      recorder.registerTransitions(startedTrans, stopTime);
      recorder.unregisterTransitions(finishedTrans);
    }
    speed.quit(stopTime);
  }

  /**
   * Called by Alrolia.setRecording(false) after the recording was closed:
   * the animation goes on unrecorded.
   */
  synchronized void stopRecording() {
    recorder = null;
    // The hold ends. The clock restarts unless suspend() is in force.
    accepting = true;
    if (!paused && speed.isSuspended())
      speed.resume(Alrolia.getRecordTime());
    notifyAll();
  }
}
