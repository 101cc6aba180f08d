/*
 * Wraps one operation for display as a tree node, together with a correctness code, "actual" and
 * "processing" flags and a display state. The correctness code starts from the shared
 * initialCorrectness when the object is built and is read back by the tree cell renderer to pick
 * an icon. toString combines the display mode, state and flags into the node's label, using
 * Swing's HTML text.
 */
package gallatra.treeoperationview;

import javax.swing.tree.DefaultMutableTreeNode;

import gallatra.operation.SimpleOperation;

/**
 *   Helper class for displaying operation info in the tree.  
 *   Used to customize the treecell area.
 */

public class TreeObject {

    public static final int UNDEFINED = 0;
    public static final int CORRECT = 1;
    public static final int INCORRECT = 2;

    /**
     * Read only by the constructor, so changing it affects objects created afterwards, not
     * existing ones.
     */
    public static int initialCorrectness = UNDEFINED;

    private int correctness;

    private boolean actual = false;
    private boolean processing = false;

    private String text;
    private SimpleOperation simpleOperation;
    private DefaultMutableTreeNode node;

    private int state = NORMAL;

    public static final int NORMAL = 0;
    public static final int INIT = 1;
    public static final int TODO = 2;


    public TreeObject(SimpleOperation so) {
        simpleOperation = so;
        correctness = initialCorrectness;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setNode(DefaultMutableTreeNode n) {
        this.node = n;
    }

    public DefaultMutableTreeNode getNode() {
        return node;
    }

    public void setState(int s) {
        this.state = s;
    }

    public int getState() {
        return state;
    }

    public String toString() {
        String t = "The Exercise";  //text shown when there is no operation

        if (simpleOperation != null) {
            // Mode 0 uses out() and mode 1 uses toString(); any other mode keeps the default label
            // even when an operation is set.
            switch (TreeOperationView.DISPLAY_MODE) {
                case 0:
                    t = simpleOperation.out();
                    break;
                case 1:
                    t = simpleOperation.toString();
                    break;
            }
        }
        switch (state) {
            case NORMAL:
                if (isActual())
                    t = "<html><b>" + t + "</b></html>";
                else if (isProcessing())
                    t = "<html><b><i>" + t + "</i></b></html>";
                break;
            case INIT:
                if (isActual())
                    t = "<html><b color=#66aa66>" + t + "</b></html>";
                else if (isProcessing())
                    t = "<html><b color=#66aa66><i>" + t + "</i></b></html>";
                else
                    t = "<html><font color=#66aa66>" + t + "</font></html>";
                break;
            case TODO:
                if (isActual())
                    t = "<html><b color=#000000>" + t + "</b></html>";
                else if (isProcessing())
                    t = "<html><b color=#000000><i>" + t + "</i></b></html>";
                else
                    t = "<html><font color=#000000>" + t + "</font></html>";
                break;
        }
        return t;
    }

    public SimpleOperation getOperation() {
        return simpleOperation;
    }

    public void setActual(boolean b) {
        actual = b;
    }

    public boolean isActual() {
        return actual;
    }

    public void setProcessing(boolean b) {
        processing = b;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setCorrectness(int c) {
        correctness = c;
    }

    public int getCorrectness() {
        return correctness;
    }

}
