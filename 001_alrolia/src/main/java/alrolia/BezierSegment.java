package alrolia;

/**
 * This class provides the drawing device for a cubic Bezier curve.
 */

public class BezierSegment extends Segment implements Cloneable{

  // for Serializable
  static final long serialVersionUID = 7092955984204935674L;

  protected DTuple begin;
  protected DTuple end;

  protected DTuple int1;
  protected DTuple int2;

  private boolean reversed = false;

  private double t;
  private double t2;
  private double t3;
  private double s;
  private double s2;
  private double s3;

  /**
   * Creates a new <code>BezierSegment</code>.
   * The segment starts at the point <code>begin</code>, finishes
   * at the point <code>end</code>. The curve of the segment
   * is formed using two intermediate points <code>int1</code>
   * and <code>int2</code>.
   *
   * The animation will last for <code>time</code> milliseconds.
   *
   * @param begin The begin of the animated trajectory.
   * @param int1 The first intermediate point which type of influence of the curvature at the
   * beginning of the trajectory.
   * @param int2 The second intermediate point which type of influence of the curvature at the
   * ending of the trajectory.
   * @param end The end of the animated trajectory.
   * @param time The animation duration in milliseconds.
   */

  public BezierSegment(DTuple begin, DTuple int1, DTuple int2, DTuple end, long time){
    super(time);

    this.begin=begin;
    this.int1=int1;
    this.int2=int2;
    this.end=end;

    // One result tuple is allocated here and reused by every interpolate call.
    if(begin.dim==2){ // special case for saving 'new'
      tuple = new DPair(0,0);
    }
    else if(begin.dim==3){ // special case for saving 'new'
      tuple = new DTriple(0,0,0);
    }
    else{ // the ever slow general one
      tuple = new DTuple(begin.dim);
    }
  }

  /**
   * Returns the interpolated point on the Bezier curve
   * for the current drawing time.
   *
   * @return <code>DTuple</code> A <code>DTuple</code> of same dimension
   * as the points of this animations representing the point on the curve.
   */

  public DTuple interpolate(){
    if(reversed){
      // t is the fraction of this segment elapsed. For time 1000, accTime 3000 and drawSync 2500,
      // t is 0.5. It is not clamped, and time 0 gives Infinity or NaN.
      t = 1.0 - (double) (Alrolia.drawSync - (accTime - time))*1.0 / time; // t is between 0 and 1
    }
    else{
      t = (double) (Alrolia.drawSync - (accTime - time))*1.0 / time; // t is between 0 and 1
    }
    t2 = t*t;
    t3 = t2*t;
    s = 1.0-t;
    s2 = s*s;
    s3 = s2*s;

    for(int i=0;i < begin.dim; i++){
      // Cubic Bernstein form: t = 0 yields begin and t = 1 yields end.
      tuple.value[i] = 
        s3*begin.value[i] // s3 * begin.value[i]
        +3.0*s2*t*int1.value[i] // 3 * (s2*t) * int1.value[i]
        +3.0*s*t2*int2.value[i] // 3 * (s*t2) * int2.value[i]
        +t3*end.value[i]; // t3 * end.value[i]
    }
     // The same instance is returned each call, so copy it before the next frame overwrites it.
     return tuple;
  }

  /**
   * Translates the bezier segment by adding the values
   * component by component to the given <code>diff</code>.
   *
   * @param diff The dimensions of <code>diff</code> must match the
   * dimensions of the initial values of this <code>BezierSegment</code>.
   */

  public void translate(DTuple diff){
    // A dimension mismatch only logs and leaves the curve unchanged.
    if(diff.dim != begin.dim){
      System.err.println("BezierSegment.translate(): Non matching dimensions.");
      return;
    }

    for(int i=0;i < begin.dim; i++){
      // All four control points move together, so the shape is kept. The constructor stored the
      // caller's tuples, so those change too.
      begin.value[i] += diff.value[i];
      int1.value[i] += diff.value[i];
      int2.value[i] += diff.value[i];
      end.value[i] += diff.value[i];
    }
  }

  /**
   * Scales the bezier segment by multiplying the  values
   * of the factor given in the arguments component by component.
   *
   * @param fact The dimensions of <code>fact</code> must match the
   * dimensions of the initial values of this <code>BezierSegment</code>.
   */

  public void scale(DTuple fact){
    if(fact.dim != begin.dim){
      System.err.println("BezierSegment.scale(): Non matching dimensions.");
      return;
    }

    for(int i=0;i < begin.dim; i++){
      begin.value[i] *= fact.value[i];
      int1.value[i] *= fact.value[i];
      int2.value[i] *= fact.value[i];
      end.value[i] *= fact.value[i];
    }
  }

  /**
   * Makes the curve run backwards, from
   * <code>end</code> to <code>begin</code>.
   */

  protected void reverse(){
    // Reversal is one-way; nothing in this class clears it.
    reversed = true;
  }

  public DTuple getBegin(){
    return begin;
  }

  public DTuple getInt1(){
    return int1;
  }

  public DTuple getInt2(){
    return int2;
  }

  public DTuple getEnd(){
    return end;
  }
}
