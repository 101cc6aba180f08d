/*
 * Drives a single GenExercise for FibHeap, shown in a frame and shared by every test, through
 * generation, the analyser's scramble, the save checks and a save-and-load round trip. Each
 * generate waits until the exercise is idle before anything is asserted. Helpers build unfinished
 * templates, find an unused key and build heaps to scramble, and commit adds operations to the
 * exercise's recorder. Because the exercise is static, each test works on whatever the previous
 * generate left behind.
 */
package gallatra.generation;

import static gallatra.ExerciseFixture.awaitIdle;
import static gallatra.ExerciseFixture.commit;
import static gallatra.ExerciseFixture.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import gallatra.Difficulties;
import gallatra.ExerciseMode;
import gallatra.OperationRecorder;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.plugin.Analysable;
import gallatra.plugin.fibheap.FibHeapDSExt;
import gallatra.plugin.fibheap.FibHeapExt;

/** Generated exercises: the analyser's difficulty bands, the rules for saving, the saved file. */
public class GenExerciseTest {

    /**
     * Shorthand for an unused operation parameter.
     */
    private static final int N = SimpleOperation.NULL;

    /**
     * Created on first use by exercise() and kept for the whole JVM. generate and the helpers read
     * this field directly, so exercise() must have been called before them.
     */
    private static GenExercise exercise;

    /** The one exercise of this JVM, shown in a frame. */
    private static synchronized GenExercise exercise() {
        if (exercise == null) {
            exercise = show(new GenExercise("FibHeap"), "generation test");
        }
        return exercise;
    }

    private static GenExercise generate(int difficulty, int mode) throws Exception {
        exercise().generate("FibHeap", difficulty, mode);
        // awaitIdle blocks until the fixture reports the exercise idle, so the assertions that
        // follow see the finished generation.
        awaitIdle(exercise);
        return exercise;
    }

    private static Operation template(String id, int p1, int p2) {
        // An operation with execution turned off. Committing such a template without its
        // sub-operations is what the normal-mode save check rejects as faulty.
        Operation op = new Operation(id, p1, p2, N);
        op.setExecution(false);
        return op;
    }

    private static int freeKey() {
        // Index k of getAllNodes is taken as key k. The first k from 1 to 99 with no node is
        // returned; for example, with keys 1, 2 and 4 present it returns 3.
        Object[] nodes = ((FibHeapExt) exercise.getDSObject()).getAllNodes();
        for (int k = 1; k < 100; k++) if (nodes[k] == null) return k;
        throw new AssertionError("heap full");
    }

    private static OperationQueue problemSet(String id) {
        // The problem set scramble draws from: a queue naming one operation type.
        OperationQueue oq = new OperationQueue();
        oq.add(id);
        return oq;
    }

    private static FibHeapDSExt heap(int... keys) {
        // Starts from copyDS() of the exercise's heap and runs one INSERT per key on it, so the
        // scramble test gets a heap of known keys.
        FibHeapDSExt heap = (FibHeapDSExt) ((FibHeapExt) exercise.getDSObject()).copyDS();
        for (int k : keys) new Operation("INSERT", k, N, N).execute(heap);
        return heap;
    }

    @Test
    public void eachDifficultyTakesItsThirdOfTheRatings() throws Exception {
        exercise().switchTo("FibHeap");
        Analysable analyser = exercise.getPlugInHandler().getAnalysable();
        FibHeapDSExt heap = heap(20, 30, 40, 50, 60, 70, 80, 90, 25, 35, 45, 55, 65, 75, 85, 10);
        // Sixteen inserts followed by DELETE_MIN leave fifteen keys, the size checked after the
        // scrambles.
        new Operation("DELETE_MIN").execute(heap);
        // the candidates on this heap rate 1 (an insert) to 4 (a decrease below the minimum), so
        // the thirds are 1..2, 2..3 and 3..4; deletes rate 1 (25 30 50), 2 or 3 (45 65 75 80 85)
        int[][] bands = {{1, 2}, {2, 3}, {3, 4}};
        for (int d = Difficulties.EASY; d <= Difficulties.HARD; d++) {
            // Ten scrambles per difficulty. Each must return exactly one DELETE whose rating lies
            // in that difficulty's band.
            for (int i = 0; i < 10; i++) {
                OperationQueue oq = analyser.scramble(heap, problemSet("DELETE"), d, ExerciseMode.NORMAL);
                assertEquals(1, oq.length());
                assertEquals("DELETE", oq.get(0).getID());
                int r = oq.get(0).getRating();
                assertTrue("difficulty " + d + " rating " + r, bands[d][0] <= r && r <= bands[d][1]);
            }
        }
        // the given heap is left as it was
        assertEquals(15, heap.getHeapSize());

        // no key of 1 to 8 can be decreased: no operation is made, none of another type
        OperationQueue oq = analyser.scramble(heap(1, 2, 3, 4, 5, 6, 7, 8), problemSet("DECREASE_KEY"),
                Difficulties.EASY, ExerciseMode.NORMAL);
        // The empty queue shows scramble gives up here rather than putting an operation of another
        // type in its place.
        assertEquals(0, oq.length());
    }

    @Test
    public void savingFollowsTheRuleOfTheMode() throws Exception {
        File f = File.createTempFile("generated", ".xml");
        // Deleting the fresh temporary file leaves an unused path, so exists() afterwards shows
        // whether a refused save wrote anything.
        f.delete();

        // normal mode: the generated operations are correct
        GenExercise ex = generate(Difficulties.EASY, ExerciseMode.NORMAL);
        // With only generated operations in normal mode, every check passes.
        assertEquals("OK", ex.isReadyToSave());
        // an operation added as a template and not done is a failure
        commit(exercise, template("DELETE_MIN", N, N));
        assertEquals("An exercise in normal mode must not contain a faulty operation.",
                ex.saveExercise(f.getPath()));
        assertFalse(f.exists());

        // fault mode: each generated template is followed by its correct sub-operations
        generate(Difficulties.MEDIUM, ExerciseMode.FAULT);
        // Right after generation in fault mode nothing is faulty yet, so the save is refused and
        // no file appears.
        assertEquals("An exercise in fault mode needs a faulty operation.", ex.saveExercise(f.getPath()));
        assertFalse(f.exists());
        // a sub-operation missing in the last operation cannot be found ...
        commit(exercise, template("INSERT", freeKey(), N));
        assertEquals("A missing sub-operation can only be found if another operation follows the faulty one.",
                ex.isReadyToSave());
        // ... but can when another operation follows
        commit(exercise, template("DELETE_MIN", N, N));
        // The recorder's current operation is the DELETE_MIN just committed. Committing each entry
        // of its sub-operation queue completes it, so the faulty INSERT is now followed by a
        // correct operation.
        Operation deleteMin = (Operation) ex.getOperationRecorder().getCurrentOperation();
        for (int i = 0; i < deleteMin.getSubOperationQueue().length(); i++)
            commit(exercise, deleteMin.getSubOperationQueue().get(i).clone());
        assertEquals("OK", ex.isReadyToSave());
    }

    @Test
    public void aGeneratedFaultExerciseIsSavedAndLoadsBack() throws Exception {
        GenExercise ex = generate(Difficulties.HARD, ExerciseMode.FAULT);
        OperationRecorder or = ex.getOperationRecorder();
        OperationQueue todo = or.getAllTodoOperationQueue();
        assertTrue(todo.length() > 0);
        int rating = todo.getRating();
        // the author's failure: a new node with another key than the one inserted
        int k = freeKey();
        // The meld uses k + 1, or k - 1 when k + 1 would reach 100, so its key differs from the
        // inserted one. For example, k = 7 melds 8 and k = 99 melds 98.
        commit(exercise, template("INSERT", k, N), new SubOperation("NEWFHEAPMELD", k + 1 < 100 ? k + 1 : k - 1));
        // The faulty INSERT sits just before the current offset, and its rating is added to the
        // total expected in the saved meta data.
        rating += ((Operation) or.getEntry(or.getCurrentOffset() - 1)).getRating();

        File f = File.createTempFile("generated", ".xml");
        f.deleteOnExit();
        assertEquals("OK", ex.saveExercise(f.getPath()));
        // The saved forms are taken before the exercise is replaced, for comparison with what
        // loading brings back.
        Vector init = or.getAllInitOperationQueue().save(), todoSaved = or.getAllTodoOperationQueue().save();
        Object meta = ex.getMetaData().save();

        // An easy normal-mode exercise replaces the saved one, so mode, difficulty and queues
        // after loading can only come from the file.
        ex.generate("FibHeap", Difficulties.EASY, ExerciseMode.NORMAL);
        awaitIdle(exercise);
        // load(path) reads the file into a map and load(map) applies it to the exercise; both
        // steps must succeed.
        HashMap ht = ex.load(f.getPath());
        assertNotNull(ht);
        assertTrue(ex.load(ht));
        assertEquals(ExerciseMode.FAULT, ex.getMode());
        assertEquals(Difficulties.HARD, ex.getDifficulty());
        assertEquals(meta, ex.getMetaData().save());
        assertEquals(rating, ((Integer) ((HashMap) meta).get("TodoRating")).intValue());
        or = ex.getOperationRecorder();
        assertEquals(init, or.getAllInitOperationQueue().save());
        assertEquals(todoSaved, or.getAllTodoOperationQueue().save());
    }
}
