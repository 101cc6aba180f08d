/*
 * Property record extending GraphItemProperties with a rectangle annotation's owner and its offset
 * from that owner, both null by default.
 */
package alrolia.annotate;

import alrolia.DPair;
import alrolia.GraphItemProperties;
import alrolia.Obj;

public class AnnotationRectObjProperties extends GraphItemProperties
{
   public Obj     annoOwner = null;
   public DPair   rel_pos   = null;
}
