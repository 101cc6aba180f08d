package alrolia.trees;

import java.awt.Color;

import alrolia.CompObj;
import alrolia.DPair;
import alrolia.OvalObj;
import alrolia.TextObj;

//---------------------------------------------------------------------
// CLASS: NodeObj
//
// Super   : CompObj
// Cooperate: OvalObj, TextObj, Trees
//
// Principal function: Node for trees
//
//---------------------------------------------------------------------

public class NodeObj extends CompObj implements LabelledNodeItem {

    static final long serialVersionUID = -14585107407054923L;

    // CONSTANTS

    private static final double NODE_SIZE = 0.06;       // Diameter
    private static final double FONT_SIZE = 0.03;       // Font size
    private static final double SPACE = 0.01;           // Space to text
    private static final Color COLOR = Color.black;

    // ATTRIBUTES

    private OvalObj oval;          // Containers
    private TextObj leftLabel;     // Labels
    private TextObj centerLabel;   
    private TextObj rightLabel;

    private DPair cRueck = new DPair();

    /**
     * Transient, so it is null again after deserialization.
     */
    private transient TreeNode treeNode = null;                  // The TreeNode that contains this item

    // OPERATIONS

    /** The constructor for NodeObj which is initiated with a position.
    */
    public NodeObj(DPair pos) 
    {
	// All three labels start empty.
	this(pos, "","","");
    } // end of NodeObj(DPair)

    /** Constructs a  NodeObj initiated with a position and a centre label.
    */
    public NodeObj(DPair pos, String c)
    {
	this(pos, c,"","");
    } // end of NodeObj(DPair, String)


    /** Constructs a NodeObj with a position, a centre, left and right labels.
    */
    public NodeObj(DPair pos, String c, String l, String r)
    {
	// Container
	oval = new OvalObj(new DPair(-NODE_SIZE/2,-NODE_SIZE/2),
			   new DPair( NODE_SIZE, NODE_SIZE), COLOR);
	// The circle is centred on the node position: its corner lies half of NODE_SIZE up and to the
	// left.
	oval.setFilled(true);
	oval.setFillColor(Color.white);

	// Labels
	leftLabel = new TextObj(l, new DPair(-NODE_SIZE/2-SPACE, FONT_SIZE/2),
			FONT_SIZE, 2);
	// Labels sit at y = FONT_SIZE/2. The side labels start SPACE beyond the circle's edge, at
	// ±0.04.
	centerLabel = new TextObj(c, new DPair(0.0, FONT_SIZE/2),
			FONT_SIZE, 0);
	rightLabel = new TextObj(r, new DPair(NODE_SIZE/2 + SPACE, FONT_SIZE/2),
			FONT_SIZE, 1);

	// Add items
	addItem(oval, KEEP_LOW);
	addItem(leftLabel, KEEP_LOW);
	addItem(centerLabel, KEEP_HIGH);
	addItem(rightLabel, KEEP_LOW);

	// Move to location
	setPosTrans(pos);
    } // end of NodeObj(DPair, String, String, String)


    /** Returns a double that is the distance from the center of the NodeObj to the left of the leftLabel.
     * The method is public and non-static and implements the getLeftDistance method defined in NodeItem interface.
     */
    public double getLeftDistance()
    {
	// 0.03 + 0.01 = 0.04 from the centre, plus the left label's width.
	return NODE_SIZE/2 + SPACE + leftLabel.getSize().value[0];
    } // end of getLeftDistance()


    /** Returns a double that is the distance from the center of the NodeObj to the right of the rightLabel.
     * The method is public and non-static and implements the getRightDistance method defined in NodeItem interface.
     */
    public double getRightDistance()
    {
	// 0.03 + 0.01 = 0.04 from the centre, plus the right label's width.
	return NODE_SIZE/2 + SPACE + rightLabel.getSize().value[0];
    } // end of getRightDistance()


    /** Sets the full left label text of the leftLabel.
     * The method  is public and non-static and implements the setLeftLabel method defined in LabelledNodeItem.
     */
    public void setLeftLabel(String l)
    {
	leftLabel.setText(l);
    } // end of setLeftLabel(String)


    /** Returns the full left label text of the leftLabel.
     * The method is public and non-static and implements the getLeftLabel method defined in LabelledNodeItem.
     */
    public String getLeftLabel()
    {
	return leftLabel.getText();
    } // end of getLeftLabel()


    /** Sets the full centre label text of the centerLabel.
    * The method  is public and non-static and implements the setCenterLabel method defined in LabelledNodeItem.
    */
    public void setCenterLabel(String c)
    {
	centerLabel.setText(c);
    } // end of setCenterLabel(String)


    /** Returns the full centre label text of the centerLabel.
     * The method  is public and non-static and implements the getCenterLabel method defined in LabelledNodeItem.
     */
    public String getCenterLabel()
    {
	return centerLabel.getText();
    } // end of getCenterLabel()


    /** Sets the full right label text of the rightLabel.
    * The method  is public and non-static and implements the setRightLabel method defined in LabelledNodeItem.
    */
    public void setRightLabel(String r)
    {
	rightLabel.setText(r);
    } // end of setRightLabel(String)


    /** Returns the full right label text of the rightLabel.
     * The method is public and non-static and implements the getRightLabel method defined in LabelledNodeItem.
     */
    public String getRightLabel()
    {
	return rightLabel.getText();
    } // end of getRightLabel()


    /** Sets the highlights of the NodeObj.
     * The method is public and non-static and implements the setHighlight method defined in NodeItem.
     */
    public void setHighlight(boolean b)
    {
	// Highlighting only changes the fill; white is the normal fill set in the constructor.
	if (b)
	    oval.setFillColor(new Color(0xffaaaa));
	else
	    oval.setFillColor(Color.white);

    } // end of setHighlight(boolean)


    /** Returns the height of the NodeObj.
     * The method is public and non-static and implements the getHeight method defined in NodeItem.
     */
    public int getHeight()
    {
	// Always 1 for this item.
	return 1;
    } // end of getHeight()

    public void setTreeNode(TreeNode treeNode)
    {
	this.treeNode = treeNode;
    }

    public TreeNode getTreeNode()
    {
	return treeNode;
    }

    /** Returns the name and the centre label of the NodeObj in a string representation.
    */
    public String toString()
    {
	// Combines the item's name with the centre label in quotes.
	return new StringBuffer().append(getName()).
	       append(" `").append(getCenterLabel()).append("'").toString();
    } // end of toString()

} // end of NodeObj
