/*
 * Plays back a recorded animation from two time-ordered streams of key frames with delta frames:
 * one says which transitions are active, the other carries property values. jumpToTime seeks by
 * binary-searching the transition stream, rebuilding the three active-transition tables and
 * reapplying properties up to the target time, then syncing the transitions. start must seek
 * first, because the frame pointers it advances begin at -1. Its loop then consumes frames as the
 * play clock advances and processes transitions each tick, while benchMark times repeated seeks.
 * Play and animation times are shared through static fields of Alrolia.
 */
package alrolia.io;

import java.io.File;
import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import alrolia.CompPanel;
import alrolia.Alrolia;
import alrolia.Properties;
import alrolia.Recordable;
import alrolia.Scheduler;
import alrolia.TransStub;

public class PlayerScheduler {

	/**
	 * Number of seeks benchMark runs; createRandoms overwrites it with the count read from
	 * randoms.dat, and because it is static the new value is shared by every instance and persists
	 * across runs.
	 */
	public static int NR_BENCH = 100;

	PlayerVisualizer visualizer;
	private Alrolia2Animation alroliaAnim;
	/**
	 * Index of the current key frame in each stream and of the last delta applied within it, -1
	 * meaning none; jumpToTime must set the key pointers before getNextTasFrame or getNextPasFrame
	 * index the streams with them.
	 */
	private int tasKeyFramePointer = -1,
		tasDeltaFramePointer = -1,
		pasKeyFramePointer = -1,
		pasDeltaFramePointer = -1;
	/**
	 * Time stamp of the last property frame applied; every transition sync in this class is given
	 * this value.
	 */
	private long lastPasEntryTimeStamp = -1;
	/**
	 * Transitions added by the last frame consumed in updateTransTables; syncNewTransitions syncs
	 * and clears them in the same tick.
	 */
	private TransStub[] addedTransitions = null;
	private Vector compPanels;
	/**
	 * Active transitions keyed by a Long of their hash code: absolute ones with modifier 999,
	 * other absolute ones, and non-absolute ones; two transitions with equal hash codes replace
	 * each other.
	 */
	private Hashtable actPropTranses = new Hashtable(),
		actAbsTranses = new Hashtable(),
		actTranses = new Hashtable();
	private Vector tas, pas;
	/**
	 * animSpeed is the animation's own Speed object, turning play time into animation time;
	 * playSpeed turns wall-clock time into play time.
	 */
	private Speed animSpeed, playSpeed;
	private long playStartTime;
	private boolean quitRequest = false,
		running = false;

	public PlayerScheduler(Alrolia2Animation alroliaAnim, PlayerVisualizer visualizer) {
		this.alroliaAnim = alroliaAnim;
		this.visualizer = visualizer;

	    // findSpeed throws Error when the recordable table holds no Speed, so construction fails
	    // for such an animation.
	    animSpeed = findSpeed();
		playSpeed = new Speed(100);

		compPanels = new Vector();
		extractCompPanels();

		tas = alroliaAnim.transitionAccessStream;
		pas = alroliaAnim.propertyAccessStream;
	}

	/**
	 * Jumps to the given time in the alroliaAnim.
     * @param timeStamp time to seek to
     */
	public void jumpToTime(long timeStamp) {
		// negative time stamps are clamped to zero
		if (timeStamp < 0) {
			timeStamp = 0;
		}

		// binary search to get desired tas
		int minPos = 0,
			maxPos = tas.size() - 1,
			curPos = (minPos + maxPos) / 2;
		long nextTimeStamp, curTimeStamp;

		curTimeStamp = ((TasKeyFrame)tas.elementAt(curPos)).timeStamp;

		if (curPos < tas.size() - 1) {
			nextTimeStamp = ((TasKeyFrame)tas.elementAt(curPos + 1)).timeStamp;
		} else {
			// The last key frame treats its successor as Long.MAX_VALUE, so any target past it
			// lands on it.
			nextTimeStamp = Long.MAX_VALUE;
		}

		boolean foundEntry = curTimeStamp <= timeStamp && nextTimeStamp > timeStamp;

		while (!foundEntry) {
			if (curTimeStamp > timeStamp) {
				maxPos = curPos - 1;
				curPos = (minPos + maxPos) / 2;
			} else {
				minPos = curPos + 1;
				curPos = (minPos + maxPos) / 2;
			}

			curTimeStamp = ((TasKeyFrame)tas.elementAt(curPos)).timeStamp;

			if (curPos < tas.size() - 1) {
				nextTimeStamp = ((TasKeyFrame)tas.elementAt(curPos + 1)).timeStamp;
			} else {
				nextTimeStamp = Long.MAX_VALUE;
			}

			foundEntry = curTimeStamp <= timeStamp && nextTimeStamp > timeStamp;
		}

		TasKeyFrame tasKeyFrame = (TasKeyFrame)tas.elementAt(curPos);
		// The delta pointer is reset because only the key frame has been applied so far.
		tasKeyFramePointer = curPos;
		tasDeltaFramePointer = -1;

		// Add transitions of keyframe
		clearTransTables();
		// The tables are cleared first so that transitions active at the previous position don't
		// survive the seek.
		addTransitions(tasKeyFrame.trans);

		// Add delta's until timeStamp is passed
		int numberOfTasDeltaFrames = tasKeyFrame.deltaFrames.size();
		PasKeyFrame pasKeyFrame;
		// The property key frame index comes from the transition stream, and each delta applied
		// below may move it forward.
		pasKeyFramePointer = tasKeyFrame.pasKeyFrame;

		int actDeltaFrame = 0;
		if (numberOfTasDeltaFrames > 0) {
			TasDeltaFrame tasDeltaFrame = (TasDeltaFrame) tasKeyFrame.deltaFrames.elementAt(actDeltaFrame);
			long nextDeltaTimeStamp = tasDeltaFrame.timeStamp;
			// Deltas are applied in order while their time stamp is at or below the target; after
			// the last delta nextDeltaTimeStamp keeps its old value, so the index check is what
			// ends the loop.
			while ((nextDeltaTimeStamp <= timeStamp) && (actDeltaFrame < numberOfTasDeltaFrames)) {

				removeTransitions(tasDeltaFrame.removeTrans);
				addTransitions(tasDeltaFrame.addTrans);

				pasKeyFramePointer = tasDeltaFrame.pasKeyFrame;

				actDeltaFrame++;
				if (actDeltaFrame < numberOfTasDeltaFrames) {
					tasDeltaFrame = (TasDeltaFrame) tasKeyFrame.deltaFrames.elementAt(actDeltaFrame);
					nextDeltaTimeStamp = tasDeltaFrame.timeStamp;
				}
			}
		}

		// Index of the last delta applied, -1 if none, so getNextTasFrame resumes with the first
		// unapplied delta.
		tasDeltaFramePointer = actDeltaFrame - 1;

		// propertiesAccessStream
		pasKeyFrame = (PasKeyFrame)pas.elementAt(pasKeyFramePointer);
		// applyProperties skips entries already superseded at timeStamp, so only values valid at
		// the target are set.
		applyProperties(pasKeyFrame.properties, timeStamp);
		pasDeltaFramePointer = -1;
		lastPasEntryTimeStamp = pasKeyFrame.timeStamp;

		// Add delta's until timeStamp is passed
		int numberOfPasDeltaFrames = pasKeyFrame.deltaFrames.size();
		int actPasDeltaFrame = 0;
		if (numberOfPasDeltaFrames > 0) {
			PasDeltaFrame pasDeltaFrame = (PasDeltaFrame) pasKeyFrame.deltaFrames.elementAt(actPasDeltaFrame);
			long nextPasDeltaTimeStamp = pasDeltaFrame.timeStamp;
			while ((nextPasDeltaTimeStamp <= timeStamp) && (actPasDeltaFrame < numberOfPasDeltaFrames)) {

				applyProperties(pasDeltaFrame.properties, timeStamp);

				lastPasEntryTimeStamp = pasDeltaFrame.timeStamp;

				actPasDeltaFrame++;
				if (actPasDeltaFrame < numberOfPasDeltaFrames) {
					pasDeltaFrame = (PasDeltaFrame) pasKeyFrame.deltaFrames.elementAt(actPasDeltaFrame);
					nextPasDeltaTimeStamp = pasDeltaFrame.timeStamp;
				}
			}
		}

		// Same convention as the transition delta pointer: last applied property delta, or -1.
		pasDeltaFramePointer = actPasDeltaFrame - 1;

		Alrolia.playSync = timeStamp;

// "Sync" semantics for (at least continuous) transitions means
// both resetting the (internal) starttime of the transition as
// well as applying new properties delivered by the pas. For the
// last purpose, temporarily set Alrolia.playSync.
		Enumeration transes = actPropTranses.elements();
		while (transes.hasMoreElements()) {
			((TransStub)transes.nextElement()).sync(lastPasEntryTimeStamp);
		}
      	transes = actAbsTranses.elements();
      	while (transes.hasMoreElements()) {
			((TransStub)transes.nextElement()).sync(lastPasEntryTimeStamp);
      	}

// Corresponding to this, animSpeed should be synced here, since
// otherwise transes with differing speed (relative to the playSpeed)
// are synced at the wrong time.
        Alrolia.timeSync = animSpeed.getTimeSync(Alrolia.playSync);

        transes = actTranses.elements();
        while (transes.hasMoreElements()) {
			((TransStub)transes.nextElement()).sync(lastPasEntryTimeStamp);
  		}
	}

	private void clearTransTables() {
		actPropTranses.clear();
		actAbsTranses.clear();
		actTranses.clear();
	}

	/**
	 * Sorts each transition into one of the three tables by isAbsolute and its modifier; when
	 * isAbsolute is true the object is cast to AbsoluteTrans.
	 */
	private void addTransitions(TransStub[] transes) {
		for(int i = 0; i < transes.length; i++) {
			if (transes[i].isAbsolute()) {
				if (((AbsoluteTrans)transes[i]).getModifier() == 999) {
					actPropTranses.put(new Long(transes[i].hashCode()), transes[i]);
				} else {
					actAbsTranses.put(new Long(transes[i].hashCode()), transes[i]);
				}
			} else {
				actTranses.put(new Long(transes[i].hashCode()), transes[i]);
			}
		}
	}

	/**
	 * Removes each transition from the same table addTransitions would pick; one that isn't
	 * present is reported on standard error and the loop goes on.
	 */
	private void removeTransitions(TransStub[] transes) {
		Object removed = null;
		for (int i = 0; i < transes.length; i++) {
			if (transes[i].isAbsolute()) {
				if (((AbsoluteTrans)transes[i]).getModifier() == 999) {
					removed = actPropTranses.remove(new Long(transes[i].hashCode()));
				} else {
					removed = actAbsTranses.remove(new Long(transes[i].hashCode()));
				}
			} else {
				removed = actTranses.remove(new Long(transes[i].hashCode()));
			}
			if (removed == null) {
			    System.err.println("PlayerScheduler::removeTransitions() Cannot find transition " + transes[i]);
			}
		}
	}

	private void applyProperties(Properties[] properties, long timeStamp) {
		for (int i = 0; i < properties.length; i++) {
     		// Applies only entries still valid at timeStamp; an entry whose next time stamp is at
     		// or before timeStamp has already been replaced by a later one.
     		if (properties[i].nextPropertiesTimeStamp > timeStamp) {
 				properties[i].owner.setProperties(properties[i]);
   			}
		}
	}

	/**
	 * Seeks to the visualizer's time and echoes it back; a negative time is ignored.
	 */
	public void jump() {
		long ts = visualizer.getVisualizedTime();
		if (ts >= 0) {
			jumpToTime(ts);
			visualizer.setTime(ts);
		}
	}

	public void updatePanels() {
        Alrolia.updateDisplay();
	}

    /**
     * Reads randoms.dat if it exists: the first number is the count, then that many fractions
     * scaled by animLength, so 0.25 in an 8000-long animation gives 2000. On any exception it
     * falls back to Math.random, using NR_BENCH, which the file's count may already have replaced.
     */
    protected long[] createRandoms(BenchmarkDisplay bmDisp) {
        long[] jpTimes = null;
        boolean success = false;
        File randomFile = new File("randoms.dat");

        if (randomFile.exists()) {
            bmDisp.displayNote("Reading random numbers from `randoms.dat'.");
            try {
                StreamTokenizer tokenizer = new StreamTokenizer(new FileReader(randomFile));
                tokenizer.nextToken();
                NR_BENCH = (int)tokenizer.nval;
                jpTimes = new long[NR_BENCH];
                for (int i=0; i<NR_BENCH; i++) {
                    tokenizer.nextToken();
                    jpTimes[i] = (long)(tokenizer.nval * alroliaAnim.animLength);
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                bmDisp.displayNote("Error reading `randoms.dat'. Creating random numbers.");
            }
        }
        if (!success) {
            bmDisp.displayNote("Creating " + NR_BENCH + " random numbers.");
            jpTimes = new long[NR_BENCH];
            for (int i=0; i<NR_BENCH; i++)
                jpTimes[i] = (long)(Math.random() * alroliaAnim.animLength);
        }
        return jpTimes;
    }

	public void benchMark(BenchmarkDisplay bmDisp) {
		long accTime = 0, accSqTime = 0, maxTime = 0, minTime = Long.MAX_VALUE;
		long[] jpTimes;
		long jpTime, seekTime;

		// Each call registers the CompPanels with Alrolia again.
		extractCompPanels();
	// seek times are read from randoms.dat or created randomly
		boolean externalTimes = false;
        jpTimes = createRandoms(bmDisp);

// give other threads a chance of doing their job
		System.gc();
		Thread.currentThread().yield();

		bmDisp.setMaxBenchCount(NR_BENCH);
		// Benchmark
		for (int i=0; i<NR_BENCH; i++) {
   			jpTime = jpTimes[i];

			// The visualizer time is set outside the timed section, so only jumpToTime is
			// measured.
			visualizer.setTime(jpTime);

			seekTime = System.currentTimeMillis();
			jumpToTime(jpTime);
			seekTime = System.currentTimeMillis() - seekTime;

			accTime += seekTime;
			// The running sum of squares feeds the deviation computed after the loop.
			accSqTime += seekTime * seekTime;
			if (maxTime < seekTime) {
				maxTime = seekTime;
			}
			if (minTime > seekTime) {
				minTime = seekTime;
			}

			bmDisp.setBenchCount(i + 1);
			bmDisp.displayTimes((int)seekTime, 1.0 * accTime / (i + 1), (int)minTime, (int)maxTime);
			updatePanels();

// give other threads a chance of doing their job
			System.gc();
			Thread.currentThread().yield();
		}
		// Sample standard deviation from the expansion sum((x-avg)^2) = sumSq - 2*avg*sum +
		// n*avg^2, divided by n-1; for seeks of 2 and 4 ms this is (20 - 36 + 18) / 1 = 2, so
		// about 1.41.
		double avg = (double)accTime / NR_BENCH,
			sigma = Math.sqrt((accSqTime - 2 * avg * accTime + NR_BENCH * avg * avg) / (NR_BENCH - 1));

		bmDisp.displayNote("=========================");
		bmDisp.displayNote("Seek times over " + NR_BENCH + " random seeks:");
		bmDisp.displayNote("     max time: " + maxTime);
		bmDisp.displayNote("     min time: " + minTime);
		bmDisp.displayNote(" average time: " + avg);
		bmDisp.displayNote(" std. deviat.: " + sigma);
	}

	/**
	 * Plays from the visualizer's time until quitNotify is called, the play time passes
	 * animLength, or the visualizer rejects the time; running is cleared in finally even if a step
	 * throws.
	 */
	protected void start() {
		try {
		    running = true;
		    quitRequest = false;

			// Seeking first sets the frame pointers that the per-tick methods advance from.
			jumpToTime(visualizer.getVisualizedTime());
			// Anchors playSpeed so that the current wall-clock moment maps to the visualized time.
			playSpeed.syncPlaySpeed(System.currentTimeMillis(), visualizer.getVisualizedTime());

			long newCurrTime,
				currTime = System.currentTimeMillis(),
				remTime,
				diff;

			boolean deviationOK = true;

			while (!quitRequest && Alrolia.playSync <= alroliaAnim.animLength && deviationOK) {

				Alrolia.playSync = playSpeed.getTimeSync();

				visualizer.setTime(Alrolia.playSync);

				deviationOK = visualizer.isTimeOK(Alrolia.playSync);

				// Complete transitions are processed before timeSync is updated; continuous ones
				// run after it is updated and after the newly added transitions are synced.
				if (deviationOK) {
					applyNewProperties();
					updateTransTables();
					processCompleteTranses();

					Alrolia.timeSync = animSpeed.getTimeSync(Alrolia.playSync);

					visualizer.setAnimTime(Alrolia.timeSync);

					syncNewTransitions();
					processContinuousTranses();

					Alrolia.updateDisplay();

					newCurrTime = System.currentTimeMillis();
                    // Sleeps the rest of Scheduler.DELAY, measured from the end of the previous
                    // sleep; with a 50 ms delay and 30 ms of work it sleeps 20 ms, and when work
                    // overran it sleeps 1 ms.
                    diff = Scheduler.DELAY - (newCurrTime - currTime);
                    remTime = (diff > 0) ? diff : 1;

					try {
						Thread.sleep(remTime);
					} catch (InterruptedException e) {}

					currTime = System.currentTimeMillis();
				} else {
				    // The loop condition then sees deviationOK false and playback ends.
				    System.err.println("PlayerScheduler::Too much deviation in time, restarting...");
				}
			}
		} finally {
		    running = false;
		}
	}

	/** Applies all pas frames up to Alrolia.playSync
	 * that are not already applied */
	private void applyNewProperties() {
		// Consumes property frames in stream order up to playSync; each step moves the pointers
		// the same way getNextPasFrame walks, a key frame resetting the delta pointer.
		PasFrame pasFrame = getNextPasFrame();

		if (pasFrame == null) {
			return;
		}

		while (pasFrame.timeStamp <= Alrolia.playSync) {
			lastPasEntryTimeStamp = pasFrame.timeStamp;

			applyProperties(pasFrame.properties, Alrolia.playSync);

			if (pasFrame instanceof PasKeyFrame) {
				pasKeyFramePointer++;
				pasDeltaFramePointer = -1;
			} else {
				pasDeltaFramePointer++;
			}

			pasFrame = getNextPasFrame();
			if (pasFrame == null) {
				break;
			}
		}
	}

	/**
	 * Next frame after the pointers: the following delta of the current key frame, else the next
	 * key frame, else null at the end of the stream.
	 */
	private PasFrame getNextPasFrame() {
		PasKeyFrame actualPasKeyFrame = (PasKeyFrame) pas.elementAt(pasKeyFramePointer);
		if (pasDeltaFramePointer + 1 < actualPasKeyFrame.deltaFrames.size()) {
			return (PasFrame) actualPasKeyFrame.deltaFrames.elementAt(pasDeltaFramePointer + 1);
		} else if (pasKeyFramePointer + 1 < pas.size()) {
			return (PasFrame) pas.elementAt(pasKeyFramePointer + 1);
		} else {
			return null;
		}
	}

	/**
	 * Works like applyNewProperties for the transition stream: a key frame replaces every table,
	 * while a delta removes and then adds.
	 */
	private void updateTransTables() {
		TasFrame tasFrame = getNextTasFrame();
		TasDeltaFrame tasDeltaFrame;
		TasKeyFrame tasKeyFrame;

		if (tasFrame == null) {
			return;
		}

		while (tasFrame.timeStamp <= Alrolia.playSync) {

			if (tasFrame instanceof TasKeyFrame) {
				clearTransTables();

				tasKeyFrame = (TasKeyFrame) tasFrame;
				// Only the additions of the last frame consumed this tick are kept for
				// syncNewTransitions.
				addedTransitions = tasKeyFrame.trans;
				addTransitions(addedTransitions);

				tasKeyFramePointer++;
				tasDeltaFramePointer = -1;
			} else {
				tasDeltaFrame = (TasDeltaFrame) tasFrame;

				removeTransitions(tasDeltaFrame.removeTrans);
				addedTransitions = tasDeltaFrame.addTrans;
				addTransitions(addedTransitions);

				tasDeltaFramePointer++;
			}


			tasFrame = getNextTasFrame();
			if (tasFrame == null) {
				break;
			}
		}
	}

	private TasFrame getNextTasFrame() {
		TasKeyFrame actualTasKeyFrame = (TasKeyFrame) tas.elementAt(tasKeyFramePointer);

		if (tasDeltaFramePointer + 1 < actualTasKeyFrame.deltaFrames.size()) {
			return (TasFrame) actualTasKeyFrame.deltaFrames.elementAt(tasDeltaFramePointer + 1);
		} else if (tasKeyFramePointer + 1 < tas.size()) {
			return (TasFrame) tas.elementAt(tasKeyFramePointer + 1);
		} else {
			return null;
		}
	}

	/**
	 * Syncs this tick's added transitions to the last property time stamp, then clears the list so
	 * each set is synced once.
	 */
	private void syncNewTransitions() {
		if (addedTransitions != null) {
			for (int i = 0; i < addedTransitions.length; i++) {
				addedTransitions[i].sync(lastPasEntryTimeStamp);
			}
		}
		addedTransitions = null;
	}

	private void processCompleteTranses() {
		Enumeration e = actPropTranses.elements();
		while (e.hasMoreElements()) ((TransStub)e.nextElement()).process();
  		e = actAbsTranses.elements();
  		while (e.hasMoreElements()) ((TransStub)e.nextElement()).process();
	}

	private void processContinuousTranses() {
		Enumeration e = actTranses.elements();
		while (e.hasMoreElements()) ((TransStub)e.nextElement()).process();
	}

	protected void quitNotify() {
		quitRequest = true;
	}

	/**
	 * Rebuilds the panel list from the recordable table and registers every CompPanel with Alrolia
	 * again on each call.
	 */
	private void extractCompPanels() {
		compPanels.removeAllElements();
		Enumeration items = alroliaAnim.recordableTable.elements();
		while (items.hasMoreElements()) {
			Recordable tmp = (Recordable) items.nextElement();
			if (tmp instanceof CompPanel) {
				compPanels.addElement(tmp);
				Alrolia.addCompPanel((CompPanel)tmp);
			}
		}
	}

	/**
	 * Returns the first Speed in the table's enumeration order.
	 */
	private Speed findSpeed() {
		Enumeration items = alroliaAnim.recordableTable.elements();
		boolean speedFound = false;
		Recordable tmp = null;
		while (items.hasMoreElements() && !speedFound) {
			tmp = (Recordable) items.nextElement();
			if (tmp instanceof Speed) {
				speedFound = true;
			}
		}
		if (speedFound) {
			return (Speed) tmp;
		} else {
			throw new Error("PlayerScheduler::getSpeed() Speed object not found in animation!");
		}
	}

    public boolean isRunning() {
        return running;
    }

    protected void setRunning(boolean b) {
        running = b;
    }

}
