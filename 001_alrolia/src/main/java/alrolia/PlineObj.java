package alrolia;

import java.awt.Color;
import java.awt.Graphics;
import java.io.PrintWriter;
import java.util.Vector;

import alrolia.io.Attribute;
import alrolia.utils.Misc;

/*********************************************************************

PlineObj
--------

A poly line through a list of points, optionally with arrows at its
begin and/or end. The geometry of a poly line is its point list, so a
GEOMETRY Trans moves the single points. Position and size are those of
the bounding box of the points: moving the object moves all points,
resizing it scales them.

*********************************************************************/

public class PlineObj extends GraphObj {

  static final long serialVersionUID = -2905934815658104536L;

  /** Arrow mode bit: arrow at the first point. */
  public final static int ARROW_BEGIN = 1;
  /** Arrow mode bit: arrow at the last point. */
  public final static int ARROW_END = 2;

  /** Arrow style: open arrow made of two strokes. */
  public final static int ARROW_OPEN = 0;
  /** Arrow style: closed arrow filled with the line color. */
  public final static int ARROW_FILLED = 1;
  /** Arrow style: closed arrow filled with the arrow fill color. */
  public final static int ARROW_HOLLOW = 2;

  /** Modifier ids of the recorded attributes (see alrolia.io.Attribute). */
  static final int ATTR_SET_POINTS = 700;
  /**
   * Unmatched ids fall through to super.setAttribute, so these must differ from the superclasses'
   * ids.
   */
  static final int ATTR_ADD_POINT = 701;
  static final int ATTR_ARROW_MODE = 702;
  static final int ATTR_ARROW_STYLE = 703;
  static final int ATTR_ARROW_FILL_COLOR = 704;

  private final static Color COLOR = Color.black;
  private final static Color FILLCOLOR = Color.white;
  private final static Color ARROWFILLCOLOR = Color.white;
  /** The arrow head is 1/ARROWRATIO of the last line piece, 5 to 10 pixels. */
  private final static int ARROWRATIO = 15;

  /** The points (DPairs) of the line. Writers and draw() lock this vector. */
  protected Vector points = new Vector();

  private int arrowMode;
  private int arrowStyle;
  private Color arrowFillColor;

  /** Creates a black poly line without points. */
  public PlineObj() {
    this(COLOR);
  }

  /** Creates a poly line without points.
      @param color The line color. */
  public PlineObj(Color color) {
    this(color, 0, 0, ARROWFILLCOLOR);
  }

  /** Creates a poly line without points.
      @param color The line color.
      @param arrowmode Arrow location, combination of ARROW_BEGIN and ARROW_END.
      @param arrowstyle Arrow style (ARROW_OPEN, ARROW_FILLED or ARROW_HOLLOW).
      @param arrowfillcolor Fill color of hollow arrows. */
  public PlineObj(Color color, int arrowmode, int arrowstyle, Color arrowfillcolor) {
    // Position and size start at zero; updateBBox() derives them once points exist.
    super(new DPair(0, 0), new DPair(0, 0), color, FILLCOLOR);
    this.arrowMode = arrowmode;
    this.arrowStyle = arrowstyle;
    this.arrowFillColor = arrowfillcolor;
  }

  /** Creates a poly line through the given points.
      @param points Vector of DPairs.
      @param color The line color. */
  public PlineObj(Vector points, Color color) {
    this(points, color, 0);
  }

  /** Creates a poly line through the given points.
      @param points Vector of DPairs.
      @param color The line color.
      @param arrowmode Arrow location, combination of ARROW_BEGIN and ARROW_END. */
  public PlineObj(Vector points, Color color, int arrowmode) {
    this(color, arrowmode, 0, ARROWFILLCOLOR);
    // setPoints() records the points as an ATTR_SET_POINTS attribute even here.
    setPoints(points);
  }

  /** Replaces the points of the line by copies of the given ones.
      @param newPoints Vector of DPairs. */
  public void setPoints(Vector newPoints) {
    synchronized (points) {
      points.removeAllElements();
      for (int i = 0; i < newPoints.size(); i++)
        points.addElement(((DPair) newPoints.elementAt(i)).clone());
    }
    updateBBox();
    markChanged();
    // A second copy is queued, so later moves of the points do not change the recorded value.
    addAttributeToQueue(ATTR_SET_POINTS, new Attribute(getPoints()));
  }

  /** Appends a copy of the point to the line.
      @param point The new last point. */
  public void addPoint(DPair point) {
    synchronized (points) {
      points.addElement(point.clone());
    }
    updateBBox();
    markChanged();
    addAttributeToQueue(ATTR_ADD_POINT, new Attribute(point.clone()));
  }

  /** Returns copies of the points of the line.
      @return Vector of DPairs. */
  public Vector getPoints() {
    Vector rueck = new Vector();
    synchronized (points) {
      for (int i = 0; i < points.size(); i++)
        rueck.addElement(((DPair) points.elementAt(i)).clone());
    }
    return rueck;
  }

  /** Returns copies of the points of the line. */
  public DPair[] getGeometry() {
    synchronized (points) {
      DPair[] pairList = new DPair[points.size()];
      for (int i = 0; i < pairList.length; i++)
        pairList[i] = (DPair) ((DPair) points.elementAt(i)).clone();
      return pairList;
    }
  }

  /** Sets the points of the line without recording the change. If the
      number of pairs differs from the number of points, the point list
      is replaced.
      @param pairList The new points. */
  public void setGeometryTrans(DPair[] pairList) {
    synchronized (points) {
      // With the same count the existing DPairs are updated in place; neither path marks the
      // object changed or records.
      if (pairList.length == points.size()) {
        for (int i = 0; i < pairList.length; i++)
          ((DPair) points.elementAt(i)).set(pairList[i]);
      } else {
        points.removeAllElements();
        for (int i = 0; i < pairList.length; i++)
          points.addElement(pairList[i].clone());
      }
    }
    updateBBox();
  }

  /** Moves all points so that the bounding box starts at <code>pos</code>. */
  public void setPosTrans(DPair pos) {
    // Obj's constructor calls this before the point list exists.
    if (points == null || pos == null || points.isEmpty()) {
      super.setPosTrans(pos);
      return;
    }
    // Example: a box at (0.2, 0.3) moved to (0.5, 0.3) shifts every point by dx 0.3.
    DPair old = getPos();
    double dx = pos.value[0] - old.value[0];
    double dy = pos.value[1] - old.value[1];
    synchronized (points) {
      for (int i = 0; i < points.size(); i++) {
        DPair p = (DPair) points.elementAt(i);
        p.value[0] += dx;
        p.value[1] += dy;
      }
    }
    // Position is derived again from the moved points rather than set directly.
    updateBBox();
  }

  public void setPosTrans(double x, double y) {
    setPosTrans(new DPair(x, y));
  }

  /** Scales the points about the bounding box corner, so that the
      bounding box gets the given size. A direction in which all points
      lie on one line (size 0) cannot be scaled and stays unchanged. */
  public void setSizeTrans(DPair size) {
    if (points == null || size == null || points.isEmpty()) {
      super.setSizeTrans(size);
      return;
    }
    // Example: box x 0.1, old width 0.2, new width 0.4: a point at 0.2 moves to 0.3.
    DPair pos = getPos();
    DPair old = getSize();
    synchronized (points) {
      for (int i = 0; i < points.size(); i++) {
        DPair p = (DPair) points.elementAt(i);
        for (int d = 0; d < 2; d++)
          if (old.value[d] != 0)
            p.value[d] = pos.value[d] + (p.value[d] - pos.value[d]) * size.value[d] / old.value[d];
      }
    }
    updateBBox();
  }

  public void setSizeTrans(double xs, double ys) {
    setSizeTrans(new DPair(xs, ys));
  }

  /** Sets position and size to the bounding box of the points. */
  private void updateBBox() {
    double minx, miny, maxx, maxy;
    synchronized (points) {
      // Without points, position and size keep their previous values.
      if (points.isEmpty()) return;
      DPair p = (DPair) points.elementAt(0);
      minx = maxx = p.value[0];
      miny = maxy = p.value[1];
      for (int i = 1; i < points.size(); i++) {
        p = (DPair) points.elementAt(i);
        minx = Math.min(minx, p.value[0]);
        maxx = Math.max(maxx, p.value[0]);
        miny = Math.min(miny, p.value[1]);
        maxy = Math.max(maxy, p.value[1]);
      }
    }
    // The superclass setters are used because the overrides here would move the points again.
    super.setPosTrans(new DPair(minx, miny));
    super.setSizeTrans(new DPair(maxx - minx, maxy - miny));
  }

  /** Sets the arrow location, a combination of ARROW_BEGIN and ARROW_END. */
  public void setArrowMode(int mode) {
    arrowMode = mode;
    markChanged();
    addAttributeToQueue(ATTR_ARROW_MODE, new Attribute(new Integer(mode)));
  }

  public int getArrowMode() {
    return arrowMode;
  }

  /** Sets the arrow style: ARROW_OPEN, ARROW_FILLED or ARROW_HOLLOW. */
  public void setArrowStyle(int style) {
    arrowStyle = style;
    markChanged();
    addAttributeToQueue(ATTR_ARROW_STYLE, new Attribute(new Integer(style)));
  }

  public int getArrowStyle() {
    return arrowStyle;
  }

  /** Sets the fill color of hollow arrows. */
  public void setArrowFillColor(Color c) {
    arrowFillColor = c;
    markChanged();
    addAttributeToQueue(ATTR_ARROW_FILL_COLOR, new Attribute(Misc.cloneColor(c)));
  }

  public Color getArrowFillColor() {
    return arrowFillColor;
  }

  /** Draws the line and its arrows. */
  public void draw() {
    if (!visible) return;
    if (drawAttr == null) drawAttr = getParent().getDrawAttr();

    if (drawAttr == null) {
      System.err.println("PlineObj::draw(): drawAttr undefined!");
      return;
    }

    Graphics gr = drawAttr.graphics;
    // Nothing is drawn while no Graphics is set, i.e. outside a render pass.
    if (gr == null) return;

    // Held for the whole pass so the count n cannot change while the arrays are filled.
    synchronized (points) {
      int n = points.size();
      int xpoints[] = new int[n];
      int ypoints[] = new int[n];
      for (int i = 0; i < n; i++) {
        DPair pair = (DPair) points.elementAt(i);
        xpoints[i] = drawAttr.getPosX(pair.value[0]);
        ypoints[i] = drawAttr.getPosY(pair.value[1]);
      }
      gr.setColor(getColor());
      gr.drawPolyline(xpoints, ypoints, n);
      // Arrows need two points; their direction comes from the first or last line piece.
      if (n >= 2) {
        if ((arrowMode & ARROW_BEGIN) != 0)
          drawArrow(gr, xpoints[1], ypoints[1], xpoints[0], ypoints[0]);
        if ((arrowMode & ARROW_END) != 0)
          drawArrow(gr, xpoints[n-2], ypoints[n-2], xpoints[n-1], ypoints[n-1]);
      }
    }

    super.draw();
  } //draw()

  /** Draws an arrow head with its tip at (p2x, p2y), pointing away from (p1x, p1y). */
  private void drawArrow(Graphics gr, int p1x, int p1y, int p2x, int p2y) {
    int xD = p2x - p1x;
    int yD = p2y - p1y;
    double len = Math.sqrt(xD * xD + yD * yD);
    // Coincident points give no direction, so no arrow is drawn.
    if (len == 0) return;
    int arrowSize = Math.min(Math.max((int) len / ARROWRATIO, 5), 10);
    // (xs, ys) runs along the piece with length arrowSize; the back corners lie at plus and minus
    // the perpendicular (ys, -xs).
    int xs = (int) (xD * arrowSize / len);
    int ys = (int) (yD * arrowSize / len);
    // Example: a piece pointing right with arrowSize 6 gives back corners (p2x-6, p2y-6) and
    // (p2x-6, p2y+6).
    int vx[] = { p2x, p2x + ys - xs, p2x - ys - xs };
    int vy[] = { p2y, p2y - xs - ys, p2y + xs - ys };
    switch (arrowStyle) {
    case ARROW_FILLED:
      gr.setColor(getColor());
      gr.fillPolygon(vx, vy, 3);
      break;
    case ARROW_HOLLOW:
      // Without a fill color a hollow arrow is only outlined.
      if (arrowFillColor != null) {
        gr.setColor(arrowFillColor);
        gr.fillPolygon(vx, vy, 3);
      }
      gr.setColor(getColor());
      gr.drawPolygon(vx, vy, 3);
      break;
    default: // ARROW_OPEN
      gr.setColor(getColor());
      gr.drawLine(vx[1], vy[1], p2x, p2y);
      gr.drawLine(vx[2], vy[2], p2x, p2y);
      break;
    }
  }

  /** Writes one XFig open polyline. Nothing is written when the object
      is invisible or has no points. */
  public void writeXFigObject(PrintWriter xfig) {
    if (!isVisible() || points.isEmpty()) return;

    if (drawAttr == null) drawAttr = getParent().getDrawAttr();

    if (drawAttr == null) {
      System.err.println("PlineObj::writeXFigObject(): drawAttr undefined!");
      return;
    }

    // A copy, so the point lock is not held while writing.
    Vector pts = getPoints();
    xfig.println("# " + getName());
    /*polyline*/
    xfig.print("2 1 0 1 ");
    xfig.print(Misc.getXFigColor(getColor()) + " ");
    if (isFilled())
      xfig.print(Misc.getXFigColor(getFillColor()) + " ");
    else
      xfig.print("-1 ");
    // The shared depth counter drops by one per object, so later objects get a lower depth and
    // XFig draws them on top.
    xfig.print(Alrolia.XFIG_DEPTH-- + " -1 ");
    // Area fill 20 is the fill color at full saturation; -1 means no fill.
    if (isFilled())
      xfig.print("20 ");
    else
      xfig.print("-1 ");
    // Style value 1, then join style, cap style and radius, all 0.
    xfig.print("1 0 0 0 ");
    // XFig lists the forward arrow (at the end) first, then the backward arrow.
    xfig.print(((arrowMode & ARROW_END) != 0 ? "1 " : "0 "));
    xfig.print(((arrowMode & ARROW_BEGIN) != 0 ? "1 " : "0 "));
    xfig.println(pts.size());
    // XFig arrow type/style: 0 0 stick, 1 0 hollow, 1 1 filled
    String arrow;
    switch (arrowStyle) {
    case ARROW_FILLED: arrow = "1 1"; break;
    case ARROW_HOLLOW: arrow = "1 0"; break;
    default: arrow = "0 0"; break;
    }
    if ((arrowMode & ARROW_END) != 0)
      xfig.println("     " + arrow + " 1 " + Alrolia.XFIG_X_SCALE * 10 + " " +
                   Alrolia.XFIG_X_SCALE * 20 + " ");
    if ((arrowMode & ARROW_BEGIN) != 0)
      xfig.println("     " + arrow + " 1 " + Alrolia.XFIG_X_SCALE * 10 + " " +
                   Alrolia.XFIG_X_SCALE * 20 + " ");
    for (int i = 0; i < pts.size(); i++) {
      DPair tmp = (DPair) pts.elementAt(i);
      // Example: pixel 100 is written as 1500.
      int x = drawAttr.getPosX(tmp.value[0]) * Alrolia.XFIG_X_SCALE;
      int y = drawAttr.getPosY(tmp.value[1]) * Alrolia.XFIG_Y_SCALE;
      xfig.println(x + " " + y);
    }
  }

  public Properties getProperties() {
    return getProperties(new PlineObjProperties());
  }

  /** Adds copies of the points to the sample. */
  public Properties getProperties(Properties p) {
    PlineObjProperties pop = (PlineObjProperties) super.getProperties(p);
    pop.points = getPoints();
    return pop;
  }

  /** Sets position and size, then the recorded points, which alone give
      back the shape (a straight line has no height to be scaled). */
  public void setProperties(Properties p) {
    super.setProperties(p);
    Vector v = ((PlineObjProperties) p).points;
    // Applied last, so the recorded points, not the scaled bounding box, give the final shape.
    setGeometryTrans((DPair[]) v.toArray(new DPair[v.size()]));
  }

  /** Applies the recorded point and arrow attributes; others are passed on. */
  public void setAttribute(int modifier, Attribute attr) {
    switch (modifier) {
    case ATTR_SET_POINTS:
      // These call the recording setters, so applying an attribute also marks the object changed
      // and queues the attribute again.
      setPoints((Vector) attr.value);
      break;
    case ATTR_ADD_POINT:
      addPoint((DPair) attr.value);
      break;
    case ATTR_ARROW_MODE:
      setArrowMode(((Integer) attr.value).intValue());
      break;
    case ATTR_ARROW_STYLE:
      setArrowStyle(((Integer) attr.value).intValue());
      break;
    case ATTR_ARROW_FILL_COLOR:
      setArrowFillColor((Color) attr.value);
      break;
    default:
      super.setAttribute(modifier, attr);
    }
  }

} // class PlineObj
