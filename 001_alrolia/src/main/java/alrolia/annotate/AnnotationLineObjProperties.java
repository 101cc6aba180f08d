package alrolia.annotate;

import alrolia.DPair;
import alrolia.ItemProperties;
import alrolia.Obj;

/**
 * Properties of an AnnotationLineObj.
 */
public class AnnotationLineObjProperties extends ItemProperties{
	/**
	 * When set, start_pos and end_pos are offsets from this owner.
	 */
	public Obj annoOwner; // No collision with Item
	public DPair start_pos;
	public DPair end_pos;
	public boolean arrowMode;
}
