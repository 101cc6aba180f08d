/*
 * Runs a BinQueue exercise through inserts, delete-min, decrease-key and delete, and moves through
 * the recorded steps. It then saves and reloads the exercise while a FibHeap exercise is active,
 * checking that loading switches back to BinQueue by the saved type. It ends by asking the plug-in
 * handler for known and unknown IDs.
 */
package gallatra;

import static gallatra.ExerciseFixture.commit;
import static gallatra.ExerciseFixture.keys;
import static gallatra.ExerciseFixture.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import gallatra.operation.SimpleOperation;
import gallatra.plugin.binqueue.BinQueue;

/** A BinQueue exercise: operations, navigation, saving and loading by type. */
public class BinQueueExerciseTest {

    private static final int N = SimpleOperation.NULL;

    @Test
    public void binQueueExerciseRunsNavigatesAndLoadsBackByItsType() throws Exception {
        Exercise ex = ExerciseFixture.exercise("BinQueue");
        assertTrue(ex.getDSObject() instanceof BinQueue);
        assertEquals("BinQueue", ex.getMetaData().getType());

        commit(op("INSERT", 12, N), op("INSERT", 5, N), op("INSERT", 30, N), op("INSERT", 7, N),
                op("INSERT", 19, N), op("INSERT", 3, N), op("INSERT", 25, N));
        // Deletes the minimum, 3; the next steps lower 30 to 2 and remove 19.
        commit(op("DELETE_MIN", N, N));
        assertEquals("5 7 12 19 25 30", keys());
        commit(op("DECREASE_KEY", 30, 2));
        assertEquals("2 5 7 12 19 25", keys());
        commit(op("DELETE", 19, N));
        assertEquals("2 5 7 12 25", keys());
        ex.jumpToBeginning();
        ExerciseFixture.awaitIdle();
        assertEquals("", keys());
        ex.jumpToEnd();
        ExerciseFixture.awaitIdle();
        // Undo drops the DELETE, so the end holds the heap before it; back then shows the heap
        // before the DECREASE_KEY.
        ex.undo();
        ExerciseFixture.awaitIdle();
        assertEquals("2 5 7 12 19 25", keys());
        ex.back();
        ExerciseFixture.awaitIdle();
        assertEquals("5 7 12 19 25 30", keys());

        File f = File.createTempFile("binqueue", ".xml");
        f.deleteOnExit();
        ex.save(f.getPath());
        ExerciseFixture.exercise("FibHeap");
        // load with a path returns the saved table, and load with that table applies it.
        assertTrue(ex.load(ex.load(f.getPath())));
        assertTrue(ex.getDSObject() instanceof BinQueue);
        assertEquals("BinQueue", ex.getMetaData().getType());
        // The undone DELETE is not saved: after the seven inserts at 0 to 6 and the delete-min at
        // 7, the recorder ends with the DECREASE_KEY at 8.
        assertEquals(op("DECREASE_KEY", 30, 2), ex.getOperationRecorder().getOperation(8));
        assertNull(ex.getOperationRecorder().getOperation(9));

        assertEquals("FibHeap", ex.getPlugInHandler().getPlugInID("FibHeap"));
        assertEquals("BinQueue", ex.getPlugInHandler().getPlugInID("BinQueue"));
        // An unknown ID gives null.
        assertNull(ex.getPlugInHandler().getPlugInID("AVLTree"));
    }
}
