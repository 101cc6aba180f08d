package gallatra;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import alrolia.CompPanel;
import alrolia.ControlPanel;
import alrolia.Alrolia;
import alrolia.AlroliaApplication;
import alrolia.Scheduler;

import gallatra.operation.SimpleOperation;
import gallatra.plugin.AlroliaMainCompObj;

/**
 * The animation area of an exercise: a CompPanel with a ControlPanel and status labels; as the
 * AlroliaApplication of its ControlPanel it animates the operations queued in the exercise.
 * 
 * @see Exercise
 */
public class AlroliaPanel extends JPanel implements AlroliaApplication
{
	private Scheduler scheduler;

	private ControlPanel controlPanel;

	private CompPanel compPanel;

	/* the CompPanel shown at the moment: the normal one or the one of a loaded animation */
	private CompPanel shownCompPanel;

	private JPanel centerPanel;

	private JLabel modeLabel;

	private JLabel difficultyLabel;

	private JLabel messageLabel;

	private JLabel percentLabel;

	private Exercise exercise;

	private boolean progressBar;

	private boolean oldQuickAnim;

	/**
	 * Creates the scheduler, the CompPanel and the ControlPanel of the exercise. The ControlPanel
	 * may only be created once, so there is only one AlroliaPanel.
	 */
	public AlroliaPanel()
	{
		super(new BorderLayout());
		scheduler = new Scheduler();
		compPanel = new CompPanel();
		controlPanel = new ControlPanel(this, scheduler);
		exercise = null;
		progressBar = true;

		JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
		modeLabel = new JLabel("");
		difficultyLabel = new JLabel("");
		messageLabel = new JLabel("");
		percentLabel = new JLabel("");
		labelPanel.add(modeLabel);
		labelPanel.add(difficultyLabel);
		labelPanel.add(messageLabel);
		labelPanel.add(percentLabel);
		add(labelPanel, BorderLayout.NORTH);

		centerPanel = new JPanel(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.SOUTH);

		showCompPanel(compPanel);
	}

	public Scheduler getScheduler()
	{
		return scheduler;
	}

	public ControlPanel getControlPanel()
	{
		return controlPanel;
	}

	/**
	 * Returns the CompPanel the exercise draws into.
	 */
	public CompPanel getCompPanel()
	{
		return compPanel;
	}

	/**
	 * Shows the exercise's own CompPanel together with the ControlPanel.
	 */
	public void setNormalCompPanel(CompPanel cp)
	{
		controlPanel.setVisible(true);
		showCompPanel(cp);
	}

	/**
	 * Shows a CompPanel of a loaded animation; its replay is not driven by the ControlPanel, so
	 * that is hidden.
	 */
	public void setPlayerCompPanel(CompPanel cp)
	{
		controlPanel.setVisible(false);
		showCompPanel(cp);
	}

	/**
	 * Puts the draw panel of cp into the centre; a new content ends the message shown so far.
	 */
	private void showCompPanel(CompPanel cp)
	{
		// Showing the panel that is already shown does nothing, so the current message stays and
		// no relayout happens.
		if (cp == shownCompPanel)
			return;
		shownCompPanel = cp;
		// Only one draw panel sits in the centre at a time.
		centerPanel.removeAll();
		Component drawPanel = cp.getDrawPanel();
		// The panel may still be hidden by a DSOBJECT_HIDE from an earlier run, so it is made
		// visible again here.
		drawPanel.setVisible(true);
		centerPanel.add(drawPanel, BorderLayout.CENTER);
		setMessage(null);
		// The centre's children were changed while it may be showing, so Swing needs a new layout
		// and a repaint.
		centerPanel.revalidate();
		centerPanel.repaint();
	}

	/**
	 * Sets the exercise whose queued operations run() animates.
	 */
	public void setExercise(Exercise ex)
	{
		exercise = ex;
	}

	public void setModeLabel(String s)
	{
		modeLabel.setText(s);
	}

	public void setDifficultyLabel(String s)
	{
		difficultyLabel.setText(s);
	}

	public void setMessage(String s)
	{
		messageLabel.setText(s == null ? "" : s);
	}

	/**
	 * Shows the progress of a playing exercise; null clears it.
	 */
	public void setPercentLabel(String s)
	{
		percentLabel.setText(s == null ? "" : s);
	}

	/**
	 * The next run of the animation shows no progress window.
	 */
	public void nextNoProgressBar()
	{
		progressBar = false;
	}

	/**
	 * Animates the queued operations and events of the exercise one after another until the queue
	 * is empty. Operations queued meanwhile are animated in the same run.
	 */
	public void run()
	{
		if (exercise == null)
			return;
		Vector ops = exercise.opsToAnimate;

		// Actions stay blocked for the whole run and are allowed again only after the queue is
		// empty.
		exercise.setActionsAllowed(false);

		// A batch of several steps (e.g. loading) shows its progress in a window.
		boolean showProgress = progressBar && ops.size() > 1;
		// The flag from nextNoProgressBar applies to this one run only.
		progressBar = true;
		int counter = 0;
		if (showProgress)
		{
			// maxValue is the queue size at the start. Operations queued during the run raise
			// counter past it; with 5 queued and 2 added, counter reaches 7 while actValue stops
			// at 5.
			AlroliaPanelProgress.maxValue = ops.size();
			AlroliaPanelProgress.actValue = 0;
			new AlroliaPanelProgress();
		}

		// This check runs without the lock, so the queue is checked again inside it. The element
		// is taken under the Vector's lock, but it is animated outside the lock, so other threads
		// can queue more work meanwhile.
		while (ops.size() > 0)
		{
			Object obj;
			synchronized (ops)
			{
				if (ops.size() == 0)
					break;
				obj = ops.firstElement();
				ops.removeElementAt(0);
			}
			performAction(obj);
			counter++;
			if (showProgress)
				AlroliaPanelProgress.actValue = Math.min(counter, AlroliaPanelProgress.maxValue);
		}

		if (showProgress)
			AlroliaPanelProgress.close();
		exercise.setActionsAllowed(true);

		// animation finished
		exercise.sendExerciseUpdateMessages(new ExerciseUpdateEvent(exercise,
				ExerciseUpdateEvent.END_OF_EXECUTION));
	}

	/**
	 * Executes an operation animated on the data structure and reports it; events are passed to
	 * the listeners of the exercise (FORWARD_ANIMATED makes the undo/redo queue the next operation).
	 */
	private void performAction(Object obj)
	{
		if (obj instanceof SimpleOperation)
		{
			SimpleOperation op = (SimpleOperation) obj;
			// Listeners get START_OF_EXECUTION before the data structure changes;
			// operationExecuted follows only after the display update.
			exercise.sendExerciseUpdateMessages(new ExerciseUpdateEvent(exercise,
					ExerciseUpdateEvent.START_OF_EXECUTION));
			op.execute(exercise.getDSObject());
			Alrolia.updateDisplay();
			exercise.operationExecuted(op);
		}
		else if (obj instanceof ExerciseUpdateEvent)
		{
			ExerciseUpdateEvent event = (ExerciseUpdateEvent) obj;
			// While the data structure is hidden its operations run without transitions.
			if (event.getID() == ExerciseUpdateEvent.DSOBJECT_HIDE)
			{
				// HIDE and SHOW come in pairs. The quick-animation setting saved here is the one
				// restored at SHOW.
				oldQuickAnim = Exercise.quickAnim;
				Exercise.setQuickAnim(true);
				shownCompPanel.getDrawPanel().setVisible(false);
			}
			else if (event.getID() == ExerciseUpdateEvent.DSOBJECT_SHOW)
			{
				Exercise.setQuickAnim(oldQuickAnim);
				shownCompPanel.getDrawPanel().setVisible(true);
				Alrolia.updateDisplay();
			}
			// Every event, hide and show included, is passed on to the listeners after it is
			// handled here.
			exercise.sendExerciseUpdateMessages(event);
		}
	}

	/**
	 * Called by the ControlPanel's reset: the rest of the queue is dropped and the current data
	 * structure is drawn again.
	 */
	public void initAlrolia()
	{
		if (exercise == null)
			return;
		exercise.stopPlaying();
		compPanel.clear();
		Object ds = exercise.getDSObject();
		// Only an AlroliaMainCompObj is drawn again; any other data structure leaves the cleared
		// panel empty.
		if (ds instanceof AlroliaMainCompObj)
			compPanel.addItem(((AlroliaMainCompObj) ds).getMainCompObj());
		Alrolia.updateDisplay();
		exercise.setActionsAllowed(true);
	}
}
