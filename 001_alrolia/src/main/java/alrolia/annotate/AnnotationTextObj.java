/*
 * A draggable text annotation that starts as the single character "|" at the given position, with
 * the given font size, alignment, font name and colour. Its owner and real-object hooks do
 * nothing.
 */
package alrolia.annotate;

import java.awt.Color;
import java.util.Vector;

import alrolia.DPair;
import alrolia.Obj;
import alrolia.TextObj;

public class AnnotationTextObj extends TextObj implements AnnotationItem
{
   static final long serialVersionUID = -7816282981269344428L;
   
   public AnnotationTextObj(DPair pos, int size, int align, String fontName, Color color)
   {
      super("|", pos, 0.0, size, align, true, fontName, 0, color);
   }

   public void setOwner(Obj owner) {}

   public void addRealObjects(Vector objList) {}

   public boolean isDraggable()
   {
      return true;
   }
}
