/*
 * Opens a TreeOperationView on a FibHeap exercise, commits three inserts, right-clicks the first
 * operation's row and chooses Jump to here. It then checks that the heap shows the state after
 * that step. A model listener records whether any tree change arrives off the event dispatch
 * thread. The view is unregistered and the frame disposed even when an assertion fails.
 */
package gallatra.treeoperationview;

import static gallatra.ExerciseFixture.commit;
import static gallatra.ExerciseFixture.keys;
import static gallatra.ExerciseFixture.op;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.Test;

import gallatra.Exercise;
import gallatra.ExerciseFixture;
import gallatra.operation.SimpleOperation;

/** The popup menu of a node in the tree of operations. */
public class NodePopupTest {

    private static final int N = SimpleOperation.NULL;

    @Test
    public void jumpToHereShowsTheStepOfTheNodeClicked() throws Exception {
        final Exercise ex = ExerciseFixture.exercise("FibHeap");
        final TreeOperationView tov = new TreeOperationView(ex);
        // Registered as an update listener so the view's tree follows the exercise's operations.
        ex.addExerciseUpdateListener(tov);
        JFrame frame = new JFrame("tree");
        // the animation thread reports the steps; the tree changes on the event thread only
        final boolean[] offEventThread = {false};
        tov.getTree().getModel().addTreeModelListener(new TreeModelListener() {
            void seen() { offEventThread[0] |= !SwingUtilities.isEventDispatchThread(); }
            public void treeNodesChanged(TreeModelEvent e) { seen(); }
            public void treeNodesInserted(TreeModelEvent e) { seen(); }
            public void treeNodesRemoved(TreeModelEvent e) { seen(); }
            public void treeStructureChanged(TreeModelEvent e) { seen(); }
        });
        try {
            tov.noFinishedLoadingMessage();
            tov.enableJumping();
            commit(op("INSERT", 5, N), op("INSERT", 3, N), op("INSERT", 8, N));
            assertEquals("3 5 8", keys());

            // The frame is shown because a Swing popup can only open on an invoker that is on
            // screen.
            frame.getContentPane().add(tov.getPanel());
            frame.setSize(300, 300);
            frame.setVisible(true);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // right click on the first operation (released, as on Linux, where the
                    // press is the popup trigger), then its menu item
                    JTree tree = tov.getTree();
                    // Row 0 is the root, so row 1 is the first committed operation, INSERT 5.
                    Rectangle r = tree.getRowBounds(1);
                    // popupTrigger is false in this event, so the popup opening shows that the
                    // view reacts to a release of the third button on its own.
                    tov.mouseReleased(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0,
                            r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON3));
                    assertTrue(tov.getNodePopup().isVisible());
                    JMenuItem jump = (JMenuItem) tov.getNodePopup().getComponent(0);
                    assertEquals("Jump to here", jump.getText());
                    jump.doClick();
                }
            });
            ExerciseFixture.awaitIdle();
            // Jumping to the first operation undoes INSERT 3 and INSERT 8, leaving only 5.
            assertEquals("5", keys());
            // An empty task is queued behind any pending tree updates. Once it has run, every
            // model event has been delivered and the flag can be checked.
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
            assertFalse(offEventThread[0]);
        } finally {
            ex.removeExerciseUpdateListener(tov);
            frame.dispose();
        }
    }
}
