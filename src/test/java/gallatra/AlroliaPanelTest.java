/*
 * Checks that steps committed together are animated one after another, that actions stay blocked
 * until the last of them, and that the progress window opens for a batch unless nextNoProgressBar
 * was called just before. Both tests use the shared exercise from ExerciseFixture, whose commit
 * waits until the animation has ended.
 */
package gallatra;

import static gallatra.ExerciseFixture.commit;
import static gallatra.ExerciseFixture.keys;
import static gallatra.ExerciseFixture.op;
import static org.junit.Assert.assertEquals;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

import gallatra.operation.SimpleOperation;

/** The AlroliaPanel animating the steps an exercise queues. */
public class AlroliaPanelTest {

    private static final int N = SimpleOperation.NULL;

    @Test
    public void queuedStepsAreAnimatedInOrderWithActionsBlockedUntilTheEnd() throws Exception {
        final Exercise ex = ExerciseFixture.exercise("FibHeap");
        final Vector seen = new Vector();
        ExerciseUpdateListener l = new ExerciseUpdateListener() {
            public void exerciseUpdate(ExerciseUpdateEvent e) {
                // Records each event ID with + or - for whether actions were allowed at the moment
                // the event arrived.
                seen.add(e.getID() + (ex.actionsAllowed() ? "+" : "-"));
            }
        };
        ex.addExerciseUpdateListener(l);
        try {
            ExerciseUpdateEvent hide = new ExerciseUpdateEvent(ex, ExerciseUpdateEvent.DSOBJECT_HIDE);
            ExerciseUpdateEvent show = new ExerciseUpdateEvent(ex, ExerciseUpdateEvent.DSOBJECT_SHOW);
            commit(hide, op("INSERT", 4, N), show, op("INSERT", 2, N));
        } finally {
            ex.removeExerciseUpdateListener(l);
        }
        // Every event but the last sees actions blocked; only the closing event sees them allowed.
        assertEquals("[5-, 14-, 0-, 6-, 14-, 0-, 13+]", seen.toString());
        // Both inserts reached the heap around the hide and show events.
        assertEquals("2 4", keys());
        assertEquals(op("INSERT", 2, N), ex.getOperationRecorder().getCurrentOperation());
    }

    @Test
    public void aBatchShowsTheProgressWindowUnlessSwitchedOffForTheNextRun() throws Exception {
        Exercise ex = ExerciseFixture.exercise("FibHeap");
        final Vector opened = new Vector();
        AWTEventListener l = new AWTEventListener() {
            public void eventDispatched(AWTEvent e) {
                if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof AlroliaPanelProgress)
                    opened.add(e.getSource());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(l, AWTEvent.WINDOW_EVENT_MASK);
        try {
            // Switches the window off for the next commit only: the first batch opens none, the
            // second opens one.
            ex.alroliaPanel.nextNoProgressBar();
            commit(op("INSERT", 4, N), op("INSERT", 2, N));
            // An empty task run on the event thread makes sure window-opened events already posted
            // are delivered before counting.
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
            assertEquals(0, opened.size());
            commit(op("INSERT", 5, N), op("INSERT", 6, N));
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
            assertEquals(1, opened.size());
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(l);
        }
    }
}
