package alrolia.trees;

/**The interface for using a NodeItem inside a tree.
 * It enables different labels with different modes.
 * Say the operator to label a node can change the three
 * TextLabels as he likes. They can be initialiesed on creation.
 *
 *
 */
public interface LabelledNodeItem extends NodeItem {
	/** UID for serialisation. */
	final long serialVersionUID = -8187612491578082640L;
	
	/** Stores the new centerlabel for this node item. This is
	 * used inside the node circle.
	 * @param newLabel The new NodeItem TextLabel
	 * @see #setLeftLabel(String)
	 * @see #setRightLabel(String)
	 */
	public void setCenterLabel(String newLabel);
	
	/**Gives the actual centerlabel for this NodeItem.
	 * @return The actual TextLabel.
	 */
	public String getCenterLabel();
	
	/**Stores the new label to the left of the NodeItem.
	 * This would be the comment in an AVLNode,
	 * wich uses the left and right label.
	 * @param newLabel The new TextLabel.
	 * @see #setCenterLabel(String)
	 */
	public void setLeftLabel(String newLabel);
	
	/**Delivers the actual left NodeItem TextLabel.
	 * @return The Label.
	 */
	public String getLeftLabel();
	
	/**Stores the new label to the right of the NodeItem.
	 * This would be the balance number in an AVLNode,
	 * wich uses the left and right label.
	 * @param newLabel The new TextLabel.
	 * @see #setCenterLabel(String)
	 */
	public void setRightLabel(String newLabel);
	
	/** Delivers the actual right NodeItem TextLabel.
	 * @return The String stored in the TextLabel.
	 */
	public String getRightLabel();
}
