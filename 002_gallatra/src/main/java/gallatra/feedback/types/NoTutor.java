package gallatra.feedback.types;

import java.util.HashMap;

import gallatra.Exercise;
import gallatra.OperationRecorder;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;

/**
 * Mode with no checking. Forward, back and execution only report what happened, and the special
 * button only moves from Operation to Operation.
 */
public class NoTutor extends SimpleFeedback {
	
	private final static int type = 3;
	
	private final static String specialGetNext       = "Get next ...";
	private final static String specialFinishEx      = "Finish exercise ...";
	
	public NoTutor(FeedbackExercise exercise)
	{
		super(exercise);
		specialState = specialGetNext;
	}
	
	protected void jumpEvent(int delta)
	{
		super.jumpEvent(delta);
		updateBackForwardButtons();
		String msg = "";
		if (counter >= 0)
		{
			OperationRecorder or = exercise.getOperationRecorder();
			SimpleOperation so = (SimpleOperation) or.getCurrentOperation();
			msg = SimpleFeedback.feedbackGenerator.genMessage(
					"information.gif", 
					"<b>Jump</b> to " + so.out() );
			
			exercise.setInteractiveMode(Exercise.SUBOPERATION);
		}
		else
		{
			msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif", "<b>Jump</b> to beginning");
			exercise.setInteractiveMode(Exercise.NOPOPUP);
		}
		displayMessage("FEEDBACK",msg);

		// The button shows finish-exercise only when the last queued Operation is the current one.
		if (todoPosition == todoOperationQueue.length()-1)
		{
			setSpecialButtonText(specialFinishEx);
			specialState = specialFinishEx;
		}
		else
		{
			setSpecialButtonText(specialGetNext);
			specialState = specialGetNext;
		}
		
		updateTaskMessage();
	}

	protected void specialPressed()
	{
		String msg = null;
		if (specialState == specialGetNext)
		{
			//Wird benoetigt, um die Fehlermeldungen genauer definieren zu koennen
			if (todoPosition >= 0)
			{
				//Diese Methode steht auch im InteractiveEvent, aber woanders
				//um auf jeden Fall auf den kompletten Beispielbaum zugreifen zu koennen.
				//Nun wird sie bereits in diesem Button genutzt, um Fehler noch eindeutiger
				//melden zu koennen.
				checkForFailure();
			}
			
			exercise.getTreeOperationView().enableJumping();
			
			Operation op = (Operation) todoOperationQueue.get(todoPosition+1).clone();
			op.setExecution(false);
			msg = SimpleFeedback.feedbackGenerator.genMessage("explanation.gif", "Perform the SubOperations for:");
			msg += "<ul><li><b>" + op.out() + "</b></li></ul>";
			msg += "by pressing the right mouse button in the drawing-area, and selecting the correct suboperation." + "<br><br>";
			// The queue entry being taken is the last one, so the button changes to
			// finish-exercise straight away.
			if (todoPosition+1 == todoOperationQueue.length()-1)	//dann soll ein Prozess in den 
			//finishEx gefuehrt werden
			{
				msg += "When you have finished all suboperations, please click the <b><i>"+specialFinishEx+"</i></b> button to complete the exercise.";
				setSpecialButtonText(specialFinishEx);
				specialState = specialFinishEx;
			}
			else
			{
				msg += "When you have finished all suboperations, please click the <b><i>" + specialGetNext+ "</i></b> button.";
				setSpecialButtonText(specialGetNext );
			}
			displayMessage("FEEDBACK",msg);

			exercise.commit(op);
			exercise.setInteractiveMode(Exercise.SUBOPERATION);

			return;
		}
		else if (specialState == specialFinishEx)
		{
			finishedExercise();
			return;
		}
	}
	
	protected void demandPressed()
	{
		//nun soll kein demandEvent aufgerufen werden!!!
	}
	
	protected void forwardPressed()
	{
		exercise.forward();
	}
	
	protected void backPressed()
	{
		exercise.back();
	}
	
	
	protected void forwardEvent()
	{
		//Anpassen des Counters
		counter++;
		super.forwardEvent();
		updateBackForwardButtons();
		
		callKB();
		
		OperationRecorder or = exercise.getOperationRecorder();
		Object o = or.getCurrentOperation();
		
		if (o instanceof Operation)
		{
			todoPosition++;
			if (todoPosition == todoOperationQueue.length()-1)
			{
				setSpecialButtonText(specialFinishEx);
				specialState = specialFinishEx;
			}
		}
		
		String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif",
		"<b>Forward</b> " + ((SimpleOperation)o).out() );
		displayMessage("FEEDBACK",msg);
	}	
	
	protected void backEvent()
	{
		counter--;
		super.backEvent();
		updateBackForwardButtons();

		callKB();
		
		Object o = exercise.getOperationRecorder().getNextOperation();
		if (o instanceof Operation)
		{
			todoPosition--;
			if (todoPosition < todoOperationQueue.length()-1)
			{
				setSpecialButtonText(specialGetNext);
				specialState = specialGetNext;
			}
		}
		
		String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif",
		"<b>Back</b> " + ((SimpleOperation)o).out() );
		displayMessage("FEEDBACK",msg);
	}
	
	protected void interactiveEvent()
	{
		Object o = exercise.getOperationRecorder().getCurrentOperation();
		if (o instanceof Operation)
		{
			todoPosition++;
			updateTaskMessage();
			updateBackForwardButtons();
		}
		else	//Bei einer Suboperation
		{
			//Und vieder muessen die Ebenen in Ordnung gebracht werden
			updateBackForwardButtons();

			String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif",
			"<b>Execute</b> " + ((SimpleOperation)o).out() );
			displayMessage("FEEDBACK",msg);

			// Failure feedback is recomputed only when the executed step belongs to a different
			// Operation than before.
			if (differentOperation)
			{
				cutFirstFailureFeedbackObjects();
				checkForFailure();
			}
		}
		
	}
	
	
	protected void finishedLoading()
	{
		super.finishedLoading();
		String msg = genOpToPerformMessage();
		msg += getFeedbackDescription();
		msg += "<br>";
		msg += "To perform the first operation, please click the <b><i>'Get next ...'</i></b> button below.";
		displayMessage("TASK",msg);
		
		setSpecialButtonText("Get next ...");
		setSpecialEnabled(true);
	}
	
	protected String getFeedbackDescription()
	{
		return "You will get no feedback.";
	}
	
	protected void linkClicked(String href)
	{
		super.linkClicked(href);
	}

	// ----------------------------------
	// Einbinden in den Persistenz-Bereich
	// ----------------------------------

	/**
	 * übergibt den Typ des Feedback-Objektes
	 */
	public int getFeedbackTypeID()
	{
		return type;
	}
	
	
	/**
	 * fordert das Ojekt auf, sich in eine HashMap zu konvertieren. Diese HashMap wird gespeichert.
	 * die Repräsentation ist evaluatorspezifisch
	 * @return the current Object encoded as a HashMap-Object
	 */
	public HashMap save()
	{
		return super.save();
	}
	
	/**
	 * fordert das Objekt auf, seinen Wert anhand der übergebenen HashMap zu ändern.
	 * @param hm existierende hashmap
	 */
	public void load(HashMap hm)
	{
		super.load(hm);
	}
	
}
