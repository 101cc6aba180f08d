package gallatra.treeoperationview;

import java.awt.Component;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import gallatra.operation.Operation;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;

/**
 * Helper class for rendering icons in the tree.  
 * Used to customize the treecell area.  
 */

public class MyTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     *  Folder icons for operations, document icons for sub operations,
     *  each in a variant for undefined, correct and incorrect nodes.
     */

    private Icon folderIcon = createImageIcon("tree_folder.gif");
    private Icon folderCorrectIcon = createImageIcon("tree_folder_correct.gif");
    private Icon folderIncorrectIcon = createImageIcon("tree_folder_incorrect.gif");

    private Icon documentIcon = createImageIcon("tree_document.gif");
    private Icon documentCorrectIcon = createImageIcon("tree_document_correct.gif");
    private Icon documentIncorrectIcon = createImageIcon("tree_document_incorrect.gif");

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    protected static ImageIcon createImageIcon(String path) {

        Class cls;
        // The class is resolved once and cached in a static field so later icon loads reuse it.
        if (cachedClass == null) {
            try {
                cls = Class.forName("gallatra.treeoperationview.MyTreeCellRenderer");
            } catch (ClassNotFoundException e) {
                // A missing class is turned into an Error, so field initialisation fails rather
                // than going on without icons.
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = cls;
        } else
            cls = cachedClass;


        URL imgURL = cls.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            // A missing image is only logged; the field stays null, and setIcon(null) shows the
            // cell with no icon.
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    static Class cachedClass;

    /*
     *  lets the DefaultTreeCellRenderer prepare the component,
     *  then sets the icon matching the operation and its correctness
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // The superclass sets text, colours and selection first; only the icon is replaced after
        // it.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        // Every tree node must hold a TreeObject; any other user object causes a
        // ClassCastException.
        TreeObject to = (TreeObject) node.getUserObject();
        SimpleOperation so = to.getOperation();

        if (so instanceof Operation) {
            // Operation with sub operations  =>  folder icon
            Icon icon = null;
            // A correctness value other than the three constants leaves icon null, so the cell
            // shows no icon.
            switch (to.getCorrectness()) {
                case TreeObject.UNDEFINED:
                    icon = folderIcon;
                    break;
                case TreeObject.CORRECT:
                    icon = folderCorrectIcon;
                    break;
                case TreeObject.INCORRECT:
                    icon = folderIncorrectIcon;
                    break;
            }
            setIcon(icon);
        } else
            if (so instanceof SubOperation) {
            // sub operation  =>  document icon
            Icon icon = null;
            String ttip = null;
            switch (to.getCorrectness()) {
                case TreeObject.UNDEFINED:
                    icon = documentIcon;
                    break;
                case TreeObject.CORRECT:
                    icon = documentCorrectIcon;
                    break;
                case TreeObject.INCORRECT:
                    icon = documentIncorrectIcon;
                    break;
            }
            setIcon(icon);
        } else
            setIcon(folderIcon);

        return this;
    }
}
