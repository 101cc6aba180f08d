package alrolia.annotate;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import alrolia.BBox;
import alrolia.DPair;
import alrolia.DrawAttr;
import alrolia.Obj;
import alrolia.Properties;
import alrolia.io.Attribute;
import alrolia.utils.Misc;

/**
 * A line object can be created via the mouse. As a special feature, 
 * it can be declared as an arrow. A line is defined by two points,
 * the starting point and the end point. The starting point of new 
 * line is set to the current position of the mouse cursor using 
 * <code>setPosTrans(double, double)</code>. Now the end point will 
 * be set using <code>setEndPoint(double, double) setEndPoint</code>. 
 * That will happen continuously while the mouse is dragged. The line 
 * object and those both points are adjusted to the parent.
 */
public class AnnotationLineObj extends Obj implements AnnotationItem {
	static final long serialVersionUID = -5046598317299850114L;

	/**
	 * Modifiers dispatched in setAttribute. SET_OWNER has the same value as in AnnotationOvalObj,
	 * but the combined owner event differs (953 here, 952 there).
	 */
	private static final int SET_END_POINT  = 950;
	private static final int SET_OWNER      = 951;
	private static final int SET_OWNER_NEW  = 953; // Also start_pos and end_pos
	
	/**
	 * While owner is non-null, start_pos and end_pos are offsets from owner.getPos(); otherwise
	 * they are coordinates in the parent.
	 */
	Obj owner = null;
	private DPair start_pos;
	private DPair end_pos;
	/**
	 * Shared return buffer for getPos and getSize, so each call overwrites the pair returned by
	 * the previous one.
	 */
	private DPair rueck_pos;
	private int[] vx;
	private int[] vy;
	private static final int arrowratio = 15;
	private static final double epsilon = 1e-9;
	private boolean arrowMode = false;
	
	private transient boolean ownerChanged = false;
	private transient Obj newOwner = null;

	/**
	 * Create a new <code>AnnotationLineObj</code> with given starting 
	 * point, end point, color and arrow feature.
	 * @param start the starting point
	 * @param end the end point
	 * @param color the new color of the line object
	 * @param arrowMode if <code>true</code> the object is drawn as an 
	 * arrow, otherwise not
	 */
	public AnnotationLineObj(DPair start, DPair end, Color color, 
			boolean arrowMode){
		super(start, end, color);
		start_pos = (DPair) start.clone();
		end_pos = (DPair) end.clone();
		rueck_pos = new DPair(0d, 0d);
		this.arrowMode = arrowMode;
		vx = new int[3];
		vy = new int[3];
	}
	
	public void addRealObjects(Vector objList) {
	}

	/**
	 * Change the owner of the live annotation. The change is applied
	 * on the next call of <code>draw()</code>.
	 * @param owner the new owner or null for no owner
	 */
	public void setOwner(Obj owner) {
		// Setting the current owner again queues nothing.
		if (this.owner == owner)
			return;
		ownerChanged = true;
		newOwner = owner;
	}
	
	/**
	 * Converts both points from the old drawing space to pixels, then into the new owner's space,
	 * and subtracts the owner's position so they become offsets. With a null new owner the points
	 * are converted into the parent's space; with no owner before or after they are left as they are.
	 */
	private void performSetOwner() {
		if (newOwner != null || owner != null) {
			// drawAttr is null after setProperties or SET_OWNER_NEW, so the old parent's
			// attributes are used for the conversion.
			if (drawAttr == null) {
				if (owner == null)
					drawAttr = getParent().getDrawAttr();
				else
					drawAttr = owner.getParent().getDrawAttr();
			}
			DrawAttr target = (newOwner != null) ? newOwner.getDrawAttr() : getParent().getDrawAttr();
			double ox = (owner != null) ? owner.getPos().value[0] : 0;
			double oy = (owner != null) ? owner.getPos().value[1] : 0;
			double sx = target.getRelPosX(
					       drawAttr.getPosX(start_pos.value[0] + ox));
			double sy = target.getRelPosY(
					       drawAttr.getPosY(start_pos.value[1] + oy));
			double ex = target.getRelPosX(
					       drawAttr.getPosX(end_pos.value[0] + ox));
			double ey = target.getRelPosY(
					       drawAttr.getPosY(end_pos.value[1] + oy));
			double nx = (newOwner != null) ? newOwner.getPos().value[0] : 0;
			double ny = (newOwner != null) ? newOwner.getPos().value[1] : 0;
			start_pos.value[0] = sx - nx;
			start_pos.value[1] = sy - ny;
			end_pos.value[0] = ex - nx;
			end_pos.value[1] = ey - ny;
		}
		owner = newOwner;
		ownerChanged = false;
		markChanged();
		// Send the owner and both positions together in one event.
		addAttributeToQueue(SET_OWNER_NEW, true, 
				new Attribute(new OwnerLineEvent(owner, 
								Misc.cloneDPair(start_pos), 
								Misc.cloneDPair(end_pos))));	
	}

	/**
	 * Adjust the end point setting it localized to its parent.
	 * @param x the new x-value of the end point
	 * @param y the new y-value of the end point
	 */
	public void setEndPoint (double x, double y){
		// An owned line's points follow the owner, so direct edits are ignored.
		if(owner!=null)return;
		end_pos.value[0] = x;
		end_pos.value[1] = y;
		// Queued so receivers replay the change through setAttribute.
		addAttributeToQueue(SET_END_POINT, new Attribute(new DPair(x, y)));
		markChanged();
	}
	
	/**
	 * Updates the transposition of the line object. The position 
	 * is set to the specified values. Both points are moved by the 
	 * same offset, to keep the form of the line. That is done 
	 * using <code>setPosTrans(DPair)</code>. 
	 * @param px new x-value of the position
	 * @param py new y-value of the position
	 */
	public void setPosTrans (double px, double py){
		setPosTrans(new DPair(px, py));
	}
	
	/**
	 * @see #setPosTrans(double px, double py)
	 */
	public void setPosTrans(DPair n_pos){
		if(owner!=null)return;
		if(start_pos==null || end_pos==null || n_pos==null)return;
		// getPos is the minimum corner. For example, start (4,2) and end (1,6) give pos (1,2);
		// moving to (3,3) adds dx=2, dy=1 to both points.
		DPair pos = getPos();
		double dx = n_pos.value[0] - pos.value[0];
		double dy = n_pos.value[1] - pos.value[1];
		
		start_pos.value[0] += dx;
		start_pos.value[1] += dy;
		end_pos.value[0] += dx;
		end_pos.value[1] += dy;
		
		propertiesChanged();
	}
	
	/* (non-Javadoc)
	 * @see alrolia.Obj#updateDrawAttr(alrolia.DrawAttr)
	 */
	public void updateDrawAttr(DrawAttr drawAttr) {
		// While owned, draw takes drawAttr from the owner instead.
		if (owner==null)
			this.drawAttr = drawAttr;
	}
	
	/* (non-Javadoc)
	 * @see alrolia.Obj#isValid()
	 */
	public boolean isValid(){
		// Manhattan length; under 1e-9 the line counts as empty.
		double size = Math.abs(start_pos.value[0]-end_pos.value[0]);
		size += Math.abs(start_pos.value[1]-end_pos.value[1]);
		return size >= epsilon;
	}

	/* (non-Javadoc)
	 * @see alrolia.Net#draw()
	 */
	public void draw(){
		// A pending owner change is applied here, when draw attributes are available for the
		// conversion.
		if(ownerChanged) performSetOwner();
		if(owner != null) drawAttr = owner.getDrawAttr();
		else if (drawAttr==null) drawAttr = getParent().getDrawAttr();
		if(drawAttr == null) return;
		if(drawAttr.graphics == null) return;
		if(owner == null) 
			drawArrow(drawAttr.graphics, 
					drawAttr.getPosX(start_pos.value[0]), 
					drawAttr.getPosY(start_pos.value[1]), 
					drawAttr.getPosX(end_pos.value[0]), 
					drawAttr.getPosY(end_pos.value[1]));
		else
			drawArrow(drawAttr.graphics,
	  				drawAttr.getPosX(owner.getPos().value[0] + start_pos.value[0]), 
	  				drawAttr.getPosY(owner.getPos().value[1] + start_pos.value[1]),
	  				drawAttr.getPosX(owner.getPos().value[0] + end_pos.value[0]), 
	  				drawAttr.getPosY(owner.getPos().value[1] + end_pos.value[1]));
		super.draw();
	}
	
	/**
	 * Zero length draws nothing, which also avoids dividing by len. Head size is len/15 clamped to
	 * 5..10 pixels: len 90 gives 6, len 200 gives 10. (xs,ys) is the direction scaled to that
	 * size. The base corners are p2 minus it, plus or minus the perpendicular (ys,-xs), so the tip
	 * sits on p2.
	 */
	private void drawArrow(Graphics gr, int p1x, int p1y, int p2x, int p2y){
		int xD, yD, xs, ys, arrowSize;
		double len;
		xD = p2x -p1x;
		yD = p2y -p1y;
		len = Math.sqrt(xD * xD + yD * yD);
		if (len > 0) {
			gr.setColor(getColor());
			gr.drawLine(p1x, p1y, p2x, p2y);
			if (arrowMode){
				arrowSize = Math.min(Math.max((int)len/arrowratio,5),10);
				xs = (int) (xD * arrowSize / len);
				ys = (int) (yD * arrowSize / len);
				vx[0]= p2x;
				vy[0]= p2y;
				vx[1]=p2x+ys-xs;
				vy[1]=p2y-xs-ys;
				vx[2]=p2x-ys-xs;
				vy[2]=p2y+xs-ys;
				gr.fillPolygon (vx,vy,3);
				gr.drawPolygon (vx,vy,3);	
			}
		}
	}
	

	
	/* (non-Javadoc)
	 * @see alrolia.Obj#getPos()
	 */
	public DPair getPos(){
		// Top-left corner of the bounding box, shifted by the owner's position when owned.
		if (owner==null){
			if (start_pos.value[0] < end_pos.value[0])
				rueck_pos.value[0] = start_pos.value[0];
			else
				rueck_pos.value[0] = end_pos.value[0];
			
			if (start_pos.value[1] < end_pos.value[1])
				rueck_pos.value[1] = start_pos.value[1];
			else
				rueck_pos.value[1] = end_pos.value[1];
		}
		else{
			if (start_pos.value[0] < end_pos.value[0])
				rueck_pos.value[0] = owner.getPos().value[0]+start_pos.value[0];
			else
				rueck_pos.value[0] = owner.getPos().value[0]+end_pos.value[0];
			
			if (start_pos.value[1] < end_pos.value[1])
				rueck_pos.value[1] = owner.getPos().value[1]+start_pos.value[1];
			else
				rueck_pos.value[1] = owner.getPos().value[1]+end_pos.value[1];
		}
		return rueck_pos;
	}
	
	/**
	 * Returns the size of this line, that is represented by the size values 
	 * of its corresponding "bounding box", the smallest rectangle enclosing 
	 * the objects form, considered as horizontal and vertical distances 
	 * between the bounding box corners points.
	 */
	public DPair getSize(){
		// Offsets only, so owner position does not matter here.
		rueck_pos.value[0] = Math.abs(start_pos.value[0]-end_pos.value[0]);
		rueck_pos.value[1] = Math.abs(start_pos.value[1]-end_pos.value[1]);
		return rueck_pos;
	}
	
	/* (non-Javadoc)
	 * @see alrolia.Obj#getBBox()
	 */
	public BBox getBBox(){
		double x1 = start_pos.value[0];
		double y1 = start_pos.value[1];
		double x2 = end_pos.value[0];
		double y2 = end_pos.value[1];
		double tmp;
		if (x2 < x1){
			tmp = x2;
			x2 = x1;
			x1 = tmp;
		}
		if (y2 < y1){
			tmp = y2;
			y2 = y1;
			y1 = tmp;
		}
		// A BBox is position and size, so the size is the max corner minus the min corner.
		if (owner == null)
			return new BBox(new DPair(x1, y1), new DPair(x2 - x1, y2 - y1));
		else
			return new BBox(new DPair(owner.getPos().value[0] + x1, 
                                      owner.getPos().value[1] + y1), 
            	            new DPair(x2 - x1, y2 - y1));
	}
	
	/* (non-Javadoc)
	 * @see alrolia.Obj#setAttribute(int, alrolia.io.Attribute)
	 */
	public void setAttribute(int modifier, Attribute attr){
		DPair tmp;
		switch(modifier){
			case SET_END_POINT: // setEndPoint
				tmp = (DPair) attr.value;
				if(tmp != null)setEndPoint(tmp.value[0], tmp.value[1]);
				break;
			case SET_OWNER: // setOwner
				setOwner((Obj) attr.value);
				break;
			case SET_OWNER_NEW: // setOwner
				// The sender already converted the points, so they are taken as they are. drawAttr
				// is cleared so draw picks it up again.
				OwnerLineEvent ole = (OwnerLineEvent) attr.value;
				owner = ole.owner;
				start_pos = Misc.cloneDPair(ole.start_pos);
				end_pos = Misc.cloneDPair(ole.end_pos);
				drawAttr = null; // Alrolia automatically sets this later
				break;
			default: // probably a call of propertiesChanged.
				super.setAttribute(modifier, attr);
				break;
		}
	}
	
	/* (non-Javadoc)
	 * @see alrolia.Obj#setProperties(alrolia.Properties)
	 */
	public void setProperties(Properties p){
		AnnotationLineObjProperties alop;
		alop=(AnnotationLineObjProperties)p;
		// Rebuilt from RGB only, so any alpha is dropped.
		setColorTrans(new Color(alop.color.getRed(),alop.color.getGreen(),alop.color.getBlue()));
		start_pos = (DPair)alop.start_pos.clone();
		end_pos = (DPair)alop.end_pos.clone();
		arrowMode = alop.arrowMode;
		
		/* Handle owner changes */
		owner = alop.annoOwner;
		drawAttr = null; // Alrolia automatically sets this after removing the
		                 //item from its old parent and add it to the new one
		ownerChanged = false;
	}
	
	/* (non-Javadoc)
	 * @see alrolia.Obj#getProperties()
	 */
	public Properties getProperties(){
		return getProperties(new AnnotationLineObjProperties());
	}
	
	/* (non-Javadoc)
	 * @see alrolia.Obj#getProperties(alrolia.Properties)
	 */
	public Properties getProperties(Properties p){
		AnnotationLineObjProperties alop =
			(AnnotationLineObjProperties)super.getProperties(p);	
		alop.start_pos = (DPair)start_pos.clone();
		alop.end_pos = (DPair)end_pos.clone();
		alop.arrowMode = arrowMode;
		
		alop.annoOwner = owner;

		return alop;
	}
	
	public boolean isDraggable(){
		// Owned arrows are the only lines that cannot be dragged.
		return ( !arrowMode || (arrowMode && owner==null) );
	}
	
	public boolean isArrowMode() {
		return arrowMode;
	}
	/* (non-Javadoc)
	 * @see alrolia.Net#getPoints()
	 */
	public Vector getPoints(){
		// Holds the live point objects, so changing them moves the line.
		Vector dump = new Vector();
		dump.addElement(start_pos);
		dump.addElement(end_pos);
		return dump;
	}
	
	/**
	 * Readers for queued owner events; any other event type throws ClassCastException.
	 */
	public static Obj getNewOwner(Object event) {
		return ((OwnerLineEvent) event).owner;
	}
	
	public static DPair getStartPos(Object event) {
		return ((OwnerLineEvent) event).start_pos;
	}
	
	public static DPair getEndPos(Object event) {
		return ((OwnerLineEvent) event).end_pos;
	}
}
