/*
 * Runs a tutor program in a separate JVM to produce an evaluated FibHeap exercise with its
 * recorded animation, then opens it in one MileBex shared by all tests. The tests run in name
 * order, a_ to e_, each continuing from the state the previous one left. They cover refused files,
 * stepping, jumping, playing, stopping and scrubbing the time slider. Helpers send mouse events
 * and button clicks on the event dispatch thread, then wait until no OperationPlayerThread is
 * alive. Only then are the current row, the comment, the slider and the drawn keys read.
 */
package milebex;

import static gallatra.ExerciseFixture.awaitActionsAllowed;
import static gallatra.ExerciseFixture.find;
import static gallatra.ExerciseFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import alrolia.Alrolia;
import alrolia.CompPanel;
import alrolia.Obj;
import alrolia.TextObj;
import gallatra.ExerciseFixture.Answerer;
import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.XMLFileAccess;
import gallatra.evaluation.EvalExercise;
import gallatra.jedasnew.AlroliaPlayer;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.treeoperationview.TreeObject;
import gallatra.treeoperationview.TreeOperationView;
import gallatra.utils.FileLocation;

/**
 * MileBex opens an evaluated exercise with its recorded animation and replays it: steps, jumps,
 * plays, stops and scrubs, with the tutor's comments; files it cannot play get a message and
 * leave it as it was. The evaluated exercise is made by the tutor's program (EvalExercise) in a
 * JVM of its own, since a JVM holds one exercise.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MileBexTest {

    /**
     * Shorthand for an unused operation parameter.
     */
    private static final int N = SimpleOperation.NULL;

    /**
     * The temporary directory where the tutor writes the completed and evaluated exercises and
     * their recordings.
     */
    private static File dir;
    private static MileBex mileBex;
    /**
     * Filled in by setUp and read by every test: the listener of MileBex's first menu item, the
     * tree, its TreeOperationView mouse listener and the time slider.
     */
    private static MenuToolBarListener listener;
    private static TreeOperationView treeView;
    private static JTree tree;
    private static JSlider timeSlider;
    /**
     * Dismisses modal dialogs; its lastMessage holds the text of the last one.
     */
    private static Answerer answerer;

    /**
     * The tutor: opens a student's completed DELETE_MIN and INSERT 2 on the heap 5 3 in the
     * evaluator, records its replay, comments on REMOVE 3 and saves it evaluated.
     */
    public static class Tutor {
        /**
         * setUp runs this in its own JVM with the temporary directory as its argument. The exit
         * code is 0 only when saving left evaluated.xml.jea beside evaluated.xml.
         */
        public static void main(String[] args) throws Exception {
            File dir = new File(args[0]);
            // Set before the evaluator starts so the recording is written into the temporary
            // directory.
            FileLocation.alroliaRecordingFilename = new File(dir, "recording.jea").getPath();
            OperationQueue init = new OperationQueue(), todo = new OperationQueue(), acco = new OperationQueue();
            init.add(new Operation("INSERT", 5, N, N));
            init.add(new Operation("INSERT", 3, N, N));
            todo.add(new Operation("DELETE_MIN", N, N, N));
            todo.add(new Operation("INSERT", 2, N, N));
            // The student's DELETE_MIN as recorded: execution off, with REMOVE 3 and UPDATEMIN 5
            // given explicitly. The INSERT 2 below likewise gets NEWFHEAPMELD 2 and UPDATEMIN 2.
            Operation deleteMin = new Operation("DELETE_MIN", N, N, N);
            deleteMin.setExecution(false);
            deleteMin.add(new SubOperation("REMOVE", 3));
            deleteMin.add(new SubOperation("UPDATEMIN", 5));
            acco.add(deleteMin);
            Operation insert = new Operation("INSERT", 2, N, N);
            insert.setExecution(false);
            insert.add(new SubOperation("NEWFHEAPMELD", 2));
            insert.add(new SubOperation("UPDATEMIN", 2));
            acco.add(insert);
            MetaData md = new MetaData();
            md.setType("FibHeap");
            // One map under the keys the exercise file uses, saved as the only element of a
            // vector.
            HashMap ht = new HashMap();
            ht.put("Meta-Data", md.save());
            ht.put("InitOperations", init.save());
            ht.put("TodoOperations", todo.save());
            ht.put("AccomplishedOperations", acco.save());
            Vector v = new Vector();
            v.add(ht);
            File completed = new File(dir, "completed.xml");
            XMLFileAccess.save(completed.getPath(), v);

            // Started before the evaluator so that any dialog it raises is answered.
            startAnswerer();
            final EvalExercise ex = EvalExercise.startEvaluator(completed.getPath());
            awaitActionsAllowed(ex);
            // The recording covers the whole replay: back to the beginning, then forward one step
            // at a time until no step is left, waiting for each step to finish.
            Alrolia.setRecording(true);
            ex.jumpToBeginning();
            awaitActionsAllowed(ex);
            while (ex.getUndoRedo().canForward()) {
                ex.forward();
                awaitActionsAllowed(ex);
            }
            Alrolia.setRecording(false);
            // Polls for up to 30 seconds for the recording file to appear, then sleeps another
            // half second before going on.
            long end = System.currentTimeMillis() + 30000;
            File rec = new File(FileLocation.alroliaRecordingFilename);
            while (!rec.exists() && System.currentTimeMillis() < end) Thread.sleep(100);
            Thread.sleep(500);

            JTree tree = ex.getTreeOperationView().getTree();
            // Selecting row 2, REMOVE 3, makes the text set in the comment pane that step's
            // comment. The tests later read it there as the tutor's comment, after the click on
            // row 0 moves away.
            clickRow(tree, 2, false);
            awaitActionsAllowed(ex);
            final JTextPane comment = find(ex.getCommentView().getPanel(), JTextPane.class);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { comment.setText("Right: 3 goes."); }
            });
            clickRow(tree, 0, false);
            awaitActionsAllowed(ex);
            ex.saveEvaluated(new File(dir, "evaluated.xml").getPath());
            System.exit(new File(dir, "evaluated.xml.jea").exists() ? 0 : 1);
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        dir = Files.createTempDirectory("milebex").toFile();
        // The same java binary and class path, so the tutor runs this test code in a JVM of its
        // own.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Tutor.class.getName(), dir.getPath());
        pb.inheritIO();
        Process p = pb.start();
        // The tutor gets up to five minutes. A timeout or a non-zero exit fails the whole class in
        // setUp.
        assertTrue("tutor did not end", p.waitFor(300, TimeUnit.SECONDS));
        assertEquals("tutor's exit code", 0, p.exitValue());

        startAnswerer();
        SwingUtilities.invokeAndWait(new Runnable() {
            // MileBex is built on the event dispatch thread, where Swing components are meant to
            // be created.
            public void run() { mileBex = new MileBex(); }
        });
        // Keeps the last listener of the first item of the first menu. It must be a
        // MenuToolBarListener, whose openFile the tests call.
        for (ActionListener l : mileBex.getMenuBar().getMenu(0).getItem(0).getActionListeners()) {
            listener = (MenuToolBarListener) l;
        }
        tree = find(mileBex.getContentPane(), JTree.class);
        for (MouseListener l : tree.getMouseListeners()) {
            // The tree view is reached through the tree's mouse listeners: the one that is a
            // TreeOperationView.
            if (l instanceof TreeOperationView) treeView = (TreeOperationView) l;
        }
        timeSlider = find(TimeSlider.getInstance().getPanel(), JSlider.class);
    }

    @AfterClass
    public static void tearDown() {
        // Stops the dialog answerer thread started in setUp.
        answerer.interrupt();
    }

    /** Answers modal dialogs with OK (and the recorder's Save), keeping the last message. */
    private static void startAnswerer() {
        answerer = new Answerer() {
            protected void answer(Component c) {
                // OK buttons inside a Dialog are clicked later on the event thread, so the
                // answerer does not block. Everything else goes to the Answerer's own handling.
                if (c instanceof JButton && "OK".equals(((JButton) c).getText())
                        && SwingUtilities.getWindowAncestor(c) instanceof Dialog) {
                    final JButton b = (JButton) c;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() { b.doClick(); }
                    });
                } else {
                    super.answer(c);
                }
            }
        };
        answerer.start();
    }

    private static boolean open(final String filename) throws Exception {
        // Cleared first so a message check sees only what this open raised.
        answerer.lastMessage = "";
        final boolean[] ok = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            // openFile runs on the event thread, and its boolean result comes out through the
            // array.
            public void run() { ok[0] = listener.openFile(filename); }
        });
        return ok[0];
    }

    /** Presses and releases the mouse on a row of the tree, with the left or the popup button. */
    private static void clickRow(final JTree tree, int row, final boolean popup) throws Exception {
        Rectangle r = tree.getRowBounds(row);
        // Five pixels into the row at its vertical middle, so the point falls on the row's node.
        final int x = r.x + 5, y = r.y + r.height / 2;
        final int button = popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        final int down = popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        onEdt(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                // the popup trigger comes with the press on Linux, with the release elsewhere
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, t, down, x, y, 1, popup, button));
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, popup, button));
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, button));
            }
        });
    }

    /** Waits until the player has played everything it was given. */
    private static void awaitPlayer() throws Exception {
        // Waits up to a minute: while some OperationPlayerThread is alive, it joins that thread
        // for 100 ms and looks again.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Thread busy = null;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof OperationPlayerThread && t.isAlive()) busy = t;
            }
            if (busy == null) {
                // Once no player is left, an empty task on the event thread lets the updates
                // queued by the player run before returning.
                onEdt(new Runnable() { public void run() { } });
                return;
            }
            busy.join(100);
        }
        throw new AssertionError("the player did not end");
    }

    /** The tree's buttons under it: Play, Stop, Back, Forward. */
    private static void press(final int button) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                ((JButton) ((Container) treeView.getPanel().getComponent(1)).getComponent(button)).doClick();
            }
        });
    }

    private static void popup(int row, String item) throws Exception {
        // Opens the node popup on the row and clicks each item whose text matches. The popup is
        // then hidden whether or not an item matched.
        clickRow(tree, row, true);
        for (Component c : treeView.getNodePopup().getComponents()) {
            final JMenuItem mi = (JMenuItem) c;
            if (mi.getText().equals(item)) onEdt(new Runnable() { public void run() { mi.doClick(); } });
        }
        onEdt(new Runnable() { public void run() { treeView.getNodePopup().setVisible(false); } });
    }

    /** The row shown as the current step (bold), or -1. */
    private static int actualRow() {
        for (int i = 0; i < tree.getRowCount(); i++) {
            // isActual marks the current step, and the first row that has it counts.
            if (treeObject(i).isActual()) return i;
        }
        return -1;
    }

    private static TreeObject treeObject(int row) {
        // Each row's node carries a TreeObject as its user object.
        return (TreeObject) ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
    }

    private static String comment() {
        return find(mileBex.getContentPane(), JTextPane.class).getText();
    }

    /** The step starts marked on the time slider, in order. */
    private static List<Integer> stepStarts() {
        List<Integer> l = new ArrayList<Integer>();
        // The label table's keys are the step start times. They come back in no set order, hence
        // the sort.
        for (Object k : Collections.list(timeSlider.getLabelTable().keys())) l.add((Integer) k);
        Collections.sort(l);
        return l;
    }

    /** The keys shown in the recorded animation, with where they are. */
    private static String picture() {
        CompPanel cp = (CompPanel) AlroliaPlayer.getInstance().getCompPanels().firstElement();
        StringBuilder b = new StringBuilder();
        for (Object o : cp.getAllRealObjects()) {
            // Only visible texts of a single digit are kept (the heap keys 2, 3 and 5 here), each
            // with its bounding box. A key that moves or disappears therefore changes the string.
            if (o instanceof TextObj && ((Obj) o).isVisible() && ((TextObj) o).getText().matches("\\d")) {
                b.append(((TextObj) o).getText()).append(((Obj) o).getIntBBox()).append(' ');
            }
        }
        return b.toString();
    }

    /** The speed slider sits under the comment view, below the tree's split pane. */
    private static Container bottomOf(Component c) {
        while (!(c instanceof javax.swing.JSplitPane)) c = c.getParent();
        return (Container) ((javax.swing.JSplitPane) c).getBottomComponent();
    }

    /** Moves the time slider as the user's drag does. */
    private static void drag(final int time) throws Exception {
        // setValue on the event thread changes the slider's value the same way a drag does.
        onEdt(new Runnable() { public void run() { timeSlider.setValue(time); } });
    }

    @Test
    public void a_opensAnEvaluatedExerciseAndRefusesWhatItCannotPlay() throws Exception {
        File evaluated = new File(dir, "evaluated.xml");
        // The evaluated file opens together with its evaluated.xml.jea recording lying beside it.
        assertTrue(open(evaluated.getPath()));
        assertEquals("evaluated.xml - MA&DA MileBex V1.00", mileBex.getTitle());
        // root, DELETE_MIN, REMOVE 3, UPDATEMIN 5, INSERT 2, NEWFHEAPMELD 2, UPDATEMIN 2
        int rows = tree.getRowCount();
        // Seven rows: the root and six steps, matching the six step starts on the time slider. The
        // root row is current at first.
        assertEquals(7, rows);
        assertEquals(0, actualRow());
        assertEquals(6, stepStarts().size());

        // the same exercise without its animation beside it
        File other = new File(dir, "other");
        other.mkdir();
        File copy = new File(other, "copy.xml");
        Files.copy(evaluated.toPath(), copy.toPath());
        // The copy sits in another directory with no recording beside it. It is refused with a
        // message about what is missing, while the title and rows of the loaded exercise stay.
        assertFalse(open(copy.getPath()));
        assertTrue(answerer.lastMessage, answerer.lastMessage.contains("missing"));
        assertEquals("evaluated.xml - MA&DA MileBex V1.00", mileBex.getTitle());
        assertEquals(rows, tree.getRowCount());

        // a file that is no exercise
        File junk = new File(other, "junk.xml");
        FileWriter w = new FileWriter(junk);
        w.write("no exercise");
        w.close();
        // Text that is no exercise file is refused with a Cant read message, and the loaded
        // exercise stays.
        assertFalse(open(junk.getPath()));
        assertTrue(answerer.lastMessage, answerer.lastMessage.contains("Cant read"));
        assertEquals("evaluated.xml - MA&DA MileBex V1.00", mileBex.getTitle());
    }

    @Test
    public void b_stepsForwardAndBackOneStepWithItsComment() throws Exception {
        List<Integer> starts = stepStarts();
        // Forward moves the current row from the root to DELETE_MIN, and the slider stops between
        // the first two step starts.
        press(3);
        awaitPlayer();
        assertEquals(1, actualRow());
        // A step the tutor did not comment shows the default Comment for: text naming its
        // operation.
        assertEquals("Comment for: DELETE_MIN\n\n", comment());
        int afterFirst = timeSlider.getValue();
        assertTrue(afterFirst > starts.get(0) && afterFirst < starts.get(1));
        press(3);
        awaitPlayer();
        assertEquals(2, actualRow());
        // REMOVE 3 shows the comment the tutor wrote.
        assertEquals("Right: 3 goes.", comment());
        assertTrue(timeSlider.getValue() > starts.get(1) && timeSlider.getValue() < starts.get(2));

        // Back returns to DELETE_MIN at exactly the time the first Forward stopped.
        press(2);
        awaitPlayer();
        assertEquals(1, actualRow());
        assertEquals("Comment for: DELETE_MIN\n\n", comment());
        assertEquals(afterFirst, timeSlider.getValue());
    }

    @Test
    public void c_jumpsToAClickedStepAndFromThePopup() throws Exception {
        List<Integer> starts = stepStarts();
        // A left click on row 5, NEWFHEAPMELD 2, jumps there, and the slider lands between the
        // fifth and sixth step starts.
        clickRow(tree, 5, false);
        awaitPlayer();
        assertEquals(5, actualRow());
        assertEquals("Comment for: newfheapmeld  2\n\n", comment());
        assertTrue(timeSlider.getValue() > starts.get(4) && timeSlider.getValue() < starts.get(5));

        // Jump to here from the popup moves back to REMOVE 3 with its comment.
        popup(2, "Jump to here");
        awaitPlayer();
        assertEquals(2, actualRow());
        assertEquals("Right: 3 goes.", comment());

        // replays INSERT 2 and its steps to the end of the recording
        popup(4, "Replay from here");
        awaitPlayer();
        // Playing ends on the last row with the slider at its maximum.
        assertEquals(6, actualRow());
        assertEquals(timeSlider.getMaximum(), timeSlider.getValue());
    }

    @Test
    public void d_playsAtTheChosenSpeedStopsAndPlaysToTheEnd() throws Exception {
        final JSlider speed = find(bottomOf(treeView.getPanel()), JSlider.class);
        // Row 0 returns to the beginning of the recording, with the slider at 0.
        clickRow(tree, 0, false);
        awaitPlayer();
        assertEquals(0, timeSlider.getValue());

        // a tenth of the recorded pace: less than a second of the recording in a second
        onEdt(new Runnable() { public void run() { speed.setValue(3); } });
        press(0);
        Thread.sleep(1000);
        // Stopping after a second of play must leave the slider between 0 and 1000 and hold it
        // there: 300 ms later it has not moved.
        press(1);
        awaitPlayer();
        int stopped = timeSlider.getValue();
        assertTrue(String.valueOf(stopped), stopped > 0 && stopped < 1000);
        Thread.sleep(300);
        assertEquals(stopped, timeSlider.getValue());

        // At speed 100, play runs to the end: the last row is UPDATEMIN 2, with its comment, and
        // the slider is at its maximum.
        onEdt(new Runnable() { public void run() { speed.setValue(100); } });
        press(0);
        awaitPlayer();
        assertEquals(timeSlider.getMaximum(), timeSlider.getValue());
        assertEquals(6, actualRow());
        assertEquals("Comment for: updatemin  2\n\n", comment());
        // Sets the speed back to 30 for the test that follows.
        onEdt(new Runnable() { public void run() { speed.setValue(30); } });
    }

    @Test
    public void e_draggingTheTimeSliderShowsTheAnimationAtThatTime() throws Exception {
        List<Integer> starts = stepStarts();
        // Clicking row 3 plays to the end of UPDATEMIN 5, and that time and picture are kept. Row
        // 0 then gives the picture at the start, which must differ.
        clickRow(tree, 3, false);
        awaitPlayer();
        int endOfUpdatemin5 = timeSlider.getValue();
        String afterUpdatemin5 = picture();
        clickRow(tree, 0, false);
        awaitPlayer();
        String atTheBeginning = picture();
        assertNotEquals(atTheBeginning, afterUpdatemin5);

        // Dragging to the kept time shows the same keys in the same places and makes UPDATEMIN 5
        // the current row, with its comment.
        drag(endOfUpdatemin5);
        assertEquals(afterUpdatemin5, picture());
        assertEquals(3, actualRow());
        assertEquals("Comment for: updatemin  5\n\n", comment());

        // inside REMOVE 3: the step is being processed
        drag((starts.get(1) + starts.get(2)) / 2);
        assertTrue(treeObject(2).isProcessing());
        assertEquals("Right: 3 goes.", comment());

        // Back at 0, the picture and the current row are those of the beginning.
        drag(0);
        assertEquals(atTheBeginning, picture());
        assertEquals(0, actualRow());
    }
}
