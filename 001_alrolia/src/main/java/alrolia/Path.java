package alrolia;

import java.io.Serializable;
import java.util.Vector;

/*********************************************************************

Path
----

A Path is an ordered list of Segments played one after the other.
Every create...() call appends one segment, so calling createDistance()
repeatedly chains key values back to back. The path time of a segment
ends at its accTime, the sum of the times of all segments up to and
including it.

Trans walks the path with the cursor getFirstSegment()/getNextSegment(),
so one Path should not be shared by two running transformations.

*********************************************************************/

public class Path implements Serializable {

  static final long serialVersionUID = 2236582740911390245L;

  /** The segments of the path in playing order. */
  private Vector segments = new Vector();
  /** Index of the current segment of the cursor. */
  private int current = 0;

  /** Creates an empty path. */
  public Path() {
  }

  /** Appends a segment and sets its accumulated time.
      @param seg The segment to append. */
  private void addSegment(Segment seg) {
    // Example: segments of 3000 and 2000 ms get accTime 3000 and 5000.
    seg.accTime = getAnimLengthMs() + seg.time;
    segments.addElement(seg);
  }

  /** Appends a straight movement from <code>begin</code> to <code>end</code>.
      Works for tuples of any dimension, e.g. positions and sizes (DPair),
      colors (DTriple, components 0..1) or zoom values (DTuple of dimension 1).
      @param begin Start value.
      @param end End value.
      @param time Duration in milliseconds. */
  public void createDistance(DTuple begin, DTuple end, long time) {
    // Copies keep the path fixed even if the caller's tuples (e.g. a live position) change later.
    DTuple b = (DTuple) begin.clone();
    DTuple e = (DTuple) end.clone();
    // Copied from begin only to get its type and dimension; the values are overwritten below.
    DTuple int1 = (DTuple) begin.clone();
    DTuple int2 = (DTuple) begin.clone();
    // control points on the line at 1/3 and 2/3 give a linear movement
    for (int i = 0; i < b.dim; i++) {
      // Example: from 0.1 to 0.75 the control points lie at about 0.317 and 0.533.
      int1.value[i] = b.value[i] + (e.value[i] - b.value[i]) / 3.0;
      int2.value[i] = b.value[i] + 2.0 * (e.value[i] - b.value[i]) / 3.0;
    }
    addSegment(new BezierSegment(b, int1, int2, e, time));
  }

  /** Appends a curved movement (a half ellipse) from <code>begin</code> to 
      <code>end</code>.
      @param begin Start point.
      @param end End point.
      @param motionType Type of the motion: 0 bends to one side, 1 to the other.
      @param amplitude Size of changes of direction, relative to the distance.
      @param time Duration in milliseconds. */
  public void createMotion(DPair begin, DPair end, int motionType, double amplitude, long time) {
    addSegment(new EllipseSegment((DPair) begin.clone(), (DPair) end.clone(), 
                                  amplitude, motionType, time));
  }

  /** Appends a pause: a segment holding a constant (zero) value.
      @param time Duration in milliseconds.
      @param dim Dimension of the value. */
  public void createNull(long time, int dim) {
    addSegment(new BezierSegment(new DTuple(dim), new DTuple(dim), 
                                 new DTuple(dim), new DTuple(dim), time));
  }

  /** Returns the length of the path in milliseconds. */
  public long getAnimLengthMs() {
    // An empty path has length 0, so the first segment's accTime equals its own time.
    if (segments.isEmpty()) return 0;
    return ((Segment) segments.lastElement()).accTime;
  }

  /** Sets the cursor to the first segment and returns it.
      @return The first segment or null, if the path is empty. */
  public Segment getFirstSegment() {
    current = 0;
    if (segments.isEmpty()) return null;
    return (Segment) segments.elementAt(0);
  }

  /** Moves the cursor to the next segment and returns it.
      @return The next segment or null at the end of the path. */
  public Segment getNextSegment() {
    // The cursor stops at the end, so further calls keep returning null.
    if (current < segments.size()) current++;
    if (current >= segments.size()) return null;
    return (Segment) segments.elementAt(current);
  }

  /** Returns the last segment of the path or null, if it is empty. */
  public Segment getLastSegment() {
    if (segments.isEmpty()) return null;
    return (Segment) segments.lastElement();
  }

  /** Returns the segments of the path. */
  public Vector getVector() {
    // The live vector; segments added through it get no accTime.
    return segments;
  }
}
