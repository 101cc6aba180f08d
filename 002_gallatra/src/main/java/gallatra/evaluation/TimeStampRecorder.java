package gallatra.evaluation;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import alrolia.Alrolia;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;

/**
 * TimeStampRecorder collects all time stamps associated with the operation
 * sequence of a loaded evaluation.
 */
public class TimeStampRecorder
  implements ExerciseUpdateListener {

  /**
   * Atomic time extension for replaying operations.
   */
  public static final long timeExtend = 1L;

  /**
   * Exercise this recorder belongs to.
   */
  private Exercise exercise;

  /**
   * Indicates if all loading actions are finished.
   */
  private boolean finishedLoading;

  /**
   * Indicates if recorder is in player mode.
   */
  private boolean playerMode;

  /**
   * Time stamps for each operation played.
   */
  private Vector timeStamps;

  /**
   * Operation corresponding the next time stamp objects.
   */
  private int position;

  /**
   * Operation corresponding the last time stamp objects.
   * Needed to store the stop times.
   */
  private int oldPosition;

  /**
   * Operation time stamp which was halted, -1 while none is.
   */
  private int suspendPosition = -1;

  /**
   * All time stamps for each operation played as one queue.
   */
  private Vector seqTimeStamps;

  // ---------------------------------------------------------------------

  /**
   * Creates a new TimeStampRecorder.
   */
  public TimeStampRecorder(Exercise exercise) {

    // store the corresponding exercise
    this.exercise = exercise;

    finishedLoading = false;

    position = -1;
    oldPosition = -1;

    timeStamps = new Vector();

    playerMode = false;
    seqTimeStamps = null;
  }

  // ---------------------------------------------------------------------

  public void setPlayerMode(boolean mode) {
    playerMode = mode;
  }

  // ---------------------------------------------------------------------

  /**
   * Receives update messages.
   */
  public synchronized void exerciseUpdate(ExerciseUpdateEvent e) {

    // wait until all loading actions are finished
    if (e.getID() == ExerciseUpdateEvent.FINISHED_LOADING) {
      // Event FINISHED_LOADING only arms the recorder; it does not change positions.
      finishedLoading = true;
      return;
    }

    if (!finishedLoading)
      return;

    switch (e.getID()) {

      // undo operation
      case ExerciseUpdateEvent.BACK:
        // Undo, redo and perform-action move position by one; the recorded stamps stay as they
        // are.
        position--;
        break;

      // redo operation
      case ExerciseUpdateEvent.FORWARD:
        position++;
        storeStopStartTimeStamp();
        break;

      // reset exercise
      case ExerciseUpdateEvent.RESET:
        // After a reset, loading must signal event FINISHED_LOADING again before positions are
        // tracked.
        finishedLoading = false;
        position = -1;
        oldPosition = -1;
        timeStamps.removeAllElements();
        break;

      // reset operations
      case ExerciseUpdateEvent.JUMP:
        storeStopTimeStamp(oldPosition, getRecordingTime());
        oldPosition = -1;
        // The event value shifts position by the number of reset operations and may be negative.
        position += e.getValue();
        break;

      // perform action
      case ExerciseUpdateEvent.START_OF_EXECUTION:
        position++;
        storeStopStartTimeStamp();
        break;

      // operation is suspended
      case ExerciseUpdateEvent.SUSPEND_EXECUTION:
        // The running operation (started and not yet stopped) is halted; with none running, e.g.
        // before the first one or after a jump, or outside a recording there is nothing to halt.
        suspendPosition = Alrolia.isRecording() ? oldPosition : -1;
        if (suspendPosition < 0)
          break;
        OpTimeStamp ots1 = (OpTimeStamp)timeStamps.elementAt(suspendPosition);
        ots1.addStop( getRecordingTime());
        break;

      // continuing last operation
      case ExerciseUpdateEvent.RESUME_EXECUTION:
        int halted = suspendPosition;
        suspendPosition = -1;
        if (halted < 0 || !Alrolia.isRecording())
          break;
        OpTimeStamp ots2 = (OpTimeStamp)timeStamps.elementAt(halted);
        ots2.addStart( getRecordingTime());
        break;
    }
  }

  // ---------------------------------------------------------------------

  /**
   * Returns the contextual time stamp for the recording.
   */
  private long getRecordingTime() {

    // only consider attribute if alrolia is recording
    long timeStamp = 0;
    if (Alrolia.isRecording())
      timeStamp = Alrolia.getRecordTime();
    // Outside recording the time is 0; the factor timeExtend is 1, so values are unchanged.
    return timeStamp * timeExtend;
  }

  // ---------------------------------------------------------------------

  /**
   * Stops last operation and starts new one.
   */
  private void storeStopStartTimeStamp() {

    // In player mode stamps are only read, so nothing is stopped or started here.
    if (playerMode)
      return;

    // contextual time stamp
    long timeStamp = getRecordingTime();

    // An operation that starts while the animation is suspended (the suspend came as the one
    // before it ended, which it stopped already) is halted at once, and the resume goes on with it.
    if (suspendPosition < 0)
      storeStopTimeStamp(oldPosition, timeStamp);

    // store start time stamp for new operation
    oldPosition = position;

    OpTimeStamp ots = null;
    // Positions beyond the end append a new stamp; a revisited position is cleared and restarted.
    // Outside a recording (e.g. while loading, or after the recording has stopped) a revisited
    // position keeps the stamps it has, and a new one gets the empty span 0-0.
    if (position >= timeStamps.size()) {
      ots = new OpTimeStamp();
      timeStamps.add(ots);
    } else {
      ots = (OpTimeStamp)timeStamps.elementAt(position);
      if (!Alrolia.isRecording())
        return;
    }
    ots.clear();
    ots.addStart( timeStamp);
    if (!Alrolia.isRecording() || suspendPosition >= 0)
      ots.addStop( timeStamp);
    if (suspendPosition >= 0)
      suspendPosition = position;
  }

  // ---------------------------------------------------------------------

  /**
   * Stops last operation
   */
  private void storeStopTimeStamp(int index, long timeStamp) {

    // Only a recording stops an operation: after it, the last operation it started stays open and
    // runs to the end of the animation.
    if (playerMode || !Alrolia.isRecording())
      return;

    // store stop time stamp for old operation
    if (index >= 0 && index < timeStamps.size()) {
      OpTimeStamp oldots = (OpTimeStamp)timeStamps.elementAt(index);
      oldots.addStop( timeStamp);
    }
  }

  // ---------------------------------------------------------------------

  /**
   * Returns the OpTimeStamp for the given offset.
   */
  public OpTimeStamp getEntry(int offset) {

    if (offset >= 0 && offset < timeStamps.size())
      return (OpTimeStamp)timeStamps.elementAt(offset);
    return null;
  }

  // ---------------------------------------------------------------------

  /**
   * Returns the sequential OpTimeStamp for the given offset.
   */
  public OpTimeStamp getSeqEntry(int offset) {

    // seqTimeStamps is null until calculateSeqTimeStamps() runs, and calling this before then
    // throws.
    if (offset >= 0 && offset < seqTimeStamps.size())
      return (OpTimeStamp)seqTimeStamps.elementAt(offset);
    return null;
  }

  // ---------------------------------------------------------------------

  public OpTimeStamp getActOpTimeStamp() {
    return getEntry(position);
  }

  // ---------------------------------------------------------------------

  public void calculateSeqTimeStamps() {

    // Stamps alternate start and stop; a trailing start with no stop runs until animLength.
    long animLength =
      ((PlayerExercise)exercise).getAlroliaPlayer().getAlroliaAnimation().animLength;
    // Intervals are laid end to end on one time line starting at 1, with a gap of timeExtend
    // between them. Example: spans 5-9 then 20-22 map to 1-5 and 6-8, next free time 9.
    long seqTime = 1;
    seqTimeStamps = new Vector();

    OpTimeStamp seqots;

    Vector v;

    Enumeration en = timeStamps.elements();
    while (en.hasMoreElements()) {

      OpTimeStamp ots = (OpTimeStamp)en.nextElement();
      v = ots.getTimeStamps();
      seqots = new OpTimeStamp();

      Enumeration en2 = v.elements();
      while (en2.hasMoreElements()) {

        long start = ((Long)en2.nextElement()).longValue();

        long end = animLength * timeExtend;
        if (en2.hasMoreElements())
          end = ((Long)en2.nextElement()).longValue();

        seqots.addStart(seqTime);

        seqTime += (end - start);
        seqots.addStart(seqTime);

        seqTime += timeExtend;

        // An interval ending at the animation end closes the original stamp with that end and
        // skips any remaining pairs.
        if (end == animLength) {
          ots.addStop(animLength);
          break;
      }
      }

      seqTimeStamps.add(seqots);
    }
  }

  // ---------------------------------------------------------------------

  public Vector getTimeStamps() {
    return timeStamps;
  }

  // ---------------------------------------------------------------------

  public Vector getSeqTimeStamps() {
    return seqTimeStamps;
  }

  // ---------------------------------------------------------------------

  public void printSeqTimeStamps() {

    System.out.println("TimeStampRecorder.printSeqTimeStamps():");
    int counter = 0;
    Vector v;

    Enumeration en = seqTimeStamps.elements();
    while (en.hasMoreElements()) {

      counter++;
      System.out.println(" "+counter+". Operation:");

      OpTimeStamp ots = (OpTimeStamp)en.nextElement();
      v = ots.getTimeStamps();

      Enumeration en2 = v.elements();
      while (en2.hasMoreElements()) {

        long start = ((Long)en2.nextElement()).longValue();
        // Assumes an even number of entries; sequential stamps always add pairs.
        long end = ((Long)en2.nextElement()).longValue();

        System.out.println("   "+start+" - "+end);
      }
    }
  }

  // ---------------------------------------------------------------------

  /**
   * Returns a Vector of saved time stamps.
   */
  public Vector save() {

    Vector v = new Vector();

    Enumeration en = timeStamps.elements();
    while( en.hasMoreElements()) {
      OpTimeStamp ots = (OpTimeStamp)en.nextElement();
      v.add(ots.save());
    }

    return v;
  }

  // ---------------------------------------------------------------------

  /**
   * Loads the time stamps from the Vector.
   */
  public void load(Vector v) {

    // Loaded stamps are appended to any already present; reset (event 10) clears them.
    Enumeration en = v.elements();
    while( en.hasMoreElements()) {

      HashMap hm = (HashMap)en.nextElement();
      OpTimeStamp ots = new OpTimeStamp();
      ots.load(hm);
      timeStamps.add(ots);
    }
  }

  // ---------------------------------------------------------------------
}
