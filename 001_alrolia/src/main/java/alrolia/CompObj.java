package alrolia;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import alrolia.io.Attribute;
import alrolia.utils.Misc;

/**
 * This class extends <CODE>Composite</CODE> and implements the interface <CODE>Item</CODE>.
 * It collects <CODE>Items</CODE> to a group.
 * Changes of geometry, color and drawing are forwarded to the items of the group.
 * <br> <br>
 * Each object organized in groups has a relativ coordinate system and draw attributes,
 * derived from its parents draw attributes (coordinate system) and position+size.
 * The position and size are relative to the parents coordinate system in percent (1.0 = 100%).
 *
 * @see CompPanel
 * @see CompDrawAttr
 *
 */

public class CompObj extends Composite implements Item{

    // for Serializable
    static final long serialVersionUID = 7623181581705957293L;

    /**
     * This object's own coordinate system. It is attached to the parent's draw attributes in
     * setParent.
     */
    CompDrawAttr drawAttr = new CompDrawAttr();

    private boolean visible = true;
    private boolean showbbox;
    private boolean hasBeenDrawn = false;
    private Composite parent = null;

    /**
     * Returns reference to the parent <CODE>Composite</CODE>
     * of the current object.
     * @return The reference to the parent <code>Composite</code>.
     * @see Item#getParent
     */

    public Composite getParent(){
        return parent;
    }

    /**
     * Sets the parent <CODE>Composite</CODE> of the current object.
     * @see Item#setParent
     */

    public void setParent(Composite comp){
        this.parent = comp;
        // A null comp throws here, after the parent was already set and the change marked.
        markChanged();

        updateDrawAttr(comp.getDrawAttr());
    }

    /**
     * Computes and returns the next <CODE>CompPanel</CODE>
     * to which the objects is connected.
     * The reference of the parent object is returned if it is
     * a <CODE>CompPanel</CODE> else it searches for the next parent
     * which is a <CODE>CompPanel</CODE>.
     *
     * @return Next parent <CODE>CompPanel</CODE> for the current object.
     */

    public CompPanel getCompPanel(){
       Composite tmp = getParent();

        if(tmp == null){
            System.err.println("CompObj::getPanel(): Item has no parent!");
            return null;
        }

        // Walk up until a CompPanel is found. A root that is not a CompPanel yields null.
        while(!(tmp instanceof CompPanel) && tmp != null){
            tmp = tmp.getParent();
        }

        if(tmp == null){
            System.err.println("CompObj::getPanel(): Parent CompPanel not found!");
        }

        return (CompPanel) tmp;
    }

    /**
     * Forwards the call for adding the real objects to the contained objects.
     *
     * @see Composite#addRealObjects(Vector objList)
     */

    public void addRealObjects(Vector objList){
         Item tmp = getFirstItem();
         while(tmp != null){
             tmp.addRealObjects(objList);
             tmp = getNextItem();
         }
    }

    /**
     * Forwards the call for adding all objects to the contained objects.
     *
     * @see CompObj#addRealObjects(Vector objList)
     */

    public final void addAllObjects(Vector objList){
         Item tmp = this.getFirstItem();
         while(tmp != null){
             tmp.addAllObjects(objList);
             tmp = this.getNextItem();
         }
    }

    /**
     * Returns the DrawAttr object of this Item.
     */

    public DrawAttr getDrawAttr(){
        return drawAttr;
    }

    /** Sets the given DrawAttr as parent of this object's draw attributes
     *  and passes the update on to the contained items.
     */

    public void updateDrawAttr(DrawAttr drawAttr){
        this.drawAttr.setParent(drawAttr);
        // Take Graphics from the new parent. Then hand this object's draw attributes to every
        // child, so the update cascades down the tree.
        this.drawAttr.setGraphics(drawAttr.graphics);

        for(Item tmp = getFirstItem(); tmp != null; tmp = getNextItem()){
            tmp.updateDrawAttr(getDrawAttr());
        }
    }


    //******************************************
    //*** Methods for rendering the Drawables **
    //******************************************


    /**
    * Called by the rendering thread during its rendering phase.
    */

    public void draw(){

        if(getParent() == null){
            System.err.println(getName()+"::draw() parent is null!??");
        }

        if(drawAttr == null){
            System.err.println(getName()+"::draw() drawAttr is null!??");
        }

        // Graphics is refreshed from the parent on every draw, so it follows any Graphics change
        // above.
        drawAttr.graphics = getParent().getDrawAttr().graphics;

        // Children are skipped while hidden or while no initialised root is reached.
        if(!isVisible() || !getDrawAttr().isInitialised() || getParent() == null)
            return;

        for(Item tmp = getFirstItem(); tmp!=null; tmp=getNextItem()){
            tmp.superDraw();
        }

        if(showbbox){
            Graphics gr = getDrawAttr().graphics;
            gr.setColor(Color.red);
            gr.drawRect(getParent().getDrawAttr().getPosX(getPos().value[0]),
                         getParent().getDrawAttr().getPosY(getPos().value[1]),
                         getParent().getDrawAttr().getWidth(getSize().value[0]),
                         getParent().getDrawAttr().getHeight(getSize().value[1]));
        }
    }

    /**
    * Called by the rendering thread during its rendering phase, this wrapper
    * wraps the derived drawing function plus records the draw status.
    */

    public final void superDraw(){
        draw();
        // Set after draw returns, even when draw skipped drawing. An exception in draw leaves it
        // unchanged.
        hasBeenDrawn = true;
    }

    /**
    * Returns whether this object has been drawn.
    * @return The draw status.
    */

    protected boolean recordStatus(){
        return hasBeenDrawn;
    }

    //******************************************
    //****** Methods for changing Geometry *****
    //******************************************

    /**
     * Sets the objects geometry to the given one.
     */

    public final void setGeometry(DPair[] geometry){
        // Attribute codes 0 visibility, 1 position, 2 size, 3 color and 4 geometry must match the
        // switch in setAttribute.
        setGeometryTrans(geometry);
        markChanged();
        if(Alrolia.isRecording()){
          DPair[] copy = Misc.cloneDPairs(geometry);
          addAttributeToQueue(4,new Attribute(copy));
        }
    }

    /**
     * Sets the geometry to the given one, without recording it.
     * Implemented by changing the geometries of its sub-objects.
     */

    public void setGeometryTrans(DPair[] geometry){
        for(Item tmp = getFirstItem();
        tmp != null;
        tmp = getNextItem()){
            // Children get the recording setGeometry. While recording, CompObj children queue
            // their own entries as well.
            tmp.setGeometry(geometry);
        }
        propertiesChanged();
    }

    /**
    * Sets the <code>CompObj</code>'s position to the given one.
    */

    public final void setPos(DPair pos){
        setPosTrans(pos);
        markChanged();
        if(Alrolia.isRecording()){
            DPair cpy = Misc.cloneDPair(pos);
            addAttributeToQueue(1,new Attribute(cpy));
        }
    }


    /**
    * Sets the <code>CompObj</code>'s position to the given one, without recording it.
    */

    public void setPosTrans(DPair pos){
        drawAttr.setPos(pos);
        propertiesChanged();
    }

    /**
    * Sets the <code>CompObj</code>'s position to the given position, defined by the values.
    */

    public final void setPos(double x, double y){
        setPos(new DPair(x,y));
    }

    /**
    * Sets the <code>CompObj</code>'s position to the given position, defined by the values,
    * without recording it.
    */

    public void setPosTrans(double x, double y){
        setPosTrans(new DPair(x,y));
    }

    /**
    * Gets the <code>CompObj</code>'s current position from the DrawAttr-Obj.
    *
    * @return The drawattr-objects position.
    */

    public DPair getPos(){
        return drawAttr.getPos();
    }

    /**
    * Sets the <code>CompObj</code>'s size to the given one via the DrawAttr.
    */

    public final void setSize(DPair size){
        setSizeTrans(size);
        markChanged();
        if(Alrolia.isRecording()){
            DPair cpy = Misc.cloneDPair(size);
            addAttributeToQueue(2,new Attribute(cpy));
        }
    }

    /**
    * Sets the <code>CompObj</code>'s size to the given one, without recording it.
    */

    public void setSizeTrans(DPair size){
        drawAttr.setSize(size);
        propertiesChanged();
    }

    /**
    * Sets the <CODE>CompObj</CODE>'s size to the given size, defined by the values.
    */

    public final void setSize(double x, double y){
        setSize(new DPair(x,y));
    }

    /**
    * Sets the <CODE>CompObj</CODE>'s size to the given size, defined by the values,
    * without recording it.
    */

    public void setSizeTrans(double x, double y){
        setSizeTrans(new DPair(x,y));
    }

    /**
    * Gets the <CODE>CompObj</CODE>'s current size from the DrawAttr-Obj.
    *
    * @return The drawattr-objects size.
    */

    public DPair getSize(){
        return drawAttr.getSize();
    }

    /**
    * Scales the objects size in each component relative to the factors given
    * and sets the obtained size.
    */

    public void scale(DPair factor){
        DPair tmp = drawAttr.getSize();
        // Goes through the recording setSize. Size (0.5, 0.4) scaled by (2, 0.5) becomes (1.0,
        // 0.2).
        setSize(new DPair(tmp.value[0]*factor.value[0], tmp.value[1]*factor.value[1]));
    }

    /**
     * Sets the color of all sub-objects.
     */
    public final void setColor(Color color){
        setColorTrans(color);
        if(Alrolia.isRecording()){
            Color cpy = Misc.cloneColor(color);
            addAttributeToQueue(3,new Attribute(cpy));
        }
    }

    /**
     * Sets the color of all sub-objects.
     */

    public void setColorTrans(Color color){
        // Children get the non-recording variant, so only this object queues the color.
        for(Item tmp = getFirstItem(); tmp != null; tmp = getNextItem()){
            tmp.setColorTrans(color);
        }
    }

    /**
     * Method does nothing here because CompObj does not have any custom transformations.
     */

    public void setCustomTrans(int transType, DTuple modifier){
    }

    /**
     * Makes the object and its content visible.
     */

    public void show(){
        visible = true;
        markChanged();
        if(Alrolia.isRecording()){
            addAttributeToQueue(0,new Attribute(new Boolean(visible)));
        }
    }

    /**
     * Hides the object and its content.
     */

    public void hide(){
        visible = false;
        markChanged();
        if(Alrolia.isRecording()){
            addAttributeToQueue(0,new Attribute(new Boolean(visible)));
        }
    }

    /**
     * Returns the visibilty of the object.
     * @return <code>true</code> if the object and its elements are visible, <code>false</code> otherwise.
     */

    public boolean isVisible(){
        return visible;
    }

    /**
     * Returns a bounding box for the composite object,
     * built from its position and size.
     *
     * @return Bounding box of the composite object.
     */

    public BBox getBBox(){
        return new BBox(getPos(), getSize());
    }

    /**
     * Used for debugging.
     */

    public void showBBox(){
       showbbox = true;
    }

    /**
     * Used for debugging.
     */

    public void hideBBox(){
       showbbox = false;
    }

    /**
     * Removes the instance from its parent if it has one.
     */

    public void removeFromParent(){
        if(getParent() != null){
            // Without a parent this only logs.
            getParent().deleteItem(this);
        }
        else{
            System.err.println("CompObj::removeFromParent() I don't have a parent!");
        }
    }

    /**
    * Forwards the zoom notification to the contained items.
    */

    public void zoomNotify(){
        for(Item tmp = getFirstItem(); tmp != null; tmp = getNextItem()){
            tmp.zoomNotify();
        }
    }

    /**
    * Sets the scale of the <code>DrawAttr</code> of this object.
    */

    public void setScale(DPair scale){
        ((CompDrawAttr)getDrawAttr()).setScale(scale);
    }


    /**
    * Calls saveProperties on each sub-object.
    */

    public void saveProperties(){
        // Own properties are saved first, then each child's.
        super.saveProperties();
        for(Item tmp = getFirstItem(); tmp != null; tmp = getNextItem()){
            tmp.saveProperties();
        }
    }


    /**
     * Sets the value of the attribute identified by modifier to attr.
     */

    public void setAttribute(int modifier, Attribute attr){
        switch(modifier){
            case 0:
                // attr.value must have the type recorded for its code, or the cast throws.
                if(((Boolean) attr.value).booleanValue()){
                    show();
                }
                else{
                    hide();
                }
                break;
            case 1:
                setPos((DPair) attr.value);
                break;
            case 2:
                setSize((DPair) attr.value);
                break;
            case 3:
                setColor((Color) attr.value);
                break;
            case 4:
                setGeometry((DPair[]) attr.value);
                break;
            default: super.setAttribute(modifier, attr);
        }
    }

    /**
     * Returns the properties of the objects.
     */

    public Properties getProperties(){
        CompObjProperties cop = new CompObjProperties();
        return getProperties(cop);
    }

    /**
     * Put the properties of the object specific to <code>CompObj</code>
     * into a <code>Properties</code> object.
     * Ohter properties are put into the <code>p</code> object passed in the call.
     *
     * @param p container for the properties.
     */

    public Properties getProperties(Properties p){
        CompObjProperties cop = (CompObjProperties) super.getProperties(p);
        cop.pos = (DPair)getPos().clone();
        cop.size = (DPair)getSize().clone();
        cop.visible = isVisible();
        // The parent is stored by reference, not copied.
        cop.parent = getParent();
        return cop;
    }


    public void setProperties(Properties p){
        super.setProperties(p);
        CompObjProperties cop = (CompObjProperties) p;
        // The recording setters are used, so restoring marks changes and queues attributes while
        // recording.
        setPos(cop.pos);
        setSize(cop.size);
        if(cop.visible){ show(); }
        else{ hide(); }
        // parent is assigned directly, not through setParent. Only this object's draw attributes
        // are relinked; children and Graphics are not updated.
        parent = cop.parent;
        if(parent != null){
            ((CompDrawAttr)getDrawAttr()).setParent(parent.getDrawAttr());
        }
        else{
           ((CompDrawAttr)getDrawAttr()).setParent(null);
        }
    }

    /**
     * Add all Items of a CompObj hierarchy to the vector.
     */

    public final void addAllItems(Vector objects){
        // Pre-order: this object comes before its items.
        objects.addElement(this);
        for(Item tmp = getFirstItem();
            tmp != null;
            tmp = getNextItem()){
            tmp.addAllItems(objects);
        }
    }

    /**
     * Add all changed Items of a CompObj hierarchy to the vector.
     */
    public final void addAllChangedItems(Vector objects){
        // Children are visited even when this object is unchanged.
        if(this.hasChanged()){
            objects.addElement(this);
        }
        for(Item tmp = getFirstItem();
            tmp != null;
            tmp = getNextItem()){
            tmp.addAllChangedItems(objects);
        }
    }

    /**
     * Does nothing for a CompObj.
     */
    
    protected final void registerObject(){
    }

    /**
     * Does nothing for a CompObj.
     */

    protected void unregisterObject(){
    }

}
