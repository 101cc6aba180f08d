/*
 * Keeps an array that maps each integer key to the node holding it, so that operations named only
 * by keys can reach nodes in the inherited FibHeap. The operation methods check the slots first,
 * call the inherited heap methods, then move or clear slots so that nodes[k] keeps naming the node
 * with key k. The sub-operation methods reach single nodes through the same array, and most of
 * them end with animate(). copy and copyDS rebuild the array in the copy after the superclass has
 * copied the heap.
 */
package gallatra.plugin.fibheap;

import alrolia.DPair;
import alrolia.Alrolia;

import gallatra.Exercise;
import gallatra.operation.SubOperationQueue;

public class FibHeapExt extends FibHeap implements FibHeapOperations,
  FibHeapSubOperations {

  private static final int maxKey=100;

  /**
   * Indexed by key, so keys run from 0 to maxKey-1; an empty slot means no node has that key.
   */
  public FibNode[] nodes = new FibNode[maxKey];

  public void insertOp(int k) {
    if(nodes[k] != null) return;
    nodes[k] = insert(k);
  }

  public int deleteminOp() {
    if(isEmpty()) return -1;
    // The slot is cleared after deletemin because the removed key becomes free again. The call
    // is virtual, so a BinQueue deletes by its own rules.
    int k = deletemin();
    nodes[k] = null;
    return k;
  }

  /**
   * Example: decreasekeyOp(40, 12) calls decreasekey on the node in slot 40, then moves it to slot
   * 12; nothing happens if slot 40 is empty or slot 12 is taken.
   */
  public void decreasekeyOp(int key, int k) {
    if(nodes[key] == null) return;
    if(nodes[k] != null) return;
    decreasekey(nodes[key], k);
    nodes[k] = nodes[key];
    nodes[key] = null;
  }

  public int deleteOp(int key) {
    if(nodes[key] == null) return -1;
    delete(nodes[key]);
    nodes[key] = null;
    return key;
  }


  public void setKeyOp(int node, int key) {
    if(nodes[key] != null) return;

    nodes[node].setKey(key);
    FibNode temp = nodes[node];
    nodes[node] = null;
    nodes[key] = temp;

    Alrolia.updateDisplay();
  }


  public void cutOp(int node) {
    nodes[node].cut(min.getRoot());
    animate();
  }

  public void markOp(int node) {
    nodes[node].mark();
    animate();
  }

  public void unmarkOp(int node) {
    nodes[node].unmark();
    animate();
  }

  public void linkOp(int node1, int node2) {
    nodes[node1].getRoot().addChild(nodes[node2].getRoot());
    animate();
  }

  public void updateMinOp(int node) {
    updateMin(nodes[node]);
  }


  public void newFHeapMeldOp(int node) {
    if(nodes[node] != null) return;

    FibHeap q = new FibHeap(node);
    nodes[node] = q.min;

    mainCompObj.transferItem(q.min.compObj);


    DPair pos;
    // In an empty heap the new node goes to initialNodePos; otherwise it goes right of the min
    // tree by that tree's width times FibNode.DISTANCE, and one DISTANCE above nodePosY.
    if(isEmpty()) pos = initialNodePos;
    else pos = new DPair(min.getRoot().compObj.getPos().get(0) +
		min.getRoot().getTreeWidth()*FibNode.DISTANCE,
		nodePosY-FibNode.DISTANCE);

    q.min.compObj.setPos(pos);
    q.min.fPos = pos;
    q.min.appear();

    if(!isEmpty())
	min.getRoot().makeRoomFor(q.min);

    if(!Exercise.quickAnim) animate();

    if(textMode > 2) showText("Merging F-heaps", 1);

    q.min.setFibHeap(this);
    if(isEmpty() || q.isEmpty()) { 
      if(isEmpty()) updateMin(q.min);
    }
    else min.getRoot().join(q.min, false);

    size += q.getHeapSize();
    potential += q.potential;
    count++;

    animate();
  }


  public void removeOp(int node) {
    if(nodes[node].isRoot()) {
      remove(nodes[node]);
      nodes[node] = null;
    }
    else {

      // The queue is saved before deleteOp and restored after it, so whatever deleteOp adds to the
      // queue is discarded.
      SubOperationQueue soq = (SubOperationQueue) subOperations.clone();
      deleteOp(node);
      subOperations = soq;
    }
  }

  public FibNode[] getAllNodes() {
    return nodes;
  }

  public Object copy() {
    FibHeapExt fibHeapCopy = (FibHeapExt) super.copy();

    // Empty slots stay null; each filled slot of the copy is set from fibNodes, looked up by this
    // heap's node.
    for(int i = 0; i < maxKey; i++) {
      if(nodes[i] != null) 
          fibHeapCopy.nodes[i] = 
             (FibNode) fibNodes.get(nodes[i]);
    }

    return fibHeapCopy;
  }

  public Object copyDS() {
    FibHeapDSExt fibHeapCopy = (FibHeapDSExt) super.copyDS();

    for(int i = 0; i < maxKey; i++) {
      if(nodes[i] != null) 
          fibHeapCopy.nodes[i] = 
             (FibNodeDS) fibNodes.get(nodes[i]);
    }
    return fibHeapCopy;
  }
  
}
