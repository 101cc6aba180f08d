package gallatra;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.plugin.fibheap.FibHeapExt;

/**
 * The one Exercise a JVM may hold (its ControlUnit exists once), shown in a frame, and helpers
 * that commit steps, wait until their animation has ended, find components and answer dialogs.
 */
public class ExerciseFixture {

    private static Exercise exercise;

    /** Returns the exercise switched to the given plug-in, with empty history. */
    public static synchronized Exercise exercise(String type) throws Exception {
        // Only the first call builds an Exercise; later calls switch that same one to the type.
        if (exercise == null) {
            exercise = show(new Exercise(type), "gallatra test");
        } else {
            exercise.switchTo(type);
        }
        awaitIdle();
        return exercise;
    }

    /** Shows the exercise's animation in a frame of the given title, with quick animation. */
    public static <E extends Exercise> E show(E exercise, String title) {
        JFrame frame = new JFrame(title);
        frame.getContentPane().add(exercise.alroliaPanel);
        frame.setSize(700, 500);
        frame.setVisible(true);
        // Quick animation is set through the class, so it holds for every later run in the JVM.
        Exercise.setQuickAnim(true);
        return exercise;
    }

    public static Operation op(String id, int p1, int p2) {
        return new Operation(id, p1, p2, SimpleOperation.NULL);
    }

    /** Commits the steps as the interactive menus do and waits until they are animated. */
    public static void commit(Object... steps) throws Exception {
        commit(exercise, steps);
    }

    /** Commits the steps to the given exercise and waits until they are animated. */
    public static void commit(Exercise exercise, Object... steps) throws Exception {
        Vector v = new Vector();
        // Steps may mix Operations and ExerciseUpdateEvents; they reach the exercise as one Vector
        // in the given order.
        for (Object s : steps) v.add(s);
        exercise.commit(v);
        awaitIdle(exercise);
    }

    public static void awaitIdle() throws Exception {
        awaitIdle(exercise);
    }

    /** Waits for the animation thread and its surveyor to end. */
    public static void awaitIdle(Exercise exercise) throws Exception {
        // Up to 30 s: no thread of either name may be alive and nothing may be left in
        // opsToAnimate.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Thread busy = null;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.isAlive() && (t.getName().equals("ALROLIA-Animation")
                        || t.getName().equals("ALROLIA-Surveyor"))) busy = t;
            }
            if (busy == null && exercise.opsToAnimate.isEmpty()) return;
            // join returns after at most 100 ms, so the deadline is still checked.
            if (busy != null) busy.join(100); else Thread.sleep(20);
        }
        throw new AssertionError("animation did not end");
    }

    /** The keys in the heap the exercise shows, e.g. "3 5 8", by the heap's key index. */
    public static String keys() {
        FibHeapExt heap = (FibHeapExt) exercise.getDSObject();
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < heap.nodes.length; k++) {
            if (heap.nodes[k] == null) continue;
            // nodes is indexed by key: slot k must hold the node with key k, so the keys come out
            // ascending.
            if (heap.nodes[k].getKey() != k)
                throw new AssertionError("key index " + k + " holds node " + heap.nodes[k].getKey());
            sb.append(sb.length() == 0 ? "" : " ").append(k);
        }
        // Splitting an empty string gives one element, hence the check only runs when a key was
        // found; "3 5 8" needs heap size 3.
        if (sb.length() > 0 && sb.toString().split(" ").length != heap.getHeapSize())
            throw new AssertionError("key index " + sb + " but heap size " + heap.getHeapSize());
        return sb.toString();
    }

    /** Waits for the animation thread to end with nothing left to animate. */
    public static void awaitActionsAllowed(Exercise exercise) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Thread busy = null;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.isAlive() && t.getName().equals("ALROLIA-Animation")) busy = t;
            }
            if (busy == null && exercise.opsToAnimate.isEmpty() && exercise.actionsAllowed()) {
                // Flushes the event queue so updates the animation posted are done before
                // returning.
                SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
                return;
            }
            if (busy != null) busy.join(100); else Thread.sleep(20);
        }
        throw new AssertionError("animation did not end");
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The first component of the type in the container, searched depth first, or null. */
    public static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static JButton findButton(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
            if (child instanceof Container) {
                JButton b = findButton((Container) child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * A daemon thread that answers the showing windows every tenth of a second: OK for messages
     * (keeping the last one) and the recorder's Save; a subclass answers more.
     */
    public static class Answerer extends Thread {

        public volatile String lastMessage = "";

        public Answerer() {
            // Daemon, so a leftover answerer does not keep the JVM alive.
            setDaemon(true);
        }

        public void run() {
            while (!isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing()) answer(w);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        protected void answer(Component c) {
            if (c instanceof JOptionPane) {
                final JOptionPane pane = (JOptionPane) c;
                lastMessage = String.valueOf(pane.getMessage());
                // The pane's value is set on the event thread, which ends the dialog shown with
                // it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() { pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)); }
                });
            } else if (c instanceof Button && "Save".equals(((Button) c).getLabel())) {
                Button b = (Button) c;
                // The listeners are called directly on this thread rather than through the event
                // queue.
                for (ActionListener l : b.getActionListeners()) {
                    l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
                }
            } else if (c instanceof Container) {
                // Walks the whole component tree so nested panes and buttons are found.
                for (Component child : ((Container) c).getComponents()) answer(child);
            }
        }
    }
}
