package alrolia;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import alrolia.io.Attribute;

/*********************************************************************

Obj
---

This is an abstract class for all objects represented internally.

The super class is general to all kind of objects possible. The
parent-child relationship of objects is implemented in this class.
This class also provides methods to access geometry attributes of the
objects, i.e. size and position.

*********************************************************************/

public abstract class Obj extends RecordObject implements Item, Serializable {

  /**
   * Changes are recorded as attributes keyed by modifier ID: 0 visibility, 1 position, 2 size, 3
   * color, 4 geometry. The IDs the setters queue must match the cases in setAttribute(). The
   * transient fields are not restored by deserialization, since field initialisers do not run
   * then: out, warn, err and drawAttr come back null and hasBeenDrawn false.
   */
  static final long serialVersionUID = -7566849813734614219L;
  
  /** Output object. */
  protected transient LibMsgOutput out = new LibMsgOutput(this);
  /** Warning output object. */
  protected transient LibMsgOutput warn = new LibMsgOutput(this, MessageOutput.WARN);
  /** Error output object. */
  protected transient LibMsgOutput err = new LibMsgOutput(this, MessageOutput.ERR);

  // default attribute values 
  /** Default color. */
  private final static Color COLOR = Color.black;
  /** Default color, if highlighted. */
  private final static Color HLCOLOR = Color.red;
  /** Default highlighting mode, i.e. no highlighting. */
  private final static boolean HLMODE = false;
  /** Default image visibility. */
  private final static boolean VISIBLE = true;
  
  /** Parent component. */
  private Composite parent;

  /** Current color. */
  private Color color;
  /** Current highlight color. */
  private Color hlcolor;

  /** Bounding box */
  private BBox bbox;

  /** Storage for the instantaneous properties. */
  protected transient DrawAttr drawAttr = null;

  /** Shall bounding box be visible? */
  private boolean bboxVisible = false;

  // Set once the object has been drawn; reported by recordStatus().
  private transient boolean hasBeenDrawn = false;
  
  /** The current highlight mode. */
  protected boolean hlmode;
  /** Shall the item (object) be drawn? */
  protected boolean visible;

  /** Creates a new instance of Obj.
      @param pos Position of the object. 
      @param size Size of the object. */
  public Obj(DPair pos, DPair size) {
    this(pos, size, COLOR);
  }

  /** Creates a new instance of Obj.
      @param pos Position of the object. 
      @param size Size of the object.
      @param color Color of the object. */
  public Obj(DPair pos, DPair size, Color color) {
    this(pos, size, color, VISIBLE);
  }

  /** Creates a new instance of Obj.
      @param pos Position of the object. 
      @param size Size of the object.
      @param color Color of the object. 
      @param visible Graphic visibility. */
  public Obj(DPair pos, DPair size, Color color, boolean visible) {
    this(pos, size, color, HLCOLOR, HLMODE, visible);
  }

  /** Creates a new instance of Obj.
      @param pos Position of the object. 
      @param size Size of the object.
      @param color Color of the object. 
      @param hlcolor Highlihting color. */
  public Obj(DPair pos, DPair size, Color color, Color hlcolor) {
    this(pos, size, color, hlcolor, HLMODE, VISIBLE);
  }
  
  /** Creates a new instance of Obj.
      @param pos Position of the object. 
      @param size Size of the object.
      @param color Color of the object. 
      @param hlmode Initial highlighting mode. 
      @param visible Initial visibility. */
  public Obj(DPair pos, DPair size, Color color, Color hlcolor, boolean hlmode, boolean visible) {
    // bbox must exist before setPosTrans() and setSizeTrans() below, which store into it.
    bbox = new BBox();    

    this.hlmode = hlmode;
    this.visible = visible;
    
    // These setters are public and overridable, so a subclass override runs here before that
    // subclass's own fields are initialised.
    setHighlightColor(hlcolor); // must be first!
    setColorTrans(color); // must be second!
    setPosTrans(pos);
    setSizeTrans(size);

  }

  /** Returns the drawing attributes. 
      @see DrawAttr */
  public DrawAttr getDrawAttr() {
    return drawAttr;
  }

  /** Sets the parent component of this object.
      @param parent Parent of the object. */
  public void setParent(Composite parent) {
    // Compared by reference, so markChanged() runs only when a different parent object is set.
    if (this.parent != parent) markChanged(); 
    this.parent = parent;
  }

  /** Returns the parent of the object.
      @return The parent of the object. */
  public Composite getParent() {
    return parent;
  }

  /** Returns the current CompPanel which contains this object.
      @return CompPanel associated with <code>this</code>. 
      @see alrolia.gui.CompPanel */
  public CompPanel getCompPanel() {
    Composite tmp = getParent();
    if (tmp == null) {
      System.err.println("Obj::getCompPanel(): Item  has no parent:");
      System.err.println("    " + tmp);
      return null;
    }
    // The search starts at the direct parent, so a CompPanel parent is returned itself. null is
    // returned when no ancestor is a CompPanel.
    while ((!(tmp instanceof CompPanel)) && (tmp != null)) {
      tmp = tmp.getParent();
    }
    if (tmp == null)
      System.err.println("Obj::getPanel(): Parent CompPanel not found!");
    return (CompPanel) tmp;
  }
  
  /** Provides a handle to all (non-composite) objects, which are
      present. I.e. in a simple image without nesting
      this returns a pointer to itself, in a more complex
      image a list of all single object elements.
      @param objList Vector; the objects are added to this Vector. */
  public void addRealObjects(Vector objList) {
    objList.addElement(this);
  }

  /** This method is equal to addRealObjects(). But, this methods can't be
      overwritten.
      @param objList The vector the objects have to be added to. */
  public final void addAllObjects(Vector objList) {
    // Final, so unlike addRealObjects() it always adds just this object.
    objList.addElement(this);
  }

  public final void addAllItems(Vector objects) {
    objects.addElement(this);
  }

  public final void addAllChangedItems(Vector objList) {
    // Only objects flagged as changed are collected.
    if (this.hasChanged()) objList.addElement(this);
  }
  
  /** Sets the overall color of the object.
      @param color Color of the object. 
      @see Obj#setColorTrans */
  public final void setColor(Color color) {
    // color must not be null, because the copy below dereferences it.
    setColorTrans(color);
    markChanged(); // we changed, redraw is needed
    // a copy of the color is queued
    Color newColor = new Color(color.getRed(), color.getGreen(), color.getBlue());
    // Always queued, unlike setPos(DPair) and setGeometry(), which queue only while
    // Alrolia.isRecording().
    addAttributeToQueue(3, new Attribute(newColor));
  }

  /** Sets the overall color of the object without recording the change.
      @param color Color of the object. */
  public void setColorTrans(Color color) {
    this.color = color;
    propertiesChanged();
  }

  /** Returns the color of the object.
      @return Color of the object. */
  public Color getColor() {
    return color;
  }
  
  /** Sets the absolute position of the object.
      @param pos Position of the object. 
      @see #setPosTrans */
  public final void setPos(DPair pos) {
    setPosTrans(pos);
    markChanged(); // we changed, redraw is needed
    if (Alrolia.isRecording()) {
      // The queued pair is a clone, so later changes to pos do not alter the record. A null
      // position is recorded as null.
      if (pos != null)
	addAttributeToQueue(1, new Attribute((DPair) pos.clone()));
      else 
	addAttributeToQueue(1, new Attribute(null));
    }
  }

  /** Sets the absolute position of the object.
      An absolute timestamp may be specified.
      @param pos Position of the object. 
      @param timeStamp Timestamp in milliseconds. */
  public final void setPos(DPair pos, long timeStamp) {
    setPosTrans(pos);
    markChanged(); // we changed, redraw is needed
    // This variant queues regardless of the recording state, stamped with the given time.
    if (pos != null)
      addAttributeToQueue(1, new Attribute(timeStamp, (DPair) pos.clone()));
    else 
      addAttributeToQueue(1, new Attribute(timeStamp, null));
  }

  /** Sets the position of the object without recording the change.
      @param pos Position of the object. */
  public void setPosTrans(DPair pos) {
    bbox.setPos(pos);
    propertiesChanged();
  }

  /** Sets the absolute position of the object.
      @param x Position in the x direction.
      @param y Position in the y direction.
      @see #setPos */
  public final void setPos(double x, double y) {
    setPosTrans(new DPair(x,y));
    markChanged(); // we changed, redraw is needed
    addAttributeToQueue(1, new Attribute(new DPair(x, y)));
  }

  /** Sets the position of the object without recording the change.
      @param x Position in the x direction.
      @param y Position in the y direction. */
  public void setPosTrans(double x, double y) {
    bbox.setPos(new DPair(x, y));
    propertiesChanged();
  }

  /** Returns the absolute position of the upper left corner of the object. 
      @return Position of the object. */
  public DPair getPos() { return bbox.getPos(); }

  /** Sets the absolute size of the object.
      @param size Absolute size. 
      @see #setSizeTrans */
  public final void setSize(DPair size) {
    setSizeTrans(size);
    // Size is queued before markChanged(), the reverse order of setPos(). A null size is recorded
    // as null.
    if (size != null)
      addAttributeToQueue(2, new Attribute((DPair)size.clone()));
    else 
      addAttributeToQueue(2, new Attribute(null));
    markChanged();
  }

  /** Sets the size of the object without recording the change.
      @param size Size of the object. */
  public void setSizeTrans(DPair size) {
    bbox.setSize(size);
    propertiesChanged();
  }
  
  /** Sets the absolute size of the object.
      @param xs Size in the x direction.
      @param ys Size in the y direction. */
  public final void setSize(double xs, double ys) {
    setSizeTrans(xs, ys);
    addAttributeToQueue(2, new Attribute(new DPair(xs, ys)));
    markChanged();
  }

  /** Sets the size of the object without recording the change.
      @param xs Size in the x direction.
      @param ys Size in the y direction. */
  public void setSizeTrans(double xs, double ys) {
    bbox.setSize(new DPair(xs, ys));
    propertiesChanged();
  }

  /** Returns the absolute size of the object.
      @return The absolute size. */
  public DPair getSize() { return bbox.getSize(); }

  /** Sets the geometry an object to the specified pair of pairs.
      This method is equal to:
<pre>
        setPos(pairList[0]);
        setSize(pairList[1]);
</pre>
      @param pairList A pair of pair, pairList[0] = Position,
                      pairList[1] = Size.*/
  public final void setGeometry(DPair[] pairList) {
    setGeometryTrans(pairList);
    markChanged();
    // When not recording, the state still changes but nothing is queued.
    if (!Alrolia.isRecording()) return;
    DPair[] newPL = new DPair[pairList.length];
    for (int i=0; i<pairList.length; i++)
      newPL[i] = (DPair) pairList[i].clone();
    addAttributeToQueue(4, new Attribute(newPL));
  }

  /** Sets the geometry an object to the specified pair of pairs
      without recording the change.
      @param pairList A pair of pair, pairList[0] = Position,
                      pairList[1] = Size.*/
  public void setGeometryTrans(DPair[] pairList) { 
    // Anything other than exactly two pairs is reported through err and leaves position and size
    // unchanged.
    if (pairList.length != 2) {
      err.pstr("setGeometry", "Exactly two pairs required");
      return;
    }
    setPosTrans(pairList[0]);
    setSizeTrans(pairList[1]);
  }
  
  /** Returns the geometry attributes of an object.
      @return A two dimensional array. Position is at DPairList[0], size at
              DPairList[1]. 
      @see #getPos getSize */  
  public DPair[] getGeometry() {
    DPair[] pairList = new DPair[2];
    pairList[0] = getPos();
    pairList[1] = getSize();
    return pairList;
  }
  
  /** Executes a user defined transformation. 
      Currently not implemented.
      @param transType The transformation type. 
      @param value The value of the transformation. */
  public void setCustomTrans(int transType, DTuple value) {}

  /** Modulates the current object size. Both directions may
      be scaled differently. Please notice that the modulation 
      is a percentual one. That is, a objects original size 
      is scaled <code>factor</code> times.
      @param factor Scale factor. */
  public void scale(DPair factor) {
    // Factors multiply per axis: size (0.2, 0.1) with factor (2, 0.5) becomes (0.4, 0.05). The
    // result goes through setSize(), so it is recorded.
    DPair curS = getSize();
    curS.value[0] *= factor.value[0];
    curS.value[1] *= factor.value[1];
    setSize(curS);
  }

  /** Sets the current highlighting color (used if the appropiate highlighting
      mode is enabled).
      @param color Highlight color.
      @see alrolia.Obj#highlight */
  public void setHighlightColor(Color color) {
    hlcolor = color;
  }

  /** Returns the highlight color pattern used in this object.
      @return Highlight color pattern of the object.
      @see alrolia.Obj#highlight, setHighlightColor */
  public Color getHighlightColor() {
    return hlcolor;
  }

  /** Sets up the object for highlighting mode. This is done by
      simply toggling the highlighting mode. The highlight
      color may be specified using the Obj#setHighlightColor() method.
      @see alrolia.Obj#setHighlightColor */
  public void highlight() { hlmode = !hlmode; }

  /** Sets the object unhighlighted. */
  public void unhighlight() { hlmode = false; }

  /** Sets the object visible.
      @see Obj#hide */
  public void show() { setVisible(true); }

  /** Sets the object invisible. 
      @see Obj#show */
  public void hide() { setVisible(false); }

  /** Sets the visibility of the object.
      @param b Visible (true) or not.
      @see #show hide */
  public void setVisible(boolean b) { 
    // Marks the object changed and queues the value even when visibility does not change.
    visible = b;
    markChanged(); // we changed, redraw is needed
    addAttributeToQueue(0, new Attribute(new Boolean(b)));
  }

  /** Returns the actual visibility of the object.
      @return The visibility status of the object. */
  public boolean isVisible() { return visible; }

  /** This is the update handler for all objects which 
      are repsonsible for displaying internal data objects. 
      @param id  The attributes which have changed.
      @return Status of the call; always 0 here. */
  public int statusChanged(int id) { 
    return 0; 
  }

  /** Returns the bounding box of the object. */
  public BBox getBBox() {
    if (bbox == null)
      bbox = new BBox(getPos(), getSize());
    if ((bbox.getPos() == null) || (bbox.getSize() == null))
      bbox = new BBox(getPos(), getSize());
    return bbox;
  }
  
  /** Sets the bounding box visiblity to true. */
  public void showBBox() {
    bboxVisible = true;
  }
  
  /** Sets the bounding box visiblity to false. */
  public void hideBBox() {
    bboxVisible = false;
  }
  
  /** Draws the bounding box as a red rectangle, if it is flagged visible.
      In this implementation highlighting is ignored.
  */
  public void draw() {
    // Nothing is drawn unless showBBox() was called, drawAttr is set and it holds a Graphics.
    if (!bboxVisible) return;

    if (drawAttr == null) {
      System.err.println("Obj::DrawAttr not found!");
      return;
    }
    
    if (drawAttr.graphics == null) return;

    BBox bbx = getBBox();
    
    int x = drawAttr.getPosX(bbx.pos.value[0]);
    int y = drawAttr.getPosY(bbx.pos.value[1]);
    int w = drawAttr.getWidth(bbx.size.value[0]);
    int h = drawAttr.getHeight(bbx.size.value[1]);
    
    drawAttr.graphics.setColor(Color.red);
    drawAttr.graphics.drawRect(x, y, w, h);
    
  }

  // Draws the object and marks it as drawn.
  public final void superDraw() {
    // draw() dispatches to the subclass. The flag is set only after it returns, so a draw() that
    // throws leaves it false.
    draw();
    hasBeenDrawn = true;
  }

  // Returns whether the object has been drawn at least once.
  protected boolean recordStatus() {
    return hasBeenDrawn;
  }
    
  /** Sets the drawing attributes of this object.
      @param drawAttr The graphics object of the parent. */
  public void updateDrawAttr(DrawAttr drawAttr) {
    if ( Alrolia.DEBUGMODE ) System.err.println("Obj::updateDrawAttr()");
    if (drawAttr == null) System.err.println("Obj::drawAttr==null");
    // A null drawAttr is reported but still stored.
    this.drawAttr = drawAttr;
  }

  /** Returns a quick and dirty object {@link IntBBox}, which may be used
      to determine the positions in a more or less exact way.
      @return A new object instance of {@link IntBBox}. 
      @see alrolia.IntBBox */
  public IntBBox getIntBBox() {
    return new IntBBox(this);
  }

  /** Returns the objects' string representation.
      @return String description of object type, position and size. */  
  public String toString() {
    String tmp = getClass().getName();
    try {
      tmp = tmp + "@" + getPos() + ", size " + getSize();
    }
    catch (NullPointerException e) {
      tmp = tmp + " (not initialised)";
    }
    return tmp;
  }

  /** Does nothing. Used for internal zooming. */
  public void zoomNotify() {}

  /** Removes this object form its parent. */
  public void removeFromParent() {
    if (getParent() != null) {
      getParent().deleteItem(this);
    }
    else {
      System.err.println("CompObj::removeFromParent() I don't have a parent!");
    }
  }  

  /** Returns the number of Items. 
      @return Integer of one, since we are no composite object. */
  public int getItemCount() { return 1; }
    
  /** Applies an attribute value to the object.
      @param modifier The modifier ID.
      @param attr The Attribute-holding object. */
  public void setAttribute(int modifier, Attribute attr) {
    // Each case applies through the public recording setters, so applying an attribute also marks
    // the object changed and queues it again. For case 0, attr.value must be a Boolean.
    switch (modifier) {
    case 0: // visibility
      if (((Boolean)attr.value).booleanValue())
	show();
      else
	hide();
      break;
      
    case 1: // position
      if (attr.value != null) {
	setPos((DPair)attr.value);
      }
      else {
	// A null position is passed on as null.
	setPos(null);
      }
      break;
    case 2: // size
      // A null size is ignored here, unlike a null position.
      if (attr.value != null) {
	setSize((DPair)attr.value);
      }
      break;
    case 3: // color
      Color c = (Color) attr.value;
      // attr.value must be a non-null Color; a copy of it is applied.
      Color newC = new Color(c.getRed(), c.getGreen(), c.getBlue());
      setColor(newC);
      break;
    case 4: // geometry
      if (attr.value != null) {
	setGeometry((DPair[])attr.value);
      }
      break;
    default:
      // RecordObject handles the remaining modifiers
      super.setAttribute(modifier, attr);
      break;
    }
  }
  
  /** Returns a cloned ItemProperties-Object. 
      @return ItemProperties object. */
  public Properties getProperties() {
    // getProperties(Properties) casts the superclass result to ItemProperties, so the object
    // passed in must be one.
    ItemProperties ip = new ItemProperties();
    return getProperties(ip);
  }
  
  /** Returns a cloned ItemProperties-Object. 
      This represents a basic implementation, only containing the
      variables pos, size, color, visible and parent attributes.
      @return ItemProperties object. */
  public Properties getProperties(Properties p) {
    // first get parent properties
    ItemProperties ip = (ItemProperties) super.getProperties(p); // recordobject
    // Item required attributes
    if (getPos() != null)
      ip.pos = (DPair) getPos().clone();
    // pos, size and color are copied, so later edits of the returned properties do not reach this
    // object.
    if (getSize() != null)
      ip.size = (DPair) getSize().clone();
    Color tmp = getColor();
    if (tmp != null)
      ip.color = new Color(tmp.getRed(), tmp.getGreen(), tmp.getBlue());
    ip.visible = isVisible();
    ip.parent = getParent();
    return ip;
  }
  
  /** Applies a properties object to an Item.
      This implementation handles position, size, color, parent and visibility attributes.
      @param p Properties object.*/
  public void setProperties(Properties p) {
    // get super object's properties
    super.setProperties(p); // recordobject
    
    // Item required attributes
    ItemProperties ip = (ItemProperties) p;
    // Applied through the recording setters, so each property is queued. A null pos or size is
    // passed on as null.
    if (ip.pos != null)
      setPos((DPair)ip.pos.clone());
    else 
      setPos(null);
    
    if (ip.size != null)
      setSize((DPair)ip.size.clone());
    else 
      setSize(null);
    
    setParent(ip.parent);
    if (ip.color != null)
      setColor(new Color(ip.color.getRed(), ip.color.getGreen(), ip.color.getBlue()));
    setVisible(ip.visible);
  }

    
  protected void registerObject() {}
  protected void unregisterObject() {}

  /** Writes the object in XFig format into the PrintWriter. 
      @param xfig The writer. */
  public void writeXFigObject(PrintWriter xfig) {
    // Writes only a comment line with the name; OvalObj writes its own figure data.
    xfig.println("# " + getName());
  }
  
}
