/*
 * Adds to the node item contract an integer value that can be set and read back.
 */
package alrolia.trees;

//----------------------------------------------------------------------
//
// INTERFACE: SearchNodeItem
//
// Heritage: NodeItem
//
//----------------------------------------------------------------------

public interface SearchNodeItem extends NodeItem {

    static final long serialVersionUID = 796045297788569791L;

    void setValue(int value);
    int getValue();
}
