/*
 * Shows an exercise's executed operations as a Swing tree under a fixed root node, and mirrors
 * them in the flat treeObjects list, whose indices match the position counter (-1 is the root).
 * Exercise update events drive the view. Executed operations either advance along the stored
 * entries or cut everything after the position and append. Back, forward and jump events move the
 * position and highlight the node reached, and reset clears everything. Cuts and appends are
 * recorded as undo units, which undo and redo replay on the tree. Tree model changes run on the
 * event thread, while position and treeObjects change at once on the calling thread. Mouse
 * releases and buttons become JUMP events or cloned operations committed to the exercise.
 */
package gallatra.treeoperationview;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.images.ImageHandler;
import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.undoredo.UndoRedoElement;
import gallatra.undoredo.UndoRedoInfo;
import gallatra.undoredo.UndoRedoUnit;

/**
 * The TreeOperationView class is a view that shows the
 * operations of an exercise as a tree.
 */
public class TreeOperationView implements ExerciseUpdateListener, MouseListener, ActionListener {

    /**
     * The mode constants share one static DISPLAY_MODE field, so a single setting holds for every
     * view in the JVM.
     */
    public static final int NORMAL_DISPLAY_MODE = 0;
    public static final int GENERATION_DISPLAY_MODE = 1;
    public static int DISPLAY_MODE = NORMAL_DISPLAY_MODE;

    private Exercise exercise;
    private JPopupMenu popupMenu;
    // The node on which the mouse was released last.
    private DefaultMutableTreeNode currentTreeNode;

    /**
     * Every structural change goes through the model rather than the nodes directly, so the JTree
     * receives the matching insert, remove and change events.
     */
    private DefaultTreeModel treeModel;
    private JTree tree;

    protected static final String rootNodeText = "The Exercise";
    /**
     * Holds a TreeObject with a null operation, so code that reads a node's operation must allow
     * for the root.
     */
    private DefaultMutableTreeNode rootNode;

    /**
     * Records each cut and append as one unit; RESET clears it along with the list.
     */
    private UndoRedoInfo undoRedoInfo;

    /**
     * TreeObjects in execution order; each one keeps its tree node, so an index here leads
     * straight to the node to highlight or mark.
     */
    private Vector treeObjects;

    /**
     * actionPerformed compares commands with ==, which matches the buttons because these same
     * String instances are set as their action commands.
     */
    private static final String play = "Play";
    private static final String stop = "Stop";
    private static final String back = "Back";
    private static final String forward = "Forward";

    private JPanel panel;
    /**
     * True, iff finished loading solutions. While false,
     * commands are not executed and update events are ignored
     */
    private boolean finishedLoading;
    /** Determines whether the message about finished loading should be send or not */
    private boolean finishedLoadingMessage;
    /**
     * The position in terms of the treeObjects.
     * Should be in {-1, ..., treeObjects.size() - 1 }, -1 stands for the root
     */
    private int position;
    /** Determines whether jumping between the operations is possible */
    private boolean jumping;
    /**
     * Gates the stop button; it is set by enableStop, or on RESET when noFinishedLoadingMessage
     * was called.
     */
    private boolean stopPossible;

    /**
     * Constructor for a TreeOperationView to exercise.
     * @param exercise the parent exercise.
     */
    public TreeOperationView(Exercise exercise) {
        this.exercise = exercise;

        // Loading starts unfinished, so events and button presses are ignored until
        // FINISHED_LOADING arrives or noFinishedLoadingMessage is called.
        finishedLoading = false;
        finishedLoadingMessage = true;

        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The root's TreeObject wraps no operation; only its text is set.
        TreeObject to = new TreeObject(null);
        to.setText(rootNodeText);
        rootNode = new DefaultMutableTreeNode(to);
        treeModel = new DefaultTreeModel(rootNode);
        tree = new JTree(treeModel);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new MyTreeCellRenderer());
        // The view handles mouse releases itself, for the node popup and for click-to-jump.
        tree.addMouseListener(this);
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);

        // now construct the buttons
        JButton playButton = new JButton(
                ImageHandler.createImageIcon("Play16.gif"));
        playButton.addActionListener(this);
        playButton.setActionCommand(play);

        JButton stopButton = new JButton(
                ImageHandler.createImageIcon("Stop16.gif"));
        stopButton.addActionListener(this);
        stopButton.setActionCommand(stop);

        JButton backButton = new JButton(
                ImageHandler.createImageIcon("StepBack16.gif"));
        backButton.addActionListener(this);
        backButton.setActionCommand(back);

        JButton forwardButton = new JButton(
                ImageHandler.createImageIcon("StepForward16.gif"));
        forwardButton.addActionListener(this);
        forwardButton.setActionCommand(forward);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(1, 4));
        buttonPanel.add(playButton);
        buttonPanel.add(stopButton);
        buttonPanel.add(backButton);
        buttonPanel.add(forwardButton);

        panel.add(buttonPanel, BorderLayout.SOUTH);

        undoRedoInfo = new UndoRedoInfo();
        // Position -1 means the root is current and no operation has been passed yet.
        position = -1;
        treeObjects = new Vector();
        jumping = false;

        // popupMenu is always a NodePopup, which is what makes the cast in getNodePopup valid.
        popupMenu = new NodePopup(this);

        currentTreeNode = null;
        stopPossible = false;
    }

    /** Returns the JPanel initialized by this class. */
    public JPanel getPanel() {
        return panel;
    }

    public JTree getTree() {
        return tree;
    }

    /**
     * Jumping gates click-to-jump and the play, replay, jump, back and forward commands; stop does
     * not depend on it.
     */
    public void enableJumping() {
        jumping = true;
    }

    public void disableJumping() {
        jumping = false;
    }

    /**
     * Loading then counts as finished at once, and RESET keeps it finished instead of waiting for
     * FINISHED_LOADING.
     */
    public void noFinishedLoadingMessage() {
        finishedLoadingMessage = false;
        finishedLoading = true;
    }

    /**
     * Sets state 1 on all nodes in [0, todoPosition[ and state 2
     * on all nodes in [todoPosition, infinity[, where todoPosition
     * is taken from the operation recorder.
     */
    public void markTodoPosition() {
        int todoPosition = exercise.getOperationRecorder().getTodoPosition();
        for (int i = 0; i < treeObjects.size(); i++) {
            TreeObject to = (TreeObject) treeObjects.elementAt(i);
            if ((i < todoPosition) && (to.getState() != TreeObject.INIT)) {
                to.setState(TreeObject.INIT);
                treeModel.reload(to.getNode());
            } else if ((i >= todoPosition) && (to.getState() != TreeObject.TODO)) {
                to.setState(TreeObject.TODO);
                treeModel.reload(to.getNode());
            }
        }
    }

    public NodePopup getNodePopup() {
        return (NodePopup) popupMenu;
    }

    public void exerciseUpdate(ExerciseUpdateEvent e) {

        // Event FINISHED_LOADING ends loading and is handled even while finishedLoading is false.
        // Every other event is ignored until then.
        if (e.getID() == ExerciseUpdateEvent.FINISHED_LOADING) {
            finishedLoading = true;
            return;
        }

        if (!finishedLoading) {
            return;
        }

        // Event CLEAR_FOLLOWING cuts the tree without requiring dsChanged, and the cut is still
        // recorded for undo.
        if (e.getID() == ExerciseUpdateEvent.CLEAR_FOLLOWING) {
            // The cut drops every entry after the current position; the returned unit is stored so
            // that undo can put them back.
            UndoRedoUnit uru = cutTree();
            undoRedoInfo.addUnit(uru);
            return;
        }

        // Event START_OF_EXECUTION marks the next operation as processing. p is at least 0 here, so
        // the root branch is taken only if position were below -1. When p is past the end, node
        // stays null and nothing is marked.
        if (e.getID() == ExerciseUpdateEvent.START_OF_EXECUTION) {
            int p = position + 1;
            DefaultMutableTreeNode node = null;
            if (p == -1) {
                node = rootNode;
            }
            if (p < treeObjects.size()) {
                TreeObject to = (TreeObject) treeObjects.elementAt(p);
                node = to.getNode();
            }

            if (node != null) {
                makeActualProcessing(node);
            }
        }

        // Only events that report a data structure change go on to the switch below.
        if (!e.dsChanged()) {
            return;
        }

        switch (e.getID()) {
            case ExerciseUpdateEvent.OPERATION_EXECUTED:
                interactiveEvent(e.getOperation());
                break;

            case ExerciseUpdateEvent.BACK:
                // Stepping back from position 0 reaches -1, so getActNode returns the root and the
                // root is highlighted.
                position--;
                makeActual(getActNode());
                break;
            case ExerciseUpdateEvent.FORWARD:
                position++;
                makeActual(getActNode());
                break;
            // Event RESET resets the view. finishedLoading stays false unless
            // noFinishedLoadingMessage was called earlier, in which case loading counts as already
            // finished.
            case ExerciseUpdateEvent.RESET:
                // Node removal is queued for the event thread, but the list and position below are
                // reset at once, so callers see an empty view immediately.
                onEventThread(new Runnable() {
                    public void run() {
                        while (rootNode.getChildCount() > 0) {
                            treeModel.removeNodeFromParent((MutableTreeNode) rootNode.
                                                           getChildAt(0));
                        }
                        treeModel.reload();
                    }
                });
                finishedLoading = false;
                stopPossible = false;
                if (!finishedLoadingMessage) {
                    finishedLoading = true;
                    stopPossible = true;
                }
                position = -1;
                treeObjects.removeAllElements();
                undoRedoInfo.clear(new Vector());
                break;

            case ExerciseUpdateEvent.JUMP:
                // Event JUMP carries a signed step count, as produced by genJumpTo.
                position += e.getValue();
                makeActual(getActNode());
                break;

            case ExerciseUpdateEvent.UNDO:
                undo();
                break;

            case ExerciseUpdateEvent.REDO:
                redo();
                break;

            default:
                return;

        }

    }

    private void undo() {
        // The unit returned by the undo info lists the tree elements to remove or re-insert, and
        // performGraphicalChange applies them to the model.
        UndoRedoUnit uru = undoRedoInfo.undo(treeObjects);
        performGraphicalChange(uru);
    }

    private void redo() {
        UndoRedoUnit uru = undoRedoInfo.redo(treeObjects);
        performGraphicalChange(uru);
    }

    /**
     * Calls from other threads re-run on the event thread. Element ID 0 removes the object's node,
     * and ID 1 re-inserts it. An Operation is appended under the root; anything else goes under
     * the root's last child. Other IDs are ignored.
     */
    private void performGraphicalChange(final UndoRedoUnit uru) {
        if (!SwingUtilities.isEventDispatchThread()) {
            onEventThread(new Runnable() { public void run() { performGraphicalChange(uru); } });
            return;
        }
        Enumeration en = uru.getElements().elements();
        while (en.hasMoreElements()) {
            UndoRedoElement ure = (UndoRedoElement) en.nextElement();
            int pos = ure.getPos();

            TreeObject to = (TreeObject) ure.getObj();
            int id = ure.getID();
            DefaultMutableTreeNode node, newNode;

            if (id == 0) {
                treeModel.removeNodeFromParent(to.getNode());
            } else if (id == 1) {
                newNode = to.getNode();
                node = null;

                int childindex = 0;
                if (to.getOperation() instanceof Operation) {
                    node = rootNode;
                    childindex = node.getChildCount();
                } else {
                    node = (DefaultMutableTreeNode) rootNode.getChildAt(rootNode.
                            getChildCount() - 1);
                    childindex = node.getChildCount();
                }

                treeModel.insertNodeInto(newNode, node, childindex);
                // Row 0 is the root, so expanding it keeps the re-inserted top-level nodes
                // visible.
                if (!tree.isExpanded(0)) {
                    tree.expandRow(0);
                }
            }
        }

    }

    /**
     * If op equals the next stored operation, the view follows the existing entry. For example, at
     * position 1 with four entries, a match at index 2 only moves the position to 2 and cuts
     * nothing. Otherwise everything after the position is cut and op is appended as a new node and
     * a new last entry.
     */
    private void interactiveEvent(SimpleOperation op) {
        if (op != null) {
            if (position < treeObjects.size() - 1) {
                TreeObject to = (TreeObject) treeObjects.elementAt(position + 1);
                if (to != null) {
                    SimpleOperation o = to.getOperation();
                    if (o.equals(op)) {
                        position++;
                        makeActual(to.getNode());
                        return;
                    }
                }
            }
        }
        // The cut's removals and the insertion below share one unit, so a single undo reverts
        // both.
        UndoRedoUnit uru = cutTree();
        position++;
        TreeObject newTO = new TreeObject(op);
        final DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newTO);
        newTO.setNode(newNode);
        // The parent is chosen now, on the calling thread, because treeObjects may change again
        // before the queued insertion runs.
        final TreeObject last = (op instanceof Operation) ? null : (TreeObject) treeObjects.lastElement();
        onEventThread(new Runnable() {
            public void run() {
                DefaultMutableTreeNode node;
                if (last == null) {
                    // node is the rootNode
                    node = rootNode;
                } else {
                    node = last.getNode();
                    // A SubOperation's node is itself a child, so the new node goes beside it,
                    // under its parent, rather than beneath it.
                    if (last.getOperation() instanceof SubOperation) {
                        node = (DefaultMutableTreeNode) node.getParent();
                    }
                }
                // Now you can insert into the node.
                treeModel.insertNodeInto(newNode, node, node.getChildCount());
            }
        });
        // After the cut, the list size equals the new position. For example, position 2 leaves
        // three entries, the position becomes 3, and add puts the new object at index 3.
        makeActual(newNode);
        treeObjects.add(newTO);
        // ID 1 marks an insertion, which is the case performGraphicalChange re-inserts on redo.
        uru.addElement(new UndoRedoElement(position, newTO, 1));
        undoRedoInfo.addUnit(uru);
    }

    /** Cuts the tree at position + 1. */
    public UndoRedoUnit cutTree() {
        UndoRedoUnit uru = new UndoRedoUnit();
        int cutPosition = position + 1;
        for (int i = treeObjects.size() - 1; i >= cutPosition; i--) {
            final TreeObject to = (TreeObject) treeObjects.elementAt(i);
            onEventThread(new Runnable() {
                public void run() {
                    treeModel.removeNodeFromParent(to.getNode());
                }
            });
            treeObjects.removeElementAt(i);
            UndoRedoElement ure = new UndoRedoElement(i, to,
                                                      0);
            uru.addElement(ure);
        }
        return uru;
    }

    /**
     * The one node currently highlighted, kept so the next makeActual or makeActualProcessing can
     * clear its flags first.
     */
    private DefaultMutableTreeNode oldActualNode = null;

    /**
     * Clears the previous node's actual and processing flags, then marks the given node actual and
     * scrolls to it. A null node only clears the previous one. Calls from other threads are re-run
     * on the event thread.
     */
    public void makeActual(final DefaultMutableTreeNode node) {
        if (!SwingUtilities.isEventDispatchThread()) {
            onEventThread(new Runnable() { public void run() { makeActual(node); } });
            return;
        }
        if (oldActualNode != null) {
            TreeObject to = (TreeObject) oldActualNode.getUserObject();
            to.setActual(false);
            to.setProcessing(false);
            updateNodeDisplay(oldActualNode);
        }
        if (node != null) {
            TreeObject to = (TreeObject) node.getUserObject();
            to.setActual(true);
            to.setProcessing(false);
            updateNodeDisplay(node);
            tree.scrollPathToVisible(new TreePath(node.getPath()));
        }
        oldActualNode = node;
    }

    /**
     * Works like makeActual, but the new node is flagged as processing instead of actual;
     * START_OF_EXECUTION uses it for the operation about to run.
     */
    public void makeActualProcessing(final DefaultMutableTreeNode node) {
        if (!SwingUtilities.isEventDispatchThread()) {
            onEventThread(new Runnable() { public void run() { makeActualProcessing(node); } });
            return;
        }
        if (oldActualNode != null) {
            TreeObject to = (TreeObject) oldActualNode.getUserObject();
            to.setActual(false);
            to.setProcessing(false);
            updateNodeDisplay(oldActualNode);
        }
        if (node != null) {
            TreeObject to = (TreeObject) node.getUserObject();
            to.setActual(false);
            to.setProcessing(true);
            updateNodeDisplay(node);
            tree.scrollPathToVisible(new TreePath(node.getPath()));
        }
        oldActualNode = node;
    }

    private void updateNodeDisplay(DefaultMutableTreeNode node) {
        // nodeChanged repaints only this node's row, whereas correctness marking reloads the
        // node's whole subtree.
        treeModel.nodeChanged(node);
    }

    private DefaultMutableTreeNode getActNode() {
        // Any other position must be a valid index into treeObjects, or elementAt throws
        // ArrayIndexOutOfBoundsException.
        if (position == -1) {
            return rootNode;
        } else {
            TreeObject to = (TreeObject) treeObjects.elementAt(position);
            return to.getNode();
        }
    }

    /**
     * Returns an empty vector, or one JUMP event whose value is the step count needed. The
     * target's list index plus the recorder's getOffset(0, -1) is taken as its recorder offset.
     * For example, with base 5, target index 2 and current offset 9, delta is -2. A node missing
     * from the list gives index -1, like the root.
     */
    private Vector genJumpTo(DefaultMutableTreeNode n) {
        TreeObject to = (TreeObject) n.getUserObject();
        int offset = treeObjects.indexOf(to);
        if (offset == -1 && position == -1) {
            return new Vector();
        }
        OperationRecorder or = exercise.getOperationRecorder();
        // distance between the target and the current offset of the recorder
        int delta = (offset + or.getOffset(0, -1))
                - or.getCurrentOffset();
        Vector v = new Vector();
        if (delta != 0) {
            ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise,
                    ExerciseUpdateEvent.JUMP);
            eue.setValue(delta);
            v.add(eue);
            return v;
        }
        return v;
    }

    /**
     * Walks the recorder's failures in order. Indices from c up to a failure's start get 1, and
     * its span gets 2. With folderMark, the failure's opOffset index gets 2 and the other indices
     * get 1; without it, only SubOperation entries get 1. For example, with six entries, base 0
     * and one failure from 2 to 4: indices 0 and 1 get 1, and 2 to 4 get 2. The next lookup then
     * finds none, so index 5 gets 1 and the loop stops.
     */
    public void markCorrectness(boolean limited, boolean folderMark) {
        OperationRecorder or = exercise.getOperationRecorder();
        int orOffset = or.getOffset(0, -1);
        int c = 0;
        int startOffset = 0;
        int endOffset = 0;
        boolean stop = false;
        TreeObject to = null;
        int opOffset = -1;
        Failure f = null;
        while (true) {
            if (limited) {
                f = or.getLimitedFailure(c + orOffset);
            } else {
                f = or.getUnlimitedFailure(c + orOffset);
            }
            if (f != null) {
                startOffset = f.getOffset() - orOffset;
                endOffset = f.getMaxOffset() - orOffset;
                // Failures with description 1 exclude their max offset from the incorrect span.
                if (f.getDescription() == 1) {
                    endOffset--;
                }
                opOffset = or.getOffset(f.getOpNr(), -1) - orOffset;
            } else {
                // With no failure left, the rest of the list is treated as the gap before the end,
                // and this pass is the last.
                startOffset = treeObjects.size();
                endOffset = startOffset - 1;
                stop = true;
            }
            if (startOffset >= treeObjects.size()) {
                startOffset = treeObjects.size();
            }
            // A span reaching past the list is clipped and ends the loop, so indices never run
            // beyond treeObjects.
            if (endOffset >= treeObjects.size()) {
                endOffset = treeObjects.size() - 1;
                stop = true;
            }
            for (int i = c; i < startOffset; i++) {
                to = (TreeObject) treeObjects.elementAt(i);
                if (i == opOffset) {
                    if (folderMark) {
                        markCorrectness(to.getNode(), 2);
                    }
                } else {
                    if (folderMark) {
                        markCorrectness(to.getNode(), 1);
                    } else {
                        if (to.getOperation() instanceof SubOperation) {
                            markCorrectness(to.getNode(), 1);
                        }
                    }
                }
            }
            for (int i = startOffset; i <= endOffset; i++) {
                to = (TreeObject) treeObjects.elementAt(i);
                markCorrectness(to.getNode(), 2);
            }
            if (stop) {
                return;
            }
            // The next failure lookup starts just after the span just marked.
            c = endOffset + 1;
        }
    }

    public void markActAsCorrect() {
        // Value 1 is the mark used for correct, and 2 for incorrect, as in the methods below.
        markCorrectness(getActNode(), 1);
    }

    public void markActAsIncorrect() {
        markCorrectness(getActNode(), 2);
    }

    public void markAsCorrect(int index) {
        // index must lie within treeObjects, or elementAt throws.
        TreeObject to = (TreeObject) treeObjects.elementAt(index);
        markCorrectness(to.getNode(), 1);
    }

    public void markAsIncorrect(int index) {
        TreeObject to = (TreeObject) treeObjects.elementAt(index);
        markCorrectness(to.getNode(), 2);
    }

    /**
     * Ignores a null node. The correctness field is set at once, but the subtree reload runs on
     * the event thread, and only when the value actually changes.
     */
    private void markCorrectness(final DefaultMutableTreeNode node, int c) {
        if (node == null) {
            return;
        }

        TreeObject to = (TreeObject) node.getUserObject();
        if (to.getCorrectness() != c) {
            to.setCorrectness(c);
            onEventThread(new Runnable() {
                public void run() {
                    treeModel.reload(node);
                }
            });
        }
    }

    /**
     * Runs r at once on the event thread, and queues it there from any other thread: the
     * animation threads report to this view while the event thread paints the tree with the
     * shared renderer, so the tree and its nodes' texts change on the event thread only. Queued,
     * not waited for, as the event thread may be joining the animation thread; the position and
     * the tree objects, which callers read at once, are kept up to date by the calling thread.
     */
    private void onEventThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        // Releases are ignored while the exercise forbids actions or when no node lies under the
        // pointer.
        if (!exercise.actionsAllowed()) {
            return;
        }
        int x = e.getX();
        int y = e.getY();

        TreePath path = tree.getPathForLocation(x, y);
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode tn = (DefaultMutableTreeNode) path.
                                    getLastPathComponent();
        // Remembered for the popup's commands and for getActionIndex, which read this node later.
        currentTreeNode = tn;
        // the popup trigger is the press on some systems, so the right button's release counts too
        if (e.isPopupTrigger() || javax.swing.SwingUtilities.isRightMouseButton(e)) {
            popupMenu.show(tree, x, y);
        } else {

            if (jumping) {
                Vector v = genJumpTo(currentTreeNode);
                if (v.size() > 0) {
                    exercise.commit(v);
                }
            }
        }

    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void enableStop() {
        stopPossible = true;
    }

    /**
     * Ignored until loading has finished. Stop is handled before the actionsAllowed check, so it
     * still works when that check fails. The remaining commands also need jumping; back needs a
     * position of at least 0, and forward needs an entry after the current one.
     */
    public void actionPerformed(ActionEvent e) {
        if (!finishedLoading) {
            return;
        }

        String command = e.getActionCommand();

        if ((command == stop) && stopPossible) {
            exercise.stopPlaying();
        }

        if (!exercise.actionsAllowed()) {
            return;
        }

        if (command == "Replay from here") {
            if (jumping) {
                // The list starts with any JUMP event back to the chosen node, followed by clones
                // of every later operation, so the exercise jumps there and then replays the rest
                // in one commit.
                Vector exOps = genJumpTo(currentTreeNode);
                TreeObject to = (TreeObject) currentTreeNode.getUserObject();
                int index = treeObjects.indexOf(to);
                for (int i = index + 1; i < treeObjects.size(); i++) {
                    to = (TreeObject) treeObjects.elementAt(i);
                    SimpleOperation so = to.getOperation();
                    // Clones are committed rather than the instances the tree objects hold.
                    exOps.add(so.clone());
                }
                if (exOps.size() > 0) {
                    exercise.alroliaPanel.nextNoProgressBar();
                    exercise.commit(exOps);
                }
                return;
            }
        }
        if (command == "Jump to here") {
            if (jumping) {
                Vector v = genJumpTo(currentTreeNode);
                if (v.size() > 0) {
                    exercise.commit(v);
                }
            }
        }
        if (command == play) {
            if (jumping) {
                Vector exOps = new Vector();
                // Play replays clones of every operation after the current position, without
                // jumping first.
                for (int i = position + 1; i < treeObjects.size(); i++) {
                    TreeObject to = (TreeObject) treeObjects.elementAt(i);
                    SimpleOperation so = to.getOperation();
                    exOps.add(so.clone());
                }
                if (exOps.size() > 0) {
                    exercise.alroliaPanel.nextNoProgressBar();
                    exercise.commit(exOps);
                }
                return;
            }
        }

        if (command == back) {
            if (position >= 0) {
                if (jumping) {
                    exercise.back();

                }
            }
        }

        if (command == forward) {
            if (position < treeObjects.size() - 1) {
                if (jumping) {
                    exercise.forward();

                }
            }
        }
    }

    /**
     * Needs a prior release on a node, since currentTreeNode starts null. The root gives -1,
     * because its TreeObject is not in the list.
     */
    public int getActionIndex() {
        TreeObject to = (TreeObject) currentTreeNode.getUserObject();
        return treeObjects.indexOf(to);
    }

    /**
     * One Integer correctness value per tree object, in list order; load applies the values back
     * by the same indices.
     */
    public Vector save() {
        Vector v = new Vector();
        Enumeration en = treeObjects.elements();
        while (en.hasMoreElements()) {
            TreeObject to = (TreeObject) en.nextElement();
            v.add(new Integer(to.getCorrectness()));
        }
        return v;
    }

    public void load(Vector v) {
        if (v == null) {
            return;
        }
        // The list must already hold at least as many entries as v in the same order, or elementAt
        // throws.
        for (int i = 0; i < v.size(); i++) {
            int c = ((Integer) v.elementAt(i)).intValue();
            TreeObject to = (TreeObject) treeObjects.elementAt(i);
            markCorrectness(to.getNode(), c);
        }

    }

}
