package milebex;

import java.util.Vector;

import alrolia.io.PlayerScheduler;

import gallatra.ExerciseUpdateEvent;
import gallatra.OperationRecorder;
import gallatra.evaluation.OpTimeStamp;
import gallatra.evaluation.PlayerExercise;
import gallatra.evaluation.TimeStampRecorder;
import gallatra.operation.SimpleOperation;

/** Plays the queued operations and events of a PlayerExercise one after the other.
* When finished, an ExerciseUpdateEvent is sent to the registered listeners.
*/
public class OperationPlayerThread extends Thread {

   /** Turns animations on/off. */
   private static final boolean playingEnabled=true;

   /** Set to false to stop the animation. */
   private boolean playAnimation;

   /** Instance of PlayerExercise. */
   private PlayerExercise exercise;

   /** The time in msecs the animation advances per step. */
   public static long animStepTime=25;

   /** The PlayerScheduler to use */
   private PlayerScheduler playerScheduler;

   /**
    * Read from the Alrolia animation at the start of run().
    */
   long animLength;

   /** Constructor OperationPlayer */
   public OperationPlayerThread(PlayerExercise exercise) {
      this.exercise=exercise;
      playerScheduler=null;
      animLength=0;
   }

   /** Execute the queued operations.
   * Executes all queued operations and events of the exercise one after the other. */
   public void run() {
      playAnimation=true;

      playerScheduler=exercise.getAlroliaPlayer().getPlayerScheduler();
      OperationRecorder or=exercise.getOperationRecorder();
      TimeStampRecorder tsr=exercise.getTimeStampRecorder();
      // Buttons stay disabled until the queue is empty, so the user cannot start actions while
      // playback runs.
      animLength=exercise.getAlroliaPlayer().getAlroliaAnimation().animLength;

      // disabling buttons
      exercise.setActionsAllowed(false);

      // The total is taken once before the loop, so items queued during playback can push the
      // percentage above 100.
      int opsToAnimateSize=exercise.opsToAnimate.size(); // for percent
      int opsToAnimateCounter=0;                         // for percent

      while (exercise.opsToAnimate.size()>0) {
         Object obj=exercise.opsToAnimate.firstElement();
         // Only the removal is synchronized; the element is read before the lock is taken.
         synchronized (exercise.opsToAnimate) {
            exercise.opsToAnimate.removeElementAt(0);
         }

         opsToAnimateCounter++;
         // For example, at 3 of 8 items this shows 37%. A queue with a single item shows nothing.
         if (opsToAnimateSize>1) { // don't display 100% if animation was short...
            int percent=(int)((double)opsToAnimateCounter/(double)opsToAnimateSize*100.0);
            exercise.alroliaPanel.setPercentLabel("Progress: "+percent+"% ");
         }

         if (obj instanceof SimpleOperation) {
            exercise.performAction(obj);
         } else if (obj instanceof ExerciseUpdateEvent) {
            ExerciseUpdateEvent eue=(ExerciseUpdateEvent)obj;

            // Events JUMP, BACK and FORWARD move the current position in the operation sequence.
            if (eue.getID()==ExerciseUpdateEvent.JUMP
                  || eue.getID()==ExerciseUpdateEvent.BACK
                  || eue.getID()==ExerciseUpdateEvent.FORWARD) {

               // Position-changing events: finish an operation still in progress first,
               // then move the time slider to the end of the new position.
               int position=or.getCurrentOffset()-or.getOffset(0,-1);

               TimeSlider timeSlider=TimeSlider.getInstance();

               if (timeSlider.opProcessing!=null) {
                  timeSlider.checkAndSendOperationExecutedMessage();
                  // The open operation was just reported as executed, so a relative jump (JUMP)
                  // is shortened by one step to make up for it.
                  if (eue.getID()==ExerciseUpdateEvent.JUMP) eue.setValue(eue.getValue()-1);
               }
               exercise.performAction(obj);
               position=or.getCurrentOffset()-or.getOffset(0,-1);
               OpTimeStamp ots=tsr.getSeqEntry(position);
               long stop=0;
               // If there is no time stamp for the new position, the slider goes back to time 0.
               if (ots!=null) stop=ots.getStop();
               timeSlider.setTime(stop);

            } else {
               exercise.performAction(obj);
            }
         }
      }
      // nothing is playing any more
      playAnimation=false;
      // enabling buttons
      exercise.setActionsAllowed(true);
      exercise.alroliaPanel.setPercentLabel(null);

      // finish execution message
      ExerciseUpdateEvent eue=new ExerciseUpdateEvent(exercise,
            ExerciseUpdateEvent.END_OF_EXECUTION);
      exercise.sendExerciseUpdateMessages(eue);
   }

   /** Moves the time slider step by step through the given time stamp until its end or until stopped. */
   public void playSeqOpTimeStamp(OpTimeStamp ots) {
      // A null time stamp means there is nothing to play.
      if (ots==null) return;

      TimeSlider timeSlider=TimeSlider.getInstance();
      Vector timeStamps=ots.getTimeStamps();

      long start=((Long)timeStamps.firstElement()).longValue();
      long end=((Long)timeStamps.lastElement()).longValue();
      long actualTime=start;
      // Playback resumes from the current slider position if it is already past the start, so it
      // never moves backwards.
      if (actualTime<timeSlider.getTime()) actualTime=timeSlider.getTime();
      while (playAnimation) {
         // Each step advances by animStepTime milliseconds of animation time, and steps are about
         // 10 ms of real time apart. SpeedSlider changes this value.
         actualTime+=animStepTime;
         // The last step is clamped to the end, so the slider always finishes exactly on the end
         // of the time stamp.
         if (actualTime>end) {
            timeSlider.setTime(end);
            actualTime=end;
            return;
         } else {
            timeSlider.setTime(actualTime);
         }
         try {sleep(10);} catch (Exception ex) {System.out.println("OperationPlayerThread.run(): sleep() -> Exception"); return;}
      }
   }

   /**
   * Stops animating the operations.
   * Sets the flag playAnimation to false to stop the animation as soon as possible.
   * @see #playSeqOpTimeStamp(OpTimeStamp)
   */
   public void stopAnimation() {
      // Only playSeqOpTimeStamp checks this flag; run() is not interrupted by it.
      playAnimation=false;
   }

   /**
   * Checks if animation is in progress.
   * @return whether the animation is in progress (true) or not
   */
   public boolean isPlaying() {
      return playAnimation;
   }
}
