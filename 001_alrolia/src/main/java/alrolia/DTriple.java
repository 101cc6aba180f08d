package alrolia;

import java.awt.Color;

/**
 * Represents an per element double precision 3-dimensional tuple. 
 * Methods like <code>get()</code>, <code>set()</code> and
 * <code>getDim()</code> are inherited from superclass <code> DTuple </code>.
 * Can be converted from and to a <code>Color</code>.
 */
public class DTriple extends DTuple {

    public DTriple() { super(3); }

    public DTriple(double x, double y, double z) {
        super(3);
        value[0] = x;
        value[1] = y;
        value[2] = z;
    }
    
    public DTriple (Color c) {
        super(3);
        set(c);
    }

    public Object clone() {
        return new DTriple (value[0], value[1], value[2]);
    }

    /**
     * Sets the components to the RGB values of <code>c</code>,
     * scaled to the range 0..1.
     */
    public void set(Color c) {
        // Each 0..255 channel is divided as a double, so 128 becomes about 0.502.
        value[0] = c.getRed()  /255.;
        value[1] = c.getGreen()/255.;
        value[2] = c.getBlue() /255.;
    }

    /**
     * The float Color constructor requires each component in 0..1 and throws
     * IllegalArgumentException otherwise.
     */
    public Color getColor() {
        return new Color(
            (float)value[0],
            (float)value[1],
            (float)value[2]
        );
    }
}   /* DTriple*/
