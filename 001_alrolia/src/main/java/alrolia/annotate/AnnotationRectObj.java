/*
 * A rectangle annotation that can be attached to another object, its owner, and then follows it.
 * setOwner only records the request; the next draw carries it out. performSetOwner converts the
 * rectangle's screen position into the owner's frame and stores the offset from the owner's
 * position. It also rescales the rectangle to that frame and queues a SET_OWNER_NEW attribute with
 * the owner and offset. While owned, getPos is derived from the owner, drawing uses the owner's
 * draw attributes and dragging is off.
 */
package alrolia.annotate;

import java.awt.Color;
import java.util.Vector;

import alrolia.DPair;
import alrolia.DrawAttr;
import alrolia.Alrolia;
import alrolia.Obj;
import alrolia.Properties;
import alrolia.RectObj;
import alrolia.io.Attribute;
import alrolia.utils.Misc;

public class AnnotationRectObj extends RectObj implements AnnotationItem
{
   static final long serialVersionUID = 5270908248325373790L;
   
   /**
    * Modifier codes for setAttribute. SET_OWNER defers attaching through setOwner; SET_OWNER_NEW
    * applies a given owner and offset at once, with no scaling.
    */
   static final int SET_OWNER     = 951;
   static final int SET_OWNER_NEW = 952;
   
   private Obj            owner;
   /**
    * rel_pos is the owner's position minus this rectangle's position in the owner's frame.
    * rueck_pos is one buffer that getPos fills and returns each time.
    */
   private DPair          rel_pos;
   private DPair          rueck_pos;
   
   /**
    * The pending request from setOwner. It is transient, so it is not kept across serialization.
    */
   private transient boolean ownerChanged = false;
   private transient Obj     newOwner = null;
   
   public AnnotationRectObj(DPair pos, DPair size, Color color)
   {
      super(pos, size, color, Color.white, false);
      
      rel_pos = new DPair(0.0, 0.0);
      rueck_pos = new DPair(0.0, 0.0);
   }

   public void setOwner(Obj owner)
   {
     newOwner = owner;
     ownerChanged = true;
   }
   
   /**
    * Example: owner at (0.5, 0.5) and the rectangle mapping to (0.3, 0.2) in the owner's frame
    * gives rel_pos (0.2, 0.3), and getPos then yields (0.3, 0.2). Each scale factor is the
    * reciprocal of how many units of this frame one owner unit spans, so 0.5 gives 2.
    */
   private void performSetOwner()
   {
      if (newOwner != null)
      {
         // Without its own draw attributes, the rectangle borrows them from its parent or, if
         // already owned, from the old owner's parent, to get its current screen position.
         if (this.drawAttr == null)
         {
            if (owner == null)
               this.drawAttr = getParent().getDrawAttr();
            else
               this.drawAttr = owner.getParent().getDrawAttr();
         }
            
         DrawAttr tmp_dA = newOwner.getDrawAttr();
         
         double nx = tmp_dA.getRelPosX(this.drawAttr.getPosX(getPos().value[0]));
         double ny = tmp_dA.getRelPosY(this.drawAttr.getPosY(getPos().value[1]));
         
         if (rel_pos == null)
            rel_pos = new DPair(0.0, 0.0);
         
         rel_pos.value[0] = newOwner.getPos().value[0] - nx;
         rel_pos.value[1] = newOwner.getPos().value[1] - ny;
            
         double dAsX = 1.0/(this.drawAttr.getRelWidth(tmp_dA.getWidth(1.0)));
         double dAsY = 1.0/(this.drawAttr.getRelHeight(tmp_dA.getHeight(1.0)));
            	
         scale(new DPair(dAsX, dAsY));
      }  
      
      // A null newOwner detaches: owner becomes null with no conversion or scaling, and rel_pos is
      // left as it was.
      owner          = newOwner;
      ownerChanged   = false;
      markChanged();
      
      // getNewOwner and getRelPos in setAttribute read the queued OwnerEvent back.
      addAttributeToQueue(SET_OWNER_NEW, true, new Attribute(new OwnerEvent(owner, Misc.cloneDPair(rel_pos))));
   }

   public void addRealObjects(Vector objList) {}
   
   /**
    * While owned, outside draw attributes are ignored, because draw always takes the owner's.
    */
   public void updateDrawAttr(DrawAttr drawAttr) 
   {
      if (owner == null) 
         this.drawAttr = drawAttr;
   }
   
   /**
    * While owned, the same rueck_pos object is returned on every call, so a caller holding it sees
    * it change on the next call.
    */
   public DPair getPos()
   {
      if ( owner != null)
      {
         rueck_pos.value[0] = owner.getPos().value[0] - rel_pos.value[0];
         rueck_pos.value[1] = owner.getPos().value[1] - rel_pos.value[1];
         
         return rueck_pos;
      }
      
      return super.getPos();
   }
   
   public void draw()
   {
      // A pending owner change is applied first, so the draw-attribute choice below already sees
      // the new owner.
      if (ownerChanged)
         performSetOwner();
       
      if (owner != null)
         this.drawAttr = owner.getDrawAttr();
      
      super.draw();
   }
   
   public void setAttribute(int modifier, Attribute attr) 
   {
      switch(modifier) 
      {     
         case SET_OWNER: 
               System.out.println(new StringBuffer().append(getName()).append(": owner set.").toString());
               this.setOwner((Obj) attr.value);
            break;
         case SET_OWNER_NEW:
               if (Alrolia.DEBUGMODE)
                  System.out.println(new StringBuffer().append(getName()).append(": owner set (NEW!).").toString());
               // Takes owner and offset straight from the event, skipping the conversion and
               // scaling done in performSetOwner.
               owner = getNewOwner(attr.value);
               rel_pos = Misc.cloneDPair(getRelPos(attr.value));
            break;
         default: 
            super.setAttribute(modifier, attr);
      }
   }
   
   
   
   /**
    * Clears any pending setOwner and drops drawAttr, so it is taken from the owner, or supplied
    * again, before the next draw.
    */
   public void setProperties(Properties p)
   {
      AnnotationRectObjProperties arop = (AnnotationRectObjProperties) p;
      
      owner = arop.annoOwner;
      ownerChanged = false;
      drawAttr = null;
      rel_pos  = Misc.cloneDPair(arop.rel_pos);
      
      super.setProperties(p);
   }
   
   public Properties getProperties()
   {
      return getProperties(new AnnotationRectObjProperties());
   }

   public Properties getProperties(Properties p)
   {
      AnnotationRectObjProperties arop = (AnnotationRectObjProperties) super.getProperties(p);
      
      arop.annoOwner = owner;
      arop.rel_pos   = (DPair) rel_pos.clone();
      
      return arop;
   }
   
   
   /**
    * An owned rectangle's position is derived from its owner, so dragging it is refused.
    */
   public boolean isDraggable()
   {
      return (owner == null);
   }
   
   
   /**
    * Any value that is not an OwnerEvent throws ClassCastException.
    */
   public static Obj getNewOwner(Object CO)
   {
      return ((OwnerEvent) CO).newOwner;
   }
   
   public static DPair getRelPos(Object CO)
   {
      return ((OwnerEvent) CO).new_rel_pos;
   }
}
