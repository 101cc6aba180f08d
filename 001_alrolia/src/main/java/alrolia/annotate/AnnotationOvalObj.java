/*
 * An oval annotation that can be attached to an owner object and then moves with it. setOwner only
 * records the request, and the next draw() applies it through performSetOwner. That method
 * converts the oval's position into the owner's drawing space, stores the offset in rel_pos,
 * rescales the oval and queues one SET_OWNER_NEW event carrying the owner and the offset.
 * setAttribute replays such events, and the properties methods carry the owner and offset.
 */
package alrolia.annotate;

import java.awt.Color;
import java.util.Vector;

import alrolia.DPair;
import alrolia.DrawAttr;
import alrolia.Obj;
import alrolia.OvalObj;
import alrolia.Properties;
import alrolia.io.Attribute;
import alrolia.utils.Misc;

/**
 * An ellipse whose owner can be changed dynamically.
 */
public class AnnotationOvalObj extends OvalObj implements AnnotationItem {
	static final long serialVersionUID = -4479161896986716348L;
	
	static final int SET_OWNER = 951;
	static final int SET_OWNER_NEW = 952;
	
	private Obj owner;
	private DPair rel_pos;
	private DPair rueck_pos;
	
	private transient boolean ownerChanged = false;
	private transient Obj newOwner = null;
	
	/**
	 * Construct a new oval object.
	 * @param pos start position
	 * @param size size
	 * @param color color
	 */
	public AnnotationOvalObj(DPair pos, DPair size, Color color) {
		super(pos, size, color);
		rel_pos = new DPair(0d, 0d);
		rueck_pos = new DPair(0d, 0d);
	}
	
	/**
	 * Change the owner of the oval.
	 * @param owner new owner
	 */
	public void setOwner(Obj owner) {
		newOwner = owner;
		ownerChanged = true;
	}
	
	/**
	 * With a null newOwner the owner is simply cleared and the event is still queued, with no
	 * position or scale conversion. Otherwise the old drawAttr is needed, so it is fetched from
	 * the parent or from the old owner's parent when it is unset.
	 */
	private void performSetOwner() {
		if (newOwner != null) {
			if (drawAttr == null) {
				if (owner == null)
					drawAttr = getParent().getDrawAttr();
				else
					drawAttr = owner.getParent().getDrawAttr();
			}
			DrawAttr tmp_dA = newOwner.getDrawAttr();
			// The current position is taken to pixels in the old space, then back into the new
			// owner's relative coordinates.
			double nx = tmp_dA.getRelPosX(
					drawAttr.getPosX(getPos().value[0]));
			double ny = tmp_dA.getRelPosY(
					drawAttr.getPosY(getPos().value[1]));
			
			if (rel_pos == null)
				rel_pos = new DPair(0d, 0d);
			// getPos later returns owner position minus rel_pos. For example, an owner at (10,4)
			// and a converted position of (7,1) give rel_pos (3,3), and getPos yields (7,1) again.
			rel_pos.value[0] = newOwner.getPos().value[0] - nx;
			rel_pos.value[1] = newOwner.getPos().value[1] - ny;
		
			// One unit of the new space is measured in old relative units. If it spans 2 old
			// units, the factor is 0.5, so the size keeps its on-screen extent.
			double dAsX = 1.0 / drawAttr.getRelWidth(tmp_dA.getWidth(1.0));
			double dAsY = 1.0 / drawAttr.getRelHeight(tmp_dA.getHeight(1.0));
			scale(new DPair(dAsX, dAsY));
		}
		owner = newOwner;
		ownerChanged = false;
		markChanged();
		// Send the owner and the relative position together in one event.
		addAttributeToQueue(SET_OWNER_NEW, true, 
				new Attribute(new OwnerEvent(owner, 
											Misc.cloneDPair(rel_pos))));	
	}
	
	/* (non-Javadoc)
	 * @see alrolia.Obj#addRealObjects(java.util.Vector)
	 */
	public void addRealObjects(Vector objList) {
	}
	
	/* (non-Javadoc)
	 * @see alrolia.Obj#updateDrawAttr(alrolia.DrawAttr)
	 */
	public void updateDrawAttr(DrawAttr drawAttr) {
		if (owner==null)
			this.drawAttr = drawAttr;
	}
	
	/**
	 * The relative position is relative to its owner (using getPos).
	 * For getPosX and getPosY getPos is not important.
	 */
	public DPair getPos() {
		// The shared rueck_pos is returned, so each call overwrites the pair returned by the
		// previous one.
		if (owner!=null) {
			rueck_pos.value[0] = owner.getPos().value[0] - rel_pos.value[0];
			rueck_pos.value[1] = owner.getPos().value[1] - rel_pos.value[1];
			return rueck_pos;
		}
		else
			return super.getPos();
	}
	
	/**
	 * @see #getPos()
	 */
	public boolean isValid() {
		// The oval is valid when either size component is nonzero.
		return Math.abs(getSize().value[0]) + Math.abs(getSize().value[1]) > 0d;
	}
	
	public void draw() {
		if (ownerChanged)
			performSetOwner();
		// An owned oval always draws with its owner's drawAttr, and updateDrawAttr ignores updates
		// while an owner is set.
		if (owner != null)
			drawAttr = owner.getDrawAttr();
		super.draw();
	}
	
	public void setAttribute(int modifier, Attribute attr) {
		switch (modifier) {
			case SET_OWNER:
				setOwner((Obj) attr.value);
				break;
			// Replayed events set the owner and offset directly, with no conversion or scaling.
			// Cloning keeps rel_pos from sharing the event's pair.
			case SET_OWNER_NEW:
				owner = ((OwnerEvent) attr.value).newOwner;
				rel_pos = Misc.cloneDPair(((OwnerEvent) attr.value).new_rel_pos);
				break;
			default:	
				super.setAttribute(modifier, attr);
		}
	}
	
	public void setProperties(Properties p) {
		AnnotationOvalObjProperties aoop = (AnnotationOvalObjProperties) p;
		owner = aoop.annoOwner;
		// Any pending owner request is dropped, and drawAttr is cleared until a new one is
		// assigned.
		ownerChanged = false;
		drawAttr = null; // Alrolia automatically sets this
		rel_pos = Misc.cloneDPair(aoop.rel_pos);
		super.setProperties(p);
	}	
	
	public Properties getProperties() {
		return getProperties(new AnnotationOvalObjProperties());
	}
	
	public Properties getProperties(Properties p) {
		AnnotationOvalObjProperties aoop = 
			(AnnotationOvalObjProperties) super.getProperties(p);
		aoop.annoOwner = owner;
		aoop.rel_pos = (DPair) rel_pos.clone();
		return aoop;
	}
	
	/**
	 * An oval attached to an owner cannot be dragged.
	 */
	public boolean isDraggable() {
		return owner == null;
	}
	
	/**
	 * These accessors cast the queued event value to OwnerEvent, so any other value throws
	 * ClassCastException.
	 */
	public static Obj getNewOwner(Object event) {
		return ((OwnerEvent) event).newOwner;
	}
	
	public static DPair getRelPos(Object event) {
		return ((OwnerEvent) event).new_rel_pos;
	}
}
