package alrolia;

import java.awt.Color;
import java.util.Vector;

/*********************************************************************

LineObj
-------

This is a line object, a poly line with two points.

*********************************************************************/

public class LineObj extends PlineObj {

  /**
   * Every constructor chains to the last one. Values left out default to black, arrow mode and
   * style 0, and a white arrow fill.
   */
  static final long serialVersionUID = 4336105407122440696L;

  private static final Color COLOR = Color.black;
  /** Default color of a highlighted line object. */
  private static final Color HLCOLOR = Color.red;
  /** Default fill color of the arrows. */
  private static final Color ARROWFILLCOLOR = Color.white;

  /** Creates a black line object. */
  public LineObj() {
    this(COLOR);
  }
 
  /** Creates a line object of the given color. 
      @param color The line color. */
  public LineObj(Color color) {
    // Both ends start at (0, 0), so the line has zero length until its points are changed.
    this(new DPair(0, 0), new DPair(0, 0), color);
  }

  /** Creates a line object.
      @param begin Begin of the line.
      @param end End of the line. */
  public LineObj(DPair begin, DPair end) {
    this(begin, end, 0);
  }

  /** Creates a line object.
      @param begin Begin of the line.
      @param end End of the line.
      @param arrowmode Arrow location, combination of
                       ARROW_BEGIN or 
                       ARROW_END. */
  public LineObj(DPair begin, DPair end, int arrowmode) {
    this(begin, end, arrowmode, 0);
  }
  
  /** Creates a line object.
      @param begin Begin of the line.
      @param end End of the line.
      @param arrowmode Arrow location, combination of
                       ARROW_BEGIN or 
                       ARROW_END.
      @param arrowstyle Arrow style.
      @see PlineObj */
  public LineObj(DPair begin, DPair end, int arrowmode, int arrowstyle) {
    this(begin, end, arrowmode, arrowstyle, ARROWFILLCOLOR);
  }

  /** Creates a line object.
      @param begin Begin of the line.
      @param end End of the line.
      @param arrowmode Arrow location, combination of
                       ARROW_BEGIN or 
                       ARROW_END.
      @param arrowstyle Arrow style.
      @param arrowfillcolor Arrow fill color.
      @see PlineObj */
  public LineObj(DPair begin, DPair end, int arrowmode, int arrowstyle, Color arrowfillcolor) {
    this(begin, end, COLOR, arrowmode, arrowstyle, arrowfillcolor);
  }
  
  /** Creates a line object.
      @param begin Begin of the line.
      @param end End of the line.
      @param color The color of the line. */
  public LineObj(DPair begin, DPair end, Color color) {
    this(begin, end, color, 0, 0, ARROWFILLCOLOR);
  }

  /** Creates a line object.
      @param begin Begin of the line.
      @param end End of the line.
      @param color The color of the line.
      @param arrowmode Arrow location, combination of
                       ARROW_BEGIN or 
                       ARROW_END.
      @param arrowstyle Arrow style.
      @param arrowfillcolor Arrow fill color.
      @see PlineObj */
  public LineObj(DPair begin, DPair end, Color color, int arrowmode, int arrowstyle, Color arrowfillcolor) {
    // The superclass receives color and arrow settings before any points exist; the two points
    // follow through setPoints().
    super(color, arrowmode, arrowstyle, arrowfillcolor);
    // begin is added before end, so it is the first of the two points handed to setPoints().
    // Swapping the two reverses the line's point order.
    Vector v = new Vector(2);
    v.addElement(begin);
    v.addElement(end);
    setPoints(v);
  }
}
