package alrolia.trees;

import alrolia.DPair;

/**This class represents a node inside an AVL tree.
 * It extends the basic searchTree NodeObj.
 *
 *
 */
public class AVLNodeObj extends SearchNodeObj implements AVLNodeItem, LabelledNodeItem {
	/** For Serialisation. */
	static final long serialVersionUID = 861087044711275131L;
	
	/** Balance information of the nodeItem. */
	private int balance;
	
	/** Creates a new Node with given height profile and attached value. */
	public AVLNodeObj(DPair pos, int value, int balance){
		// The balance is also shown as the right label, written here without a sign.
		super(pos, value,"", balance + "");
		this.balance = balance;
	}
	
	/** Creates a new Node with given height profile, value and label. */
	public AVLNodeObj(DPair pos, int value, int balance, String label){
		super(pos, value, label, balance + "");
		this.balance = balance;
	}
	
	/**
	 * @see alrolia.trees.AVLNodeItem#setBalance(int)
	 */
	public void setBalance(int balance){
		this.balance = balance;
		// Positive balances get a "+", so the right label reads "+1", "0" or "-1".
		if (balance > 0){
			setRightLabel("+" + balance);
		} else {
			setRightLabel(balance + "");
		}
	}
	
	/**
	 * @see alrolia.trees.AVLNodeItem#getBalance()
	 */
	public int getBalance(){
		return balance;
	}
	
	/**
	 * @see alrolia.trees.AVLNodeItem#setComment(java.lang.String)
	 */
	public void setComment(String comment){
		// The comment is kept only in the left label.
		setLeftLabel(comment);
	}
	
	/**
	 * @see alrolia.trees.AVLNodeItem#getComment()
	 */
	public String getComment(){
		return getLeftLabel();
	}
}
