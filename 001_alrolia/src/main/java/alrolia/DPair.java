package alrolia;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Represents an per element double precision 2-dimensional tuple. 
 * Methods like <code>get()</code>, <code>set()</code> and
 * <code>getDim()</code> are inherited from superclass <code> DTuple </code>.
 */
public class DPair extends DTuple implements Serializable {
    
    static final long serialVersionUID = 7872104629245605335L;
    
    /**
     * Public and static, so changing it affects approx() for every DPair.
     */
    public static double epsilon = 1.0E-8;
    /**
     * US symbols keep '.' as the decimal separator whatever the default locale; (0.5, 3) prints as
     * "(0.50,3.00)".
     */
    private static DecimalFormat nf =
        new DecimalFormat("###0.00", new DecimalFormatSymbols(Locale.US));
    
    public DPair() {
        super(2);
    }
      
    public DPair(double value1, double value2) {
        super(2);
        this.value[0] = value1;
        this.value[1] = value2;
    }
    
    public DPair(DPair copy) {
        this(copy.value[0], copy.value[1]);
    }
    
    /**
     * Calculates the new point resulting from a clockwise 
     * rotation of this point around a center point.
     * @param angle clockwise rotation angle in radians
     * @param center center point
     */
    public void rotate(double angle, DPair center) {

        double distance;
        double phi;

        // The angle is negated because phi is measured from the mirrored x offset. Example: (1,0)
        // around (0,0) by PI/2 gives phi = PI, angle = PI/2, result (0,1), clockwise when y points
        // down.
        angle = -angle;
        
        // calculate distance of this DPair point to center point
        distance = Math.sqrt((value[0]-center.value[0])*
                             (value[0]-center.value[0])+
                             (value[1]-center.value[1])*
                             (value[1]-center.value[1]) );
        
        // calculate angle between x-axis and line from center to this point
        phi = Math.atan2( value[1]-center.value[1], center.value[0]-value[0] );
        
        angle += phi;
        value[0] = center.value[0]-distance * Math.cos(angle);
        value[1] = center.value[1]+distance * Math.sin(angle);
         
    }


    /**
     * Returns coordinates. Returns DPair in format (X,Y).
     */
    public String toString() {
        
        String tmp;
        
        try {
            tmp="("+nf.format(value[0])+","+nf.format(value[1])+")";
        } catch (NullPointerException e) {
            tmp="(DPair::null)";
        }
        
        return tmp;
    }

    /** 
     * Sets the DPair coordinates, without changing the DPair objects
     * reference. Has no effect, if <code>setter</code> is <code>null</code>.
     */
    public void set(DPair setter) {
        if (setter != null) {
            this.value[0] = setter.value[0];
            this.value[1] = setter.value[1];
        }
    }

    /**
     * Tests, if this DPair equals <code>compare</code> within 
     * DPair.epsilon threshold. epsilon is defined by a double precision 
     * value, it can be accessed directly: <code>DPair.epsilon = 0.1</code>.
     * @return boolean <code>true</code>, if the sum of the differences of 
     * each coordinate is smaller than <code>DPair.epsilon</code>, 
     * <code> false</code> otherwise 
     */
    public boolean approx(DPair compare) {
        // Uses the sum of absolute differences with a strict "<". Differences of 0.6E-8 and 0.5E-8
        // sum to 1.1E-8, so the result is false even though each is below epsilon.
        return (Math.abs(compare.value[0]-this.value[0])+
                Math.abs(compare.value[1]-this.value[1])) < epsilon;
    }
    
    /**
     * Builds a new DPair directly instead of calling super.clone().
     */
    public Object clone() {
        return new DPair(this.value[0], this.value[1]);
    }
} /* DPair */
