/*
 * Runs the tutor's evaluation end to end through the GUI. setUp writes a student's completed
 * exercise to a temp folder, points the evaluated and recording paths there, starts a background
 * answerer for dialogs and opens the evaluator on that file. The three tests share one static
 * exercise and run in NAME_ASCENDING order. Test a checks that saving before any recording writes
 * nothing. Test b records a paused replay, adds step comments, saves, checks the stored metadata,
 * comments and time stamps, then runs Player in a child JVM and parses its key=value lines. Test c
 * reloads the completed work with one extra given-up operation.
 */
package gallatra.evaluation;

import static gallatra.ExerciseFixture.awaitActionsAllowed;
import static gallatra.ExerciseFixture.find;
import static gallatra.ExerciseFixture.findButton;
import static gallatra.ExerciseFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import alrolia.io.RecordPanel;
import gallatra.ExerciseFixture.Answerer;
import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.SimpleExercise;
import gallatra.XMLFileAccess;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.plugin.fibheap.FibHeapDSExt;
import gallatra.utils.FileLocation;
import milebex.TimeSlider;

/**
 * The tutor's job, started as "java gallatra.GALLATRA evaluator completed.xml" starts it: a
 * student's completed DELETE_MIN and INSERT on the heap 5 3 8 1 7 is opened, its replay recorded
 * (with a pause), commented and saved; MileBex's side (PlayerExercise.loadEvaluated, in a JVM of
 * its own, since a JVM holds one exercise) replays it with the comments.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EvalExerciseTest {

    /**
     * Shorthand for an unused operation parameter.
     */
    private static final int N = SimpleOperation.NULL;

    private static File dir;
    private static String completed;
    /**
     * The single evaluator every test drives. Because of the fixed test order, a sees it before
     * any recording exists and c sees it after b's recording and comments.
     */
    private static EvalExercise ex;
    private static Answerer answerer;

    @BeforeClass
    public static void setUp() throws Exception {
        // A fresh directory per run keeps test a's empty-folder check and the evaluated_1.xml
        // numbering in b independent of earlier runs.
        dir = Files.createTempDirectory("evaluation").toFile();
        // These static paths are set before the evaluator starts, so every file it writes lands in
        // the temp directory.
        FileLocation.evaluatedPath = new File(dir, "evaluated").getPath();
        FileLocation.alroliaRecordingFilename = new File(dir, "recording.jea").getPath();
        completed = writeCompleted();
        // Started before the evaluator, so any dialog it opens while loading is answered instead
        // of blocking the test.
        startAnswerer();
        ex = EvalExercise.startEvaluator(completed);
        // No test touches the exercise until it accepts user actions.
        awaitActionsAllowed(ex);
    }

    @AfterClass
    public static void tearDown() {
        answerer.interrupt();
    }

    /**
     * The student's work as FeedbackExercise.saveWork writes it: the task (written by
     * SimpleExercise) and the accomplished operations, each followed by the student's steps.
     */
    private static String writeCompleted() throws Exception {
        SimpleExercise se = new SimpleExercise();
        se.getPlugInHandler().load("FibHeap");
        FibHeapDSExt ds = new FibHeapDSExt();
        OperationQueue init = new OperationQueue(), todo = new OperationQueue(), acco = new OperationQueue();
        // The starting heap is built by executing each INSERT on a real heap, so the init queue
        // holds operations that have run.
        for (int k : new int[] {5, 3, 8, 1, 7}) {
            Operation op = new Operation("INSERT", k, N, N);
            op.execute(ds);
            init.add(op);
        }
        // The task: two operations to be done, DELETE_MIN and then INSERT 2.
        todo.add(new Operation("DELETE_MIN", N, N, N));
        todo.add(new Operation("INSERT", 2, N, N));
        // The student's answers, as templates that carry the steps entered by hand. On 1 3 5 7 8,
        // removing 1 leaves 3 5 7 8; 8 links under 7, 5 under 3 and 7 under 3, so 3 is the new
        // minimum. INSERT 2 is a meld followed by UPDATEMIN 2, since 2 < 3.
        acco.add(template("DELETE_MIN", N, new SubOperation("REMOVE", 1), new SubOperation("LINK", 7, 8),
                new SubOperation("LINK", 3, 5), new SubOperation("LINK", 3, 7), new SubOperation("UPDATEMIN", 3)));
        acco.add(template("INSERT", 2, new SubOperation("NEWFHEAPMELD", 2), new SubOperation("UPDATEMIN", 2)));
        HashMap ops = new HashMap();
        ops.put("InitOperations", init.save());
        ops.put("TodoOperations", todo.save());
        // Loading the two queues gives the SimpleExercise its task, so save writes the task with
        // metadata in the exercise file format.
        se.load(ops);
        se.getMetaData().setEditorState("completed");
        se.getMetaData().setEvaluatorState("not evaluated");
        // The table returned by save is then extended with the student's accomplished operations
        // before it is written.
        HashMap ht = se.save(null);
        // loaded operations are rated by their saved steps (all ratings are 1)
        assertEquals(Integer.valueOf(8), ((HashMap) ht.get("Meta-Data")).get("InitRating"));
        ht.put("AccomplishedOperations", acco.save());
        Vector v = new Vector();
        v.add(ht);
        String fn = new File(dir, "completed_1.xml").getPath();
        assertTrue(XMLFileAccess.save(fn, v));
        return fn;
    }

    /**
     * An operation passed to setExecution(false) whose steps are added one by one. p1 is the key;
     * the other two parameters are unused.
     */
    private static Operation template(String id, int p1, SubOperation... steps) {
        Operation op = new Operation(id, p1, N, N);
        op.setExecution(false);
        for (SubOperation so : steps) op.add(so);
        return op;
    }

    /** OK for messages, the recorder's Save, and the evaluator's name and score in the metadata. */
    private static void startAnswerer() {
        answerer = new Answerer() {
            // Only the dialog titled Meta-Data is filled in here; every other window gets the
            // default Answerer handling.
            protected void answer(final Component c) {
                if (c instanceof Dialog && "Meta-Data".equals(((Dialog) c).getTitle())) {
                    // The answerer runs on its own thread, so the fields are edited and the button
                    // clicked on the event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            field((Container) c, "Evaluator name:").setText("Dr. Tutor");
                            field((Container) c, "Evaluator score:").setText("80 of 100");
                            // Confirms with the first JButton the fixture finds in the dialog.
                            find((Container) c, JButton.class).doClick();
                        }
                    });
                } else {
                    super.answer(c);
                }
            }
        };
        answerer.start();
    }

    /** The text field beside the label. */
    private static JTextField field(Container c, String label) {
        // Only the container holding the first label found is searched, and the field is the
        // component right after the matching label. The loop stops one short of the end because
        // the last component has no successor.
        Component[] cs = find(c, JLabel.class).getParent().getComponents();
        for (int i = 0; i < cs.length - 1; i++) {
            if (cs[i] instanceof JLabel && label.equals(((JLabel) cs[i]).getText())) return (JTextField) cs[i + 1];
        }
        throw new AssertionError("no field " + label);
    }

    private static JButton button(String text) {
        // Looks through every open window, frames and dialogs alike, and returns the first button
        // with that text.
        for (Window w : Window.getWindows()) {
            JButton b = findButton(w, text);
            if (b != null) return b;
        }
        throw new AssertionError("no button " + text);
    }

    /** Presses and releases the mouse on a component, as a click does. */
    static void click(final Component c, final int x, final int y) throws Exception {
        // Runs on the event dispatch thread. Press, release and click share one time stamp and
        // button 1, since a listener may react to any one of the three.
        onEdt(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /** Clicks a row of the operation tree: the exercise jumps to that step. */
    static void clickRow(JTree tree, int row) throws Exception {
        // Aims 5 pixels in from the row's left edge, at its vertical middle, so the click lands on
        // that row's node.
        Rectangle r = tree.getRowBounds(row);
        click(tree, r.x + 5, r.y + r.height / 2);
    }

    private static void pressPlay(final JTree tree) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // the tree's panel: the tree in a scroll pane, under it Play, Stop, Back, Forward
                for (Component c : tree.getParent().getParent().getParent().getComponents()) {
                    // Clicks component 0, Play, of each JPanel beside the scroll pane.
                    if (c instanceof javax.swing.JPanel) ((JButton) ((Container) c).getComponent(0)).doClick();
                }
            }
        });
    }

    private static void saveFromMenu() {
        // The first item of the main frame's first menu. The text check fails early if the menu
        // order changes.
        final JMenuItem save = GALLATRA.getApplicationMainFrame().getJMenuBar().getMenu(0).getItem(0);
        assertEquals("Save evaluated exercise", save.getText());
        // Posted with invokeLater, so the test thread stays free to poll for the message while a
        // dialog opened by the save is showing.
        SwingUtilities.invokeLater(new Runnable() { public void run() { save.doClick(); } });
    }

    private static String[] evaluatedFiles() {
        // list returns null while the folder does not exist, as before the first save; that counts
        // as no files.
        String[] files = new File(FileLocation.evaluatedPath).list();
        return files == null ? new String[0] : files;
    }

    @Test
    public void a_savingWithoutARecordingSaysSoAndWritesNothing() throws Exception {
        // Cleared first, so the poll below waits for a new message.
        answerer.lastMessage = "";
        saveFromMenu();
        long end = System.currentTimeMillis() + 10000;
        while (answerer.lastMessage.length() == 0 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals("No Alrolia-Recording performed!", answerer.lastMessage);
        // Neither an evaluated exercise nor a recording file may exist afterward.
        assertEquals(0, evaluatedFiles().length);
        assertTrue(!new File(FileLocation.alroliaRecordingFilename).exists());
    }

    @Test
    public void b_recordedEvaluationIsSavedAndReplaysInMileBex() throws Exception {
        JTree tree = ex.getTreeOperationView().getTree();
        // the replay starts at the beginning: root, DELETE_MIN, its five steps, INSERT 2, its two
        assertEquals(new SubOperation("LINK", 7, 8),
                ((gallatra.treeoperationview.TreeObject) ((javax.swing.tree.DefaultMutableTreeNode)
                        tree.getPathForRow(3).getLastPathComponent()).getUserObject()).getOperation());

        // record the replay from the tree, with a pause
        RecordPanel recordPanel = RecordPanel.getInstance();
        // Component 0 of the record panel starts recording; component 1, clicked later, stops it.
        click(recordPanel.getComponent(0), 5, 5);
        assertTrue(alrolia.Alrolia.isRecording());
        final JButton pause = button("Pause");
        // before the first step there is no step to halt
        onEdt(new Runnable() { public void run() { pause.doClick(); } });
        // The second click resumes, so recording runs unpaused when Play is pressed.
        onEdt(new Runnable() { public void run() { pause.doClick(); } });
        // the pause comes half a second into the third step (LINK 7 8, over a second long): a
        // fixed wait after Play came as the second step ended, where a step may still end or start
        int first = ex.getOperationRecorder().getCurrentOffset();
        pressPlay(tree);
        long until = System.currentTimeMillis() + 20000;
        while (ex.getOperationRecorder().getCurrentOffset() < first + 2 && System.currentTimeMillis() < until) Thread.sleep(10);
        Thread.sleep(500);
        onEdt(new Runnable() { public void run() { pause.doClick(); } });
        // the animation stands still while paused
        int offset = ex.getOperationRecorder().getCurrentOffset();
        Thread.sleep(1000);
        assertEquals(offset, ex.getOperationRecorder().getCurrentOffset());
        // Resumes and lets the replay run to the end. The comment view then shows the last step,
        // UPDATEMIN 2, with its default text.
        onEdt(new Runnable() { public void run() { pause.doClick(); } });
        awaitActionsAllowed(ex);
        final JTextPane comment = find(ex.getCommentView().getPanel(), JTextPane.class);
        assertEquals("Comment for: updatemin  2\n\n", comment.getText());
        // Stops recording. The file appears some time later, so its existence is polled for up to
        // 30 seconds. A further second lets the write finish before its length is compared with
        // the saved copy.
        click(recordPanel.getComponent(1), 5, 5);
        File rec = new File(FileLocation.alroliaRecordingFilename);
        long end = System.currentTimeMillis() + 30000;
        while (!rec.exists() && System.currentTimeMillis() < end) Thread.sleep(100);
        Thread.sleep(1000);
        assertTrue("the recorder wrote no animation", rec.exists());

        // comments on two steps, each written after a click on the step
        clickRow(tree, 3);
        awaitActionsAllowed(ex);
        // Set on the event dispatch thread after the jump to row 3, so it becomes the comment of
        // LINK 7 8.
        onEdt(new Runnable() { public void run() { comment.setText("Good: 8 goes below 7."); } });
        // Row 6 is UPDATEMIN 3 (root 0, DELETE_MIN 1, REMOVE 2, LINK 7 8 3, LINK 3 5 4, LINK 3 7
        // 5). Its default text must appear in place of the comment just written.
        clickRow(tree, 6);
        awaitActionsAllowed(ex);
        assertTrue(comment.getText(), comment.getText().startsWith("Comment for: updatemin"));
        onEdt(new Runnable() { public void run() { comment.setText("Correct, 3 is the new minimum."); } });
        // A last jump away from the second edited step before saving.
        clickRow(tree, 1);
        awaitActionsAllowed(ex);

        answerer.lastMessage = "";
        saveFromMenu();
        end = System.currentTimeMillis() + 20000;
        while (!answerer.lastMessage.startsWith("Saved") && System.currentTimeMillis() < end) Thread.sleep(50);
        // The first evaluated file in the fresh folder is numbered 1. The animation is saved
        // beside it with .jea appended, as a copy of the recording with the same length.
        File xml = new File(FileLocation.evaluatedPath, "evaluated_1.xml");
        assertEquals("Saved: " + xml.getPath() + "\nAnimation: " + xml.getPath() + ".jea", answerer.lastMessage);
        assertEquals(rec.length(), new File(xml.getPath() + ".jea").length());

        HashMap ht = (HashMap) XMLFileAccess.load(xml.getPath()).firstElement();
        MetaData md = new MetaData();
        md.load(ht.get("Meta-Data"));
        // The metadata keeps only the animation's file name, not its folder.
        assertEquals("evaluated_1.xml.jea", md.getEvaluatorJEAFilename());
        HashMap meta = (HashMap) ht.get("Meta-Data");
        assertEquals("Dr. Tutor", meta.get("EvaluatorName"));
        assertEquals("80 of 100", meta.get("EvaluatorScore"));
        assertEquals("evaluated", meta.get("EvaluatorState"));
        Vector comments = (Vector) ht.get("Comments");
        // One comment per tree row: root, two operations and seven steps make 10, so index 3 is
        // LINK 7 8.
        assertEquals(10, comments.size());
        assertEquals("Good: 8 goes below 7.", comments.get(3));
        // one span per step; the paused step has two; the last step played stays open to the end
        Vector stamps = (Vector) ht.get("TimeStamps");
        // Nine entries, one fewer than the comments.
        assertEquals(9, stamps.size());
        int paused = 0;
        long last = 0;
        for (int i = 0; i < 9; i++) {
            Vector s = (Vector) ((HashMap) stamps.get(i)).get("TimeStamps");
            // Each entry holds 2 stamps, 1 for the last entry, or 4 for the paused one. Exactly
            // one entry with 4 is checked after the loop.
            assertTrue(s.toString(), s.size() == (i == 8 ? 1 : 2) || s.size() == 4);
            if (s.size() == 4) paused++;
            for (Object t : s) {
                // Stamps may never decrease across all entries, so the spans follow one another in
                // replay order.
                assertTrue(s.toString(), ((Long) t).longValue() >= last);
                last = ((Long) t).longValue();
            }
        }
        assertEquals(1, paused);

        // MileBex's side replays it
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Player.class.getName(), xml.getPath())
                .redirectErrorStream(true).start();
        // The child's stdout and stderr are merged and read to the end. Lines of the form
        // key=value are collected; all lines are echoed.
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        HashMap<String, String> out = new HashMap<String, String>();
        String line;
        while ((line = r.readLine()) != null) {
            System.out.println("player: " + line);
            int i = line.indexOf('=');
            if (i > 0) out.put(line.substring(0, i), line.substring(i + 1));
        }
        // Waits at most 60 seconds for the child to exit once its output has closed.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals("10", out.get("rows"));
        // The child writes newlines as backslash-n, hence the doubled backslashes here.
        assertEquals("Comment for: updatemin  2\\n\\n", out.get("commentAtEnd"));
        assertEquals("true", out.get("sliderAtEnd"));
        // The child jumped back to row 3 and must see the comment written there in this JVM.
        assertEquals("Good: 8 goes below 7.", out.get("commentOfLink78"));
        assertNotNull(out.get("done"));
    }

    @Test
    public void c_aGivenUpOperationIsReplayedWithoutItsSteps() throws Exception {
        // Starts from the completed file, not the evaluated one, and reloads its accomplished
        // queue so an operation can be appended.
        HashMap ht = (HashMap) XMLFileAccess.load(completed).firstElement();
        OperationQueue acco = new OperationQueue();
        acco.load((Vector) ht.get("AccomplishedOperations"));
        // given up: performed by the program, saved with the steps it worked out
        Operation given = new Operation("INSERT", 4, N, N);
        given.add(new SubOperation("NEWFHEAPMELD", 4));
        acco.add(given);
        ht.put("AccomplishedOperations", acco.save());
        ex.loadCompleted(ht);
        awaitActionsAllowed(ex);
        // root, DELETE_MIN and its five steps, INSERT 2 and its two, INSERT 4
        assertEquals(11, ex.getTreeOperationView().getTree().getRowCount());
        assertEquals(3, ex.getOperationRecorder().getAllTodoOperationQueue().length());
    }

    /**
     * MileBex's side in a JVM of its own: loads the evaluated exercise with
     * PlayerExercise.loadEvaluated beside a TimeSlider as MileBex does, replays it from the tree
     * and prints what it shows.
     */
    public static class Player {
        public static void main(String[] args) throws Exception {
            final String fn = args[0];
            // One-element arrays let the runnable on the event dispatch thread hand back the
            // objects it creates.
            final PlayerExercise[] px = new PlayerExercise[1];
            final TimeSlider[] ts = new TimeSlider[1];
            // The frame is built and the file loaded inside one invokeAndWait, so all setup has
            // finished on the event dispatch thread before main reads the results.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    JFrame frame = new JFrame("player");
                    // Registered as the main frame before the exercise is created.
                    GALLATRA.setApplicationMainFrame(frame);
                    px[0] = new PlayerExercise("FibHeap");
                    ts[0] = new TimeSlider(px[0]);
                    frame.getContentPane().add(px[0].alroliaPanel);
                    frame.getContentPane().add(ts[0].getPanel(), java.awt.BorderLayout.SOUTH);
                    frame.getContentPane().add(px[0].getTreeOperationView().getPanel(), java.awt.BorderLayout.EAST);
                    frame.setSize(900, 500);
                    frame.setVisible(true);
                    HashMap ht = (HashMap) XMLFileAccess.load(fn).firstElement();
                    px[0].loadConfig(ht);
                    px[0].setFilename(fn);
                    px[0].loadEvaluated(ht);
                }
            });
            PlayerExercise ex = px[0];
            JTree tree = ex.getTreeOperationView().getTree();
            JTextPane comment = find(ex.getCommentView().getPanel(), JTextPane.class);
            JSlider slider = find(ts[0].getPanel(), JSlider.class);
            // Each reported value is one key=value line, which the parent test parses.
            System.out.println("rows=" + tree.getRowCount());
            pressPlay(tree);
            long end = System.currentTimeMillis() + 40000;
            // A first wait lets playback begin before the loop tests isPlaying, so the loop does
            // not end on the idle state before the replay starts.
            Thread.sleep(500);
            while ((ex.isPlaying() || !ex.opsToAnimate.isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(100);
            Thread.sleep(500);
            System.out.println("commentAtEnd=" + comment.getText().replace("\n", "\\n"));
            // True only when the slider stands at its maximum and that maximum is above zero, so
            // an empty slider does not pass.
            System.out.println("sliderAtEnd=" + (slider.getValue() == slider.getMaximum() && slider.getValue() > 0));
            // Jumps back to LINK 7 8 to read the comment the tutor saved for it.
            clickRow(tree, 3);
            Thread.sleep(1000);
            System.out.println("commentOfLink78=" + comment.getText().replace("\n", "\\n"));
            // done= marks a full run; the parent only checks that the key is present.
            System.out.println("done=");
            // exit ends the JVM even while Swing's threads are still running.
            System.exit(0);
        }
    }
}
