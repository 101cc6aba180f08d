/*
 * Holds a timed transformation between two Matrix values, with a begin time, a duration and a
 * repeat string, and also acts as a Comparator that orders instances by time. match tests whether
 * two time intervals overlap. Both merge methods combine the matrices by multiplication and take
 * all timing from the argument. clone makes a copy that shares the same Matrix objects.
 */
package alrolia.io;

import java.io.Serializable;
import java.util.Comparator;

import alrolia.math.Matrix;

public class Transformation
            implements Cloneable, Serializable, Comparator {

  public Matrix from;		// start position / actual position
  public Matrix to;		// end position / transformation
  public long begin;		// begin of transformation
  public long duration;		// duration of transformation
  public String repeatcount;    // repeat attribute

  public Transformation(){}

  public Transformation(Matrix from, Matrix to, long begin, long duration, String repeatcount) {

    this.from = from;
    this.to   = to;
    this.begin = begin;
    this.duration = duration;
    this.repeatcount = repeatcount;
  }

  public boolean match(Transformation next) {

    // Intervals are half-open: begin 0 with duration 10 and begin 10 with duration 5 only touch,
    // since 10 > 10 fails, so the result is false.
    if (begin+duration > next.begin && next.begin+next.duration > begin)
      return true;
    return false;
  }

    public Transformation merge(Transformation next) {

      // Each result is this object's matrix multiplied by next's matching matrix, and begin,
      // duration and repeatcount come from next alone.
      Matrix fromtmp = from.mult(next.from);
      Matrix totmp = to.mult(next.to);
      Transformation tran = new Transformation(fromtmp, totmp,
					       next.begin,
					       next.duration,
                                               next.repeatcount);

      return tran;
    }

  public Transformation merge(Transformation next, String label) {

    // Unlike the other merge, both result matrices start from this.to, and label is not used.
    Matrix fromtmp = to.mult(next.from);
    Matrix totmp = to.mult(next.to);
    Transformation tran = new Transformation(fromtmp, totmp,
                                             next.begin,
                                             next.duration,
                                             next.repeatcount);

    return tran;
  }
  

  public void setFrom(Matrix matrix) { from = matrix; }

  public void setTo(Matrix matrix) { to = matrix; }

  public Object clone() {

    return new Transformation(from,to,begin,duration,repeatcount);
  }

  public int compare(Object o1, Object o2) {

    Transformation t1 = (Transformation) o1;
    Transformation t2 = (Transformation) o2;

    // Equal end times return 0 before begin times are checked, so begin 0 with duration 10 and
    // begin 5 with duration 5 compare equal.
    if ((t1.begin+t1.duration) == (t2.begin+t2.duration)) return 0;
    else if (t1.begin < t2.begin)                         return -1;
    else if (t1.begin == t2.begin)                        return (t1.duration < t2.duration) ? -2 : 2;
    else if (t1.begin > t2.begin)                         return 1;
    return 2;
  }
}
