/*
 * A black crosshair target, 0.05 by 0.05 units and centred on its position. It is drawn as two
 * concentric ovals, the inner one inset by INNER_X and INNER_Y on each side, with a horizontal and
 * a vertical line through the inner oval. Drawing then continues in Obj.draw.
 */
package alrolia.annotate;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import alrolia.DPair;
import alrolia.Obj;

public class AnnotationTargetObj extends Obj
{
   static final long serialVersionUID = -2217301620374758899L;
   
   private static final double INNER_X = 0.01;
   private static final double INNER_Y = 0.01;
   
   public AnnotationTargetObj(DPair pos)
   {
      super(pos, new DPair(0.05, 0.05));
   }

   public void addRealObjects(Vector objList) {}

   
   public void draw()
   {
      if ( drawAttr == null ) 
         drawAttr = getParent().getDrawAttr();

      Graphics gr = drawAttr.graphics;
      
      double sx = getSize().value[0] / 2.0; 
      double sy = getSize().value[1] / 2.0;      
      
      // Example: at position 0.5 the outer oval spans 0.475 to 0.525, and the inner one starts
      // 0.01 further in at 0.485 with width 0.03, ending at 0.515.
      int x  = drawAttr.getPosX(getPos().value[0] - sx);
      int x2 = drawAttr.getPosX(getPos().value[0] - sx + INNER_X);
      int y  = drawAttr.getPosY(getPos().value[1] - sy);
      int y2 = drawAttr.getPosY(getPos().value[1] - sy + INNER_Y);
      int w  = drawAttr.getWidth( getSize().value[0] );
      int w2 = drawAttr.getWidth( getSize().value[0] - 2 * INNER_X );
      int h  = drawAttr.getHeight(getSize().value[1]);
      int h2 = drawAttr.getHeight(getSize().value[1] - 2 * INNER_Y);
      
       gr.setColor(Color.black);
      
      gr.drawOval(x, y, w, h);
      gr.drawOval(x2,y2,w2,h2);
      
      gr.drawLine(x2, y2+h2/2, x2+w2, y2+h2/2);
      gr.drawLine(x2+w2/2, y2, x2+w2/2, y2+h2);
        
      super.draw();
   }
}
