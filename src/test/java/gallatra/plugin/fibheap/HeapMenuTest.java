/*
 * Builds the heap popup menus around the FibHeapInteractive of a FibHeap or BinQueue exercise,
 * fires their items as AWT would, then reads the heap's keys in ascending order. choose finds an
 * item by action command through nested submenus, calls its listeners and waits for the animation.
 * That way each assertion sees the finished operation and what the recorder logged.
 */
package gallatra.plugin.fibheap;

import static gallatra.ExerciseFixture.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.Test;

import gallatra.Exercise;
import gallatra.ExerciseFixture;
import gallatra.operation.SimpleOperation;

/** The heap popup menus: their items trigger the operations of FibHeapInteractive. */
public class HeapMenuTest {

    @Test
    public void menuItemsTriggerOperationsAndSubOperationsOnTheHeap() throws Exception {
        Exercise ex = ExerciseFixture.exercise("FibHeap");
        // The menus report to the exercise's interactive listener, which is held in a static field
        // of Exercise.
        FibHeapInteractive listener = (FibHeapInteractive) Exercise.interactive;

        HeapOpMenu ops = new HeapOpMenu(false, listener);
        choose(ops, "Insert 5");
        choose(ops, "Insert 3");
        choose(ops, "Insert 8");
        choose(ops, "DeleteMin");
        // Inserting 5, 3 and 8 and then choosing DeleteMin removes 3, the smallest key.
        assertEquals("5 8", keys());
        assertEquals(new SimpleOperation("DELETE_MIN", SimpleOperation.NULL, SimpleOperation.NULL),
                ex.getOperationRecorder().getCurrentOperation());

        // HeapAllOpMenu also offers sub-operations. Choosing NewFHeapMeld 17 on its own adds a
        // node with key 17.
        choose(new HeapAllOpMenu(false, listener), "NewFHeapMeld 17");
        assertEquals("5 8 17", keys());
    }

    @Test
    public void binQueueDeletesItsSmallestKeyAndKeepsDecreasedKeysFindable() throws Exception {
        ExerciseFixture.exercise("BinQueue");
        HeapOpMenu ops = new HeapOpMenu(false, (FibHeapInteractive) Exercise.interactive);
        // The smallest of these keys is 4, so DeleteMin must remove 4 wherever the min pointer
        // points.
        int[] keys = {12, 7, 30, 4, 18, 25, 9};
        for (int i = 0; i < keys.length; i++)
            choose(ops, "Insert " + keys[i]);
        // the min pointer of a BinQueue is not at its minimum here
        choose(ops, "DeleteMin");
        assertEquals("7 9 12 18 25 30", keys());

        // 25 becomes 2. The DELETE 2 that follows only works if the decreased node can be found
        // under its new key.
        ExerciseFixture.commit(ExerciseFixture.op("DECREASE_KEY", 25, 2));
        assertEquals("2 7 9 12 18 30", keys());
        ExerciseFixture.commit(ExerciseFixture.op("DELETE", 2, SimpleOperation.NULL));
        assertEquals("7 9 12 18 30", keys());
    }

    /** Clicks the item with the given command, as AWT does, and waits for its animation. */
    private static void choose(Menu menu, String command) throws Exception {
        MenuItem item = find(menu, command);
        assertNotNull(command, item);
        ActionListener[] ls = item.getActionListeners();
        // Every listener gets an ACTION_PERFORMED event carrying the item's action command, the
        // same event a click delivers.
        for (int i = 0; i < ls.length; i++)
            ls[i].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
        ExerciseFixture.awaitIdle();
    }

    private static MenuItem find(Menu menu, String command) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            // Searches depth-first: a submenu is searched before the items after it, and the first
            // item whose action command matches wins. Returns null when nothing matches.
            MenuItem found = (item instanceof Menu) ? find((Menu) item, command)
                    : (command.equals(item.getActionCommand()) ? item : null);
            if (found != null) return found;
        }
        return null;
    }
}
