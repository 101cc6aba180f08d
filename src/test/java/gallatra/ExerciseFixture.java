package gallatra;

import java.util.Vector;

import javax.swing.JFrame;

import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.plugin.fibheap.FibHeapExt;

/**
 * The one Exercise a JVM may hold (its ControlUnit exists once), shown in a frame, and helpers
 * that commit steps and wait until their animation has ended.
 */
public class ExerciseFixture {

    private static Exercise exercise;

    /** Returns the exercise switched to the given plug-in, with empty history. */
    public static synchronized Exercise exercise(String type) throws Exception {
        if (exercise == null) {
            exercise = new Exercise(type);
            JFrame frame = new JFrame("gallatra test");
            frame.getContentPane().add(exercise.alroliaPanel);
            frame.setSize(700, 500);
            frame.setVisible(true);
            Exercise.setQuickAnim(true);
        } else {
            exercise.switchTo(type);
        }
        awaitIdle();
        return exercise;
    }

    public static Operation op(String id, int p1, int p2) {
        return new Operation(id, p1, p2, SimpleOperation.NULL);
    }

    /** Commits the steps as the interactive menus do and waits until they are animated. */
    public static void commit(Object... steps) throws Exception {
        Vector v = new Vector();
        for (Object s : steps) v.add(s);
        exercise.commit(v);
        awaitIdle();
    }

    /** Waits for the animation thread and its surveyor to end. */
    public static void awaitIdle() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Thread busy = null;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.isAlive() && (t.getName().equals("ALROLIA-Animation")
                        || t.getName().equals("ALROLIA-Surveyor"))) busy = t;
            }
            if (busy == null && exercise.opsToAnimate.isEmpty()) return;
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
            if (heap.nodes[k].getKey() != k)
                throw new AssertionError("key index " + k + " holds node " + heap.nodes[k].getKey());
            sb.append(sb.length() == 0 ? "" : " ").append(k);
        }
        if (sb.length() > 0 && sb.toString().split(" ").length != heap.getHeapSize())
            throw new AssertionError("key index " + sb + " but heap size " + heap.getHeapSize());
        return sb.toString();
    }
}
