package gallatra.feedback.types;

import gallatra.OperationRecorder;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.SimpleOperation;

/**
 * Feedback after a finished exercise ("Show correct solution"): the correct solution replaces the
 * student's operations and can only be walked through with back, forward and the operation tree.
 */
public class SolutionFeedback extends SimpleFeedback
{
	private final static int type = 5;

	public SolutionFeedback(FeedbackExercise exercise)
	{
		super(exercise);
	}

	protected void jumpEvent(int delta)
	{
		super.jumpEvent(delta);
		updateBackForwardButtons();
		String msg = "";
		// A negative counter is the state before the first operation; there is no current
		// operation then, so the beginning is reported instead.
		if (counter >= 0)
		{
			SimpleOperation so = (SimpleOperation) exercise.getOperationRecorder().getCurrentOperation();
			msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif", "<b>Jump</b> to " + so.out());
		}
		else
		{
			msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif", "<b>Jump</b> to beginning");
		}
		displayMessage("FEEDBACK", msg);
	}

	protected void specialPressed()
	{
		// the solution has no special action
	}

	protected void demandPressed()
	{
		// no feedback on demand for the solution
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
		// The counter moves before the superclass handles the step, so the superclass sees the new
		// position.
		counter++;
		super.forwardEvent();
		updateBackForwardButtons();
		OperationRecorder or = exercise.getOperationRecorder();
		SimpleOperation so = (SimpleOperation) or.getCurrentOperation();
		String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif", "<b>Forward</b> " + so.out());
		displayMessage("FEEDBACK", msg);
	}

	protected void backEvent()
	{
		// The counter moves before the superclass handles the step, as in forwardEvent.
		counter--;
		super.backEvent();
		updateBackForwardButtons();
		// After a step back, the operation just undone is the recorder's next operation, so that
		// one is named.
		SimpleOperation so = (SimpleOperation) exercise.getOperationRecorder().getNextOperation();
		String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif", "<b>Back</b> " + so.out());
		displayMessage("FEEDBACK", msg);
	}

	/**
	 * The operations of the solution (and an animated forward step) arrive here; they are shown,
	 * not judged.
	 */
	protected void interactiveEvent()
	{
		updateBackForwardButtons();
		SimpleOperation so = (SimpleOperation) exercise.getOperationRecorder().getCurrentOperation();
		String msg = SimpleFeedback.feedbackGenerator.genMessage("information.gif", "<b>Forward</b> " + so.out());
		displayMessage("FEEDBACK", msg);
	}

	protected String getFeedbackDescription()
	{
		return "This is the correct solution of the exercise.";
	}

	public int getFeedbackTypeID()
	{
		return type;
	}
}
