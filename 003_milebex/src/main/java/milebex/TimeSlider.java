/*
 * Drives replay of a recorded exercise from a slider whose range is the recorded sequence
 * timeline. Each slider value is located in the per-operation start/end pairs of the
 * TimeStampRecorder, mapped onto the PlayerScheduler's timeline, and turned into JUMP,
 * START_OF_EXECUTION and OPERATION_EXECUTED events on the exercise, so the operation sequence
 * follows the slider. configure sets range, ticks and cached state for a loaded exercise. setTime
 * lets the player thread move the slider without it counting as a user change, and the static
 * instance gives that thread the latest slider.
 */
package milebex;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import alrolia.io.PlayerScheduler;

import gallatra.ExerciseUpdateEvent;
import gallatra.OperationRecorder;
import gallatra.evaluation.OpTimeStamp;
import gallatra.evaluation.PlayerExercise;
import gallatra.evaluation.TimeStampRecorder;
import gallatra.operation.SimpleOperation;

public class TimeSlider implements ChangeListener {

   private PlayerExercise exercise;

   private PlayerScheduler playerScheduler;

   private SimpleOperation actOperation;

   private final String actTimeLabelText=   " Time: ";
   private final String lengthLabelText=" Length: ";

   private JPanel panel;
   private JLabel actTimeLabel;
   private JLabel lengthLabel;
   private JSlider slider;

   /** The most recently created instance of this class */
   private static TimeSlider instance=null;

   /** a helper to detect manual changes to the slider position */
   private boolean manualChange;

   /**
    * Slider-time bounds of the interval found last, that interval's start on the scheduler's
    * timeline, and the end of its operation; -1 marks none, and a time inside
    * currentSeqStart..currentSeqEnd reuses them without a search.
    */
   private long currentSeqStart, currentSeqEnd, currentStart, currentOpEnd;
   /**
    * position is the operation index counted from the recorder's base offset; oldPosition is the
    * index last jumped to, -1 meaning before the first operation and -2 meaning nothing positioned
    * since configure.
    */
   private int position, oldPosition;
   /**
    * Operation whose START_OF_EXECUTION was sent but not yet its OPERATION_EXECUTED; public so the
    * player thread can close it before a position change.
    */
   public SimpleOperation opProcessing;

   public TimeSlider(PlayerExercise exercise) {
      this.exercise=exercise;
      playerScheduler=null;
      actOperation=null;

      panel=new JPanel();
      panel.setLayout(new BorderLayout());

      actTimeLabel=new JLabel(actTimeLabelText+getTimeString(0));
      lengthLabel=new JLabel(lengthLabelText+getTimeString(0)+" ");
      slider=new JSlider(0,0);

      // add time and length labels
      JPanel top=new JPanel();
      top.setLayout(new BorderLayout());
      top.add(actTimeLabel,BorderLayout.WEST);
      top.add(lengthLabel,BorderLayout.EAST);

      panel.add(top,BorderLayout.NORTH);
      panel.add(slider,BorderLayout.CENTER);

      slider.addChangeListener(this);
      // The range is 0..0 here, so the value does not change and updateTime is called directly
      // below.
      slider.setValue(0);

      Hashtable _labels=new Hashtable();
      _labels.put(new Integer(0),new JLabel("|"));
      slider.setLabelTable(_labels);
      slider.setPaintLabels(true);

      this.updateTime();
      instance=this;
   }

   public void stateChanged(ChangeEvent e) {
      // manualChange is false only inside setTime, so any other change during playback stops
      // playing, waits for the player thread to end, and skips updateTime for this change.
      if (manualChange && exercise.isPlaying()) {
         exercise.stopPlaying();
         try {exercise.operationPlayerThread.join();} catch (Exception ex) {System.out.println("TimeSlider.updateTime(): sleep-Exception");}
      } else {
         this.updateTime();
      }
   }

   public JPanel getPanel() {
      return panel;
   }

   public void configure() {
      manualChange=true;

      // The -1 values empty the cache so the next time forces a search; oldPosition -2 keeps
      // updateAll(0) from moving the scheduler.
      currentSeqStart=-1;
      currentSeqEnd=-1;
      currentStart=-1;
      currentOpEnd=-1;
      position=-1;
      oldPosition=-2;
      opProcessing=null;

      playerScheduler=exercise.getAlroliaPlayer().getPlayerScheduler();
      slider.setValue(0);

      TimeStampRecorder tsr=exercise.getTimeStampRecorder();

      // Throws if there are no sequence time stamps; the maximum is the end of the last operation,
      // cast to int.
      OpTimeStamp ots=(OpTimeStamp)tsr.getSeqTimeStamps().lastElement();
      long max=((Long)ots.getTimeStamps().lastElement()).longValue();
      slider.setMaximum((int)max);

      Hashtable _labels=new Hashtable();
      int counter=0;
      long start;
      Enumeration en=tsr.getSeqTimeStamps().elements();
      while (en.hasMoreElements()) {
         ots=(OpTimeStamp)en.nextElement();
         // A "|" tick at each operation's start marks the operation boundaries.
         start=((Long)ots.getTimeStamps().firstElement()).longValue();
         JLabel label=new JLabel("|");
         _labels.put(new Integer((int)start),label);
         counter=counter+1;
      }
      slider.setLabelTable(_labels);
      slider.setPaintLabels(true);

      lengthLabel.setText(lengthLabelText+getTimeString((int)max)+" ");
   }

   /**
    * Clearing manualChange around setValue sends the change event to updateTime even during
    * playback instead of stopping it.
    */
   public void setTime(long t) {
      manualChange=false;
      slider.setValue((int)t);
      manualChange=true;
   }

   public long getTime() {
      return slider.getValue();
   }

   private void updateTime() {
      if (exercise.getAlroliaPlayer()==null) return;

      playerScheduler=exercise.getAlroliaPlayer().getPlayerScheduler();
      int actualTime=slider.getValue();
      actTimeLabel.setText(actTimeLabelText+getTimeString(actualTime));

      if (actualTime==0) {
         currentSeqStart=-1;
         currentSeqEnd=-1;
         currentStart=-1;
         currentOpEnd=-1;
         updateAll(0);
         return;
      } else if (actualTime>=currentSeqStart && actualTime<=currentSeqEnd) {
         updateAll(actualTime);
         return;
      } else {
         // Searches operations in order for one whose overall span holds the time, then its
         // start/end pairs for the one that does; a time in a gap between pairs sets no position
         // and calls no updateAll.
         TimeStampRecorder tsr=exercise.getTimeStampRecorder();
         Vector ts=tsr.getSeqTimeStamps(); // timestamps of operation execution times
         int size=ts.size();
         OpTimeStamp ots;
         long start,end;

         Vector v;

         for (int i=0 ; i<size ; i++) {
            ots=(OpTimeStamp)ts.elementAt(i);
            v=ots.getTimeStamps();
            start=((Long)v.firstElement()).longValue();
            end=((Long)v.lastElement()).longValue();
            currentOpEnd=end;

            if (actualTime>=start && actualTime<=end) {
               size=v.size();

               for (int j=0 ; j<size ; j=j+2) {
                  start=((Long)v.elementAt(j)).longValue();
                  end=((Long)v.elementAt(j+1)).longValue();

                  if (actualTime>=start && actualTime<=end) {
                     // found an interval

                     currentSeqStart=start;
                     currentSeqEnd=end;
                     long delta=actualTime-start;
                     // The unsequenced time stamps at the same i and j give currentStart, this
                     // interval's start on the scheduler's timeline.
                     ts=tsr.getTimeStamps();
                     ots=(OpTimeStamp)ts.elementAt(i);
                     v=ots.getTimeStamps();
                     start=((Long)v.elementAt(j)).longValue();
                     currentStart=start;
                     position=i;
                     updateAll(actualTime);
                     return;
                  }
               }
            }
         }
      }
   }

	private void updateAll(long actualTime) {

      if (actualTime==0) { // at time=0 we always go back to the beginning...
            // The open operation is reported finished and the sequence moves before the first
            // operation; the scheduler moves to the first recorded time only if something was
            // positioned since configure.
            checkAndSendOperationExecutedMessage();
            jumpToPosition(-1);

            if (oldPosition!=-2) {
               TimeStampRecorder tsr=exercise.getTimeStampRecorder();
               OpTimeStamp ots=(OpTimeStamp)tsr.getTimeStamps().firstElement();
               long s=((Long)ots.getTimeStamps().firstElement()).longValue();
               playerScheduler.jumpToTime(s);
               playerScheduler.updatePanels();
            }

            oldPosition=-1;
            return;
      }

      // Offset within the interval carries over: interval 1000..1500 whose scheduler start is
      // 4000, slider at 1200, gives jumpToTime(4200).
      int delta=(int)(actualTime-currentSeqStart);
      playerScheduler.jumpToTime((currentStart+delta)/1l);
      playerScheduler.updatePanels();

      OperationRecorder or=exercise.getOperationRecorder();
      SimpleOperation actOp=(SimpleOperation)or.getEntry(or.getOffset(0,-1)+position);

      // At an operation's end it is reported executed and the sequence moves past it; inside it, a
      // new position closes the previous operation, jumps to just before the new one and starts
      // it. From the end of op 2 (oldPosition 2) into op 3, jumpToPosition(2) sends no JUMP.
      if (actualTime==currentOpEnd) { // currentOpEnd is the end of an operation
         checkAndSendOperationExecutedMessage();
         // jump to the correct entry in the operation sequence
         if (position!=oldPosition) {
            jumpToPosition(position);
            oldPosition=position;
         }
      } else {
         // steps (position) forward and backwards within the sequence of operations

         if (position!=oldPosition) {
            checkAndSendOperationExecutedMessage();

            // When entering a new operation, the view jumps to just before it, and then event
            // START_OF_EXECUTION marks the start of its execution.
            opProcessing=actOp;
            jumpToPosition(position-1);
            sendStartOfExecutionMessage();
            oldPosition=position;
         } else {
            // Re-opens the current operation after it was closed, such as when its end was reached
            // and the slider moved back into it.
            if (opProcessing==null) {
               opProcessing=actOp;
               jumpToPosition(position-1);
            sendStartOfExecutionMessage();
               oldPosition=position;
            }
         }
      }
	}

   public void checkAndSendOperationExecutedMessage() {
      if (opProcessing!=null) {
         // Event OPERATION_EXECUTED reports the open operation as finished. Clearing opProcessing
         // makes sure it is reported only once.
         ExerciseUpdateEvent eue=new ExerciseUpdateEvent(exercise,
               ExerciseUpdateEvent.OPERATION_EXECUTED);
         eue.setOperation(opProcessing);
         exercise.sendExerciseUpdateMessages(eue);
         opProcessing=null;
      }
   }

   /**
    * Sends one JUMP with the relative step count d that brings the current offset to base offset
    * plus p, and nothing when p equals oldPosition or d is 0: base 10, current 13, p 5 gives d 2.
    */
   private void jumpToPosition(int p) {
      if (p!=oldPosition) {
         OperationRecorder or=exercise.getOperationRecorder();
         ExerciseUpdateEvent eue=null;
         // The offset is relative, so event JUMP moves by d steps from the current offset.
         int d=p+or.getOffset(0,-1)-or.getCurrentOffset();

         if (d!=0) {
            eue=new ExerciseUpdateEvent(exercise,ExerciseUpdateEvent.JUMP);
            eue.setValue(d);
            exercise.sendExerciseUpdateMessages(eue);
         }
      }
   }

   private void sendStartOfExecutionMessage() {
      ExerciseUpdateEvent eue=new ExerciseUpdateEvent(exercise,
            ExerciseUpdateEvent.START_OF_EXECUTION);
      exercise.sendExerciseUpdateMessages(eue);
   }

   public static TimeSlider getInstance() {
      return instance;
   }

	/**
	 * Formats milliseconds as h:mm:ss.mmm with milliseconds padded to three digits: 3723456 gives
	 * 1:02:03.456.
	 */
	private String getTimeString(int time) {
      time=time/1;
      int ms=time%1000;
      int sec=(time/1000)%60;
      int min=(time/(1000*60))%60;
      int hour=(time/(1000*60*60))%60;
      String msstr=ms+"";
      while (msstr.length()<3) msstr="0"+msstr;
      return hour+":"+(min<10?"0":"")+min+":"+(sec<10?"0":"")+sec+"."+msstr;
	}
}
