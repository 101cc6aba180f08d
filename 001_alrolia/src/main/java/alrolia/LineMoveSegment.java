package alrolia;

/*********************************************************************

LineMoveSegment
---------------

This class represents a line movement, used by the LineMoveObj
class. The LineMoveObj is parameterised by line segments, which is 
in fact this class.

It inherits from the superclass Segment, which performs symbolic
time management. Additionally, this class offers methods which allow
to compute the actual position on the line, given a symbolic
timestamp.

The line is moved throughout the range of time given
for this segment.

*********************************************************************/

public class LineMoveSegment extends Segment implements Cloneable {

  /**
   * The four pairs are the control points of a quadratic curve. Motion starts at st_x and ends at
   * end_y, and end_x and st_y together form the middle control point.
   */
  static final long serialVersionUID = 8859068302679333345L;

  /* we have two points that describe a line */
  private DPair st_x;
  private DPair end_x;
  private DPair st_y;
  private DPair end_y;

  /**
   * Only reverse() sets this, and nothing here clears it, so a reversed segment stays reversed.
   */
  private boolean reversed = false;

  private double lambda;
  private double emlam;

  /* holds the interpolated point */
  private DTuple tuple;

  /** Creates a new instance of LineMoveSegment.
      @param st_x
        The start point in the x direction.
      @param end_x 
        The end point in the x direction.
      @param st_y 
        The start point in the y direction.
      @param end_y 
        The end point in the y direction.
      @param time 
        The time this segment takes. */
  public LineMoveSegment(DPair st_x, DPair end_x, DPair st_y, DPair end_y, long time) {
    super(time);
    this.st_x = st_x;
    this.end_x = end_x;
    this.st_y = st_y;
    this.end_y = end_y;
    // The four points are kept by reference, so translate() and scale() also change the caller's
    // pairs. This one result object is reused by every interpolate() call.
    tuple = new DPair(0.0, 0.0);
  }

  /** Calculates the coordinates of the point 
      relative to the relative timestamp <code>lambda</code> in [0, 1]. 
      @return
        Relative position.
      @see Segment */
  public DTuple interpolate() {
    // accTime - time is taken as the segment's start, so lambda is the elapsed fraction of this
    // segment. For example, time 200, accTime 1000 and drawSync 900 give (900 - 800) / 200 = 0.5.
    // When reversed, the fraction runs from 1 down to 0. Multiplying by 1.0 keeps the division in
    // floating point.
    if (reversed)
      lambda = 1 - (Alrolia.drawSync - (accTime - time)) * 1.0 / time;
    else
      lambda = (Alrolia.drawSync - (accTime - time)) * 1.0 / time;

    emlam = 1 - lambda;
    // The weights emlam², emlam·lambda twice and lambda² sum to 1. At lambda 0 the result is st_x,
    // at 1 it is end_y, and at 0.5 each point weighs 0.25.
    for (int i = 0; i < st_x.dim; i++) {
      tuple.value[i] = emlam * emlam * st_x.value[i] + 
	emlam * lambda * end_x.value[i] + 
	emlam * lambda * st_y.value[i] + 
	lambda * lambda * end_y.value[i];
    }
    // The same tuple is returned on every call, so a caller that keeps it sees it change on the
    // next call.
    return tuple;
  }

  /** Translates the line its actual position, relative to the range and offset. 
      @param diff The difference tuple. */
  public void translate(DTuple diff) {
    // On a dimension mismatch nothing is moved. Because the weights sum to 1, shifting all four
    // points by diff shifts every interpolated point by diff.
    if (diff.dim != st_x.dim) {
      System.err.println("LineMoveSegment.translate(): Non matching dimensions.");
      return;
    }
    for (int i = 0; i < st_x.dim; i++) {
      st_x.value[i] += diff.value[i];
      end_x.value[i] += diff.value[i];
      st_y.value[i] += diff.value[i];
      end_y.value[i] += diff.value[i];
    }
  }

  /** Scales the line its actual scale, relative to the range and offset. 
      @param fact The scale tuple. */
  public void scale(DTuple fact) {
    if (fact.dim != st_x.dim) {
      System.err.println("LineMoveSegment.scale(): Non matching dimensions.");
      return;
    }
    // Scaling is componentwise about the origin, not about the start point. For example, (2, 4)
    // with fact (0.5, 2) becomes (1, 8).
    for (int i = 0; i < st_x.dim; i++) {
      st_x.value[i] *= fact.value[i];
      end_x.value[i] *= fact.value[i];
      st_y.value[i] *= fact.value[i];
      end_y.value[i] *= fact.value[i];
    }
  }

  protected void reverse() {
    reversed = true;
  }

  /** Returns the start point in the x direction.
      @return
        The start point in the x direction. */
  public DPair getSt_x() { return st_x; }
  /** Returns the end point in the x direction.
      @return
        The end point in the x direction. */
  public DPair getEnd_x() { return end_x; }
  /** Returns the start point in the y direction.
      @return
        The start point in the y direction. */
  public DPair getSt_y() { return st_y; }
  /** Returns the end point in the y direction.
      @return
        The end point in the y direction. */
  public DPair getEnd_y() { return end_y; }
}
