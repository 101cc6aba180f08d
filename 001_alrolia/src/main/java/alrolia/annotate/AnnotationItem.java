package alrolia.annotate;

import alrolia.Item;
import alrolia.Obj;

/**
 * Items that can be attached to another object, their owner, and that may refuse dragging.
 */
public interface AnnotationItem extends Item {
	public static final long serialVersionUID = 8787596543165031259L;
	
	/**
	 * Change the owner of the live annotation.
	 * @param owner the new owner of the live annotation or null
	 * for no owner.
	 */
	public void setOwner(Obj owner);
	
	/**
	 * Whether the annotation can be dragged.
	 */
	public boolean isDraggable();
}
