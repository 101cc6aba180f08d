package gallatra.evaluation;

import milebex.OperationPlayerThread;
import milebex.TimeSlider;

import java.util.HashMap;
import java.util.Vector;

import alrolia.CompPanel;
import alrolia.Alrolia;
import alrolia.io.PleaseWaitFrame;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.OperationRecorder;
import gallatra.jedasnew.AlroliaPlayer;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.treeoperationview.TreeOperationView;

/**
 * PlayerExercise plays a sequence of operations.
 */
public class PlayerExercise extends Exercise
  implements ExerciseUpdateListener {

  /**
   * PlayerThread of the Exercise.
   */
  public OperationPlayerThread operationPlayerThread
    = null;

  /**
   * TreeOperationView corresponding to the PlayerExercise.
   */
  private TreeOperationView treeOperationView;

  /**
   * CommentView corresponding to the PlayerExercise.
   */
  private CommentView commentView;

  /**
   * TimeStampRecorder corresponding to the PlayerExercise.
   */
  private TimeStampRecorder timeStampRecorder;

  /**
   * AlroliaPlayer used for playing the animation.
   */
  private AlroliaPlayer alroliaPlayer;

  // ---------------------------------------------------------------------

  /**
   * Creates a new PlayerExercise.
   */
  public PlayerExercise(String exerciseName) {

    // Listener order matters: the tree view, comment view and time stamp recorder are registered
    // before the exercise itself, so they see each update event before this exercise reacts to it,
    // e.g. to FULL_LOADED.
    super(exerciseName);

    // Tree operation view for loaded exercises
    treeOperationView = new TreeOperationView(this);
    addExerciseUpdateListener(treeOperationView);

    // Comment view
    commentView = new CommentView(this);
    addExerciseUpdateListener(commentView);

    // Time stamp recorder
    timeStampRecorder = new TimeStampRecorder(this);
    // In player mode the recorder keeps loaded time stamps and never overwrites them while
    // operations are replayed.
    timeStampRecorder.setPlayerMode(true);
    addExerciseUpdateListener(timeStampRecorder);

    // Exercise reacts to its own update messages
    addExerciseUpdateListener(this);

    alroliaPlayer = null;
  }

  // ---------------------------------------------------------------------

  public TreeOperationView getTreeOperationView() {
    return treeOperationView;
  }

  // ---------------------------------------------------------------------

  public CommentView getCommentView() {
    return commentView;
  }

  // ---------------------------------------------------------------------

  public TimeStampRecorder getTimeStampRecorder() {
    return timeStampRecorder;
  }

  // ---------------------------------------------------------------------

  public boolean loadEvaluated(HashMap ht) {

    // Dropping the player thread and the AlroliaPlayer before committing makes commit() take the
    // plain superclass path, so loaded operations are recorded rather than animated.
    operationPlayerThread = null;

    reset();

    alroliaPlayer = null;

    // Load Meta-Data
    metaData.load(ht.get("Meta-Data"));

    difficulty = metaData.getDifficulty();
    setDifficulty(difficulty);

    setMode(metaData.getMode());

    // AccomplishedOperations
    OperationQueue accomplished = new OperationQueue();
    // Each accomplished operation that is not executed is followed by its sub-operations in exOps,
    // so the recorder receives super and sub operations in their original order.
    accomplished.load((Vector)ht.get("AccomplishedOperations"));

    // Comments
    commentView.load((Vector)ht.get("Comments"));

    // TimeStamps
    timeStampRecorder.load((Vector)ht.get("TimeStamps"));

    // Build the vector to provide all content to commit()
    Vector exOps = new Vector();

    // In Todo-Mode
    ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this, ExerciseUpdateEvent.SPECIAL);
    // The SPECIAL event carries a text message instead of a numeric meaning; exerciseUpdate() and
    // listeners tell these events apart by that message.
    eue.setMessage("GO_IN_TODO-MODE");
    exOps.add(eue);

    // Add all done operations shifted to Todo-History
    exOps.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.FINISHED_LOADING));

    // Event FINISHED_LOADING precedes the operations; TimeStampRecorder ignores every event until
    // it sees FINISHED_LOADING.
    for ( int i = 0; i < accomplished.length(); i++) {
      Operation op = accomplished.get(i);

      exOps.add(op);
      if (op.isExecuted()) continue; // recorded without its steps, as in OperationRecorder

      SubOperationQueue soq = op.getSubOperationQueue();
      for ( int j = 0; j < soq.length(); j++)
        exOps.add(soq.get(j));
    }

    // All operations loaded message
    eue = new ExerciseUpdateEvent(this, ExerciseUpdateEvent.SPECIAL);
    // FULL_LOADED ends the batch; when it is dispatched, exerciseUpdate() jumps to the beginning
    // and enables the tree view controls.
    eue.setMessage("FULL_LOADED");
    exOps.add(eue);
    exOps = addFullLoadedMessage(exOps);

    // Clear undo
    getUndoRedo().clear();
    // Set new base
    setDSObject(getUndoRedo().getDSObject());

    // Clear recorder
    getOperationRecorder().clear();

    // device each operation into an sub and super operation and save it in the
    // operation recorder
    commit(exOps);

    //
    // loading the animation
    //

    String jeaFilename = metaData.getEvaluatorJEAFilename();

    // The animation file is resolved relative to the exercise file: "C:\\ex\\a.xml" becomes
    // "C:/ex/" plus the JEA name. With no slash, lastIndexOf gives -1 and the prefix is empty.
    String path = getFilename();
    path = path.replace('\\', '/');
    path = path.substring(0, path.lastIndexOf("/")+1);

    loadAnimation(path+jeaFilename);

    // playing in one queue
    getTimeStampRecorder().calculateSeqTimeStamps();
    TimeSlider.getInstance().configure();

    return true;
  }

  // ---------------------------------------------------------------------

  /**
   * Load an animation file.
   */
  protected void loadAnimation(String filename) {

    PleaseWaitFrame frame = new PleaseWaitFrame("Loading animation...");

    String[] args = new String[1];
    args[0] = filename;
    Alrolia.setPlayerMode(true);
      // The constructed object is not kept; the instance is read back through
      // AlroliaPlayer.getInstance().
      new AlroliaPlayer(filename, false);
    alroliaPlayer = AlroliaPlayer.getInstance();

    Vector v = alroliaPlayer.getCompPanels();
    // Only the first CompPanel of the player is shown; an empty panel list throws here.
    alroliaPanel.setPlayerCompPanel((CompPanel)v.firstElement());

    frame.dispose();
  }

  // ---------------------------------------------------------------------

  public AlroliaPlayer getAlroliaPlayer() {
    return alroliaPlayer;
  }

  // ---------------------------------------------------------------------

  public void commit(SimpleOperation so) {

    // Before an animation is loaded commits go straight to the superclass; afterwards each commit
    // is queued and a new player thread is started.
    if (alroliaPlayer == null)
      super.commit(so);
    else {
      addToAnimationQueue(so);
      startOperationPlayer();
  }
  }

  // ---------------------------------------------------------------------

  public void commit(Vector v) {

    if (alroliaPlayer == null)
      super.commit(v);
    else {
      addToAnimationQueue(v);
      startOperationPlayer();
    }
  }

  // ---------------------------------------------------------------------

  public void stopPlaying() {
    super.stopPlaying();
    if (operationPlayerThread != null)
      operationPlayerThread.stopAnimation();
  }

  // ---------------------------------------------------------------------

  private void startOperationPlayer() {
    // Each call creates and starts a new thread; stopPlaying() and isPlaying() only reach the most
    // recent one.
    operationPlayerThread = new OperationPlayerThread(this);
    operationPlayerThread.start();
  }

  // ---------------------------------------------------------------------

  public boolean isPlaying() {
    if (operationPlayerThread == null)
      return false;
    return operationPlayerThread.isPlaying();
  }

  // ---------------------------------------------------------------------

  public void animate() {

    // User actions stay blocked until the queue is drained; event END_OF_EXECUTION then reports the
    // animation as finished.
    setActionsAllowed(false);

    // performAction() may append to the queue (event FORWARD_ANIMATED), so the loop rereads the
    // size until it is empty.
    while ( opsToAnimate.size() > 0) {

      // get the first operation in the waiting queue
      Object obj = opsToAnimate.firstElement();

      // delete it from the waiting queue
      synchronized( opsToAnimate) {
        opsToAnimate.removeElementAt(0);
      }

      // simulate the given action
      performAction(obj);
    }

    setActionsAllowed(true);

    // animation finished
    ExerciseUpdateEvent eue =
      new ExerciseUpdateEvent(this, ExerciseUpdateEvent.END_OF_EXECUTION);
    sendExerciseUpdateMessages(eue);
  }

  // ---------------------------------------------------------------------

  public void performAction(Object obj) {

    if (obj instanceof SimpleOperation) {

      SimpleOperation op = (SimpleOperation)obj;

      OperationRecorder or = getOperationRecorder();
      TimeStampRecorder tsr = getTimeStampRecorder();

      // Position of the current operation relative to the recorder's base offset; the next
      // sequential stamp, position+1, is handed to the player thread.
      int position = or.getCurrentOffset() - or.getOffset(0,-1);

      if (operationPlayerThread != null) {
        operationPlayerThread.playSeqOpTimeStamp
          (tsr.getSeqEntry(position+1));
      } else {
        // animation started
        ExerciseUpdateEvent eue =
          new ExerciseUpdateEvent(this, ExerciseUpdateEvent.START_OF_EXECUTION);
        sendExerciseUpdateMessages(eue);

        // operation is executed
        operationExecuted(op);
      }
    } else if (obj instanceof ExerciseUpdateEvent) {

      ExerciseUpdateEvent event = (ExerciseUpdateEvent)obj;

      // Event FORWARD_ANIMATED queues the recorder entry after the current offset, so it is
      // animated in a later round of the animate() loop.
      if (event.getID() == ExerciseUpdateEvent.FORWARD_ANIMATED) {

        OperationRecorder or = getOperationRecorder();

        SimpleOperation so =
          (SimpleOperation)or.getEntry(or.getCurrentOffset()+1);

        // simulate the operation
        addToAnimationQueue(so);

      } else {

        // send update message
        sendExerciseUpdateMessages(event);
      }
    }
  }

  // ---------------------------------------------------------------------

  /**
   * Receives update messages.
   */
  public void exerciseUpdate(ExerciseUpdateEvent e) {

    // Only the FULL_LOADED message sent at the end of loadEvaluated() triggers jumping to the
    // start.
    if (e.getID() == ExerciseUpdateEvent.SPECIAL
    && e.getMessage().equals("FULL_LOADED")) {

      jumpToBeginning();

      treeOperationView.enableJumping();
      treeOperationView.enableStop();
    }
  }

  // ---------------------------------------------------------------------
}
