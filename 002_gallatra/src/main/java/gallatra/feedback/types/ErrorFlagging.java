package gallatra.feedback.types;

import java.util.HashMap;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackObject;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.plugin.KBFormulaEvaluator;

/** This class implements the error flagging feedback scheme by deriving from class SimpleFeedback. */
public class ErrorFlagging extends SimpleFeedback {

	/**
	 * The id returned by getFeedbackTypeID. It equals FeedbackSelector.ERROR_FLAGGING.
	 */
	private static final int type = 1;

	/**
	 * Three states of the special button. They are compared by reference, so specialState must
	 * always be set from these constants.
	 */
	private static final String  specialGetNext = "Get next ...",
								 specialFinishOp = "Finish Operation ...",
								 specialFinishEx = "Finish exercise ...";

//==============================================================================
// constructor

	public ErrorFlagging( FeedbackExercise exercise ) {
		super( exercise );
		specialState = specialGetNext;
	}

//==============================================================================
	
	/** Called when calling a jumpEvent. E.g. when the jump-buttons of the UserConsole-Panel were pressed. 
	 *  Makes the jump and sets the next appropriate message in the feedback- and tasks-panel.
	 * 	Automatically switches to interactive mode if last operation was a non-executed SubOperation.
	 *  @param delta The difference from current position to target position to be jumped to.
	 */
	protected void jumpEvent( int delta ) {
		super.jumpEvent( delta );
		updateBackForwardButtons();

		// A counter of 0 or more means the jump landed on a recorded operation. Otherwise it went
		// back to the beginning.
		if( counter >= 0 ) {
			OperationRecorder or = exercise.getOperationRecorder();
			SimpleOperation so = (SimpleOperation) or.getCurrentOperation();
			String msg = feedbackGenerator.genMessage(
												"information.gif"
												, new StringBuffer("<b>Jump</b> to ").append(so.out()).toString()
												);


			// Landing on a SubOperation means the operation is still being worked on, so "Finish
			// Operation" is offered.
			if( so instanceof SubOperation ) {
				msg = makeNextLink( msg );
				displayMessage("FEEDBACK",msg );
				
				setSpecialButtonText( specialFinishOp );
				specialState = specialFinishOp;
				updateBackForwardButtons();
				callKB();
			} else if( so instanceof Operation ) {
				displayMessage( "FEEDBACK", msg );
				setSpecialButtonText( specialFinishOp );
				specialState = specialGetNext;
				todoPosition--;
				counter--;
				doInteractiveEvent( );
			}
			exercise.setInteractiveMode( Exercise.SUBOPERATION );
		} else {
			String msg = feedbackGenerator.genMessage(
												"information.gif",
												"<b>Jump</b> to beginning"
												);
			displayMessage("FEEDBACK",msg);
			setSpecialButtonText( specialGetNext );
			specialState = specialGetNext;
			exercise.setInteractiveMode( Exercise.NOPOPUP );
		}
		updateTaskMessage();
	}

//==============================================================================
/**
 * Called when the right button is clicked. Typically returns the correspondent automatic string.
 * Used for satisfying transition operations from one Operation-step to a following and linked SubOperation-step.
 */
	
	protected void specialPressed() {
		String msg = null;
		
//		first button "Get Next" --> next subOperation
		if( specialState == specialGetNext ) {
			// At position -1 nothing has been done yet, so there are no failures to check.
			if(todoPosition >= 0 ) {
				checkForFailure();
			}
		
	//		---
	//		Read next operation from todoOperationQueue
	//		---
			Operation op = (Operation) todoOperationQueue.get( todoPosition +1 ).clone();
			op.setExecution(false);
			msg = feedbackGenerator.genMessage(
										"explanation.gif"
										,"Perform the SubOperations for:"
										);
			msg += new StringBuffer("<ul><li><b>").append(op.out()).append("</b></li></ul>").toString()
 	   		  		+"by pressing the right mouse button in the drawing-area, and selecting the correct suboperation.<br><br>"
 	   		  		+"When you have finished all suboperations, please click the <b><i>"+specialFinishOp+"</i></b> button.";
			displayMessage("FEEDBACK",msg);
			exercise.commit( op );
			setSpecialButtonText( specialFinishOp );
			
			exercise.setInteractiveMode( Exercise.SUBOPERATION );
		    // Jumping in the tree is allowed only once an operation has been handed out.
		    exercise.getTreeOperationView().enableJumping();
		    
		    return;
		}
		
		if( specialState == specialFinishEx ){
			finishedExercise();
			return;
		}
		
		// Any other state is specialFinishOp, which evaluates the current operation.
		finishSwitch();
	}
	
	
//==============================================================================
/** the request-feedback-button was pressed */
	
	protected void demandPressed(){}


//==============================================================================
	
	protected void forwardPressed(){
		
		exercise.forward();

	}
	
	
//==============================================================================	
	
	protected void backPressed(){
		// The return value is not used.
		OperationRecorder or = exercise.getOperationRecorder();
		or.getCurrentOperation();
			
		// After an operation has been finished, Back reopens that operation for editing instead of
		// undoing a step.
		if( (specialState == specialGetNext ) || ( specialState == specialFinishEx )){
			setSpecialButtonText( specialFinishOp );
			specialState = specialFinishOp;
			exercise.setInteractiveMode( Exercise.SUBOPERATION );
		
			String msg = feedbackGenerator.genMessage(
										"information.gif",
										new StringBuffer("<b>Back</b> ").append(specialFinishOp).toString()
										);
			msg = makeNextLink(msg);
			displayMessage("FEEDBACK", msg);
			updateBackForwardButtons();
			callKB();
			return;
		}		
		// While still in "Finish Operation", Back undoes the last recorded step.
		exercise.back();
	}


//==============================================================================
// refresh the feedback message and update the tree-info when the Forward button was hit,
// send update messages, make the forward-operation and set the buttons
// counter contains the number of the current counter
//==============================================================================

	protected void forwardEvent(){

//		move forward
		counter ++;
		super.forwardEvent();
		updateBackForwardButtons();
		callKB();

		Object o = exercise.getOperationRecorder().getCurrentOperation();
//		if the currentOperation is an Operation todoPosition += 1
		if(o instanceof Operation){
			
				todoPosition += 1;
		}

//		Output: <information.gif> <b>Forward</b> Operation.out()
		String msg = feedbackGenerator.genMessage(
		                            "information.gif",
									new StringBuffer("<b>Forward</b> ").append(((SimpleOperation) o).out()).toString()
									);
		msg = makeNextLink(msg);
		displayMessage("FEEDBACK",msg);

	}

//==============================================================================
// refresh the feedback message and update the tree-info when the Back button was hit,
// send update messages, reset the utility nodes and set the buttons,
// counter contains the number of the backward-counter
//==============================================================================

	protected void backEvent(){

//		make the backward-step
		counter --;
		super.backEvent();
		updateBackForwardButtons();
		callKB();

		Object o = exercise.getOperationRecorder().getNextOperation();
		
		if(o instanceof Operation){
			
				todoPosition --;
		}
		
//		the next message to be printed in the feedback-panel
		String msg = feedbackGenerator.genMessage(
										"information.gif"
										,new StringBuffer("<b>Back</b> ").append(((SimpleOperation) o).out()).toString()
										);
		msg = makeNextLink(msg);
		displayMessage("FEEDBACK",msg);
	}

//==============================================================================
// refresh the feedback message and update the tree-info when a SubOperation was executed
// send update messages, reset the utility nodes and set the buttons,
// counter contains the number of the current counter
//==============================================================================
	
	protected void interactiveEvent(){
		
		Object o = exercise.getOperationRecorder().getCurrentOperation();
		
		if(o instanceof Operation){
			
				todoPosition ++;
			
 				specialState = specialFinishOp;

			updateTaskMessage();
			return;
		}
		
		updateBackForwardButtons();
		callKB();
		
//		Output: <information.gif><b>Execute</b> Operation.out()
		String msg = feedbackGenerator.genMessage(
										"information.gif"
										,new StringBuffer("<b>Execute</b> ").append(((SimpleOperation) o).out()).toString()
										);
		displayMessage("FEEDBACK",msg);
		// When the step belongs to a different operation, the first failures are cut and checked
		// again.
		if( differentOperation ) {
			cutFirstFailureFeedbackObjects();
			checkForFailure();
		}
	}
	

	
	/**
	 * Evaluates the current operation after "Finish Operation". It shows either missing
	 * suboperations, the first recorded error, or success. Then it sets the button to "Get next"
	 * or "Finish exercise".
	 */
	private void finishSwitch(){

		OperationRecorder or = exercise.getOperationRecorder();
//		Send finishedOperation-message for the current operation.
		ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise,ExerciseUpdateEvent.CLEAR_FOLLOWING);
		exercise.sendExerciseUpdateMessages( eue );
		exercise.getTreeOperationView().markCorrectness( true, true );
		exercise.setInteractiveMode( Exercise.NOPOPUP );
		
		String msg = "";

		int opnr = or.getCurrentOperationNr();
		// The failure looked up sits one step before the current operation's offset.
		Failure f = or.getLimitedFailure( or.getOffset( opnr, -1 ) );
		
		// A description of 1 is reported through the knowledge base, with the finish-operation
		// state set only for that one call.
		if( f != null && f.getDescription() == 1 ) {
			
			KBFormulaEvaluator kbfe = feedbackGenerator.getKBFormulaEvaluator();
			
			kbfe.setFinishOperationState(true);
			
			FeedbackObject fo = callKB();
			// The finish-operation state is reset right after the call, so other callKB uses are
			// not affected.
			kbfe.setFinishOperationState(false);
			msg = fo.getNextMessage();
			msg += "<p>If you want you can press <i><b>Back</b></i> and perform the missing suboperations.</p>";
			evaluator.log( currentFeedbackObject );

		} else if( f != null && f.getOffset() <= (or.getCurrentOffset() + 1) ) {
			
			FeedbackObject fo = null;
			
			if( firstFailureFeedbackObjects.size() > todoPosition ) {
				fo = (FeedbackObject) firstFailureFeedbackObjects.elementAt( todoPosition );
			}
			
			msg = fo.getNextMessage();
			currentFeedbackObject = fo;
			msg += "<p>If you want you can press <i><b>Back</b></i> and correct the errors.</p>";
		} else {
			msg = feedbackGenerator.genMessage(
										"correct_v.gif"
										,"<b>Well done.</b>"
										, null
										, "You have performed all SubOperations correctly."
										);
		}
		
		// On the last queued operation, finishing the exercise is offered instead of the next
		// operation.
		if(todoPosition == ( todoOperationQueue.length() - 1 )){		
			msg +="<p>Press <b><i>"+specialFinishEx+"</i></b> to complete the exercise.</p>";
			setSpecialButtonText( specialFinishEx );
			specialState = specialFinishEx;
		} else {
			msg +="<p>Press <b><i>"+specialGetNext+"</i></b> to process the next Operation.</p>";
			setSpecialButtonText( specialGetNext );
			specialState = specialGetNext;
		}
	
		displayMessage( "FEEDBACK", msg );
		// Back is enabled so the user can return and change the finished operation, as the message
		// says.
		setBackEnabled(true);
		setFeedbackBound();
	}
	

//==============================================================================
// the first todo-operation-label is inserted in the tasks-panel
//==============================================================================

	protected void finishedLoading() {

		super.finishedLoading();
		
//		Output: <explanation.gif><Please perform the SubOperations for:<ul><li><b>Operation.out()</b></li></ul>
//				By pressing...<br><br>After...<explanation.gif>Wait for user...<explanation.gif>Feedback type.
		String msg = genOpToPerformMessage();
		msg += getFeedbackDescription();
		msg += "<br>";
		msg += "To perform the first operation, please click the <b><i>'Get next ...'</i></b> button below.";

		displayMessage("TASK", msg);
		setSpecialButtonText( specialGetNext );

		setSpecialEnabled( true );
	}
//==============================================================================

	protected String getFeedbackDescription() {
		return "Errors will be reported after pressing <i>Finish Operation ...</i> but not corrected.";
	}

//==============================================================================

	protected void linkClicked( String href ) {
		super.linkClicked( href );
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
		return super.save();
	}
	
	/** Load the feedback from a HashMap. 
	 * @param hm HashMap with the saved state of the feedback
	 */
	public void load( HashMap hm ) {
		super.load( hm );
	}

}
