package alrolia;

import java.io.Serializable;
import java.util.Vector;

/*********************************************************************

ListQueue
---------

This class implements a priority queue, based on a vector. The insert
and delete functions are rather slow in this implementation.

*********************************************************************/

public class ListQueue extends PriorityQueue {

  /**
   * The list is kept sorted by ascending priority. min and max follow the first and last
   * priorities, and find() and delete() rely on that.
   */
  static final long serialVersionUID = -6850852336619780547L;

  /** Internal data. */
  Vector list;

  /** Pointer for fast access. */
  int pointer;

  /** Class constructor. */
  public ListQueue() {
    list = new Vector();
    pointer = 0;
  }

  private ListQueue(boolean createList) {
    if (createList)
      list = new Vector();
    else
      list = null;
    pointer = 0;
  }

  
  /** Returns the position of the first item with
      an associated priority > 'priority'.
      @param priority Priority to search for.
      @return Insert position for the given priority. */
  int find(int priority) {
    int j = 0;
    if (list.size() == 0) return 0;
    // A priority equal to max also goes to the end, after the existing equal ones.
    if (priority >= max) return list.size(); // insert at end
    while ((((ItemPair)list.elementAt(j)).priority <= priority) && (j < list.size() - 1)) j++;
    return j;
  }

  /** Returns the position of a given item
      in the list, or -1, if item is not found.
      @param item The item to search for.
      @return Position of the item, -1 if not found. */
  int find(Item item) {
    int j = 0;
    if (list.size() == 0) return -1;
    boolean found = false;
    for (;;) {
      if (found || j >= list.size()) break;
      // Items are matched by identity (==), not equals(), and the first match wins.
      if (((ItemPair)list.elementAt(j)).item == item)
	found = true;
      else
	j++;
    }
    if (found) return (j);
    else return -1;
  }

  /** Inserts an item with priority into the queue.
      Both min and max values are updated. This implementation
      is very slow.
      @param item The item to insert.
      @param priority The priority of the inserted item. */
  public void insert(Item item, int priority) {
    // find() runs before max is raised, so it sees the max of the existing items only.
    int pos = find(priority);
    // which is the maximum priority? Needed by find().
    if (max < priority) max = priority;
    if (min > priority) min = priority;
    if (pos < list.size())
      list.insertElementAt(new ItemPair(item, priority), pos);
    else
      list.addElement(new ItemPair(item, priority));
  }

  /** Removes the given item from the list. min and max
      are updated. This version is rather slow. 
      @param item The item to remove. */
  public void delete(Item item) {
    int pos = find(item);
    if (pos >= 0) {
      list.removeElementAt(pos);     
      if (list.size() > 0) {
	// The list is sorted, so its two ends give the new min and max.
	min = ((ItemPair)list.firstElement()).priority;
	max = ((ItemPair)list.lastElement()).priority;
      }
      else {
	// These sentinels make the next insert set both min and max.
	min = Integer.MAX_VALUE;
	max = Integer.MIN_VALUE;
      }
    }
  }

  /** This implementation is equivalent to the delete/insert
      sequence.
      @param item The item to move to another priority.
      @param priority The new priority. */
  public void decreaseKey(Item item, int priority) {
    // This also works for raising a priority. An item not yet queued is simply inserted, and it
    // lands after others of equal priority.
    delete(item);
    insert(item, priority);
  }


  /** Set the start pointer, and return the first item in the list. 
      Starting from the smallest priority.
      @return First element in the queue. */
  public Item firstItem() {
    // pointer is one cursor shared by all callers. Inserting or deleting between nextItem() calls
    // shifts the positions under it.
    pointer = 0;
    if (list.size() > 0)
      return ((ItemPair)list.elementAt(pointer)).item;
    else
      return null;
  }

  /** Advances the pointer and returns the next item in the list,
      or null at the end of the list.
      @return next item. */
  public Item nextItem() {
    pointer++;
    if (list.size() > pointer)
      return ((ItemPair)list.elementAt(pointer)).item;
    else
      return null;
  }

  /** Returns the size of the list. Size is not
      limited, it can be different from max - min !
      @return size of the list. */
  public int getSize() {
    return list.size();
  }
  
  private class ItemPair implements Serializable {
    public Item item;
    public int priority;
    public ItemPair(Item item, int priority) {
      this.item = item;
      this.priority = priority;
    }
  }

  public Object clone() {
    // The clone has its own Vector but shares the ItemPair objects, and its cursor starts at 0.
    ListQueue c = new ListQueue(true);
    for (int i=0; i<list.size(); i++) {
      c.list.addElement(list.elementAt(i));
    }
    c.setMax(getMax());
    c.setMin(getMin());
    return c;
  }
  
}
