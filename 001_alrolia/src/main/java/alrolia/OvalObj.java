package alrolia;

import java.awt.Color;
import java.awt.Graphics;
import java.io.PrintWriter;

import alrolia.utils.Misc;

/*********************************************************************

OvalObj
-------

This class represents an oval object. It can be filled or hollow.

*********************************************************************/

public class OvalObj extends GraphObj {

  static final long serialVersionUID = -2973656586842974937L;
  
  /**
   * Default position and size, in the parent's base units, used when none are given.
   */
  private static final double DEFX = 0.1;
  private static final double DEFY = 0.1;
  private static final double DEFWIDTH = 0.1;
  private static final double DEFHEIGHT = 0.1;

  private static final Color COLOR = Color.black;
  private static final Color FILLCOLOR = Color.white;
  private static final Color HLCOLOR = Color.red;
  private static final boolean FILLED = false;

  /** Creates a black oval. */
  public OvalObj() {
    this(COLOR);
  }
  
  /** Creates an oval with the characteristics of the given color.
      No filling is done.
      @param color Outline color of the object. */
  public OvalObj(Color color) {
    this(new DPair(DEFX, DEFY), new DPair(DEFWIDTH, DEFHEIGHT), color);
  }

  /** Creates a filled oval.
      @param color Outline color of the object.
      @param fillColor Color to fill the object with. */
  public OvalObj(Color color, Color fillColor) {
    this(new DPair(DEFX, DEFY), new DPair(DEFWIDTH, DEFHEIGHT), color, fillColor);
  }
  
  /** Creates an oval with the characteristics of the given points.
      @param position Position of the object. 
      @param size Size of the object. */
  public OvalObj(DPair position, DPair size) {
    this(position, size, COLOR);
  }

  /** Creates an oval with the characteristics of the given points. No filling is done.
      @param position Position of the object. 
      @param size Size of the object. 
      @param color Color of the object. */
  public OvalObj(DPair position, DPair size, Color color) {
    this(position, size, color, null);
  }

  /** Creates an oval with the characteristics of the given points.
      If fillColor is null, no filling is done.
      @param position Position of the object. 
      @param size Size of the object. 
      @param color Color of the object. 
      @param fillColor Fill color of the object. */
  public OvalObj(DPair position, DPair size, Color color, Color fillColor) {
    super(position, size, color, fillColor);
    // A null fillColor leaves the filled state as GraphObj sets it.
    if (fillColor != null) setFilledTrans(true);
  }

  /** Draws the oval. The size and position is specified in the
      base units of the parent, considering also the size and 
      modulator of the parent. 
      @see GraphObj#setSizeTrans. */
  public void draw() {

    if (!visible) return;

    // Initialy check if we drawAttr has been set:
    if (drawAttr == null) {
      // Taken from the parent on first use, so the object needs a parent at that point.
      drawAttr = getParent().getDrawAttr();
    }
      

    if (drawAttr == null) {
      System.err.println("OvalObj::draw(): drawAttr undefined!");
      return;
    }
		 
    Graphics gr = drawAttr.graphics;
    if (gr == null) return;

    int x = drawAttr.getPosX(getPos().value[0]);
    int y = drawAttr.getPosY(getPos().value[1]);
    int w = drawAttr.getWidth(getSize().value[0]);
    int h = drawAttr.getHeight(getSize().value[1]);

    // A negative width or height is made positive and its origin moved, e.g. x 50, w -20 becomes x
    // 30, w 20. AWT draws nothing for negative sizes.
    if (w < 0) {
      x = x + w;
      w = -w;
    }
    if (h < 0) {
      y = y + h;
      h = -h;
    }

    // Fill first, then the outline on top so it stays visible.
    if (isFilled()) {
      gr.setColor(getFillColor());
      gr.fillOval(x, y, w, h);
    }
    gr.setColor(getColor());
    gr.drawOval(x, y, w, h);

    super.draw();
    
  }

  /** Writes the oval object in XFig format to the provided PrintWriter. For general comments please see GraphObj.writeXFigObject().
      @param xfig PrintWriter to write the object to.
      @see GraphObj#writeXFigObject */
  public void writeXFigObject(PrintWriter xfig) {

    if (!isVisible()) return;

    // Initialy check if we drawAttr has been set:
    if (drawAttr == null)
      drawAttr = getParent().getDrawAttr();

    if (drawAttr == null) {
      System.err.println("OvalObj::draw(): drawAttr undefined!");
      return;
    }

    // Each written object takes the current Alrolia.XFIG_DEPTH and lowers it by one. In XFig a
    // smaller depth lies in front, so later objects cover earlier ones.
    xfig.println("# " + getName());

    // ellipse header
    xfig.print("1 1 0 1 ");
    // line color
    xfig.print(Misc.getXFigColor(getColor()) + " ");
    // fill color (or -1= no fill)
    if (isFilled())
      xfig.print(Misc.getXFigColor(getFillColor()) + " ");
    else
      xfig.print("-1 ");
    // depth
    xfig.print(Alrolia.XFIG_DEPTH-- + " -1 ");
    // area fill
    if (isFilled())
      xfig.print("20 ");
    else
      xfig.print("-1 ");
    // pen styles
    xfig.print("1.0 1 0 ");
    
    int x = drawAttr.getPosX(getPos().value[0]);
    int y = drawAttr.getPosY(getPos().value[1]);
    int w = drawAttr.getWidth(getSize().value[0]);
    int h = drawAttr.getHeight(getSize().value[1]);
    // Centre and radii are truncated to int before scaling, e.g. x 10, w 21 give rx 10 and cx 20.
    int cx = x + (int)(0.5 * w);
    int cy = y + (int)(0.5 * h);
    int rx = (int)(0.5 * w);
    int ry = (int)(0.5 * h);
    
    // Compound *= converts the scaled values back to int.
    cx *= Alrolia.XFIG_X_SCALE;
    cy *= Alrolia.XFIG_Y_SCALE;
    rx *= Alrolia.XFIG_X_SCALE;
    ry *= Alrolia.XFIG_Y_SCALE;

    // oval center
    xfig.print(cx + " " + cy + " " + 
	      // radius
	      rx + " " +
	      ry + " ");

    // oval center again
    xfig.println(cx + " " + cy + " " +
		// oval arc start point (any point on oval)
		 (cx+rx) + " " + cy + " ");

  }
  
}
