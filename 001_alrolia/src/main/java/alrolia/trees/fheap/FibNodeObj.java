/*
 * Builds the on-screen node glyph: a filled oval with a centre label and optional left and right
 * labels, all grouped in one composite object placed at the given position. The constructors chain
 * down to the four-string one, so every instance has all three labels, with empty text where none
 * is given. Fill and highlight calls are passed straight to the oval, while label calls go to the
 * matching text object.
 */
package alrolia.trees.fheap;

import java.awt.Color;

import alrolia.CompObj;
import alrolia.DPair;
import alrolia.Alrolia;
import alrolia.OvalObj;
import alrolia.TextObj;
import alrolia.trees.LabelledNodeItem;
import alrolia.trees.TreeNode;

public class FibNodeObj extends CompObj implements LabelledNodeItem {

	static final long serialVersionUID=-14585107407054923L;   
	private static final double	NODE_SIZE = 0.06,FONT_SIZE = 0.03,SPACE = 0.01;
    private static final Color COLOR=Color.black,	BACKGROUND=Color.white,	HIGHLIGHT = new Color(0xffaaaa);

	OvalObj oval;
	TextObj leftLabel, centerLabel, rightLabel;
	private DPair cRueck = new DPair();
	private transient TreeNode	treeNode =null;

   public FibNodeObj(DPair pos)
   {
   	this(pos, "", "", "");	
   }
   
   public FibNodeObj(DPair pos, String c)
   {
   	this(pos, c, "", "");
   }
   
   public FibNodeObj(DPair pos, String c, String l, String r)
   {
   	// The oval's corner is at (-FONT_SIZE, -FONT_SIZE) and its size is NODE_SIZE, so with 0.03 and
   	// 0.06 it spans -0.03 to 0.03 on each axis, centred on the centre label's x of 0.
   	oval = new OvalObj(new DPair(-FONT_SIZE,-FONT_SIZE),
   										 new DPair(NODE_SIZE,NODE_SIZE),
   										 COLOR);
    oval.setFilled(true);   
    oval.setFillColor(Color.white);
   	leftLabel = new TextObj(l, new DPair(-0.04,FONT_SIZE/2), FONT_SIZE, 2);
   	centerLabel = new TextObj(c, new DPair(0,FONT_SIZE/2), FONT_SIZE, 0);
   	rightLabel = new TextObj(r, new DPair(0.04,FONT_SIZE/2), FONT_SIZE, 1);
   
		Alrolia.getRecordTime();
   		
    // Only the centre label is added with KEEP_HIGH, so the key text stays above the filled oval.
    addItem(oval, KEEP_LOW);
   	addItem(leftLabel, KEEP_LOW);
   	addItem(centerLabel, KEEP_HIGH);
   	addItem(rightLabel, KEEP_LOW);
   	
   	setPosTrans(pos);
   }

   /**
    * The 0.04 is the label's offset from the centre, to which the label's current width is added;
    * a label 0.05 wide gives 0.09.
    */
   public double getLeftDistance()
   {
   	return(0.04 + leftLabel.getSize().value[0]);
   }

   public double getRightDistance()
   {
   	return(0.04 + rightLabel.getSize().value[0]);
   }   

   public void setLeftLabel(String l)
   {
   	leftLabel.setText(l);
   }
   
   public String getLeftLabel()
   {
   	return(leftLabel.getText());
   }
   
   public void setCenterLabel(String c)
   {
   	centerLabel.setText(c);
   }

   public String getCenterLabel()
   {
   	return(centerLabel.getText());
   }
   
   public void setRightLabel(String r)
   {
   	rightLabel.setText(r);
   }
   
   public String getRightLabel()
   {
   	return(rightLabel.getText());
   }

  /**
   * Switching highlight off always restores plain white, not any fill colour set earlier.
   */
  public void setHighlight(boolean b)
  {
    if (b) oval.setFillColor(HIGHLIGHT);
    else   oval.setFillColor(BACKGROUND);
  }

   	public	int	getHeight()		{	return(1);	}
  
   /**
    * The field is transient, so Java serialization skips it and it is null after deserialization.
    */
   public void setTreeNode(TreeNode treeNode)
   {
   	this.treeNode = treeNode;
   }
   
   public TreeNode getTreeNode()
   {
   	return(treeNode);
   }

   public String toString()
   {
   	return(getName() +" `"+getCenterLabel()+"'");
   }
   
   public void setFillColor(Color color){
   	oval.setFillColor(color);
   }
   
   public void setFillColorTrans(Color color){
   	oval.setFillColorTrans(color);
   }
   
   public Color getFillColor(){
   	return oval.getFillColor();
   }
   
   public void setFilled(boolean b){
   	oval.setFilled(b);
   }
   
   public void setFilledTrans(boolean b){
   	oval.setFilledTrans(b);
   }
   
   public boolean isFilled(){
   	return oval.isFilled();
   }

}
