package alrolia;

import java.io.PrintWriter;
import java.io.Serializable;

import alrolia.io.Attribute;

/**
* forms a base container for all container-like Items.
* A Composite object consists of three priority queues 
* which contain all Items which are placed within this Composite.
* The three priority queues make it possible to keep
* annotation elements on top of the others and low elements below them.
*/  
public abstract class Composite extends RecordObject implements Serializable {	
  //--------------------
  //  static variables
  //--------------------	
	final static long serialVersionUID = 5266238683895953536L;
	
  // Attributes for Composite
  final static public int COMP_ADD=200;
  final static public int COMP_DELETE=201;
  final static public int COMP_LOWER=202;
  final static public int COMP_RAISE=203;
  
  // layers
  final static public int KEEP_LOW=0;
  final static public int KEEP_HIGH=10;
  final static public int ANNOTATION=20;
  
  //---------------------
  //  instance variables
  //---------------------	
    // 3 PriorityQueues
  private PriorityQueue queue;
  private PriorityQueue queueTop;
  private PriorityQueue queueBottom;
  /**
   * Shared iteration cursor naming the layer queue being walked. getFirstItem, getNextItem and
   * setFinger all move it, so a nested walk or a lookup during a walk loses the outer position.
   */
  private PriorityQueue currQueue;

  // sub-Object addressing
  private long compID=-1;	  // ID of this Composite

  //------------
  //  methods
  //------------
/**
* Constructs a Composite object
*/  
  public Composite(){
    queue=new ListQueue();
    queueTop=new ListQueue();
    queueBottom=new ListQueue();
    currQueue=null;
  }
/**
* returns the drawing attributes of the Composite
* @return DrawAttr
*/  
  public abstract DrawAttr getDrawAttr();
/**
* returns the parent Composite
* @return Composite
*/  
  public abstract Composite getParent();
/**
* deletes the Items until the first remaining Item lies in the top layer
*/  
  public void clear(){
    Item tmp;
    // Each pass restarts from getFirstItem, so the loop stops as soon as the lowest remaining item
    // is in the annotation layer. Annotation items are kept, and an empty Composite ends at once.
    for(tmp=getFirstItem();tmp!=null && (currQueue!=queueTop);tmp=getFirstItem())
      deleteItem(tmp);
  }

  /**
   * On success, currQueue and that queue's own cursor are left on the item, and the queue-level
   * raise, lower or delete then act there. Returns false for null or for an item in no layer.
   */
  private boolean setFinger(Item item){
    Item tmp;
    // find Item. (currQueue and Finger are set to item's position;)
    for(tmp=getFirstItem();tmp!=null && (item!=tmp);tmp=getNextItem());
    return (item==tmp) && (item!=null);
  }
  
/**
* raises the specified Item within the currently active queue
* @param item Item to be raised.
*/  
  public void raiseItem(Item item) {
    if (setFinger(item))
	currQueue.lower(item);
    else
	System.err.println(getClass().getName()+"::raiseItem() Item not found: "+item.toString());
    // The change is marked and the operation recorded whether or not the item was found.
    markChanged();
    // Every composite operation is recorded under the COMP_ADD modifier, and the real operation is
    // carried in CompositeOperation. The layer is -1 because raising has no target layer.
    addAttributeToQueue(COMP_ADD, true,
        new Attribute(new CompositeOperation(item, COMP_RAISE, -1)));
  }

/**
* lowers the specified Item within the currently active queue
* @param item Item to be lowered.
*/  
  public void lowerItem(Item item) {
    if (setFinger(item))
	currQueue.raise(item);
    else
	System.err.println(getClass().getName()+"::lowerItem() Item not found: "+item.toString());
    markChanged();
    addAttributeToQueue(COMP_ADD, true,
        new Attribute(new CompositeOperation(item, COMP_LOWER, -1)));
  }

/**
* adds an Item to the bottom layer of the Composite
* @param item Item to be added.
*/
  public void addItem(Item item){ addItem(item,KEEP_LOW); }

/**
* adds an Item to the selected layer of the Composite
* @param item Item to be added.
* @param insertMode layer to receice the Item (top, high, bottom).
*/  
  public void addItem(Item item, int insertMode) {
    // Does the insertion without recording; the public addItem records it after.
    addItemTrans(item,insertMode);
    addAttributeToQueue(COMP_ADD, true,
        new Attribute(new CompositeOperation(item, COMP_ADD, insertMode)));
  }
  
  /**
  * adds an Item to the selected layer; the time stamp is ignored.
  * @param item  a <tt>Item</tt> to add into this Composite
  * @param insertMode  an <tt>int</tt> for position
  * @param timeStamp a <tt>long</tt> old time
  **/
  public void addItem(Item item, int insertMode, long timeStamp) {
    // The time stamp is dropped; the add is recorded like any other.
    addItem(item, insertMode);
  }
  protected void addItemTrans(Item item, int insertMode, long recTime) {
    addItemTrans(item, insertMode);
  }
  
  protected void addItemTrans(Item item, int insertMode) {
	  // An unknown insertMode puts the item in no queue, yet it still gets this parent and the
	  // draw attributes below.
	  switch (insertMode) {  
  		  case KEEP_LOW: 
  			  queueBottom.insertLast(item);
  			  break;
  		  case KEEP_HIGH:
  			  queue.insertLast(item);
  			  break;
  		  case ANNOTATION:
  			  queueTop.insertLast(item);
  			  break;
  		  default:
  			  break;
  	  }
  	  item.setParent(this);
  	  item.updateDrawAttr(getDrawAttr());
  	  // Runs after setParent and updateDrawAttr.
  	  item.saveProperties();
  	  item.markChanged();
  	  markChanged();
  }

/**
* deletes the specified Item from the Composite
* @param item Item to be deleted.
*/  
  public void deleteItem(Item item) {
    deleteItemTrans(item);
	
	addAttributeToQueue(COMP_ADD, true,
        new Attribute(new CompositeOperation(item, COMP_DELETE, -1)));
  }
  
  /**
  * deletes the specified Item and records the deletion with the given time.
  * @param item  a <tt>Item</tt> to delete from this Composite
  * @param timeStamp a <tt>long</tt> old time
  **/
  public void deleteItem(Item item, long timeStamp) {
	  deleteItemTrans(item);

	  // Unlike the timed addItem, the supplied time stamp is kept in the recorded attribute.
	  addAttributeToQueue(COMP_ADD, true,
	      new Attribute(timeStamp, new CompositeOperation(item, COMP_DELETE, -1)));
  }
  protected void deleteItemTrans(Item item) {
    if (setFinger(item)) {
      // Holds the item's lock so the removal does not interleave with other code synchronizing on
      // the same item.
      synchronized(item){
		currQueue.delete(item);
      }
      markChanged();
    } else
      System.err.println(getClass().getName()+"::deleteItem() Item not found: "+item.toString());
  }

/**
 * moves an Item from its current parent to this Composite
 * (equivalent to an addItem action with additional current parent deletion)
 * @param item Item to be added.
 * (no layer information to preserve => bottom)
 */
  public void transferItem(Item item) {       // transfer normal, default
        transferItem(item,KEEP_LOW);
  }
/**
 * moves an Item from its current parent to this Composite
 * (equivalent to an addItem action with additional current parent deletion)
 *
 * @param item Item to add.
 * @param insertMode layer to receice the Item (top, high, bottom).
 */
  public void transferItem(Item item, int insertMode) {
    // Deletion from the old parent happens first and is recorded there, then the add is recorded
    // here. A transfer therefore shows as two operations.
    if (item.getParent()!=null)
      item.getParent().deleteItem(item);
    addItem(item, insertMode);
  }

  /**
  * moves an Item to this Composite; the time is ignored.
  * @param item Item to be added.
  * @param insertMode  an <tt>int</tt> for position
  * @param recTime a <tt>long</tt> old time
  **/
  public void transferItem(Item item, int insertMode, long recTime) {
	  transferItem(item, insertMode);
  }
 /**
 * fetches the first Item of the Composite
 * start iterating through the queue hierarchy (bottom->top)
 * @return the first Item of the Composite.
 */
  public Item getFirstItem(){
    // Resets the cursor to the bottom layer. If all three layers are empty, it returns null with
    // currQueue left on queueTop.
    Item tmp; // fetches the first Item of the Composite.
    // start iterating through the queue hierarchy (bottom->top)
    currQueue=queueBottom;	// set current queue to bottom queue
    tmp=currQueue.firstItem();	// fetch first item from list of the current queue
    if(tmp==null){
      // use next queue if current queue was empty
      currQueue=queue;
      tmp=currQueue.firstItem();
    }
    if(tmp==null){
      // use last queue if current queue was empty
      currQueue=queueTop;
      tmp=currQueue.firstItem();
    }
    return tmp;
  }
/**
 * fetches the next Item of the Composite
 * @return next (unprocessed) Item of the Composite.
 */
  public Item getNextItem(){
    Item tmp=null;
    // Must follow getFirstItem, since currQueue is null until then. Empty layers are skipped
    // bottom to top, and null is returned only once the annotation layer is exhausted.
    do{
      tmp=currQueue.nextItem();
      if(tmp==null){
        // move on to the next queue (bottom -> top)
        if (currQueue == queueBottom){
        currQueue=queue;
        tmp=currQueue.firstItem();
      } else if (currQueue == queue) {
        currQueue=queueTop;
        tmp=currQueue.firstItem();
        }
      }
    } while(tmp==null && currQueue != queueTop);
    return tmp;
  }

/**
* debug-use-method, only
* prints all Items contained in the Composite
*/  
  public void printItems() {
    // Moves the shared cursor like any other walk.
    for(Item tmp=getFirstItem(); (tmp!=null); tmp=getNextItem())
      System.err.println(getClass().getName()+"::Item "+tmp.toString());
  }

  public void setAttribute(int modifier, Attribute attr){
    switch (modifier){
    case COMP_ADD:
      {
      // For COMP_ADD, attr.value must be a CompositeOperation. Replay goes through the public
      // methods, so each replayed step is recorded again.
      CompositeOperation co = (CompositeOperation)(attr.value);
      switch(co.operation){
      case COMP_ADD:
    	addItem(co.item,co.layer);
        break;
      case COMP_DELETE:
        deleteItem(co.item);
        break;
      case COMP_LOWER:
        lowerItem(co.item);
        break;
      case COMP_RAISE:
        raiseItem(co.item);
        break;
      default:
	    System.err.println("Composite::setAttribute() Unknown sub-modifier: " + co.operation);
      }
      }
      break;
      default:
      // All other modifiers are handled by RecordObject.
      super.setAttribute(modifier, attr);
      break;
    }
  }
  
  //-----------------------------
  //  properties (save/restore)
  //-----------------------------
/**
* creates a CompositeProperties object according to the current Composite
* state
*/  
  public Properties getProperties() {
    CompositeProperties cp= new CompositeProperties();
    return getProperties(cp);
  }
/**
* creates a CompositeProperties object according to the current Composite
* state
* @return Properties of the Composite.
* @param p Properties-container object to be fill
*/
  public Properties getProperties(Properties p) {
    CompositeProperties cp= (CompositeProperties)super.getProperties(p);
 	cp.compositeID = getID();
    // Stores clones rather than the live queues, so later edits here do not share queue objects
    // with the snapshot.
    cp.queue = (ListQueue)queue.clone();
    cp.queueTop = (ListQueue)queueTop.clone();
    cp.queueBottom = (ListQueue)queueBottom.clone();

    // The state just captured counts as saved.
    unmarkChanged();
    return cp;
  }

/**
* sets the state of the Composite according to the CompositeProperties
* @param p Properties-set the of the Composite
*/  
   public void setProperties(Properties p) {
    super.setProperties(p);
    CompositeProperties cp= (CompositeProperties)p;

    // Cloning again lets the same properties object be restored more than once. currQueue still
    // names the old queue until the next getFirstItem.
    queue = (PriorityQueue)cp.queue.clone();
    queueTop = (PriorityQueue)cp.queueTop.clone();
    queueBottom = (PriorityQueue)cp.queueBottom.clone();
    setID(cp.compositeID);

    markChanged();					// set as changed
  }

  /**
   * Inner class: a serialized instance carries its enclosing Composite with it.
   */
  class CompositeOperation implements Serializable {
    public Item item;
    public int operation; 
    public int layer;

    public CompositeOperation (Item item, int operation, int layer){
      this.item = item;
      this.operation = operation;
      this.layer = layer;
    }
    public String toString() {
       switch(operation) {
  	   case COMP_ADD:   
  	   return ("addItem(" + item.getName() + "," + layer + ")");
       case COMP_DELETE:   
       return ("deleteItem(" + item.getName() + ")");
       case COMP_LOWER:   
	   return ("lowerItem(" + item.getName() + ")");
       case COMP_RAISE:   
	   return ("raiseItem(" + item.getName() + ")");
       default: return "<unknown sub-modifier>";
       }
    }
  }

  //-----------------------------
  //  properties display methods
  //-----------------------------
  /** display first property of this object */
  public void dumpFirstProperties() {
	  dumpProperties(getFirstProperties());
  }

  /** display last property of this object */
  public void dumpLastProperties() {
	  dumpProperties(getLastProperties());
  }

  /** print the queues of the given properties */
  public void dumpProperties(Properties p) {
    CompositeProperties cpp = (CompositeProperties)p;
    Item tmp;

    System.out.print("{ queueTop=[");
    // Walks the cursors of the queues held in the properties object, not this Composite's own
    // queues.
    for(tmp=cpp.queueTop.firstItem();tmp!=null;tmp=cpp.queueTop.nextItem())
      System.out.print( tmp + ", ");
    System.out.println("],");

    System.out.print("  queue=[");
    for(tmp=cpp.queue.firstItem();tmp!=null;tmp=cpp.queue.nextItem())
      System.out.print( tmp + ", ");
    System.out.println("],");

    System.out.print("  queueBottom=[");
    for(tmp=cpp.queueBottom.firstItem();tmp!=null;tmp=cpp.queueBottom.nextItem())
      System.out.print( tmp + ", ");
    System.out.println("] }");    
  }

  //---------------------
  //  X-Fig I/O methods
  //---------------------
  /** output into a XFig save file */
  public void writeXFigObject(PrintWriter xfig) {
    if (Alrolia.IO_DEBUGMODE || Alrolia.DEBUGMODE)
    	System.err.println("** Composite: writeXFigObject() -->");

    if (Alrolia.IO_DEBUGMODE || Alrolia.DEBUGMODE)
    	xfig.println("# begin composite -->");
    // Items are written bottom layer first, top layer last.
    for(Item tmp=getFirstItem(); tmp!=null; tmp=getNextItem())
      tmp.writeXFigObject(xfig);
    if (Alrolia.IO_DEBUGMODE || Alrolia.DEBUGMODE)
    	xfig.println("# <-- end composite");

    if (Alrolia.IO_DEBUGMODE || Alrolia.DEBUGMODE)
    	System.err.println("** <-- Composite: writeXFigObject()");
  }
  //---------------------
/**
* returns the number of Items in the bottom and middle layers plus one
* @return item count
*/  
  public int getItemCount(){
    // Annotation-layer items are not counted. Example: 2 bottom, 3 middle and 5 annotation items
    // give 6.
    return (queue.getSize() + queueBottom.getSize() + 1);
  }
  //---------------------
/**
* returns the operation of a composite operation object
*/  
  public static int getOperation(Object co){
    // Any object other than a CompositeOperation makes the cast throw ClassCastException.
    return ((CompositeOperation)co).operation;
  }
/**
* returns the Item of a composite operation object
*/  
  public static Item getItem(Object co){
    return ((CompositeOperation)co).item;
  }
/**
* returns the layer of a composite operation object
*/  
  public static int getLayer(Object co){
    return ((CompositeOperation)co).layer;
  }
}
