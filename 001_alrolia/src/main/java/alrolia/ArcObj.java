package alrolia;

import java.awt.Color;
import java.io.PrintWriter;

import alrolia.io.Attribute;
import alrolia.utils.Misc;

/**
* This class represents an arc.
* The arc is defined by an enclosing (imagined) rectangle
* and two angles. The first angle describes the beginning
* of the arc, the second the angle between the first and the
* end of the arc.
* The first angle starts with 0 at 3 o'clock and
* increments counterclockwise.
*/

public class ArcObj extends GraphObj{

  //*****************************************
  //Constants for attributes of ArcObj
  //*****************************************

  public static final int TRANS_ANGLES = 0;

  // for Serializable
  static final long serialVersionUID = -1350768167655533437L;

  /**
   * Attribute code for queued recordings, dispatched in setAttribute. It is separate from
   * TRANS_ANGLES. A value equal to a superclass code would intercept that code before the default
   * branch.
   */
  private static final int ANGLES = 200;

  /**
   * The default is a half arc: start 0, extent PI radians.
   */
  private DPair angles = new DPair(0,Math.PI);


  //*****************************************
  //Constructors
  //*****************************************
  /**
  * Creates a new arc object. The arc has the color <code>color</code>.
  * The <code>position</code> and <code>size</code> specify the enclosing
  * (imagined) rectangle of the arc, as seen in the documentation to this class
  * the <code>angles</code> describe which parts of the ellipse are drawn.
  *
  * @param position the position of the arc in the drawing area [0.0 .. 1.0].
  * @param size the size of the arc in the drawing area.
  * @param angles the angles describing the arc.
  * @param color the drawing color.
  */

  public ArcObj(DPair position, DPair size, DPair angles, Color color){
    super(position,size,color,null,false);
    this.angles = Misc.cloneDPair(angles);
  }


  /**
  * Creates a new arc object. The arc has the color <code>color</code>
  * and will be filled with the color <code>fillColor</code>.
  * The <code>position</code> and <code>size</code> specify the enclosing
  * (imagined) rectangle of the arc, as seen in the documentation to this class
  * the <code>angles</code> describe which parts of the ellipse are drawn.
  *
  * @param position the position of the arc in the drawing area [0.0 .. 1.0].
  * @param size the size of the arc in the drawing area.
  * @param angles the angles describing the arc.
  * @param color the drawing color.
  * @param fillColor the color the arc will be filled with.
  */

  public ArcObj(DPair position, DPair size, DPair angles, Color color, Color fillColor){
    super(position,size,color,fillColor,true);
    this.angles = Misc.cloneDPair(angles);
  }



  //*****************************************
  //Methods
  //*****************************************


  //***** Setting changeable Attributes *****
  //*****************************************
  /**
  * Sets the angles describing the arc.
  * The first angle provides the starting point of the arc,
  * the second one the angle between the beginning of the arc
  * and the end of the arc (the angle can be also negative).
  * The angles are given in radians.
  *
  * @param angles the angles describing the arc
  * @see #getAngles
  */

  public void setAngles(DPair angles){
    // Apply the angles first, then mark the change. Queue an attribute only while recording.
    setCustomTrans(TRANS_ANGLES, angles);
    markChanged();
    if(Alrolia.isRecording())
      addAttributeToQueue(ArcObj.ANGLES,new Attribute(Misc.cloneDPair(angles)));
  }

  /**
  * Gets the angles describing the arc.
  * For more information on the representation see the
  * documentation to <code>setAngles</code>
  *
  * @return A DPair containing the angles describing the arc.
  * @see #setAngles
  */

  public DPair getAngles(){
    return Misc.cloneDPair(angles);
  }

  /**
  * This method will be called from the superclass GraphObj
  * to set a custom geometry of the arc. The transformation
  * type is ignored; the modifier always sets the angles of the arc.
  *
  * @param transType the type of the transformation, as they are defined in ArcObj.
  * @param modifier the value the arc should be changed by.
  */

  public void setCustomTrans(int transType, DTuple modifier){
    // The cast throws ClassCastException if modifier is not a DPair.
    angles.set((DPair)(modifier));
  }


  //**** Interacting with rendering system ****
  //*******************************************

  /**
  * Draws the arc to the surface associated with its
  * coordinate system.
  */

  public void draw(){
    // drawAttr is taken lazily from the parent. Nothing is drawn until one exists and it has a
    // Graphics.
    if(drawAttr == null){ drawAttr = getParent().getDrawAttr(); }
    if(drawAttr == null){ return; }
    if(drawAttr.graphics == null){ return; }

    DPair p = getPos();
    DPair s = getSize();
    int x = drawAttr.getPosX(p.value[0]);
    int y = drawAttr.getPosY(p.value[1]);
    int w = drawAttr.getWidth(s.value[0]);
    int h = drawAttr.getHeight(s.value[1]);
    // Radians are truncated to whole degrees, e.g. PI/2 gives 90 and 1.0 gives 57. The second
    // value is the extent, as Graphics.fillArc and drawArc expect.
    int as = (int) (angles.value[0] * 360 / Math.PI / 2 );
    int ae = (int) (angles.value[1] * 360 / Math.PI / 2 );
    // Fill first, so the outline is drawn on top of it.
    if(isFilled()){
        drawAttr.graphics.setColor(getFillColor());
        drawAttr.graphics.fillArc(x,y,w,h,as,ae);
    }

    drawAttr.graphics.setColor(getColor());
    drawAttr.graphics.drawArc(x,y,w,h,as,ae);
  }

  //****** Setting changeable properties ******
  //******************************************

  public void setAttribute(int modifier, Attribute attr){
     switch(modifier){
      case ArcObj.ANGLES:
        setAngles((DPair)attr.value);
        break;
      default: super.setAttribute(modifier,attr);
    }
  }

  public void setProperties(Properties p){
    super.setProperties(p);
    ArcObjProperties aop = (ArcObjProperties) p;
    // Assigned directly rather than through setAngles, so restoring properties neither marks a
    // change nor records.
    angles=Misc.cloneDPair(aop.angles);
  }

  public Properties getProperties(){
    ArcObjProperties aop = new ArcObjProperties();
    return getProperties(aop);
  }

  public Properties getProperties(Properties p){
    // The result of super is cast, so p must be an ArcObjProperties.
    ArcObjProperties aop = (ArcObjProperties) super.getProperties(p);
    aop.angles=Misc.cloneDPair(angles);
    return aop;
  }

  public void writeXFigObject(PrintWriter xfig){

    // Same lazy fallback as draw, but export needs no Graphics.
    if(drawAttr == null){ drawAttr = getParent().getDrawAttr(); }
    if(drawAttr == null){ return; }

    //Type (arc)
    xfig.print("5 ");

    //Subtype
    if(isFilled()){ xfig.print("2 "); }
    else{ xfig.print("1 "); }

    //Line Style (solid)
    xfig.print("0 ");
    //Thickness
    xfig.print("1 ");
    //Pen Color
    xfig.print(Misc.getXFigColor(getColor())+" ");
    //Fill Color
    if(isFilled()){ xfig.print(Misc.getXFigColor(getFillColor())+" "); }
    else{ xfig.print("-1 "); }
    //Depth
    xfig.print(Alrolia.XFIG_DEPTH--+" ");
    //Area Fill
    if(isFilled()){ xfig.print("20 20 "); }
    else{ xfig.print("-1 -1 "); }
    //Style value
    xfig.print("0.000 ");
    // Cap style 0. Direction 1 is counterclockwise, matching the angle convention. No forward or
    // backward arrow.
    xfig.print("0 ");
    xfig.print("1 ");
    xfig.print("0 ");
    xfig.print("0 ");

    DPair p = getPos();
    DPair s = getSize();
    DPair a = getAngles();
    // The centre is the middle of the enclosing rectangle, scaled to XFig units.
    double cx = Alrolia.XFIG_X_SCALE * (double)drawAttr.getPosX(p.value[0]+0.5*s.value[0]);
    double cy = Alrolia.XFIG_Y_SCALE * (double)drawAttr.getPosY(p.value[1]+0.5*s.value[1]);
    double rx = Alrolia.XFIG_X_SCALE * (double)drawAttr.getWidth(0.5*s.value[0]);
    double ry = Alrolia.XFIG_Y_SCALE * (double)drawAttr.getHeight(0.5*s.value[1]);

    // This only warns; the export continues and uses rx as the radius.
    if(Math.abs(1.0-rx/ry) > 0.001){
      System.err.println(getName()+"::writeXFigObject() XFig does not support non-cirular arcs!");
    }

    //The center of the circle is the centre of the enclosing rectangle,
    //the radius is the x radius
    int px1 = (int)(cx +  rx*Math.cos(a.value[0]) );
    // y is subtracted because screen y grows downward while angles run counterclockwise.
    int py1 = (int)(cy -  rx*Math.sin(a.value[0]));
    // The middle point lies at half the extent. For start 0 and extent PI the three points sit at
    // 0, PI/2 and PI.
    int px2 = (int)(cx +  rx*Math.cos(a.value[0]+0.5*a.value[1]) );
    int py2 = (int)(cy -  rx*Math.sin(a.value[0]+0.5*a.value[1]));
    int px3 = (int)(cx +  rx*Math.cos(a.value[0]+1.0*a.value[1]) );
    int py3 = (int)(cy -  rx*Math.sin(a.value[0]+1.0*a.value[1]));

    // Center
    xfig.print(cx+" "+cy+" ");
    // First Pt
    xfig.print(px1+" "+py1+" ");
    // Second Pt
    xfig.print(px2+" "+py2+" ");
    // Third Pt
    xfig.println(px3+" "+py3);
  }
}
