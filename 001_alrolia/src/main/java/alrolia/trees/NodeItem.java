/*
 * Declares what a tree's node visual must provide on top of Item: how far it extends left and
 * right of its center, highlighting, a height, and a back-link to its TreeNode.
 */
package alrolia.trees;

import alrolia.Item;

//----------------------------------------------------------------------
//
// INTERFACE: NodeItem
//
// Heritage: alrolia.Item
//
//----------------------------------------------------------------------

public interface NodeItem extends Item {

    static final long serialVersionUID = -3133456413381631498L;

    double getLeftDistance();
    double getRightDistance();

    void setHighlight(boolean highlightMode);

    int getHeight();

    void setTreeNode(TreeNode treeNode);
    TreeNode getTreeNode();
}
