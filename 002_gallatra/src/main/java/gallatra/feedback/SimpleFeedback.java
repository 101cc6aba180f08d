package gallatra.feedback;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.Failure;
import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.OperationRecorder;
import gallatra.feedback.types.FaultFeedback;
import gallatra.feedback.types.ImmediateFeedbackAndErrorCorrection;
import gallatra.feedback.types.NoTutor;
import gallatra.feedback.types.SolutionFeedback;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.plugin.KBFormulaEvaluator;
import gallatra.undoredo.UndoRedoInfo;
import gallatra.utils.FileLocation;

/**
 * basic feedback class
 *
 */
public abstract class SimpleFeedback
	implements ExerciseUpdateListener {

	/**
	 * reference to the feedback exercise
	 */
	protected FeedbackExercise exercise;

	/**
	 * reference to the evaluator class
	 */
	protected Evaluator evaluator;

	/**
	 * reference to the feedback generator
	 */
	public static FeedbackGenerator feedbackGenerator;

	/**
	 * true if feedback has been loaded already else false
	 */
	protected boolean finishedLoading;
    
	/**
	 * true if exercise is completly finished
	 */
	protected boolean finishedExercise;

	/*
	 * true, if feedback has been initialized, else false
	 */
	protected boolean configurated;
	
	/**
	 * feedback object returned by the last knowledge base call
	 */
    protected FeedbackObject currentFeedbackObject;
	
	/**
	 * operations which have to be done in the order
	 */
	protected OperationQueue todoOperationQueue;

	/**
	 * init operation of feedback queue
	 */
	protected OperationQueue initOperationQueue;
	
	/**
	 * state with few or no relevance ("fail", "finish"...)
	 */
	protected String specialState;
	
	/**
	 * position where no more feedback is given
	 */
	protected int feedbackBound;

	/**
	 * value for evaluator
	 *
	 */
	public final static int MAX_TRIES = 3;
		
	/**
	 * offset of operation to be performed
	 */
	protected int todoPosition;

	/**
	 * max offset of TodoPosition
	 */
	protected int maxTodoPosition;
    
	/**
	 * index of the current interactive event
	 */ 
	protected int counter;

	/**
	 * Failures occoured before an operation has be successfull performed
	 */
	protected Vector firstFailureFeedbackObjects;

	/**
	 * history of copies of the first failure feedback objects, used by undo/redo
	 */
	protected Vector FFFOVector;
	
	private UndoRedoInfo undoRedoInfo;
	private UndoRedoInfo undoRedoInfoFFFO;
	
	/**
	 * complete list of all feedbackobjects
	 */
	protected Vector feedbackObjects;

	protected boolean differentOperation;
	
	/**
	 * constructor
	 * @param el exercise
	 */
	public SimpleFeedback(FeedbackExercise el) {
		exercise = el;
		exercise.getFeedbackPanel().disableAllButtons();
		exercise.getFeedbackPanel().hideDemandButton();

		// FaultFeedback needs a FaultEvaluator; giveUpPressed casts to it.
		if (this instanceof FaultFeedback) {
			setEvaluator(new FaultEvaluator());
		} else {
			setEvaluator(new NormalEvaluator());
		}
		
		finishedLoading = false;
		finishedExercise = false;
		feedbackBound = -1;
		counter = -1;
		todoPosition = -1;
		maxTodoPosition = -1;
		
		configurated = true;
		
		undoRedoInfo = new UndoRedoInfo();
		undoRedoInfoFFFO = new UndoRedoInfo();
		
		currentFeedbackObject = null;
		firstFailureFeedbackObjects = new Vector();
		feedbackObjects = new Vector();
		FFFOVector = new Vector();

		todoOperationQueue = null;
		initOperationQueue = null;
	}//SimpleFeedback()

	/**
	 * standard implementation
	 * @return Feedbackgenerator
	 */
	public FeedbackGenerator getFeedbackGenerator() {
		return feedbackGenerator;
	}
    
	/**
	 * sets a new evaluator
	 * @param e
	 */
	public void setEvaluator(Evaluator e) {
		evaluator = e;
	}//setEvaluator()

	/**
	 * gets the evaluator
	 * @return evaluator
	 */
	public Evaluator getEvaluator() {
		return evaluator;
	}//getEvaluator()

	//*** methods for doing feedback */
	
	/**
	 * clears the feedback view and displays a loading message in the task view
	 */
	public void displayLoadingMessage() {
		//clean feedback and displays waiting message
		displayMessage("FEEDBACK", "");
		displayMessage("TASK", "<b>Loading Exercise.</b><br><br>Please wait ...");
	}//displayLoadingMessage()

	/**
	 * displays a message in the given view and goes to the given view
	 * @param view "FEEDBACK" or "TASK"
	 * @param html message
	 */
	protected void displayMessage(String view, String html) {
		displayMessage(view, html, true);
	}//displayMessage()

	protected void displayMessage(String view, String html, boolean gotoView) {
		FeedbackPanel fbp = exercise.getFeedbackPanel();
		if (view.equals("TASK")) {
			if (gotoView) {
				fbp.getTabbedPane().setSelectedIndex(0);
			}
			fbp.getTaskView().setBodyHTML(html);
		} else if (view.equals("FEEDBACK")) {
			if (gotoView) {
				fbp.getTabbedPane().setSelectedIndex(1);
			}
			fbp.getFeedbackView().setBodyHTML(html);
		}
	}//displayMessage()

	/**
	 * sets the text in the backButton
	 * @param t
	 */
	protected void setBackButtonText(String t) {
		exercise.getFeedbackPanel().backButton.setText(t);
	}//setBackButtonText()

	/**
	 * sets the backButton enabled
	 * @param b
	 */
	protected void setBackEnabled(boolean b) {
		exercise.getFeedbackPanel().backButton.setEnabled(b);
	}//setBackEnabled()

	/**
	 * sets the text in the forwardButton
	 * @param t
	 */
	protected void setForwardButtonText(String t) {
		exercise.getFeedbackPanel().forwardButton.setText(t);
	}//setForwardButtonText()

	/**
	 * sets the forwardButton enabled
	 * @param b
	 */
	protected void setForwardEnabled(boolean b) {
		exercise.getFeedbackPanel().forwardButton.setEnabled(b);
	}//setForwardEnabled()

	/**
	 * sets the text in the specialButton
	 * @param t
	 */
	protected void setSpecialButtonText(String t) {
		exercise.getFeedbackPanel().specialButton.setText(t);
	}//setSpecialButtonText()

	/**
	 * sets the specialButton enabled
	 * @param b
	 */
	protected void setSpecialEnabled(boolean b) {
		exercise.getFeedbackPanel().specialButton.setEnabled(b);
	}//setSpecialEnabled()

	/**
	 * sets the text in the demandButton
	 * @param t
	 */
	protected void setDemandButtonText(String t) {
		exercise.getFeedbackPanel().demandButton.setText(t);
	}//setDemandButtonText()

	/**
	 * sets the demandButton enabled
	 * @param b
	 */
	protected void setDemandEnabled(boolean b) {
		exercise.getFeedbackPanel().demandButton.setEnabled(b);
	}//setDemandEnabled()

	/**
	 * sets the giveUpButton enabled
	 * @param b
	 */
	protected void setGiveUpEnabled(boolean b) {
		exercise.getFeedbackPanel().giveUpButton.setEnabled(b);
	}//setGiveUpEnabled()
    
	/**
	 * occurs when the give up button is pressed
	 * for Normal Feedback, the outstanding operations are calculated
	 * for FaultFeedback this ends the exercise
	 */
	protected void giveUpPressed() {
		OperationQueue outstanding = null;
		Vector missingSubOps = new Vector();
		boolean fault = (this instanceof FaultFeedback);
    	
		String msg = "Really give up?";
		//construct outstanding operations for normal exercise feedback
		if (!fault) {
			msg += "\n\n";
			outstanding = new OperationQueue();
			msg += "Outstanding operations:\n";
			// An operation opened by "Get next" but not finished still lacks its last
			// suboperations; they are committed first, so it is carried out before the rest.
			OperationRecorder or = exercise.getOperationRecorder();
			Failure f = or.getLimitedFailure(or.getOffset(or.getCurrentOperationNr(), -1));
			SubOperation missing;
			for (int j = 0; f != null && f.getDescription() == Failure.MISSING_SUBOP
				 && (missing = or.getCorrectSubOperation(f.getOpNr(), f.getSubOpNr() + j)) != null; j++) {
				missingSubOps.add(missing.clone());
				msg += " - " + missing.out() + "\n";
			}
			for (int i = todoPosition + 1; i < todoOperationQueue.length(); i++) {
				Operation op = todoOperationQueue.get(i);
				outstanding.add((Operation)op.clone());
				msg += " - " + op.out() + "\n";
			}
		} else {
			msg += "\n\n";
			msg += "This will result in zero points!!!";
		}
        
		//ask user, if he really wants to give up
		int result = JOptionPane.showConfirmDialog(
			 GALLATRA.getApplicationMainFrame(),
			 msg,
			 "Give up...",
			 JOptionPane.OK_CANCEL_OPTION);

		// Only OK gives up; cancel and closing the dialog abort.
		if (result != JOptionPane.OK_OPTION)
			return; //cancel, give up cancelled

		if (!fault) {
		 //add outstanding operations and an ExcerciseUpdateEvent
		 //which triggers the evaluation to the command stream.
			exercise.getFeedbackPanel().disableAllButtons();
			Vector v = outstanding.toVector();
			v.addAll(0, missingSubOps);
			ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise, ExerciseUpdateEvent.SPECIAL);
			eue.setMessage("GIVE-UP-PRESSED");
			v.add(eue);
			// Evaluation does not run here. The GIVE-UP-PRESSED event at the end of the committed
			// stream reaches exerciseUpdate after the operations and calls finishedExercise there.
			exercise.commit(v);
		} else {
			((FaultEvaluator)evaluator).setState(FaultEvaluator.GIVE_UP);
			finishedExercise();
		}
	}//giveUpPressed()

	/**
	 * moves the counter by delta and recomputes the todo position
	 * from the operations up to the new counter
	 * @param delta
	 */
	protected void jumpEvent(int delta) {
		OperationRecorder or = exercise.getOperationRecorder();
		// Offset of the first operation in the recorder. Entries before it are not counted when
		// the counter is mapped to an operation index.
		int firstOpOffset = or.getOffset(0, -1);
		counter += delta;
   
		int opCounter = -1;
		for (int c = 0; c <= counter; c++) {
			if (or.getEntry(c + firstOpOffset) instanceof Operation)
				opCounter++;
		}
		todoPosition = opCounter;
	}//jumpEvent()
    
	protected abstract void backPressed();
	protected abstract void forwardPressed();
	protected abstract void specialPressed();
	protected abstract void demandPressed();
	protected abstract void interactiveEvent();

	protected void doInteractiveEvent() {
		preInteractiveEvent();
		interactiveEvent();
		postInteractiveEvent();
	}//doInteractiveEvent()
	
	private void preInteractiveEvent() {
		// Counter starts at -1, so the first interactive event uses index 0 of feedbackObjects.
		counter++;
		differentOperation = true;
		if (feedbackObjects.size() > counter) {
			FeedbackObject fo = (FeedbackObject)feedbackObjects.elementAt(counter);
			Object o = exercise.getOperationRecorder().getCurrentOperation();
			SimpleOperation so = null;
			if (o instanceof Operation) {
				so = fo.getOperation();						
			} else if (o instanceof SubOperation) {
				so = fo.getSubOperation();
			}
			if (so != null && !so.equals(o)) {
				// The recorded operation differs from the one stored at this counter, so the
				// knowledge base is asked again. The stored entry is replaced through undoRedoInfo
				// so that undo can bring it back.
				undoRedoInfo.storeChange(counter, feedbackObjects, callKB());
			} else if (so == null && o != null) {
				undoRedoInfo.storeChange(counter, feedbackObjects, callKB());
			} else {
				// Replaying the same operation keeps the stored feedback object and skips the
				// knowledge base call. postInteractiveEvent then takes no new first-failure
				// snapshot.
				differentOperation = false;
			}
		} else {
			// No feedback object exists yet at this counter, so a new one is always fetched and
			// stored.
			undoRedoInfo.storeChange(counter, feedbackObjects, callKB());
		}
	} //preInteractiveEvent()
	
	private void postInteractiveEvent() {
		// Solution feedback keeps no first-failure history, so no snapshot is stored for it.
		if (this instanceof gallatra.feedback.types.SolutionFeedback) return;
		if (differentOperation) {
			undoRedoInfoFFFO.storeChange(counter, FFFOVector, deepCopyFFFO());
		}
		// Reset so that an event arriving without preInteractiveEvent is treated as a new
		// operation.
		differentOperation = true;
	} //postInteractiveEvent()
	
	protected Vector deepCopyFFFO() {
		Vector v = new Vector();
		for (Enumeration en = firstFailureFeedbackObjects.elements();
			en.hasMoreElements();) {
			FeedbackObject fo = (FeedbackObject)en.nextElement();
			if (fo != null) {
			 v.add(fo.clone());
			} else {
			 v.add(null);
			}
		}
		return v;
	} //deepCopyFFFO()
	
	protected void forwardEvent() {
	} //forwardEvent()

	protected void backEvent() {
	} //backEvent()

	protected void linkClicked(String href) {
		if (href.equals("nextMessage")) {
			displayMessage("FEEDBACK", currentFeedbackObject.getNextMessage());
		} else
			if (href.equals("prevMessage")) {
				displayMessage("FEEDBACK", currentFeedbackObject.getPrevMessage());
			} else
				if (href.equals("showcorrectsolution")) {
					displayMessage("FEEDBACK", "Loading solution");
					loadCorrectSolution();
				}
	} //linkClicked()

	/**
	 * switches to the solution feedback plugin and applies the correct solution to the operationview 
	 */
	private void loadCorrectSolution() { 
		//replace feedback with solution feedback
		SimpleFeedback fb = new SolutionFeedback(exercise);
		exercise.setFeedback(fb);
		// The state is handed over before the commit, so the queued events reach the
		// SolutionFeedback listener and not this one.
		switchTo(fb, false);

		//delete actual operations
		OperationRecorder or = exercise.getOperationRecorder();
		// Distance from the current offset back to the first operation, made one step further
		// back. When it is nonzero, a jump event with this value is queued first so the solution
		// replaces the student's operations.
		int delta = or.getOffset(0, -1) - or.getCurrentOffset();
		delta--;

		Vector cv = new Vector();

		int offsetEUE = 0;
		if (delta != 0) {
			ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise, ExerciseUpdateEvent.JUMP);
			eue.setValue(delta);
			cv.add(eue);
			// Compensates for the leading jump event now in cv, so it isn't counted as a solution
			// step in the final jump.
			offsetEUE = -1;
		}

		//add the correct solution operation operations; each operation goes in as a template (as
		//in "Get next"), because its sub-operations follow and perform it
		Vector tv = todoOperationQueue.toVector();
		for (Enumeration en = tv.elements(); en.hasMoreElements();) {
			Operation op = (Operation)((Operation)en.nextElement()).clone();
			op.setExecution(false);
			cv.add(op);
			cv.addAll(
				 ((SubOperationQueue)op.getSubOperationQueue().clone()).toVector()
			);
		}

		//navigate to the end of the operation stream
		delta = cv.size() + offsetEUE;
		ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise, ExerciseUpdateEvent.JUMP);
		eue.setValue(-delta);
		cv.add(eue);

		//ends the loading of correct solution operations
		eue = new ExerciseUpdateEvent(exercise, ExerciseUpdateEvent.SPECIAL);
		eue.setMessage("CorrectSolutionLoaded");
		cv.add(eue);

		exercise.alroliaPanel.nextNoProgressBar();
		exercise.commit(cv);
	} //loadCorrectSolution()

	protected void finishedLoading() {
		finishedLoading = true;
		exercise.setInteractiveMode(Exercise.NOPOPUP);
		exercise.getFeedbackPanel().giveUpButton.setEnabled(true);
	} //finishedLoading()

	protected String getFeedbackDescription() {
		return "ERROR: Unknown Feedback.";
	} //getFeedbackDescription()

	protected String genOpToPerformMessage() {
		String msg = "<b>Exercise ready.</b>";
		msg += feedbackGenerator.genMessage(
			 "explanation.gif",
			 "You have to perform the following operations correctly."
		);
		msg += genOpList(-1);
		return msg;
	} //genOpToPerformMessage()

	protected String genOpToPerformFalseMessage() {
		String msg = "<b>Exercise ready.</b>";
		msg += feedbackGenerator.genMessage(
			 "explanation.gif",
			 "You have to find the <i>first</i> error in the following operations."
		);
		msg += genOpList(-1);
		return msg;
	} //genOpToPerformFalseMessage()

	protected String genOpList(int todoPosition) {
		// maxTodoPosition only grows. Positions passed before, then undone, stay shown as
		// commenced.
		if (todoPosition > maxTodoPosition)
			maxTodoPosition = todoPosition;
		String msg = "<ol>";
		String state = "";
		int counter = 1;
		for (int i = 0; i < todoOperationQueue.length(); i++) {
			String error = "";
			// only if not NoTutor (!!!)
			if (!(this instanceof NoTutor))
				if (i < firstFailureFeedbackObjects.size()) {
					FeedbackObject fo =
						(FeedbackObject) firstFailureFeedbackObjects.elementAt(i);
					if (fo != null)
						error = " but with errors";
				}
			// A negative position lists the operations with no state at all.
			if (todoPosition >= 0) {
				if (i < todoPosition) {
					state = " (done" + error + ")";
				} else
					if (i == todoPosition) {
						state = " (in process)";
					} else
						/* if i not yet reached, but maxTodoPosition higher */
						if (i <= maxTodoPosition) {
							state = " (commenced)";
						} else {
							state = " (todo)";
						}
			}
			msg += "<li><b>" + todoOperationQueue.get(i).out() + "</b>" + state
			+ "</li>";
			counter++;
		}
		msg += "</ol>";
		return msg;
	} //genOpList()

	protected void updateTaskMessage() {
		String msg = "<b>Exercise state</b>";
		msg += feedbackGenerator.genMessage(
			 "information.gif", "This is your actual exercise state:"
		);
		msg += genOpList(todoPosition);
		msg += "<br>";
		msg += getFeedbackDescription();
		displayMessage("TASK", msg, false);
	} //updateTaskMessage()

/**
 * capture events which eithers are interactive events or navigation jump events
 * @param e
 */
	public void exerciseUpdate(ExerciseUpdateEvent e) {
		// The loading-finished event is handled before the guard below, so it is the event that
		// opens the gate.
		if (e.getID() == ExerciseUpdateEvent.FINISHED_LOADING) {
			finishedLoading();
		}

		//feedbackObjects not yet loaded, no more work to do
		if (!finishedLoading)
			return;

		if (e.getID() == ExerciseUpdateEvent.OPERATION_EXECUTED) {
			doInteractiveEvent();

		} else
			if (e.getID() == ExerciseUpdateEvent.FORWARD) {
				forwardEvent();
			} else
				if (e.getID() == ExerciseUpdateEvent.BACK) {
					backEvent();
	
				} else
					if (e.getID() == ExerciseUpdateEvent.UNDO) {
						undoRedoInfo.undo(feedbackObjects);
  						// Undo rewinds both histories in step: the feedback objects first, then
  						// the snapshots of the first-failure list taken after each interactive
  						// event.
  						undoRedoInfoFFFO.undo(FFFOVector);
						if (FFFOVector.size() > 0) {
							firstFailureFeedbackObjects = (Vector)FFFOVector.lastElement();
							// The working list must never be the stored snapshot itself. The last
							// snapshot is restored here, then deep-copied, so later edits through
							// setFailureFeedbackObject don't alter the history held in FFFOVector.
							firstFailureFeedbackObjects = deepCopyFFFO();
						} else {
							firstFailureFeedbackObjects = new Vector();
						}
	
					} else
						if (e.getID() == ExerciseUpdateEvent.REDO) {
							undoRedoInfo.redo(feedbackObjects);
							undoRedoInfoFFFO.redo(FFFOVector);
							if (FFFOVector.size() > 0) {
								// Same rule as undo. The redone snapshot becomes the working list
								// for deepCopyFFFO, which then replaces it with an independent
								// copy.
								firstFailureFeedbackObjects = (Vector)FFFOVector.lastElement();
								firstFailureFeedbackObjects = deepCopyFFFO();
							} else {
								firstFailureFeedbackObjects = new Vector();
							}
	
						} else
							if (e.getID() == ExerciseUpdateEvent.JUMP) {
								jumpEvent(e.getValue());
	
							} else
								if (e.getID() == ExerciseUpdateEvent.SPECIAL) {
									if (e.getMessage().equals("CorrectSolutionLoaded")) {
										exercise.getTreeOperationView().markCorrectness(false, true);
										exercise.getTreeOperationView().enableJumping();
										exercise.getTreeOperationView().enableStop();
										String msg = "<b>Correct solution loaded...</b><br>";
										msg += feedbackGenerator.genMessage(
											 "explanation.gif",
											 "Now you can navigate through the correct solution."
										);
										displayMessage("FEEDBACK", msg);
										exercise.setModified(false);
	
									} else
										if (e.getMessage().equals("GIVE-UP-PRESSED")) {
											finishedExercise();
	
										}
								}
	}//exerciseUpdate()

	/**
	 * appends a link to the next message for the current operation
	 * @param msg
	 * @return message, with link if feedback is still given
	 */
	protected String makeNextLink(String msg) {
		// Feedback links stop once the counter passes feedbackBound. With the initial -1, no links
		// appear until setFeedbackBound is called.
		if (counter > feedbackBound)
			return msg;
		Object actop = exercise.getOperationRecorder().getCurrentOperation();
		return makeNextLink(msg, actop);
	} //makeNextLink()

	/**
	 * appends a link to the next message for the given suboperation
	 * @param msg
	 * @param actop
	 * @return message, with link if actop is a suboperation and feedback is still given
	 */
	protected String makeNextLink(String msg, Object actop) {
		if (counter > feedbackBound)
			return msg;

		if (actop instanceof SubOperation) {
			msg += "<br>To get information for <i>"
			+ ((SubOperation) actop).out() + "</i> ";
			msg += "click <a href='nextMessage'>here.</a>";
		}
		return msg;
	} //makeNextLink()

	protected void setFeedbackBound() {
		feedbackBound = counter;
	} //setFeedbackBound()
   
	protected void updateBackForwardButtons() {
		FeedbackPanel fbp = exercise.getFeedbackPanel();
		fbp.backButton.setEnabled(
			 exercise.getUndoRedo().canBack() && (counter >= 0)
		);
		fbp.forwardButton.setEnabled(exercise.getUndoRedo().canForward());
	} //updateBackForwardButtons()
   
	public void setTodoOperationQueue(OperationQueue oq) {
		todoOperationQueue = (OperationQueue) oq.clone();
	}

	public OperationQueue getTodoOperationQueue() {
		return todoOperationQueue;
	}

	public void setInitOperationQueue(OperationQueue oq) {
		initOperationQueue = (OperationQueue) oq.clone();
	}

	public OperationQueue getInitOperationQueue() {
		return initOperationQueue;
	}

	protected FeedbackObject callKB() {
		// Also records the raw result, possibly null, in currentFeedbackObject, which the message
		// links later use.
		FeedbackObject fo = feedbackGenerator.getFeedback();
	       currentFeedbackObject = fo;

		//if fo null, if some error occurred -> a dummy-feedback object was generated
		if (fo != null) {
			return fo;

		} else {
			fo = new FeedbackObject();
			fo.setCorrectness(FeedbackObject.UNKNOWN);
			Vector messages = new Vector();
			messages.add("Error in FeedbackGenerator: no feedback available");
			fo.setMessages(messages);
			return fo;
		}
	} //callKB()

	/**
	 * set FeedbackObject for the first try to perform the operation at the todo position
	 * @param fo FeedbackObject
	 */
	private void setFailureFeedbackObject(FeedbackObject fo) {

		//if at this offset no fo has been set so far, then do so...
		if (firstFailureFeedbackObjects.size() <= todoPosition) {
			firstFailureFeedbackObjects.add(fo);

		} else {
			//else replace the past failure with the new failure
			firstFailureFeedbackObjects.setElementAt(fo, todoPosition);
		}
	} //setFailureFeedbackObject()	
   
	/**
	* deletes the unused FailureFeedbackObjects
	*
	*/
	protected void cutFirstFailureFeedbackObjects() {
		int cutIndex = todoPosition + 1;
		OperationRecorder or = exercise.getOperationRecorder();
		Failure f = or.getLimitedFailure(
			 or.getOffset(todoPosition, -1)
		);
		if (f != null && f.getOffset() <= or.getCurrentOffset() ) {
		} else {
			cutIndex--;
		}

		while (firstFailureFeedbackObjects.size() > cutIndex) {
			firstFailureFeedbackObjects.removeElementAt(cutIndex);
		}
	} //cutFirstFailureFeedbackObjects()
   
	/**
	 * stores the feedback object of the first failure of the operation at the
	 * todo position and logs it at the evaluator if the failure is at the current offset
	 */
	protected void checkForFailure() {
		OperationRecorder or = exercise.getOperationRecorder();
		Failure f = or.getLimitedFailure(
			 or.getOffset(todoPosition, -1)
		);
		// A failure one offset ahead is still considered, because a finish-operation error is
		// reported in the following failure.
		if (f != null && f.getOffset() <= or.getCurrentOffset() + 1) {
			FeedbackObject fo = null;

			if (f.getOffset() == or.getCurrentOffset()) {
				//This operation failure
				fo = callKB();
				setFailureFeedbackObject(fo);
				evaluator.log(currentFeedbackObject);

			} else if (
					f.getDescription() == 1
					&& f.getOffset() == or.getCurrentOffset() + 1) {
				//finish operation error specified in following failure
				KBFormulaEvaluator kbfe = feedbackGenerator.getKBFormulaEvaluator();
				// The finish-operation state is set only for this one knowledge base call and
				// reset right after, so other calls are not affected.
				kbfe.setFinishOperationState(true);
				fo = callKB();
				kbfe.setFinishOperationState(false);
				setFailureFeedbackObject(fo);

			} else {
				// An earlier first failure for this operation is kept. Only a missing entry
				// triggers a new call.
				if (firstFailureFeedbackObjects.size() > todoPosition) {
					fo = (FeedbackObject)firstFailureFeedbackObjects.elementAt(todoPosition);
				}
				if (fo == null ) {
					fo = callKB();
					if (
						fo.getCorrectness() == FeedbackObject.INCORRECT
						|| fo.getCorrectness() == FeedbackObject.INCORRECT_MISSING) {
						setFailureFeedbackObject(fo);
					} else { //other failures no real errors from FG
						setFailureFeedbackObject(null);
					}
				}
			}
		} else {
			setFailureFeedbackObject(null);
			//no failure generated -> thus no error
		}
	} //checkForFailure()
   
	public boolean exerciseFinished() {
		return finishedExercise;
	} //exerciseFinished()

	/**
	 * does all jobs, when the last operation is reached
	 */
	protected void finishedExercise() {
		finishedExercise = true;

		boolean tutorEvaluation = false;

		if (!(this instanceof FaultFeedback
			 )) {
			int result = JOptionPane.showConfirmDialog(
				 gallatra.GALLATRA.getApplicationMainFrame(),
				 "Do you want a tutoriel evaluation!",
				 "Question",
				 JOptionPane.YES_NO_OPTION);

			if (result == JOptionPane.YES_OPTION) {
				tutorEvaluation = true;
			}
		}

		if (!tutorEvaluation)
			exercise.getTreeOperationView().markCorrectness(false, true);

		evaluator.evaluate(exercise.getOperationRecorder());

		exercise.setInteractiveMode(Exercise.NOPOPUP);
		exercise.getTreeOperationView().disableJumping();
		FeedbackPanel fbp = exercise.getFeedbackPanel();
		fbp.backButton.setEnabled(false);
		fbp.forwardButton.setEnabled(false);
		fbp.specialButton.setEnabled(false);
		fbp.demandButton.setEnabled(false);
		fbp.giveUpButton.setEnabled(false);

		String msg = feedbackGenerator.genMessage(
			 "correct_v.gif", "<b>Congratulations</b>", null, "Exercise finished!"
		);
		if (!tutorEvaluation) {
			msg += "<br>" + evaluator.getHTMLMessage();
		} else {
			msg += "<br>The exercise will be evaluated by a tutor. "
			+ "When the tutor has processed the exercise, you can view "
			+ "it with the MileBex.";
		}
		if (!(this instanceof FaultFeedback
			 )) {
			msg += "<br><a href='showcorrectsolution'>Show correct solution</a>";
		}
		displayMessage("FEEDBACK", msg);

		// Moves past the last operation so the task list shows every operation as done.
		todoPosition++;
		updateTaskMessage();
		// Saving comes last, after the evaluation, because the evaluator's score string goes into
		// the metadata.
		saveFile(tutorEvaluation);
	} //finishedExercise()


	private void saveFile(boolean tutorEvaluation) {
		String filename = null;
		MetaData md = exercise.getMetaData();
		md.actualizeEditorDate();
		md.setEditorState("completed");
		if (tutorEvaluation) {
			md.setEvaluatorState("not evaluated");
			filename = FileLocation.genFilename(
				 FileLocation.completedPath, FileLocation.completedPrefix
			);
		} else {
			md.setEvaluatorName("AutoEvaluator");
			md.actualizeEvaluatorDate();
			md.setEvaluatorState("evaluated");
			md.setEvaluatorScore(evaluator.getScoreString());
			filename = FileLocation.genFilename(
				 FileLocation.evaluatedPath, FileLocation.evaluatedPrefix
			);
		}

		md.inputDialog();
		exercise.saveWork(filename);
	}//saveFile()

	/**
	 * @return id of the feedback type, -1 for this base class
	 */
	public int getFeedbackTypeID() {
		return -1;
	}//getFeedbackTypeID()

    public HashMap save() {
        HashMap hm = new HashMap();
        hm.put("evaluator", evaluator.save());
        hm.put("counter", new Integer(counter));
        hm.put("feedbackBound", new Integer(feedbackBound));
        return hm;
    } //save()
	
    public void load(HashMap hm) {
    	exercise.getTreeOperationView().enableJumping();
    	evaluator.load((HashMap)hm.get("evaluator"));
        // Unboxing assumes both keys exist. A missing key throws a NullPointerException.
        int newCounter = (Integer)hm.get("counter");
        feedbackBound = (Integer)hm.get("feedbackBound");
        
		if (newCounter >= 0) {
			exercise.getOperationRecorder();
			int delta = newCounter - counter;
			ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise, ExerciseUpdateEvent.JUMP);
			eue.setValue(delta);
			Vector v = new Vector();
			v.add(eue);
			exercise.commit(v);

		}
        
		configurated = true;
        
    } //load()

	public void switchTo(SimpleFeedback newFeedback, boolean update) {
		newFeedback.setEvaluator(getEvaluator());
    	newFeedback.finishedLoading = finishedLoading;
    	// This feedback type keeps its own feedback bound rather than inheriting the old one.
    	if (!(newFeedback instanceof gallatra.feedback.types.ImmediateFeedbackAndErrorCorrection)) {
    		newFeedback.feedbackBound = feedbackBound;
    	}
    	newFeedback.counter = counter;
    	newFeedback.todoPosition = todoPosition;
    	newFeedback.maxTodoPosition = maxTodoPosition;
    	newFeedback.configurated = configurated;
    	// The new feedback shares these lists and histories rather than copying them, so both
    	// objects see the same state.
    	newFeedback.feedbackObjects = feedbackObjects;
    	newFeedback.firstFailureFeedbackObjects = firstFailureFeedbackObjects;
		newFeedback.undoRedoInfo = undoRedoInfo;
		newFeedback.undoRedoInfoFFFO = undoRedoInfoFFFO;
		newFeedback.FFFOVector = FFFOVector;
		newFeedback.initOperationQueue = initOperationQueue;
    	newFeedback.todoOperationQueue = todoOperationQueue;

	    //delete feedback system
		exercise.removeExerciseUpdateListener(this);
    	
    	//and replace with new feedback system
    	exercise.addExerciseUpdateListener(newFeedback);
    	
		// A negative counter means no interactive event has happened yet; the new feedback is
		// simply marked as loaded.
		if (counter >= 0) {
			switch (newFeedback.getFeedbackTypeID()) {
				case 0:
					exercise.getTreeOperationView().markCorrectness(false, false);
					break;
				case 2:
					// Called on this object, but the buttons belong to the shared feedback panel,
					// so the effect is the same.
					setDemandEnabled(true);
					break;
			}
						
			newFeedback.updateTaskMessage();

			//if feedback wasn't solution feedback, enable give up button
			if (!(newFeedback instanceof gallatra.feedback.types.SolutionFeedback)) {
				exercise.getFeedbackPanel().giveUpButton.setEnabled(true);
			}
            
            if (update) {
 	       		ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise, ExerciseUpdateEvent.JUMP);
				// A jump of 0 moves nothing. It only makes the new listener process a jump event.
				eue.setValue(0);
              
				Vector v = new Vector();
				v.add(eue);
				exercise.commit(v);
            }
           
      }	else {
      		newFeedback.finishedLoading(); 	
      	}	
	//update back-forward-buttons
	updateBackForwardButtons();
	} 
}
