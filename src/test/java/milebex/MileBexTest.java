package milebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import alrolia.Alrolia;
import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.evaluation.EvalExercise;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.utils.FileLocation;

/**
 * MileBex opens an evaluated exercise with its recorded animation; files it cannot play get a
 * message and leave it as it was. The evaluated exercise is made by the tutor's program
 * (EvalExercise) in a JVM of its own, since a JVM holds one exercise.
 */
public class MileBexTest {

    private static final int N = SimpleOperation.NULL;

    private static File dir;
    private static MileBex mileBex;
    private static MenuToolBarListener listener;
    private static Thread answerer;
    private static volatile String lastMessage = "";

    /** The tutor: loads a completed exercise, records its replay and saves it evaluated. */
    public static class Tutor {
        public static void main(String[] args) throws Exception {
            File dir = new File(args[0]);
            FileLocation.completedPath = new File(dir, "completed").getPath();
            FileLocation.evaluatedPath = new File(dir, "evaluated").getPath();
            FileLocation.alroliaRecordingFilename = new File(dir, "recording.jea").getPath();
            FileLocation.config();
            JFrame frame = new JFrame("tutor");
            GALLATRA.setApplicationMainFrame(frame);
            final EvalExercise ex = new EvalExercise("FibHeap");
            frame.getContentPane().add(ex.alroliaPanel);
            frame.setSize(600, 400);
            frame.setVisible(true);
            startAnswerer();

            // a student's DELETE_MIN on 5 3: REMOVE 3 right, then UPDATEMIN 5 right
            OperationQueue init = new OperationQueue(), todo = new OperationQueue(), acco = new OperationQueue();
            init.add(new Operation("INSERT", 5, N, N));
            init.add(new Operation("INSERT", 3, N, N));
            todo.add(new Operation("DELETE_MIN", N, N, N));
            Operation done = new Operation("DELETE_MIN", N, N, N);
            done.setExecution(false);
            done.add(new SubOperation("REMOVE", 3));
            done.add(new SubOperation("UPDATEMIN", 5));
            acco.add(done);
            MetaData md = new MetaData();
            md.setType("FibHeap");
            HashMap ht = new HashMap();
            ht.put("Meta-Data", md.save());
            ht.put("InitOperations", init.save());
            ht.put("TodoOperations", todo.save());
            ht.put("AccomplishedOperations", acco.save());
            ex.loadCompleted(ht);
            awaitIdle(ex);

            Alrolia.setRecording(true);
            ex.jumpToBeginning();
            awaitIdle(ex);
            while (ex.getUndoRedo().canForward()) {
                ex.forward();
                awaitIdle(ex);
            }
            Alrolia.setRecording(false);
            long end = System.currentTimeMillis() + 30000;
            File rec = new File(FileLocation.alroliaRecordingFilename);
            while (!rec.exists() && System.currentTimeMillis() < end) Thread.sleep(100);
            Thread.sleep(500);
            ex.saveEvaluated(new File(dir, "evaluated.xml").getPath());
            System.exit(new File(dir, "evaluated.xml.jea").exists() ? 0 : 1);
        }

        private static void awaitIdle(EvalExercise ex) throws Exception {
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                boolean busy = false;
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t.isAlive() && t.getName().equals("ALROLIA-Animation")) busy = true;
                }
                if (!busy && ex.opsToAnimate.isEmpty() && ex.actionsAllowed()) return;
                Thread.sleep(50);
            }
            throw new AssertionError("animation did not end");
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        dir = Files.createTempDirectory("milebex").toFile();
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Tutor.class.getName(), dir.getPath());
        pb.inheritIO();
        Process p = pb.start();
        assertTrue("tutor did not end", p.waitFor(300, TimeUnit.SECONDS));
        assertEquals("tutor's exit code", 0, p.exitValue());

        startAnswerer();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { mileBex = new MileBex(); }
        });
        for (ActionListener l : mileBex.getMenuBar().getMenu(0).getItem(0).getActionListeners()) {
            listener = (MenuToolBarListener) l;
        }
    }

    @AfterClass
    public static void tearDown() {
        answerer.interrupt();
    }

    /** Answers modal dialogs with OK (and the recorder's Save), keeping the last message. */
    private static void startAnswerer() {
        answerer = new Thread() {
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
        };
        answerer.setDaemon(true);
        answerer.start();
    }

    private static void answer(Component c) {
        if (c instanceof JOptionPane) {
            final JOptionPane pane = (JOptionPane) c;
            lastMessage = String.valueOf(pane.getMessage());
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)); }
            });
        } else if (c instanceof JButton && "OK".equals(((JButton) c).getText())
                && SwingUtilities.getWindowAncestor(c) instanceof Dialog) {
            final JButton b = (JButton) c;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { b.doClick(); }
            });
        } else if (c instanceof Button && "Save".equals(((Button) c).getLabel())) {
            Button b = (Button) c;
            for (ActionListener l : b.getActionListeners()) {
                l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
            }
        } else if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) answer(child);
        }
    }

    private static boolean open(final String filename) throws Exception {
        lastMessage = "";
        final boolean[] ok = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { ok[0] = listener.openFile(filename); }
        });
        return ok[0];
    }

    private static int treeRows() {
        return find(mileBex.getContentPane(), JTree.class).getRowCount();
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void opensAnEvaluatedExerciseAndRefusesWhatItCannotPlay() throws Exception {
        File evaluated = new File(dir, "evaluated.xml");
        assertTrue(open(evaluated.getPath()));
        assertEquals("evaluated.xml - MA&DA MileBex V1.00", mileBex.getTitle());
        // root, DELETE_MIN, REMOVE 3, UPDATEMIN 5
        int rows = treeRows();
        assertEquals(4, rows);

        // the same exercise without its animation beside it
        File other = new File(dir, "other");
        other.mkdir();
        File copy = new File(other, "copy.xml");
        Files.copy(evaluated.toPath(), copy.toPath());
        assertFalse(open(copy.getPath()));
        assertTrue(lastMessage, lastMessage.contains("missing"));
        assertEquals("evaluated.xml - MA&DA MileBex V1.00", mileBex.getTitle());
        assertEquals(rows, treeRows());

        // a file that is no exercise
        File junk = new File(other, "junk.xml");
        FileWriter w = new FileWriter(junk);
        w.write("no exercise");
        w.close();
        assertFalse(open(junk.getPath()));
        assertTrue(lastMessage, lastMessage.contains("Cant read"));
        assertEquals("evaluated.xml - MA&DA MileBex V1.00", mileBex.getTitle());
    }
}
