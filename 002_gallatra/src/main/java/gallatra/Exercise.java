/*
 * Drives one exercise on top of SimpleExercise. It builds the drawing panel and puts its
 * scheduler, control panel and canvas into static fields that other code, such as
 * AutomaticZoomThread, reads. switchTo wires in a plug-in, its mouse listener and an animated
 * undo/redo listener. The navigation and commit methods execute nothing themselves: they turn
 * back, forward, undo, redo, jumps and operations into events or operations, append them under a
 * lock to opsToAnimate, and start playback through the control panel. Saving clears the modified
 * flag, and isReadyToSave checks the recorded operations before a save.
 */
package gallatra;

import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import alrolia.CompPanel;
import alrolia.ControlPanel;
import alrolia.Alrolia;
import alrolia.Scheduler;

import gallatra.evaluation.PlayerExercise;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.plugin.AlroliaMainCompObj;
import gallatra.plugin.PlugInHandler;
import gallatra.undoredo.AnimatedUndoRedo;
import gallatra.undoredo.UndoRedo;
import gallatra.utils.Prop;

/**
 * This class represents an exercise. It is possible to load / save an exercise
 * through methods of this class.
 * 
 * @see GALLATRA
 */

public class Exercise extends SimpleExercise
{
	/**
	 * Owns the scheduler, control panel and canvas that the constructor copies into the static
	 * fields below.
	 */
	public AlroliaPanel alroliaPanel;

	/**
	 * Static, so every Exercise shares one scheduler, control panel and canvas; each new Exercise
	 * overwrites them with those of its own AlroliaPanel.
	 */
	public static Scheduler scheduler;

	public static ControlPanel controlPanel;

	public static CompPanel compPanel;

	/**
	 * Mouse listener on the canvas draw panel; switchTo removes the value held before the plug-in
	 * load and adds the value held after it.
	 */
	public static MouseListener interactive;

	/**
	 * Mirrors the scheduler's transition skipping; it is set through setQuickAnim.
	 */
	public static boolean quickAnim;

	protected UndoRedo undoRedo;

	protected boolean actionsAllowed;

	/**
	 * Pending operations and events waiting for playback; every access here synchronizes on this
	 * Vector, and switchTo replaces it with a new one.
	 */
	public Vector opsToAnimate;

	/**
	 * Set true by setMode and setDifficulty, and cleared by save, reset and switchTo.
	 */
	private boolean modified;


	/* InteractiveModes */
	public static final int OPERATION = 0;

	public static final int SUBOPERATION = 1;

	public static final int BOTHOPERATION = 2;

	public static final int NOPOPUP = 3;

	/**
	 * One of the four interactive mode constants above; commitInteractive reads it.
	 */
	protected int interactiveMode = OPERATION;

	/**
	 * This Constructor creates a new Exercise.
	 */
	public Exercise(String type)
	{
		// The panel and static fields must be set before switchTo, because reset and the plug-in
		// load use alroliaPanel and compPanel.
		alroliaPanel = new AlroliaPanel();
		scheduler = alroliaPanel.getScheduler();
		controlPanel = alroliaPanel.getControlPanel();
		compPanel = alroliaPanel.getCompPanel();
		actionsAllowed = true;
		quickAnim = false;
		undoRedo = null;
		interactive = null;
		// The plug-in handler has to exist before switchTo, which loads the named plug-in through
		// it.
		setPlugInHandler(new PlugInHandler(this));
		switchTo(type);
	}

	/**
	 * Sets the modify flag of the exercise.
	 * 
	 * @see Exercise#isModified()
	 */
	public void setModified(boolean m)
	{
		modified = m;
	}

	/**
	 * Indicates if this exercise was modified since last saving.
	 * 
	 * @see Exercise#setModified(boolean)
	 */
	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Appends a FULL_LOADED event to the caller's vector and returns that same vector, so it can
	 * be added to a batch that is later committed.
	 */
	public Vector addFullLoadedMessage(Vector v)
	{
		ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this, ExerciseUpdateEvent.FULL_LOADED);
		v.add(eue);
		return v;
	}

	public void reset()
	{
		// Listeners get RESET before the metadata is replaced; type, difficulty and mode carry
		// over, and every other metadata field starts fresh.
		sendExerciseUpdateMessages(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.RESET)); 
		String        type       = getMetaData().getType();
		int           diff       = getMetaData().getDifficulty();
		int           currentMode= getMetaData().getMode();
		setMetaData(new MetaData());
		getMetaData().setType(type);
		getMetaData().setDifficulty(diff);
		// setMode marks the exercise modified, so the flag can only be cleared after it.
		setMode(currentMode);
		setModified(false);
		// Player exercises keep their current canvas setup.
		if(!(this instanceof PlayerExercise))
			alroliaPanel.setNormalCompPanel(compPanel);
	}

    /**
	 * This function initializes all variables and creates a new DS Object.
	 * 
	 */
	public void switchTo(String plugInName)
	{
		// A null name leaves the current plug-in and state untouched.
		if (plugInName == null)
			return;
		/* Reset all variables */
		reset();
		init();

		// Null on the first switch, when there is no old listener to detach.
		if (interactive != null)
		{
			compPanel.getDrawPanel().removeAll();
			compPanel.getDrawPanel().removeMouseListener(interactive);
		}

		getPlugInHandler().load(plugInName);

		compPanel.getDrawPanel().addMouseListener(interactive);

		opsToAnimate = new Vector();

		// setDifficulty and setMode both set the modified flag, so setModified(false) must come
		// after them.
		setDifficulty(difficulty);
		setMode(ExerciseMode.NORMAL);
		setModified(false);
		
		// The previous undo/redo stops listening before its replacement is registered, so events
		// of the new plug-in reach only the new one.
		if (getUndoRedo() != null)
			removeExerciseUpdateListener(getUndoRedo());

		UndoRedo undoRedo = new AnimatedUndoRedo(this);
		addExerciseUpdateListenerFirst(undoRedo);
		setUndoRedo(undoRedo);

		alroliaPanel.setExercise(this);

		compPanel.clear();
		// The canvas holds only the plug-in's main composite object, which is also what
		// AutomaticZoomThread measures.
		compPanel.addItem(((AlroliaMainCompObj) getDSObject()).getMainCompObj());

		// The snapshot is taken after the canvas holds the new structure, giving undo/redo its
		// starting state.
		undoRedo.initialSnapshot(null);

		Alrolia.updateDisplay();
		// PLUGIN_CHANGED goes out last, once the panel, canvas and undo/redo are in place.
		sendExerciseUpdateMessages(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.PLUGIN_CHANGED));
	}

	public void setMode(int mode)
	{
		super.setMode(mode);
		alroliaPanel.setModeLabel(new StringBuffer("Mode: ").append(ExerciseMode.getString(mode)).toString());
		setModified(true);
	}
	
	/**
	 * Static, but it needs a constructed Exercise because scheduler is assigned only in the
	 * constructor.
	 */
	public static void setQuickAnim(boolean b)
	{
		quickAnim = b;
		scheduler.setTransitionSkipping(b);
	}

	public void setInteractiveMode(int mode)
	{
		interactiveMode = mode;
	}

	public int getInteractiveMode()
	{
		return interactiveMode;
	}

	public void setActionsAllowed(boolean b)
	{
		actionsAllowed = b;
	}

	public boolean actionsAllowed()
	{
		return actionsAllowed;
	}

	protected void setUndoRedo(UndoRedo ur)
	{
		undoRedo = ur;
	}

	public UndoRedo getUndoRedo()
	{
		return undoRedo;
	}

	/**
	 * Sets the difficulty level of this exercise.
	 * 
	 * @param difficulty
	 *            The difficulty ID (e.g. Difficulties.EASY)
	 */
	public void setDifficulty(int difficulty)
	{
		super.setDifficulty(difficulty);
		alroliaPanel.setDifficultyLabel(new StringBuffer("Difficulty: ").append(Difficulties
				.getGUIString(getDifficulty())).toString());
		setModified(true);
	}

	protected void addToAnimationQueue(SimpleOperation op)
	{
		synchronized (opsToAnimate)
		{
			opsToAnimate.add(op);
		}
	}

	protected void addToAnimationQueue(Vector v)
	{
		synchronized (opsToAnimate)
		{
			opsToAnimate.addAll(v);
		}
	}

	/**
	 * Starts playback only when the scheduler is idle; otherwise a commit only adds to the queue.
	 */
	public void animate()
	{
		if (!scheduler.isActive())
		{
			controlPanel.enablePlay();
			controlPanel.play();
		}
	}

	public void back()
	{
		// Each navigation method returns silently when undo/redo reports that the step is
		// impossible.
		if (!undoRedo.canBack())
			return;
		Vector v = new Vector();
		v.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.BACK));
		commit(v);
	}

	public void forward()
	{
		if (!undoRedo.canForward())
			return;
		// An animated undo/redo gets FORWARD_ANIMATED; any other kind gets a plain FORWARD.
		if (undoRedo instanceof AnimatedUndoRedo)
		{
			Vector v = new Vector();
			v.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.FORWARD_ANIMATED));
			commit(v);
		}
		else
		{
			Vector v = new Vector();
			v.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.FORWARD));
			commit(v);
		}
	}
	
	public void undo()
	{
		// Undo needs both undo/redo and the operation recorder to allow it. The UNDO event is
		// followed by a JUMP carrying the delta from undo/redo, and both are committed in one
		// vector.
		if (undoRedo.canUndo() && getOperationRecorder().canUndo())
		{
			Vector v = new Vector();
			v.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.UNDO));
			int delta = undoRedo.getUndoJumpDelta();
			ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this, ExerciseUpdateEvent.JUMP);
			eue.setValue(delta);
			v.add(eue);
			commit(v);
		}
	}

	public void redo()
	{
		if (!undoRedo.canRedo())
			return;
		Vector v = new Vector();
		v.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.REDO));
		int delta = undoRedo.getRedoJumpDelta();
		ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this, ExerciseUpdateEvent.JUMP);
		eue.setValue(delta);
		v.add(eue);
		commit(v);
	}

	public void jumpToBeginning()
	{
		OperationRecorder or = getOperationRecorder();
		if (or.getCurrentOperation() == null)
			return;
		// Distance from the current offset back to the first operation, one step further to land
		// before it; the first operation is at 1 (entry 0 is the recorder's null), so from 5 the
		// delta is -5.
		int delta = or.getOffset(0, -1) - or.getCurrentOffset();
		delta--;
		Vector v = new Vector();
		// A zero delta means no move, so nothing is committed.
		if (delta != 0)
		{
			ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this,
					ExerciseUpdateEvent.JUMP);
			eue.setValue(delta);
			v.add(eue);
			commit(v);
		}
	}

	public void jumpToEnd()
	{
		OperationRecorder or = getOperationRecorder();
		// Already on the last entry, for example offset 5 of 6 entries.
		if (or.getCurrentOffset() + 1 == or.getOperationCount())
			return;
		// Offset of the last entry relative to the current one; the first operation is at 1
		// (entry 0 is the recorder's null), so with current 2 and 6 entries: 1-2+6-2 = 3, landing
		// on offset 5.
		int delta = or.getOffset(0, -1) - or.getCurrentOffset() + or.getOperationCount();
		delta--;
		delta--;
		Vector v = new Vector();
		if (delta != 0)
		{
			ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this,
					ExerciseUpdateEvent.JUMP);
			eue.setValue(delta);
			v.add(eue);
			commit(v);
		}
	}

	public void commit(SimpleOperation so)
	{
		addToAnimationQueue(so);
		animate();
	}

	/**
	 * In BOTHOPERATION mode an Operation is queued with its execution flag set false; other modes
	 * and plain SimpleOperations are queued unchanged.
	 */
	public void commitInteractive(SimpleOperation so)
	{
		if (so instanceof Operation)
		{
			int mode = getInteractiveMode();
			if (mode == BOTHOPERATION)
			{
				((Operation) so).setExecution(false);
			}
		}
		commit(so);
	}

	public void commit(Vector v)
	{
		addToAnimationQueue(v);
		animate();
	}
	
	public void commit(OperationQueue oq)
	{
		// Flattens the queue into a Vector so it is queued like any other batch.
		commit(oq.toVector());
	}

	/**
	 * Empties the pending queue under the same lock that the add methods use.
	 */
	public void stopPlaying()
	{
		synchronized (opsToAnimate)
		{
			opsToAnimate.removeAllElements();
		}
	}

	/**
	 * Nothing is queued here; the operation name and alert are joined as "operation: alert" and
	 * shown in a message dialog.
	 */
	public void commit(String operation, String alert)
	{
		JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(), new StringBuffer(String.valueOf(operation))
				.append(": ").append(alert).toString());
	}

	public HashMap load(String filename)
	{
		return super.load(filename);
	}

	public HashMap save(String filename)
	{
		// The modified flag is cleared only after the superclass save returns.
		HashMap hm = super.save(filename);
		setModified(false);
		return hm;
	}

	/**
	 * Returns the literal "OK" or a localized reason. The checks run in order: a valid to-do
	 * position, at least one to-do operation, then the rule for the mode.
	 */
	public String isReadyToSave()
	{
		boolean ok = getOperationRecorder().isValidTodoPosition();
		if (!ok)
			return (Prop.get(this, "ToDoPositionNotAllowed"));

		OperationQueue todoOps = getOperationRecorder().getAllTodoOperationQueue();

		if (todoOps.length() == 0)
			return (Prop.get(this, "NoToDoOperations"));

		// A fault-mode exercise must contain a failure. If it is a missing sub-operation, another
		// operation must follow the failing one; for example, a failure at opNr 3 needs an
		// operation at 4.
		if (getMode() == ExerciseMode.FAULT)
		{
			Failure f = getOperationRecorder().getUnlimitedFailure(0);
			if (f == null)
				return (Prop.get(this, "FaultModeNoFailure"));
			if (f.getDescription() == Failure.MISSING_SUBOP
					&& getOperationRecorder().getOperation(f.getOpNr() + 1) == null)
				return (Prop.get(this, "MissingSubOpNoNextOpFailure"));

			return "OK";
		}
		else
		{
			// A normal-mode exercise must contain no failure.
			Failure f = getOperationRecorder().getUnlimitedFailure(0);
			if (f != null)
				return (Prop.get(this, "NormalModeWithFailure"));
			return "OK";
		}
	}
}
