package alrolia.trees;

/**The interface for using an NodeItem to an AVL Tree, that is a search tree
 * with heightbalancing.
 *
 *
 */
public interface AVLNodeItem extends SearchNodeItem {
	/** UID for serialisation. */
	final long serialVersionUID = 2842146384418461985L;
	
	/** Stores the new value of the balance information.
	 * @param balance The new balance value.
	 */
	public void setBalance(int balance);
	
	/** Reveals the balance information to a user.
	 * @return The current balance value.
	 */
	public int getBalance();
	
	/**Sets the comment of the NodeItem.
	 * @param comment THe new comment.
	 */
	public void setComment(String comment);
	
	/**Gives the comment of the NodeItem.
	 * @return The userModifyed comment.
	 */
	public String getComment();
}
