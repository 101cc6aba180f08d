/*
 * A freehand polyline annotation in one colour that starts from a single point, a clone of the
 * start given. It can always be dragged and reports itself valid. Its bounding box comes from its
 * position and size, and its owner and real-object hooks do nothing.
 */
package alrolia.annotate;

import java.awt.Color;
import java.util.Vector;

import alrolia.BBox;
import alrolia.DPair;
import alrolia.Obj;
import alrolia.PlineObj;

public class AnnotationPlineObj extends PlineObj implements AnnotationItem
{
   static final long serialVersionUID = 3541073753522279140L;
   
   public AnnotationPlineObj(DPair start, Color color)
   {
      super( color );
      Vector v = new Vector();
      v.addElement( (DPair) start.clone() );
      setPoints(v);
      markChanged();
   }

   public void addRealObjects(Vector objList) {}

   public void setOwner(Obj owner) {}
   
   public boolean isValid()
   {
      return true;
   }

   public BBox getBBox() 
   {
      return new BBox( getPos(), getSize() );
   }
   
   public boolean isDraggable()
   {
      return true;
   }
}
