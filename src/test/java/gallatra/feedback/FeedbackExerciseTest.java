/*
 * Drives the feedback GUI end to end. setUp writes a normal-mode and a fault-mode task file with
 * SimpleExercise, points the completed and evaluated output at a temp folder, starts a background
 * answerer for modal dialogs and builds one frame around the single FeedbackExercise. Each test
 * loads a task file with a feedback type, then works through panel buttons, commitInteractive
 * steps, link clicks and JUMP events, waiting after each until actions are allowed again. Feedback
 * is read from the HTML view as text with whitespace folded. The tests share the exercise and the
 * evaluated folder, so each one reloads before acting and reads the newest evaluated file.
 */
package gallatra.feedback;

import static gallatra.ExerciseFixture.awaitActionsAllowed;
import static gallatra.ExerciseFixture.find;
import static gallatra.ExerciseFixture.findButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import gallatra.Exercise;
import gallatra.ExerciseFixture.Answerer;
import gallatra.ExerciseMode;
import gallatra.ExerciseUpdateEvent;
import gallatra.GALLATRA;
import gallatra.MetaData;
import gallatra.OperationRecorder;
import gallatra.SimpleExercise;
import gallatra.XMLFileAccess;
import gallatra.feedback.select.FeedbackSelector;
import gallatra.feedback.types.DemandFeedback;
import gallatra.feedback.types.FaultFeedback;
import gallatra.feedback.types.SolutionFeedback;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.plugin.fibheap.FibHeapDSExt;
import gallatra.utils.FileLocation;
import gallatra.utils.HTMLView;

/**
 * A student solves a FibHeap exercise with each feedback type (steps committed as the heap's
 * menus commit them, buttons pressed on the feedback panel). The task: on the heap 5 3 8 1 7
 * perform DELETE_MIN (REMOVE 1, LINK 7 8, LINK 3 5, LINK 3 7, UPDATEMIN 3), INSERT 2, DECREASE_KEY 8 4.
 */
public class FeedbackExerciseTest {

    /**
     * Shorthand for an unused operation parameter.
     */
    private static final int N = SimpleOperation.NULL;

    /** the one exercise a JVM may hold */
    private static FeedbackExercise ex;
    private static JFrame frame;
    private static File dir;
    private static String normalFile, faultFile;
    private static Answerer dialogAnswerer;
    /** answer of the "tutor evaluation?" question */
    private static volatile int tutorAnswer = JOptionPane.NO_OPTION;

    @BeforeClass
    public static void setUp() throws Exception {
        // A fresh temp folder keeps files from other runs out of the evaluated-file counts.
        dir = Files.createTempDirectory("feedback").toFile();
        FileLocation.completedPath = new File(dir, "completed").getPath();
        FileLocation.evaluatedPath = new File(dir, "evaluated").getPath();
        normalFile = writeExercise("normal.xml", ExerciseMode.NORMAL);
        faultFile = writeExercise("fault.xml", ExerciseMode.FAULT);

        startDialogAnswerer();
        frame = new JFrame("feedback test");
        GALLATRA.setApplicationMainFrame(frame);
        ex = new FeedbackExercise("FibHeap");
        // Feedback panel above the operation tree, beside the heap view, as one frame.
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, ex.getFeedbackPanel(),
                ex.getTreeOperationView().getPanel());
        frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, ex.alroliaPanel, right));
        frame.setSize(1000, 700);
        frame.setVisible(true);
        Exercise.setQuickAnim(true);
    }

    @AfterClass
    public static void tearDown() {
        dialogAnswerer.interrupt();
    }

    /**
     * Writes the task with SimpleExercise.save: in normal mode the operations to do, in fault mode
     * the DELETE_MIN as done by someone who forgot LINK 3 7.
     */
    private static String writeExercise(String name, int mode) throws Exception {
        SimpleExercise se = new SimpleExercise();
        se.getPlugInHandler().load("FibHeap");
        FibHeapDSExt ds = new FibHeapDSExt();
        OperationQueue init = new OperationQueue(), todo = new OperationQueue();
        // The operations run in order on one scratch heap, so each one is applied to the heap left
        // by the one before.
        for (int k : new int[] {5, 3, 8, 1, 7}) {
            init.add(execute(new Operation("INSERT", k, N, N), ds));
        }
        // Runs on 1 3 5 7 8. DECREASE_KEY below then lowers 8 to 4.
        Operation dm = execute(new Operation("DELETE_MIN", N, N, N), ds);
        Operation in = execute(new Operation("INSERT", 2, N, N), ds);
        Operation dk = execute(new Operation("DECREASE_KEY", 8, 4, N), ds);
        // Fault mode: DELETE_MIN and INSERT become templates. DELETE_MIN's steps lack LINK 3 7, so
        // UPDATEMIN 3 stands where that link belongs. DECREASE_KEY is left out of this task.
        if (mode == ExerciseMode.FAULT) {
            dm.setExecution(false);
            in.setExecution(false);
            SubOperationQueue q = new SubOperationQueue();
            q.add(new SubOperation("REMOVE", 1));
            q.add(new SubOperation("LINK", 7, 8));
            q.add(new SubOperation("LINK", 3, 5));
            q.add(new SubOperation("UPDATEMIN", 3));
            dm.setSubOperationQueue(q);
            todo.add(dm);
            todo.add(in);
        } else {
            todo.add(dm);
            todo.add(in);
            todo.add(dk);
        }
        HashMap ht = new HashMap();
        ht.put("InitOperations", init.save());
        ht.put("TodoOperations", todo.save());
        se.load(ht);
        se.setMode(mode);
        String fn = new File(dir, name).getPath();
        se.save(fn);
        return fn;
    }

    private static Operation execute(Operation op, Object ds) {
        op.execute(ds);
        return op;
    }

    /** Answers the modal dialogs: give up OK, tutor evaluation as set, metadata OK. */
    private static void startDialogAnswerer() {
        dialogAnswerer = new Answerer() {
            protected void answer(Component w) {
                // Only modal dialogs are answered; other windows are ignored.
                if (!(w instanceof Dialog) || !((Dialog) w).isModal()) return;
                final JOptionPane pane = find((Container) w, JOptionPane.class);
                if (pane != null) {
                    String msg = String.valueOf(pane.getMessage());
                    // The tutor-evaluation question gets whatever the test last set; every other
                    // option pane is confirmed with OK.
                    final Object answer = msg.contains("tutor")
                            ? Integer.valueOf(tutorAnswer) : Integer.valueOf(JOptionPane.OK_OPTION);
                    SwingUtilities.invokeLater(new Runnable() {
                        // Setting the pane's value closes its dialog as pressing a button would,
                        // and it is done on the event dispatch thread.
                        public void run() { pane.setValue(answer); }
                    });
                } else {
                    // Dialogs without an option pane, such as the metadata dialog, are closed with
                    // their OK button if they have one.
                    final JButton ok = findButton((Container) w, "OK");
                    if (ok != null) {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() { ok.doClick(); }
                        });
                    }
                }
            }
        };
        dialogAnswerer.start();
    }

    private static void load(String file, int feedbackType) throws Exception {
        // loadExercise reports success; the wait keeps the next step from racing the load.
        assertTrue(ex.loadExercise(file, feedbackType));
        awaitActionsAllowed(ex);
    }

    /** Presses a button of the feedback panel as the user does. */
    private static void press(final JButton b) throws Exception {
        // doClick does nothing on a disabled button, so the test fails here instead of at a later,
        // less clear assertion.
        assertTrue(b.getText() + " is enabled", b.isEnabled());
        // invokeAndWait returns once the click's listeners have run; awaitActionsAllowed then
        // waits for any work they started.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(); } });
        awaitActionsAllowed(ex);
    }

    /** Performs a step as the heap's pop-up menu does. */
    private static void step(String id, int p1, int p2) throws Exception {
        ex.commitInteractive(new SubOperation(id, p1, p2));
        awaitActionsAllowed(ex);
    }

    private static void link(final String href) throws Exception {
        // Hands the href to the feedback's link handler on the event dispatch thread, as clicking
        // the link in the HTML does.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { ex.getFeedback().linkClicked(href); } });
        awaitActionsAllowed(ex);
    }

    private static String text(HTMLView view) throws Exception {
        JEditorPane p = find(view.getPanel(), JEditorPane.class);
        // The whole document text with every run of whitespace folded to one space, so the
        // contains checks do not depend on HTML layout.
        return p.getDocument().getText(0, p.getDocument().getLength()).replaceAll("\\s+", " ");
    }

    private static String feedbackText() throws Exception {
        return text(ex.getFeedbackPanel().getFeedbackView());
    }

    private static FeedbackPanel panel() {
        return ex.getFeedbackPanel();
    }

    private static Object current() {
        return ex.getOperationRecorder().getCurrentOperation();
    }

    @Test
    public void immediateFeedbackUndoesAWrongStep() throws Exception {
        load(normalFile, FeedbackSelector.IFAEC);
        assertTrue(text(panel().getTaskView()).contains("DELETE_MIN"));

        // The special button begins the next operation and turns into the finish button.
        press(panel().specialButton);
        assertEquals("Finish Operation ...", panel().specialButton.getText());
        step("MARK", 1, N);
        String fb = feedbackText();
        assertTrue(fb, fb.contains("Incorrect") && fb.contains("mark 1 is not the right step for DELETE_MIN"));
        // the wrong step was taken back at once
        assertEquals(new Operation("DELETE_MIN", N, N, N).out(), ((Operation) current()).out());

        step("REMOVE", 1, N);
        assertTrue(feedbackText().contains("Correct"));
        step("LINK", 7, 8);
        step("LINK", 3, 5);
        step("LINK", 3, 7);
        // finishing with a step missing names it
        press(panel().specialButton);
        assertTrue(feedbackText(), feedbackText().contains("DELETE_MIN is not finished yet"));
        step("UPDATEMIN", 3, N);
        press(panel().specialButton);
        assertTrue(feedbackText().contains("Well done"));
        // After a finished operation the special button offers the next one.
        assertEquals("Get next ...", panel().specialButton.getText());
    }

    @Test
    public void errorFlaggingReportsOnFinishOperation() throws Exception {
        load(normalFile, FeedbackSelector.ERROR_FLAGGING);
        press(panel().specialButton);
        step("REMOVE", 1, N);
        // UPDATEMIN 3 right after REMOVE skips the three LINK steps.
        step("UPDATEMIN", 3, N);
        // nothing is said while working
        assertFalse(feedbackText().contains("Incorrect"));

        press(panel().specialButton);
        String fb = feedbackText();
        assertTrue(fb, fb.contains("updatemin 3 is not the right step for DELETE_MIN")
                && fb.contains("correct the errors"));
        // Back is offered so the student can return to the flagged step.
        assertTrue(panel().backButton.isEnabled());
    }

    @Test
    public void demandFeedbackAnswersOnRequest() throws Exception {
        load(normalFile, FeedbackSelector.DEMAND_FEEDBACK);
        assertTrue(panel().demandButton.isVisible());
        // the tree's pop-up offers the request too
        boolean item = false;
        // Scans the tree's node pop-up for a menu item with the request text.
        for (Component c : ex.getTreeOperationView().getNodePopup().getComponents()) {
            if (c instanceof javax.swing.JMenuItem
                    && DemandFeedback.requestMenuItem.equals(((javax.swing.JMenuItem) c).getText())) item = true;
        }
        assertTrue(item);

        press(panel().specialButton);
        step("MARK", 1, N);
        assertFalse(feedbackText().contains("Incorrect"));
        // Only this request produces the verdict on MARK 1 that was held back until now.
        press(panel().demandButton);
        String fb = feedbackText();
        assertTrue(fb, fb.contains("Incorrect") && fb.contains("mark 1 is not the right step"));
        // the step stays: demand feedback corrects nothing
        assertEquals(new SubOperation("MARK", 1), current());
    }

    /**
     * No tutor says nothing about a wrong step; giving up finishes the exercise: the evaluation is
     * shown and saved, and the correct solution can be loaded.
     */
    @Test
    public void noTutorGiveUpEvaluatesSavesAndShowsTheSolution() throws Exception {
        // Counted first, because other tests may already have written evaluated files; null if the
        // folder does not exist yet.
        File[] before = new File(FileLocation.evaluatedPath).listFiles();
        load(normalFile, FeedbackSelector.NO_TUTOR);
        press(panel().specialButton);
        step("REMOVE", 1, N);
        assertTrue(feedbackText().contains("Execute remove 1"));

        // The answerer declines the tutor-evaluation question that giving up raises.
        tutorAnswer = JOptionPane.NO_OPTION;
        press(panel().giveUpButton);
        assertTrue(ex.getFeedback().exerciseFinished());
        String fb = feedbackText();
        assertTrue(fb, fb.contains("Score") && fb.contains("Show correct solution"));

        // the work is saved as an evaluated exercise in the exercise file format
        File[] files = new File(FileLocation.evaluatedPath).listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, files.length);
        HashMap ht = newestEvaluated();
        MetaData md = new MetaData();
        md.load(ht.get("Meta-Data"));
        assertEquals("FibHeap", md.getType());
        OperationQueue acco = new OperationQueue(), todo = new OperationQueue();
        acco.load((Vector) ht.get("AccomplishedOperations"));
        todo.load((Vector) ht.get("TodoOperations"));
        assertEquals(3, acco.length());
        assertEquals(3, todo.length());
        assertEquals(new SubOperation("REMOVE", 1), acco.get(0).getSubOperationQueue().get(0));
        // giving up finishes the begun DELETE_MIN with its four missing steps
        assertEquals(5, acco.get(0).getSubOperationQueue().length());
        // the given up operations were performed whole
        assertTrue(acco.get(1).isExecuted());
        assertNotNull(ht.get("InitOperations"));
        assertNotNull(ht.get("Ratings"));
        assertNotNull(((HashMap) ht.get("Feedback")).get("evaluator"));

        // Same as clicking the solution link on the score page.
        link("showcorrectsolution");
        assertTrue(ex.getFeedback() instanceof SolutionFeedback);
        assertTrue(feedbackText().contains("Correct solution loaded"));
        // the solution replaced the student's steps: DELETE_MIN with its five correct steps
        OperationRecorder or = ex.getOperationRecorder();
        // Entries 2 to 6 hold the five correct steps, REMOVE 1 first and UPDATEMIN 3 last, and
        // entry 7 is the next operation.
        assertEquals(new SubOperation("REMOVE", 1), or.getEntry(2));
        assertEquals(new SubOperation("UPDATEMIN", 3), or.getEntry(6));
        assertEquals("INSERT", ((Operation) or.getEntry(7)).getID());
        assertTrue(panel().forwardButton.isEnabled());
    }

    /**
     * The fault feedback: play the exercise, name the first faulty step and its type, repeat the
     * fault once (a wrong try), then repair it.
     */
    @Test
    public void faultFeedbackFindsAndRepairsTheFirstFault() throws Exception {
        // a fault mode exercise always gets the fault feedback
        load(faultFile, FeedbackSelector.IFAEC);
        // IFAEC was asked for, yet the fault-mode file gets FaultFeedback.
        assertTrue(ex.getFeedback() instanceof FaultFeedback);
        // The special button plays the exercise through to its last operation, offset 8.
        press(panel().specialButton);
        OperationRecorder or = ex.getOperationRecorder();
        assertEquals(8, or.getCurrentOffset());
        // at the last operation forward has nothing more to play
        ex.getFeedback().forwardPressed();
        awaitActionsAllowed(ex);
        // Forward left the offset unchanged.
        assertEquals(8, or.getCurrentOffset());

        // UPDATEMIN 3 (offset 5) took the place of LINK 3 7
        jump(5 - or.getCurrentOffset());
        // Marks the step at the current offset as the first fault.
        press(panel().specialButton);
        assertTrue(feedbackText().contains("Yes, this is the first incorrect operation"));
        // "missing" is the wrong fault type here and is rejected. "different" is accepted and
        // moves back to offset 4, before the faulty step, for the repair.
        link("missing");
        assertTrue(feedbackText().contains("No this is the false type"));
        link("different");
        assertEquals(4, or.getCurrentOffset());

        // the same faulty step again is a wrong try and is taken back
        step("UPDATEMIN", 3, N);
        // The offset is unchanged, which shows the repeated wrong step was taken back.
        assertEquals(4, or.getCurrentOffset());
        assertTrue(feedbackText(), feedbackText().contains("updatemin 3 is not the right step"));

        // The right step completes the repair; the exercise then finishes and its evaluation is
        // saved.
        step("LINK", 3, 7);
        assertTrue(ex.getFeedback().exerciseFinished());
        assertTrue(feedbackText(), feedbackText().contains("Score"));
        assertEquals("evaluated", evaluatorState());
    }

    private static void jump(int delta) throws Exception {
        // A JUMP event whose value is relative to the current offset; for example, 5 minus 8 gives
        // -3.
        ExerciseUpdateEvent eue = new ExerciseUpdateEvent(ex, ExerciseUpdateEvent.JUMP);
        eue.setValue(delta);
        Vector v = new Vector();
        v.add(eue);
        ex.commit(v);
        awaitActionsAllowed(ex);
    }

    /** The newest file in the evaluated folder. */
    private static HashMap newestEvaluated() throws Exception {
        File last = null;
        for (File f : new File(FileLocation.evaluatedPath).listFiles()) {
            // >= lets a later file in the listing win when modification times are equal, as coarse
            // file times can make them.
            if (last == null || f.lastModified() >= last.lastModified()) last = f;
        }
        // The loaded vector's first element is the exercise table.
        return (HashMap) XMLFileAccess.load(last.getPath()).firstElement();
    }

    private static String evaluatorState() throws Exception {
        // String.valueOf turns a missing state into "null" instead of throwing.
        return String.valueOf(((HashMap) newestEvaluated().get("Meta-Data")).get("EvaluatorState"));
    }
}
