/*
 * Moves a 2-dim point along half an ellipse from begin to end over the segment's time. init
 * derives the chord angle, half the chord length and a signed lateral amplitude; interpolate maps
 * elapsed time to an angle lambda and turns the point on the rotated ellipse into absolute
 * coordinates.
 */
package alrolia;

/*
 * Segment that interpolates along a half ellipse between two 2-dim points.
 */
public class EllipseSegment extends Segment implements Cloneable {
    
    static final long serialVersionUID = -5912787132338315275L;
    
    protected DTuple begin;
    protected DTuple end;
    private int sense;
    private double ampl;
    private double angle;
    private double back_ampl;
    private double dist;
    private double lambda;
    private boolean reversed = false;

    /**
     * Only a 2-dim begin initialises the segment; begin and end are kept without copying, so
     * translate and scale change the caller's tuples.
     */
    public EllipseSegment(DTuple begin, DTuple end, double ampl, int sense,
        long time) {
        super(time);
        if (begin.dim != 2) {
            System.err.println("EllipseSegment(): Only for 2-dim values!");
        } else {
            this.begin = begin;
            this.end = end;
            this.back_ampl = ampl;
            this.sense = sense;
            init();
            tuple = new DPair(0,0);
        }
        
    }
    
    private void init() {
        angle = Math.atan2((end.value[1] - begin.value[1]), 
                          (end.value[0] - begin.value[0]) );
        dist = Math.sqrt((begin.value[0] - end.value[0])*(begin.value[0] - end.value[0])
                      + (begin.value[1] - end.value[1])*(begin.value[1] - end.value[1])) / 2.0;
        // Example: back_ampl 0.5 gives ampl -1 for sense 1 and +1 otherwise; at magnitude 1 the
        // path is a semicircle of radius dist, and the sign picks the side of the chord.
        if (sense == 1)
            ampl = -2*back_ampl;
        else
            ampl = 2*back_ampl;
    }
      
    public DTuple interpolate() {
        // Forward, lambda runs from PI to 0 as the fraction (drawSync-(accTime-time))/time grows
        // from 0 to 1; reversed, it runs from 0 to PI, so the path goes from end back to begin.
        if (reversed)
            lambda = Math.PI*(((Alrolia.drawSync - (accTime - time))*1.)/time);
        else
            lambda = Math.PI*(1. - ((Alrolia.drawSync - (accTime - time))*1.)/time);
        // lambda PI gives px 0 and py 0, which is begin; lambda 0 gives px 2*dist and py 0, which
        // is end.
        double px = dist*(Math.cos(lambda) + 1.);
        double py = dist*Math.sin(lambda)*ampl;
        tuple.value[0] = begin.value[0] + Math.cos(angle)*px - Math.sin(angle)*py;
        tuple.value[1] = begin.value[1] + Math.sin(angle)*px + Math.cos(angle)*py;
        return tuple;
    }

    public void translate(DTuple diff) {
        if (diff.dim != begin.dim) {
            System.err.println("EllipseSegment.translate(): Non matching dimensions.");
            return;
        }
        for (int i=0; i< begin.dim; i++) {
            begin.value[i] += diff.value[i];
            end.value[i] += diff.value[i];
        }
        // Moving the endpoints changes the angle and distance, so they are derived again.
        init();
    }
    public void scale(DTuple fact) {
        if (fact.dim != begin.dim) {
            System.err.println("EllipseSegment.scale(): Non matching dimensions.");
            return;
        }
        for (int i=0; i< begin.dim; i++) {
            begin.value[i] *= fact.value[i];
            end.value[i] *= fact.value[i];
        }
        init();
    }
    
    protected void reverse() {
        reversed = true;
    }
    public DTuple getBegin() {
        return begin;
    }
    public DTuple getEnd() {
        return end;
    }
    /**
     * Returns the doubled, signed amplitude from init, not the constructor value.
     */
    public double getAmpl() {
        return ampl;
    }
    public double getSense() {
        return sense;
    }
}
