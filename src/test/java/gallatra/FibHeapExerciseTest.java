package gallatra;

import static gallatra.ExerciseFixture.commit;
import static gallatra.ExerciseFixture.keys;
import static gallatra.ExerciseFixture.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.plugin.AlroliaMainCompObj;
import gallatra.plugin.fibheap.FibHeapExt;

/** A FibHeap exercise: operations, navigation through them, saving and loading. */
public class FibHeapExerciseTest {

    private static final int N = SimpleOperation.NULL;

    @Test
    public void newExerciseShowsAnEmptyHeap() throws Exception {
        Exercise ex = ExerciseFixture.exercise("FibHeap");

        assertTrue(ex.getDSObject() instanceof FibHeapExt);
        // The plug-in's main component object is the first item on the shared CompPanel.
        assertSame(((AlroliaMainCompObj) ex.getDSObject()).getMainCompObj(),
                Exercise.compPanel.getFirstItem());
        assertEquals("FibHeap", ex.getMetaData().getType());
        assertEquals("", keys());
        // the texts come from the shipped properties file
        assertEquals("The exercise has no operations to do.", ex.isReadyToSave());
    }

    @Test
    public void operationsChangeTheHeapAndAreRecorded() throws Exception {
        Exercise ex = ExerciseFixture.exercise("FibHeap");

        // Inserts 5, 3, 8 and 9; deleting the minimum removes 3, decreasing 9 to 2 gives 2 5 8,
        // and deleting 8 leaves 2 5.
        commit(op("INSERT", 5, N), op("INSERT", 3, N), op("INSERT", 8, N), op("INSERT", 9, N));
        assertEquals("3 5 8 9", keys());
        commit(op("DELETE_MIN", N, N));
        assertEquals("5 8 9", keys());
        commit(op("DECREASE_KEY", 9, 2));
        assertEquals("2 5 8", keys());
        commit(op("DELETE", 8, N));
        assertEquals("2 5", keys());

        OperationRecorder or = ex.getOperationRecorder();
        // Seven operations were committed, and the current offset is 7.
        assertEquals(7, or.getCurrentOffset());
        assertEquals(op("DECREASE_KEY", 9, 2), or.getOperation(5));
        // the executer worked out the sub-operations and their rating
        Operation dk = or.getOperation(5);
        assertTrue(dk.getSubOperationQueue().length() > 0);
        // Here the rating equals the number of sub-operations the executer worked out.
        assertEquals(dk.getSubOperationQueue().length(), dk.getRating());
    }

    @Test
    public void backForwardUndoRedoAndJumpsMoveThroughTheSteps() throws Exception {
        Exercise ex = ExerciseFixture.exercise("FibHeap");
        OperationRecorder or = ex.getOperationRecorder();

        commit(op("INSERT", 5, N), op("INSERT", 3, N), op("INSERT", 8, N), op("DELETE_MIN", N, N));
        // back undoes only the display of DELETE_MIN: forward brings it back and the offset stays
        // 4.
        ex.back();
        ExerciseFixture.awaitIdle();
        assertEquals("3 5 8", keys());
        ex.forward();
        ExerciseFixture.awaitIdle();
        assertEquals("5 8", keys());
        assertEquals(4, or.getCurrentOffset());

        // Unlike back, undo removes the step from the recorder; redo restores it.
        ex.undo();
        ExerciseFixture.awaitIdle();
        assertEquals("3 5 8", keys());
        assertEquals(3, or.getOperationCount() - 1);
        ex.redo();
        ExerciseFixture.awaitIdle();
        assertEquals("5 8", keys());
        assertEquals(4, or.getCurrentOffset());

        ex.jumpToBeginning();
        ExerciseFixture.awaitIdle();
        assertEquals("", keys());
        ex.jumpToEnd();
        ExerciseFixture.awaitIdle();
        assertEquals("5 8", keys());

        // a new step three back replaces three; undo brings them back, redo the new step again
        ex.back();
        ex.back();
        ex.back();
        ExerciseFixture.awaitIdle();
        assertEquals("5", keys());
        // The new insert replaces the three later steps, so the offset drops from 4 to 2.
        commit(op("INSERT", 7, N));
        assertEquals("5 7", keys());
        // Undo of the replacing step restores the three replaced steps and offset 4.
        ex.undo();
        ExerciseFixture.awaitIdle();
        assertEquals("5 8", keys());
        assertEquals(4, or.getCurrentOffset());
        ex.redo();
        ExerciseFixture.awaitIdle();
        assertEquals("5 7", keys());
        assertEquals(2, or.getCurrentOffset());
        assertEquals(op("INSERT", 7, N), or.getCurrentOperation());
    }

    @Test
    public void savedExerciseLoadsBackWithOperationsMetaDataAndRatings() throws Exception {
        Exercise ex = ExerciseFixture.exercise("FibHeap");
        OperationRecorder or = ex.getOperationRecorder();

        commit(op("INSERT", 5, N), op("INSERT", 3, N));
        or.goInTodoMode();
        // a todo step: a template and the sub-operations done for it
        Operation template = op("INSERT", 8, N);
        template.setExecution(false);
        commit(template);
        Operation recorded = (Operation) or.getCurrentOperation();
        // Each sub-operation is committed as a clone, one per commit, so each becomes its own
        // entry after the template.
        for (int i = 0; i < recorded.getSubOperationQueue().length(); i++)
            commit(recorded.getSubOperationQueue().get(i).clone());
        ex.setDifficulty(Difficulties.HARD);
        // A changed LINK rating, checked again after loading.
        SimpleExercise.getOperationExecuter().getRatings().put("LINK", 4);

        File f = File.createTempFile("fibheap", ".xml");
        f.deleteOnExit();
        HashMap saved = ex.save(f.getPath());
        int entries = or.getOperationCount(), todo = or.getTodoPosition();
        Object[] before = new Object[entries];
        for (int i = 0; i < entries; i++) before[i] = or.getEntry(i);

        // loading switches back from another plug-in, whose ratings are the defaults
        ExerciseFixture.exercise("BinQueue");
        HashMap ht = ex.load(f.getPath());
        assertNotNull(ht);
        assertTrue(ex.load(ht));

        assertEquals("FibHeap", ex.getMetaData().getType());
        assertTrue(ex.getDSObject() instanceof FibHeapExt);
        assertEquals(saved.get("Meta-Data"), ex.getMetaData().save());
        assertEquals(Difficulties.HARD, ex.getDifficulty());
        // LINK comes back as saved, while CUT has the value 1.
        assertEquals(4, ((Integer) SimpleExercise.getOperationExecuter().getRatings().get("LINK")).intValue());
        assertEquals(1, ((Integer) SimpleExercise.getOperationExecuter().getRatings().get("CUT")).intValue());

        or = ex.getOperationRecorder();
        assertEquals(entries, or.getOperationCount());
        assertEquals(todo, or.getTodoPosition());
        // Entry 0 is null, so the comparison starts at 1.
        assertNull(or.getEntry(0));
        for (int i = 1; i < entries; i++) {
            assertEquals(before[i], or.getEntry(i));
            assertEquals(before[i].getClass(), or.getEntry(i).getClass());
        }
        // Entry 3 is the unexecuted template that follows the two inserts at 1 and 2, and entry 4
        // is its first sub-operation.
        assertFalse(((Operation) or.getEntry(3)).isExecuted());
        assertTrue(or.getEntry(4) instanceof SubOperation);
    }
}
