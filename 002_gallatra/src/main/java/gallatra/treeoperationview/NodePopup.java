package gallatra.treeoperationview;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup menu of a node in the TreeOperationView: jump to the node or replay from it.
 */
public class NodePopup extends JPopupMenu {

    /**
     * Creates the menu; the TreeOperationView gets the commands and compares them by reference,
     * so they are the same literals it uses.
     */
    public NodePopup(TreeOperationView treeOperationView) {
        JMenuItem jumpItem = new JMenuItem("Jump to here");
        // A command built at run time, for example by concatenation, would be an equal String but
        // not the same object, and would not match.
        jumpItem.setActionCommand("Jump to here");
        // The view itself listens to both items.
        jumpItem.addActionListener(treeOperationView);
        add(jumpItem);

        JMenuItem replayItem = new JMenuItem("Replay from here");
        replayItem.setActionCommand("Replay from here");
        replayItem.addActionListener(treeOperationView);
        add(replayItem);
    }
}
