package gallatra.feedback;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import gallatra.Exercise;
import gallatra.ExerciseMode;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.GALLATRA;
import gallatra.SimpleExercise;
import gallatra.XMLFileAccess;
import gallatra.feedback.select.FeedbackSelector;
import gallatra.feedback.types.DemandFeedback;
import gallatra.feedback.types.ErrorFlagging;
import gallatra.feedback.types.FaultFeedback;
import gallatra.feedback.types.ImmediateFeedbackAndErrorCorrection;
import gallatra.feedback.types.NoTutor;
import gallatra.operation.OperationQueue;
import gallatra.treeoperationview.TreeOperationView;

/**
 * An exercise solved by a student with one of the feedback types: it owns the feedback panel, the
 * operation tree and the current feedback.
 */
public class FeedbackExercise extends Exercise implements ExerciseUpdateListener {

	private FeedbackPanel feedbackPanel;

	private TreeOperationView treeOperationView;

	/**
	 * the current feedback, which is also registered as a listener of this exercise
	 */
	private SimpleFeedback feedback;

	/**
	 * the "Request Feedback" item of the tree popup, present only for the demand feedback
	 */
	private JMenuItem requestItem;

	/**
	 * Creates an exercise of the given plug-in type (e.g. "FibHeap") without a task; a task is
	 * given with loadExercise.
	 */
	public FeedbackExercise(String type) {
		super(type);
		// The tree view listens before the feedback, so a new step is in the tree when the
		// feedback marks it.
		treeOperationView = new TreeOperationView(this);
		addExerciseUpdateListener(treeOperationView);
		feedbackPanel = new FeedbackPanel(this);
		// feedbackGenerator is static, so it belongs to the FeedbackExercise created last.
		SimpleFeedback.feedbackGenerator = new FeedbackGenerator(this);
		addExerciseUpdateListener(this);
		feedback = null;
		requestItem = null;
		setInteractiveMode(NOPOPUP);
	}

	public FeedbackPanel getFeedbackPanel() {
		return feedbackPanel;
	}

	public TreeOperationView getTreeOperationView() {
		return treeOperationView;
	}

	public SimpleFeedback getFeedback() {
		return feedback;
	}

	/**
	 * Replaces the current feedback. The feedback itself hands over its state and its place in
	 * the listener list (SimpleFeedback.switchTo).
	 */
	public void setFeedback(SimpleFeedback f) {
		feedback = f;
	}

	/**
	 * Creates the feedback for a FeedbackSelector id (0 IFAEC, 1 error flagging, 2 demand,
	 * 3 no tutor, 4 fault feedback).
	 */
	public SimpleFeedback createFeedback(int feedbackType) {
		switch (feedbackType) {
			case FeedbackSelector.ERROR_FLAGGING:
				return new ErrorFlagging(this);
			case FeedbackSelector.DEMAND_FEEDBACK:
				return new DemandFeedback(this);
			case FeedbackSelector.NO_TUTOR:
				return new NoTutor(this);
			case FeedbackSelector.FAULT_FEEDBACK:
				return new FaultFeedback(this);
			default:
				// Covers IFAEC (0) and also any unknown id.
				return new ImmediateFeedbackAndErrorCorrection(this);
		}
	}

	/**
	 * Loads the exercise file and starts it with the given feedback type (a FeedbackSelector
	 * id). An exercise in fault mode always gets the fault feedback. The init operations are
	 * performed, then cut off, so the student starts at the todo operations. Returns false if
	 * the file cannot be loaded.
	 */
	public boolean loadExercise(String filename, int feedbackType) {
		// The old feedback stops listening before the new file is read, so it gets no events from
		// the new task.
		if (feedback != null) {
			removeExerciseUpdateListener(feedback);
			feedback = null;
		}
		// At most one request item is in the popup; it is added again below only for the demand
		// feedback.
		if (requestItem != null) {
			treeOperationView.getNodePopup().remove(requestItem);
			requestItem = null;
		}
		feedbackPanel.disableAllButtons();

		// XML file and config (this switches the plug-in, if the type is another one)
		HashMap ht = load(filename);
		// On failure the old feedback is already removed and the buttons are disabled, so the
		// exercise is left with no feedback.
		if (ht == null) {
			JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(),
					"Cant load exercise: '" + filename + "' !");
			return false;
		}

		reset();
		metaData.load(ht.get("Meta-Data"));
		setDifficulty(metaData.getDifficulty());
		setMode(metaData.getMode());
		// Ratings are optional; without them the ratings currently held are kept.
		if (ht.containsKey("Ratings")) {
			SimpleExercise.getOperationExecuter().getRatings().load((Vector) ht.get("Ratings"));
		}

		OperationQueue init = new OperationQueue(), todo = new OperationQueue();
		init.load((Vector) ht.get("InitOperations"));
		todo.load((Vector) ht.get("TodoOperations"));
		// the task is rated as its loaded operations are, so that the completed work is saved
		// with the right ratings
		metaData.setInitRating(init.getRating());
		metaData.setTodoRating(todo.getRating());

		// Fault mode overrides the requested type.
		if (getMode() == ExerciseMode.FAULT) {
			feedbackType = FeedbackSelector.FAULT_FEEDBACK;
		}
		feedback = createFeedback(feedbackType);
		addExerciseUpdateListener(feedback);
		feedback.setInitOperationQueue(init);
		feedback.setTodoOperationQueue(todo);
		if (feedback instanceof DemandFeedback) {
			requestItem = new JMenuItem(DemandFeedback.requestMenuItem);
			requestItem.setActionCommand(DemandFeedback.requestMenuItem);
			requestItem.addActionListener((DemandFeedback) feedback);
			treeOperationView.getNodePopup().add(requestItem);
		}

		// The recipe: the init operations with the data structure hidden, then the cut before the
		// todo part; FINISHED_LOADING (4) arms the tree view and the feedback.
		Vector exOps = new Vector();
		// With n init operations the queue holds n + 5 items before addFullLoadedMessage. Between
		// HIDE and SHOW the init operations run unseen and without transitions.
		exOps.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.DSOBJECT_HIDE));
		exOps.addAll(init.toVector());
		ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this, ExerciseUpdateEvent.SPECIAL);
		// Listeners match this text exactly.
		eue.setMessage("GO_IN_TODO-MODE");
		exOps.add(eue);
		exOps.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.CLEAR_PRECEDING));
		exOps.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.DSOBJECT_SHOW));
		exOps.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.FINISHED_LOADING));
		// The returned Vector is used, not the one passed in.
		exOps = addFullLoadedMessage(exOps);

		// Undo/redo is cleared and its data structure taken before commit, so the init operations
		// work on a fresh structure.
		getUndoRedo().clear();
		setDSObject(getUndoRedo().getDSObject());
		getOperationRecorder().clear();
		setInteractiveMode(NOPOPUP);

		setFilename(filename);
		feedback.displayLoadingMessage();
		commit(exOps);
		// The freshly loaded task does not count as a change.
		setModified(false);
		return true;
	}

	/**
	 * The fault feedback restores its user interface when its queued configuration event
	 * arrives (see FaultFeedback.load).
	 */
	public void exerciseUpdate(ExerciseUpdateEvent e) {
		// The constant comes first, so an event with a null message is simply skipped.
		if (e.getID() == ExerciseUpdateEvent.SPECIAL && "FAULT_STATE-CONFIG".equals(e.getMessage())
				&& feedback instanceof FaultFeedback) {
			((FaultFeedback) feedback).stateConfig();
		}
	}

	/**
	 * Saves the completed work in the exercise file format: metadata, ratings, the init and todo
	 * operations of the task, the accomplished operations and the state of the feedback. The
	 * evaluator reads it with EvalExercise.loadCompleted.
	 */
	public void saveWork(String filename) {
		// The keys read by loadExercise, plus the accomplished operations, the feedback type id
		// and the feedback state.
		HashMap ht = new HashMap();
		OperationQueue acco = getOperationRecorder().getAllTodoOperationQueue();

		ht.put("Meta-Data", metaData.save());
		ht.put("Ratings", SimpleExercise.getOperationExecuter().getRatings().save());
		// Requires a feedback, that is, a successful loadExercise beforehand.
		ht.put("InitOperations", feedback.getInitOperationQueue().save());
		ht.put("TodoOperations", feedback.getTodoOperationQueue().save());
		ht.put("AccomplishedOperations", acco.save());
		ht.put("FeedbackType", new Integer(feedback.getFeedbackTypeID()));
		ht.put("Feedback", feedback.save());

		// XMLFileAccess needs a Vector at the root, so the map is wrapped in one with a single
		// element.
		Vector v = new Vector();
		v.add(ht);
		boolean result = XMLFileAccess.save(filename, v);
		// If saving fails the modified flag stays set, so the work still counts as unsaved.
		if (!result) {
			JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(),
					"Cant save file: '" + filename + "' !" + "\n\n" + "--> File not saved!");
		} else {
			setModified(false);
		}
	}

}
