package alrolia;

import java.io.Serializable;

/*********************************************************************

Segment
-------

Abstract superclass of the pieces a Path is made of. A segment lasts
<code>time</code> milliseconds and ends at path time <code>accTime</code>
(the sum of its own and all preceding segments' times, set by Path), so
it covers the path time [accTime-time, accTime]. Subclasses compute the
value for the current path time <code>Alrolia.drawSync</code> in
interpolate(), writing it into <code>tuple</code>.

*********************************************************************/

public abstract class Segment implements Serializable, Cloneable {

  static final long serialVersionUID = -6271905526389740254L;

  /** Duration of this segment in milliseconds. */
  protected long time;
  /** Path time at the end of this segment in milliseconds. */
  protected long accTime;
  /** Holds the interpolated value; reused by every interpolate() call. */
  protected DTuple tuple;

  /** Creates a new segment.
      @param time The time this segment takes in milliseconds. */
  public Segment(long time) {
    this.time = time;
    // Until Path sets it, accTime equals time, as for the first segment of a path.
    this.accTime = time;
  }

  /** Returns the value for the current path time Alrolia.drawSync. */
  public abstract DTuple interpolate();

  /** Moves the segment by the given difference. */
  public abstract void translate(DTuple diff);

  /** Scales the segment componentwise by the given factor. */
  public abstract void scale(DTuple fact);

  /** Makes the segment run backwards. */
  protected abstract void reverse();

  /** Returns the value at the given path time. Alrolia.drawSync is 
      left unchanged.
      @param t Path time in milliseconds. */
  public DTuple interpolate(long t) {
    // drawSync is restored afterwards, so the current path time of the frame is not disturbed.
    long save = Alrolia.drawSync;
    Alrolia.drawSync = t;
    DTuple rueck = interpolate();
    Alrolia.drawSync = save;
    return rueck;
  }

  /** Returns the value at the end of this segment. */
  public DTuple interpolateLast() {
    // For example, a 500 ms segment after 1000 ms of segments has accTime 1500, covers [1000,
    // 1500] and ends at 1500.
    return interpolate(accTime);
  }

  /** Returns the duration of this segment in milliseconds. */
  public long getTime() {
    return time;
  }

  /** Returns the path time at the end of this segment in milliseconds. */
  public long getAccTime() {
    return accTime;
  }
}
