/*
 * A zero-size, non-draggable annotation that draws a pointer image at its position. The image is
 * loaded when the object is created and loaded again by a draw that finds it null. draw also looks
 * up the draw attributes from the parent and the drawing panel from the CompPanel when first
 * needed.
 */
package alrolia.annotate;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.util.Vector;

import alrolia.DPair;
import alrolia.Obj;
import alrolia.utils.ImageLoader;

public class AnnotationPointerObj extends Obj implements AnnotationItem
{
   static final long serialVersionUID = -75538606709927911L;
   
   /**
    * Transient, so both are null after deserialization; draw fills them in again.
    */
   private transient Image imgPointer = null;
   private transient Panel ownerPanel = null;

   public AnnotationPointerObj(DPair pos)
   {
      super(pos, new DPair(0.0, 0.0));

      loadPointerImage();
   }
         
   private void loadPointerImage()
   {
      ImageLoader il = new ImageLoader();
      imgPointer = il.getImage("images/arrow_pointer.gif", Toolkit.getDefaultToolkit());
      // waitForAll blocks the caller until the image finishes loading or fails. Any exception from
      // the wait is swallowed, leaving whatever image was obtained.
      MediaTracker mt = new MediaTracker(null);
      mt.addImage(imgPointer, 0);
   
      try
      {
         mt.waitForAll();
      }
      catch (Exception e) {}
   }

   public void addRealObjects(Vector objList) {}

   public void setOwner(Obj owner) {}
   
   public void draw()
   {  
      // Without draw attributes or a Graphics, draw returns before super.draw, so nothing of this
      // object is painted.
      if (drawAttr == null)
         drawAttr = getParent().getDrawAttr();
 
      if (drawAttr == null)
         return;

      if (drawAttr.graphics == null)
         return;

      if (ownerPanel == null)
         ownerPanel = getCompPanel().getDrawPanel();
 
      if ((ownerPanel != null) && isVisible())
      {
         if ((imgPointer != null) && (getPos() != null))
         {
            drawAttr.graphics.drawImage(imgPointer, 
                drawAttr.getPosX(getPos().value[0]), 
                drawAttr.getPosY(getPos().value[1]),
                ownerPanel);
         }
         else
         {
            // Reloads the image but paints nothing on this pass; the pointer appears on a later
            // draw.
            loadPointerImage();
         }  
      }

      super.draw();
   }

   public boolean isDraggable()
   {
      return false;
   }
}
