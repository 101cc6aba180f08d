/*
 * Carries an oval annotation's owner and its offset from that owner.
 */
package alrolia.annotate;

import alrolia.DPair;
import alrolia.GraphItemProperties;
import alrolia.Obj;

public class AnnotationOvalObjProperties extends GraphItemProperties {
	public Obj annoOwner = null;
	public DPair rel_pos = null;
}
