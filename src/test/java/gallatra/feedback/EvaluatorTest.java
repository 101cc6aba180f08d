package gallatra.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import gallatra.OperationRecorder;
import gallatra.SimpleExercise;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.plugin.OperationExecuter;
import gallatra.plugin.fibheap.FibHeapOperationExecuter;

/**
 * The scores of the evaluators. The task is a DELETE_MIN whose correct steps are REMOVE 1,
 * LINK 7 8 (worth 2 points), UPDATEMIN 7: 1 point for the operation plus 4 for its steps.
 */
public class EvaluatorTest {

    private static final int N = SimpleOperation.NULL;

    private OperationExecuter saved;

    @Before
    public void ratings() {
        // The executer is static; it is put back after each test so the ratings here don't carry
        // over.
        saved = SimpleExercise.getOperationExecuter();
        OperationExecuter oe = new FibHeapOperationExecuter();
        // These give 5 points: 1 for the operation, REMOVE 1, LINK 2, UPDATEMIN 1. MARK only
        // serves as a wrong step.
        oe.getRatings().put("REMOVE", 1);
        oe.getRatings().put("LINK", 2);
        oe.getRatings().put("UPDATEMIN", 1);
        oe.getRatings().put("MARK", 1);
        SimpleExercise.setOperationExecuter(oe);
    }

    @After
    public void restore() {
        SimpleExercise.setOperationExecuter(saved);
    }

    private static SubOperation remove() { return new SubOperation("REMOVE", 1); }
    private static SubOperation link() { return new SubOperation("LINK", 7, 8); }
    private static SubOperation updatemin() { return new SubOperation("UPDATEMIN", 7); }

    /** The recorder after a student did the given steps for the DELETE_MIN. */
    private static OperationRecorder recorded(SubOperation... done) {
        Operation op = new Operation("DELETE_MIN", N, N, N);
        op.setExecution(false);
        SubOperationQueue correct = new SubOperationQueue();
        correct.add(remove());
        correct.add(link());
        correct.add(updatemin());
        op.setSubOperationQueue(correct);
        OperationRecorder or = new OperationRecorder();
        // Entry 0 stays empty, as in an exercise's recorder.
        or.add(null);
        or.goInTodoMode();
        or.add(op);
        // The student's steps follow the template.
        for (SubOperation so : done) or.add(so);
        return or;
    }

    private static FeedbackObject wrong(int correctness, SubOperation correct, SubOperation done, int subopnr) {
        FeedbackObject fo = new FeedbackObject();
        fo.setCorrectness(correctness);
        fo.setOperation(new Operation("DELETE_MIN", N, N, N));
        fo.setOpNr(0);
        fo.setSubOpNr(subopnr);
        fo.setCorrectSubOperation(correct);
        fo.setSubOperation(done);
        return fo;
    }

    @Test
    public void normalEvaluatorCountsRatedErrors() {
        NormalEvaluator e = new NormalEvaluator();
        e.evaluate(recorded(remove(), link(), updatemin()));
        assertTrue(e.getHTMLMessage().contains("<b>100.0</b>"));

        // a wrong step costs its correct step's rating, a missing one its rating: 2 + 1 of 5
        e = new NormalEvaluator();
        e.evaluate(recorded(remove(), updatemin()));
        assertTrue(e.getHTMLMessage().contains("<b>40.0</b>"));
        assertEquals("40.0 of 100", e.getScoreString());

        // a logged (then corrected) wrong step still costs its rating
        e = new NormalEvaluator();
        e.log(wrong(FeedbackObject.INCORRECT, link(), new SubOperation("MARK", 7), 1));
        e.evaluate(recorded(remove(), link(), updatemin()));
        String msg = e.getHTMLMessage();
        // The logged wrong step at LINK costs 2 of 5, leaving 60.
        assertTrue(msg, msg.contains("<b>60.0</b>") && msg.contains("1 errors of them you have corrected"));

        // a logged missing step costs 1 point only
        e = new NormalEvaluator();
        e.log(wrong(FeedbackObject.INCORRECT_MISSING, null, null, 1));
        e.evaluate(recorded(remove(), link(), updatemin()));
        // 1 of 5 lost leaves 80.
        assertTrue(e.getHTMLMessage().contains("<b>80.0</b>"));
    }

    @Test
    public void faultEvaluatorWeighsByState() {
        FaultEvaluator e = new FaultEvaluator();
        Vector ops = new Vector();
        ops.add(new Operation("DELETE_MIN", N, N, N));
        ops.add(remove());
        ops.add(link());
        ops.add(updatemin());
        // Sets the operations, and with them the 5 points.
        e.postProcessing(ops);

        // a step wrongly called not the first failure counts half its rating: 0.5 * 2
        e.log(FaultEvaluator.FALSE_NOT_FIRST);
        // The state logged just before decides how this feedback counts.
        e.log(wrong(FeedbackObject.FALSEEFFECT, link(), updatemin(), 1));
        // each wrong failure type costs 0.5
        e.log(FaultEvaluator.FALSE_FAILURE_TYPE_SELECTED);
        // a missing step in the repair costs 1
        e.log(FaultEvaluator.CORRECT_MODE);
        e.log(wrong(FeedbackObject.DOLATER, null, null, 2));
        e.evaluate(null);
        // Losses 1 + 0.5 + 1 = 2.5 of 5, leaving 50.
        assertTrue(e.getHTMLMessage().contains("<b>50.0</b>"));

        e.setState(FaultEvaluator.GIVE_UP);
        // Giving up scores nothing.
        assertTrue(e.getHTMLMessage().contains("You have reached 0 points"));
    }
}
