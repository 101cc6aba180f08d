package gallatra.plugin.fibheap;

import java.awt.Color;

import alrolia.CompObj;
import alrolia.Composite;
import alrolia.DPair;
import alrolia.Alrolia;
import alrolia.OvalObj;
import alrolia.TextObj;
import alrolia.trees.TreeNode;

/**
 * graphical representation of a node of a Fibonacci-Heap
 * This class is independend from the DataStructure of an FibHeap!
 */

public class FibNodeObj {

    /**
     * Container for the oval and the three labels; it is moved as a single unit.
     */
    protected CompObj compObj;

    static final long serialVersionUID = -14585107407054923L;

    /**
     * Sizes are in canvas units; the oval is centred on the position, so it spans from -0.03 to
     * +0.03 on both axes.
     */
    private final static double NODE_SIZE = 0.06;
    private final static double FONT_SIZE = 0.03;

    private final static double SPACE = 0.01;

    private final static Color COLOR = Color.black;          //color of font//circle
    private final static Color BACKGROUND = Color.white;
    private final static Color HIGHLIGHT = new Color(0xFFAAAA);

    /* Basic drawing objects*/

    OvalObj oval;
    TextObj leftLabel;
    TextObj centerLabel;
    TextObj rightLabel;

    private DPair cRueck = new DPair();
    /*all important objects to display/represent our node
     *will be encapsuled by leftLabel, centerLaben, rightLable
     * along with the main bubble - oval
    */

    private transient TreeNode treeNode = null;


    // Constructors

    public FibNodeObj(DPair pos) {
        this(pos, "", "", "");
    }

    public FibNodeObj(DPair pos, String c) {
        this(pos, c, "", "");
    }

    /**
     *  Main constructor for creating a new visual representation of
     *  a basic FibNodeDS
     *
     * @param pos: Position in 2-dim space (on the canvas) for the new node to be drawn
     * @param c: central label
     * @param l: left label
     * @param r: right label
     */

    public FibNodeObj(DPair pos, String c, String l, String r) {

        compObj = new CompObj();

        compObj.setPos(pos);
        // The top-left corner of the oval is at minus half its size, which puts the centre at pos.
        oval = new OvalObj(new DPair(-0.5 * NODE_SIZE, -0.5 * NODE_SIZE),  //bubble
                new DPair(NODE_SIZE, NODE_SIZE),
                COLOR);
        oval.setFilled(true);
        oval.setFillColor(Color.white);

        // The left label ends SPACE beyond the oval's left edge; the final argument appears to
        // pick the alignment (2 for left, 0 for centre, 1 for right), matching each label's side.
        leftLabel = new TextObj(l, new DPair(-0.5 * NODE_SIZE - SPACE, 0.25 * NODE_SIZE), 	//left label
                FONT_SIZE,
                2);


        centerLabel = new TextObj(c, new DPair(0.0, 0.25 * NODE_SIZE),      // central Label
                FONT_SIZE,
                0);

        rightLabel = new TextObj(r, new DPair(0.5 * NODE_SIZE + SPACE, 0.25 * NODE_SIZE), //right label
                FONT_SIZE,
                1);

        Alrolia.getRecordTime();
        compObj.addItem(oval, Composite.KEEP_LOW);
        compObj.addItem(leftLabel, Composite.KEEP_LOW);
        // The centre label is given layer 10 and the rest 0, which appears to put the key text
        // above the oval.
        compObj.addItem(centerLabel, Composite.KEEP_HIGH);
        compObj.addItem(rightLabel, Composite.KEEP_LOW);


        // and set the node's position

        compObj.setPosTrans(pos);
    }


    public double getLeftDistance() {
        // Distance from the centre to the outer end of the left label: half the oval, plus the
        // gap, plus the text width, e.g. 0.03+0.01+w.
        return 0.5 * NODE_SIZE + SPACE + leftLabel.getSize().value[0];
    }

    public double getRightDistance() {
        return 0.5 * NODE_SIZE + SPACE + rightLabel.getSize().value[0];
    }

    public void setLeftLabel(String l) {
        leftLabel.setText(l);
    }

    public String getLeftLabel() {
        return leftLabel.getText();
    }

    public void setCenterLabel(String c) {
        centerLabel.setText(c);
    }

    public String getCenterLabel() {
        return centerLabel.getText();
    }

    public void setRightLabel(String r) {
        rightLabel.setText(r);
    }

    public String getRightLabel() {
        return rightLabel.getText();
    }

    public void setHighlight(boolean b) {
        if (b)
            oval.setFillColor(HIGHLIGHT);
        else
            oval.setFillColor(BACKGROUND);
    }

    /**
     *returns a "height" to alter the subsequent nodes y coordinate
     **/
    public int getHeight() {
        // Always 1 here; subclasses override this to move later nodes further down.
        int height = 1 ;
        /**
         * method empty in order to inherence/implement a specialize version
         **/
        return height;
    }

    /**
     *
     * Sets the corresponding TreeNode of the node
     */

    public void setTreeNode(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    /**
     * Returns the corresponding TreeNode of the node
     */

    public TreeNode getTreeNode() {
        return treeNode;
    }

    public String toString() {
        // For example, the name followed by `5' when the centre label is 5.
        return compObj.getName() + " `" + getCenterLabel() + "'";


    }

    /**
     * Sets the given FillColor
     *
     * @param color: Color that should be used to fill the bubble
     */
    public void setFillColor(Color color) {
        oval.setFillColor(color);
    }

    /**
     * Fades to the set color (from curent color)
     *
     * @param color
     *            Farbe
     */


    public void setFillColorTrans(Color color) {
        oval.setFillColorTrans(color);
    }

    public Color getFillColor() {
        return oval.getFillColor();
    }


    /**
     * Fill the bubble
     *
     * @param b: Bubble filled/not filled
     */
    public void setFilled(boolean b) {
        oval.setFilled(b);
    }

    /**
     * Fades to the set fill color (from current color)
     *
     * @param b: Bubble filled/not filled
     */

    public void setFilledTrans(boolean b) {
        oval.setFilledTrans(b);
    }

    /**
     * @return boolean: filled / not filled
     */

    public boolean isFilled() {
        return oval.isFilled();
    }
    
}//FibNodeObj
