/*
 * Shows a small record window whose Pause button toggles between suspending and resuming the
 * Alrolia scheduler, also telling the set exercise's listeners with SUSPEND_EXECUTION or
 * RESUME_EXECUTION events. While paused, a Swing timer makes the button blink, and actionPerformed
 * serves both button clicks and timer ticks, told apart by the event source.
 */
package gallatra.jedasnew;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import alrolia.Alrolia;
import alrolia.io.RecordPanel;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;

public class RecordFrame extends JFrame implements ActionListener {
    private Exercise exercise;
    private JButton pauseButton;
    private boolean pause;

    private Timer timer;
    private boolean highlight;
    private Color blinkColor1 = new Color(170, 170, 170);
    private Color blinkColor2 = new Color(255, 160, 160);

    public RecordFrame() {
        super("Record");

        // Closing the window does nothing, so the frame and its Pause button stay available during
        // recording.
        setDefaultCloseOperation(
                WindowConstants.DO_NOTHING_ON_CLOSE);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        RecordPanel recordPanel = new RecordPanel();
        contentPane.add(recordPanel, BorderLayout.CENTER);

        pauseButton = new JButton("Pause");
        pauseButton.addActionListener(this);
        contentPane.add(pauseButton, BorderLayout.SOUTH);

        setBounds(0, 0, 133, 120);
        setVisible(true);

        pause = false;
        // Until setExercise is called, pausing and resuming only touch the scheduler and send no
        // events.
        exercise = null;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == pauseButton) {
            pause = !pause;

            if (pause) {
                suspendRecording();
            } else {
                resumeRecording();
            }
        } else if (timer != null && e.getSource() == timer) {
            if (highlight) {
                pauseButton.setBackground(blinkColor1);
            } else {
                pauseButton.setBackground(blinkColor2);
            }
            highlight = !highlight;
        }
    }

    public void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    public void suspendRecording() {
        Alrolia.getScheduler().suspend();
        if (exercise != null) {
            ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise,
                    ExerciseUpdateEvent.SUSPEND_EXECUTION);
            exercise.sendExerciseUpdateMessages(eue);
        }

        highlight = true;
        pauseButton.setBackground(blinkColor2);

        // Each pause starts a fresh 500 ms timer; since highlight starts true, the first tick
        // switches the button to blinkColor1.
        timer = new Timer(500, this);
        timer.start();
    }

    public void resumeRecording() {
        if (exercise != null) {
            ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise,
                    ExerciseUpdateEvent.RESUME_EXECUTION);
            exercise.sendExerciseUpdateMessages(eue);
        }
        if (timer != null)
            timer.stop();
        // A null background returns the button to its default look.
        pauseButton.setBackground(null);

        Alrolia.getScheduler().resume();
    }

}
