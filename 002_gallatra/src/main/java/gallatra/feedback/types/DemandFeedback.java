package gallatra.feedback.types;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import gallatra.Exercise;
import gallatra.OperationRecorder;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackObject;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;

/** This class implements the demand feedback scheme, derived from class SimpleFeedback. */
public class DemandFeedback extends SimpleFeedback implements ActionListener{
	
	/**
	 * Matches FeedbackSelector.DEMAND_FEEDBACK, which is 2.
	 */
	private static final int type = 2;

	/**
	 * specialState holds one of these two objects, and the handlers tell them apart by reference
	 * with ==.
	 */
	private static final String  specialGetNext  = "Get next ...",
								 specialFinishEx = "Finish ...";
	
	protected static final String requestFeedback = "Request ...";
	public static final String requestMenuItem = "Request Feedback";

//==============================================================================
// Constructor
//==============================================================================
	
	public DemandFeedback(FeedbackExercise exercise){
		super(exercise);
		specialState = specialGetNext;
		exercise.getFeedbackPanel().showDemandButton();
		setDemandButtonText(requestFeedback);
		// Requests stay off until finishedLoading enables the button.
		setDemandEnabled(false);
	}

//==============================================================================
	
	protected void jumpEvent(int delta) {
		super.jumpEvent(delta);
		updateBackForwardButtons();
		
		String msg = "";
		
		// A negative counter means the jump went before the first recorded step, so there is no
		// current operation to name and popups are switched off.
		if(counter >= 0){
			OperationRecorder or = exercise.getOperationRecorder();
			SimpleOperation so = (SimpleOperation) or.getCurrentOperation();
			msg = feedbackGenerator.genMessage("information.gif"
											,new StringBuffer("<b>Jump</b> to ").append(so.out()).toString());
			exercise.setInteractiveMode( Exercise.SUBOPERATION );
		}
		else{
			msg = feedbackGenerator.genMessage("information.gif"
						    ,"<b>Jump</b> to beginning");
			exercise.setInteractiveMode( Exercise.NOPOPUP );
		}
		
		displayMessage("FEEDBACK",msg);
//		If jumped to the last operation, offer to finish the exercise.
		if(todoPosition == ( todoOperationQueue.length() - 1 )){
			setSpecialButtonText( specialFinishEx );
			specialState = specialFinishEx;
		} else {
			setSpecialButtonText( specialGetNext );
			specialState = specialGetNext;
		}
		
		updateTaskMessage();
		
	}

//==============================================================================
	
	protected void specialPressed() {
		String msg = null;

//		If the button 'Get next ...' has been pressed.
		if( specialState == specialGetNext) {
			if(todoPosition >= 0 ) {
				checkForFailure();
				FeedbackObject fo = (FeedbackObject) firstFailureFeedbackObjects.elementAt( todoPosition );
				// If that operation's first failure is INCORRECT_MISSING, the current feedback
				// object is logged before moving on.
				if( fo != null && fo.getCorrectness() == FeedbackObject.INCORRECT_MISSING ) {
					evaluator.log( currentFeedbackObject );
				}
			}
			exercise.getTreeOperationView().enableJumping();

//			read next operation from todoOperationQueue
			Operation op = (Operation) todoOperationQueue.get(todoPosition + 1).clone();
			op.setExecution(false);
			
//			Output:
//			<explanation.gif><Perform the SubOperations for:
//			<ul><li><b>Operation</b></li></ul>
//			by pressing the right mouse button in the drawing-area, and selecting the correct suboperation.
			msg = feedbackGenerator.genMessage("explanation.gif"
											,"Perform the SubOperations for:"
											);
			msg += "<ul><li><b>"+op.out()+"</b></li></ul>"
 	   		  	   +"by pressing the right mouse button in the drawing-area, and selecting the correct suboperation."
				   +"<br><br>";
//			if the operation to be processed is the last one
			if((todoPosition + 1) == ( todoOperationQueue.length() - 1 )){
				msg += 
					"When you have finished all suboperations, please click the <b><i>"
 	   		  		+specialFinishEx+"</i></b> button to complete the exercise.";
				setSpecialButtonText( specialFinishEx );
				specialState = specialFinishEx;
				
			} else {
				msg +="When you have finished all suboperations, please click the <b><i>"
 	   		  		+specialGetNext+"</i></b> button.";
				// specialState already equals specialGetNext in this branch, so only the text is
				// set.
				setSpecialButtonText( specialGetNext );
			}
			displayMessage("FEEDBACK",msg);
		
			exercise.commit(op);	
			exercise.setInteractiveMode( Exercise.SUBOPERATION );
			return;
		}
	
//		If the button 'Finish ...' has been pressed.
		if(specialState == specialFinishEx){
			// Same missing-suboperation logging as for 'Get next ...', applied to the last
			// operation before finishing.
			if( todoPosition >= 0 ) {
				checkForFailure();
				FeedbackObject fo = (FeedbackObject) firstFailureFeedbackObjects.elementAt( todoPosition );
				if( fo != null && fo.getCorrectness() == FeedbackObject.INCORRECT_MISSING ) {
					evaluator.log( currentFeedbackObject );
				}
			}
			finishedExercise();
			return;
		}
	}

//==============================================================================

	protected void forwardPressed(){
		
		// Only asks the exercise to move; the feedback side of each step is handled in
		// forwardEvent and backEvent.
		exercise.forward();
	}
	
	protected void backPressed(){
		
		exercise.back();
	}

	
//==============================================================================
// refresh the feedback message when the Forward button was hit
//==============================================================================

	protected void forwardEvent(){
		counter ++;
		super.forwardEvent();
		updateBackForwardButtons();
		callKB();
		
		// The message below casts this entry to SimpleOperation, so it must be one.
		Object o = exercise.getOperationRecorder().getCurrentOperation();
		
		if(o instanceof Operation){
				todoPosition ++;
			
			if(todoPosition == ( todoOperationQueue.length() - 1 )){
				setSpecialButtonText( specialFinishEx );
				specialState = specialFinishEx;
			}
		}
	
//		Output: <information.gif><b>Forward</b> Operation.out()
		String msg = feedbackGenerator.genMessage("information.gif"
									,new StringBuffer("<b>Forward</b> ").append(((SimpleOperation) o).out()).toString()
									);

		displayMessage("FEEDBACK",msg);
	}

//==============================================================================
// refresh the feedback message when the Back button was hit
//==============================================================================

	protected void backEvent(){
		counter --;
		super.backEvent();
		updateBackForwardButtons();
		callKB();
		
		Object o = exercise.getOperationRecorder().getNextOperation();
		
		if(o instanceof Operation){
			todoPosition --;
			// Any position short of the last queue index restores 'Get next ...'.
			if(todoPosition < todoOperationQueue.length() - 1 ){
				setSpecialButtonText( specialGetNext );
				specialState = specialGetNext;
			}
		}
		
//		Output: <information.gif><b>Back</b> Operation.out()
		String msg = feedbackGenerator.genMessage("information.gif"
									,new StringBuffer("<b>Back</b> ").append(((SimpleOperation) o).out()).toString()
									);
		displayMessage("FEEDBACK",msg);
	}

//==============================================================================
// refresh the feedback message when a SubOperation was executed
//==============================================================================

	protected void interactiveEvent(){
		
		Object o = exercise.getOperationRecorder().getCurrentOperation();
		
		if(o instanceof Operation){
			todoPosition ++;
			updateTaskMessage();
			updateBackForwardButtons();
			return;
		}
		
		updateBackForwardButtons();
		
//		Output: <information.gif><b>Execute</b> Operation.out()
		String msg = feedbackGenerator.genMessage("information.gif"
									,new StringBuffer("<b>Execute</b> ").append(((SimpleOperation) o).out()).toString()
									);
		displayMessage("FEEDBACK",msg);

		// When differentOperation is set, cutFirstFailureFeedbackObjects runs first, so
		// checkForFailure works on the cut list.
		if( differentOperation ) {
			cutFirstFailureFeedbackObjects();
			checkForFailure();
		}
	}
	
//==============================================================================

	protected void finishedLoading() {
		super.finishedLoading();

//		Output: <explanation.gif><Please perform the SubOperations for:<ul><li><b>Operation.out()</b></li></ul><br>
//				<explanation.gif>Feedback type.<br>
//				<explanation.gif>Wait for user pressing 'next ...'.
		
		String msg = genOpToPerformMessage();
		msg += getFeedbackDescription();
		
		msg += "<br>";
		
		msg += "To perform the first operation, please click the <b><i>'Get next ...'</i></b> button below.";

		displayMessage("TASK", msg);
		
		setSpecialButtonText( specialGetNext );
		// The special button and feedback requests become usable only once loading has finished.
		setSpecialEnabled(true);
		setDemandEnabled(true);
	}

//==============================================================================

	protected String getFeedbackDescription() {
		return "You will get feedback only on demand.";
	}

//==============================================================================
	
	protected void linkClicked(String href) {
		super.linkClicked(href);
	}

//==============================================================================

	protected void demandPressed(){
		// A negative counter means no step has been performed yet, so there is nothing to judge.
		if( counter < 0 ) {
			return;
		}
		exercise.getTreeOperationView().markCorrectness(true,true);
		OperationRecorder or = exercise.getOperationRecorder();
		SimpleOperation so = (SimpleOperation) or.getCurrentOperation();
		// counter serves as the index into feedbackObjects; requestFeedback ignores it when out of
		// range.
		requestFeedback(counter);
	}

//==============================================================================
	
	private void requestFeedbackOnOperation( int opnr ) {
		// Gives feedback for operation opnr as a whole: its own stored first failure if there is
		// one, otherwise the result for operation opnr - 1, and for opnr 0 a start notice or a
		// correct message.
		FeedbackObject fo = null;
		String msgadd = null;
		
		if( firstFailureFeedbackObjects.size() > opnr ) {
			fo = (FeedbackObject) firstFailureFeedbackObjects.elementAt( opnr );
		}
		
		if( fo != null ) {

			fo.setMessagePosition( -1 );
			currentFeedbackObject = fo;
			// checkBefore(opnr) looks only at operations before opnr.
			if( checkBefore(opnr) ) {
				msgadd = "There are errors in previous operations!";
			}
		} else {
			if( opnr == 0 ) {
				Operation op = todoOperationQueue.get( opnr );
				// With counter at or below 0 no step past the first exists, so 'Start of exercise'
				// is shown instead of a verdict on operation 0.
				if( counter <= 0 ) {
					String msg = feedbackGenerator.genMessage(
												"information.gif"
												, "Start of exercise"
												);
					displayMessage("FEEDBACK", msg);
				} else {

					String msg = feedbackGenerator.genMessage(
														"correct_v.gif"
														,"<b>Correct</b>"
														, null
														, new StringBuffer("No Failure in <i>").append(op.out()).append("</i>").toString()
														);
					displayMessage("FEEDBACK", msg);
				}
				return;
			}
			// E.g. opnr 2 with no stored failure for operation 2 falls back to operation 1: if
			// that has none either, operation 1 is reported correct, with a warning when operation
			// 0 failed.
			fo = (FeedbackObject) firstFailureFeedbackObjects.elementAt( opnr -1 );
			if( fo == null ) {
				Operation op = todoOperationQueue.get( opnr -1 );
				String msg = feedbackGenerator.genMessage( 
													"correct_v.gif"
													,"<b>Correct</b>"
													, null
													, new StringBuffer("No Failure in <i>").append(op.out()).append("</i>").toString()
													);
				if( checkBefore( opnr -1 ) ) {
					msg += "<br>But there are errors in previous operations!";
				}
				displayMessage("FEEDBACK", msg);
				return;
			}
			// The message position is reset before getNextMessage reads from it, as everywhere a
			// feedback object is shown here.
			fo.setMessagePosition( -1 );
			currentFeedbackObject = fo;
			if( checkBefore( opnr -1 ) ) {
				msgadd = "There are errors in previous operations!";
			}
		}

		// Both branches that reach this point have set currentFeedbackObject.
		currentFeedbackObject.setLocationShow( true );
		String msg = currentFeedbackObject.getNextMessage();	

		if( msgadd != null ) {
			msg += new StringBuffer("<br>").append(msgadd).toString();
		}
		displayMessage("FEEDBACK", msg);
	}

//==============================================================================
	
	private boolean checkBefore( int opnr ) {
		// opnr 0 gives false; the list must hold at least opnr entries.
		for( int i = 0; i < opnr; i++ ) {
			FeedbackObject fo = (FeedbackObject) firstFailureFeedbackObjects.elementAt( i );
			if( fo != null ) {
				return true;
			}
		}
		return false;
	}


//==============================================================================
// if 'Request Feedback' gets pressed, requestFeedback methode is called
//==============================================================================

	public void actionPerformed( ActionEvent e ) {
		// Compared by reference, so the command must be the very String object held in
		// requestMenuItem.
		if( e.getActionCommand() == requestMenuItem ) {
			// request feedback while finishing the exercise is not allowed
			if( finishedExercise ) return;

			// The index from the tree view is range-checked in requestFeedback.
			int index = exercise.getTreeOperationView().getActionIndex();
			requestFeedback(index);
		}
	}

//==============================================================================
// display request message or update correct/incorrectly on treeOperationView
//==============================================================================

	protected void requestFeedback(int index) {
		// the user might not have moved the mouse on the treeOperationView
		// do nothing in this case
		if( index < 0 || index >= feedbackObjects.size() ) return;

		exercise.getTreeOperationView().markCorrectness(false, true);
		
		FeedbackObject fo = (FeedbackObject) feedbackObjects.elementAt( index );

		// A negative suboperation number marks an operation-level entry, which
		// requestFeedbackOnOperation handles.
		if( fo.getSubOpNr() < 0 ) {
			requestFeedbackOnOperation( fo.getOpNr() );
			return;
		}
		String msgadd = null;

		// For a suboperation, the warning covers operations before its own operation.
		if( checkBefore( fo.getOpNr() ) ) {
			msgadd = "There are errors in previous operations!";
		}
		
		fo.setMessagePosition( -1 );
		currentFeedbackObject = fo;
		String msg = currentFeedbackObject.getNextMessage();	
		if( msgadd != null ) {
			// String.valueOf turns a null message into the text "null" instead of throwing.
			msg = new StringBuffer(String.valueOf(msg)).append("<br>").append(msgadd).toString();
		}
		displayMessage("FEEDBACK", msg);	
	}

//==============================================================================	
	
	/** Get the feedback type ID.
	 * @return the feedback type ID
	 */
	public int getFeedbackTypeID() {
		return type;
	}
	
	/** Save the current state of this feedback to a HashMap 
	 * @return HashMap with the current state of the feedback
	 */
	public HashMap save() {
		// Adds nothing to the superclass state.
		return super.save();
	}
	
	/** Load the feedback from a HashMap. 
	 * @param hm HashMap with the saved state of the feedback
	 */
	public void load( HashMap hm ) {
		super.load( hm );
	}


}
