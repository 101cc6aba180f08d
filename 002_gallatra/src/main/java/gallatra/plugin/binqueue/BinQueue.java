package gallatra.plugin.binqueue;

import java.awt.Color;

import alrolia.DPair;
import alrolia.Alrolia;
import alrolia.TextObj;

import gallatra.operation.SubOperation;
import gallatra.plugin.fibheap.FibHeap;
import gallatra.plugin.fibheap.FibHeapExt;
import gallatra.plugin.fibheap.FibNode;

/**
 This class describes a priority queue implemented with a
 binary queue.

 @see gallatra.plugin.fibheap.FibNode
 **/
public class BinQueue extends FibHeapExt {
    private TextObj[] message;          // display messages
    private DPair[] messagePos;         // message positions
    private Color[] messageColor;       // message colors

  /**
   * Create an empty BinQueue.
   */
  public BinQueue() {
    // These are static settings of FibHeap, so creating a BinQueue changes them for every heap
    // display.
    FibHeap.setTextMode(0);
    FibHeap.showArray = false;

    minPointer.setColor(Color.white);
    minPointer.setArrowFillColor(Color.white);

    // set display messages
    messagePos = new DPair[3];
    messagePos[0] = new DPair(0.5, 0.85);
    messagePos[1] = new DPair(0.5, 0.90);
    messagePos[2] = new DPair(0.5, 0.95);
    messageColor = new Color[3];
    messageColor[0] = Color.RED;
    messageColor[1] = Color.BLUE;
    messageColor[2] = Color.BLACK;
    message = new TextObj[3];
    // Three fixed lines indexed by level 0 to 2 in showMessage; a higher level is out of range.
    for (int i = 0; i < 3; i++) {
      message[i] = new TextObj("", messagePos[i], 14, 0, 0, messageColor[i]);
      mainCompObj.addItem(message[i]);
    }
  }


	/**
	Insert an item into the queue.
	@param k Item to insert.
	 */
  public FibNode insert(int k) {
      showMessage("Insert(" + k + ")", 1);
      FibNode newFibNode = super.insert(k);
      // Every insert is followed by a consolidate, so the root list is kept merged after each
      // step.
      consolidate();
	// reset the pointer to the minimum
	resetMin();
	return newFibNode;
  }


	/**
	Find the minimum element in the queue.
	 @return Minimum element in the queue
	 */
  public FibNode findmin()
  {
    // Walks the circular root list once, starting right of min and stopping when it returns to it.
    FibNode temp = min.getRightSibling();
    FibNode last = min;
    while (temp != last)  {
      if (temp.getKey() < min.getKey())
        min = temp;
      temp = temp.getRightSibling();
    }
    showMessage("Minimum key is "+min.getKey(),2);
    return min;
  }


  /**
	Removes smallest element from the heap.
	 @return Smallest element.
	 */
  public int deletemin()
  {
      showMessage("Delete_Min()",0);
      return delete(findmin());
  }


  /**
	Delete the given node from the heap.
	 @param node Node to remove from the heap.
	 @return Key of the removed node.
	 */
  public int delete(FibNode node) {
    showMessage("Delete(" + node.getKey() + ")",1);
    cutTree(node); //cut all appropriate cuts
    remove(node);
    consolidate();
	// reset the pointer to the minimum
    resetMin();
    return node.getKey();
  }


  /**
	Decreases a key value.
	 @param node Node to decrease the key of.
	 @param k New key value for the node.
	 */
  public void decreasekey(FibNode node, int k) {
      hideMessage();
      showMessage("Decrease key " + node.getKey() + " to " + k,0);
      // Decrease-key is done as delete followed by insert of the new key, so the node passed in is
      // not the one left in the queue; the new node takes the old one's place in the key index,
      // from where decreasekeyOp moves it to slot k.
      delete(node);
      nodes[node.getKey()] = insert(k);
  }


  /**
   * Make appropriate cut in the tree and animates the cut
   * @param node node to cut
   */
  void cutTree(FibNode node) {
	// reset the pointer to the minimum
	resetMin();
	// Parents are cut first, from the root down, so each node is a root's child when its right
	// siblings are cut.
	if (!node.isRoot())
	  cutTree(node.getParentNode());
	FibNode temp = node.getRightSibling();
	while (node.isLeftOf(temp)) {
	  FibNode it = temp;
	  temp = temp.getRightSibling();
	  // A CUT subop is recorded only when the node is not already the root of its tree.
	  if (it.getKey() != it.getRoot().getKey()) add(new SubOperation("CUT", it.getKey()));
	  it.cut(it.getRoot());
	   animate();
	   resetMin();
	}
	if (node.getKey() != node.getRoot().getKey()) add(new SubOperation("CUT", node.getKey()));
	node.cut(node.getRoot());
	animate();
	resetMin();
  }

  /**
   * resets the pointer of the minimum
   */
  void resetMin() {
     // The minimum pointer is placed left of the leftmost root, that is at the last node of the
     // circular root list.
     min = getLeftmostNode().getLeftSibling();
  }


  /**
   * shows a message
   * @param text messagetext
   * @param level message line to use
   */
  void showMessage(String text, int level) {
      message[level].setText(text);
      message[level].setVisible(true);
      Alrolia.updateDisplay();
  }

  /**
   * hide our texts.
   */
  void hideMessage() {
      message[0].setText("");
      message[1].setText("");
      message[2].setText("");
      Alrolia.updateDisplay();
  }

}
