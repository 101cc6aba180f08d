/*
 * Node item carrying an integer value that it also displays as its center label; the constructors
 * and setValue each write the label text and the field together.
 */
package alrolia.trees;

import alrolia.DPair;

//----------------------------------------------------------------------
//
// CLASS: SearchNodeObj
//
// Super: NodeObj
// Interface: SearchNodeItem
//
//----------------------------------------------------------------------

public class SearchNodeObj extends NodeObj implements SearchNodeItem {

    static final long serialVersionUID = -1418082397024605587L;

    private int value = 0;

    public SearchNodeObj(DPair pos, int value)
    {
	this(pos, value, "", "");
    }

    public SearchNodeObj(DPair pos, int value, String l, String r)
    {
	// Passes the number as decimal text for the center label, so a value of 42 is shown as "42".
	super(pos, ""+value, l, r);
	this.value = value;
    }

    public void setValue(int value)
    {
	setCenterLabel(""+value);
	this.value = value; 
    }

    public int getValue() { return value; }
}
