package alrolia.io;

import java.io.Serializable;

import alrolia.Alrolia;

/**
 * Container for an object attribute.<br>
 * <p/>
 * The actual value of the attribute is stored in {@link #value}, the
 * <b>{@link #time}</b> contains the time stamp at which the attribute applies.
 * The constants name the kinds of attributes.
 *
 * @see alrolia.io.Attribute#value
 * @see alrolia.io.Attribute#time
 */
public class Attribute implements Serializable
{
    /**
     * Required for serialization.
     */
    static final long serialVersionUID = -5526286697298985134L;

    /**
     * Attribute of the object's visibility.
     */
    public static final int VISIBILITY = 0;

    /**
     * Attribute of object's position.
     */
    public static final int POSITION = 1;

    /**
     * Attribute of object's size.
     */
    public static final int SIZE = 2;

    /**
     * Attribute of object's color.
     */
    public static final int COLOR = 3;

    /**
     * Attribute of object's geometry.
     */
    public static final int GEOMETRY = 4;

    /**
     * Attribute of object's composite operator.
     */
    public static final int COMP_OP = 200;

    /**
     * Attribute of an arc's angle.
     */
    public static final int ARC_ANG = 300;

    /**
     * String for a text object.
     */
    public static final int TEXT_CON = 500;

    /**
     * Font size for a text object.
     */
    public static final int FONT_SIZE = 501;

    /**
     * Absolute font size for a text object.
     */
    public static final int ABS_FONT_SIZE = 502;

    /**
     * Relative font size for a text object.
     */
    public static final int REL_FONT_SIZE = 503;

    /**
     * Parameter to switch filling on or off.
     */
    public static final int FILLED = 600;

    /**
     * Fill color of a shape.
     */
    public static final int FILL_COLOR = 601;

    /**
     * Parameter to set a polygon's vertices.
     */
    public static final int SET_POINTS = 700;

    /**
     * Parameter to add a new vertex to a polygon.
     */
    public static final int ADD_POINT = 701;

    /**
     * Arrow mode parameter.
     */
    public static final int ARROW_MODE = 702;

    /**
     * Arrow style parameter.
     */
    public static final int ARROW_STYLE = 703;

    /**
     * Fill color of an arrow head.
     */
    public static final int ARROW_FILL_COLOR = 704;

    /**
     * Ratio of the arrow head to those of the line.
     */
    public static final int ARROW_RATIO = 705;
    
    /**
     * Set rectangle raised.
     */
	public static final int SET_SPEED_RECT_RAISED = 800;

    /**
     * Suspends an application.
     */
    public static final int SUSPEND = 801;

    /**
     * Resumes an application.
     */
    public static final int RESUME = 802;

    /**
     * Grid size.
     */
    public static final int GRID_SIZE = 900;

    /**
     * Toggle grid parameter.
     */
    public static final int TOGGLE_GRID = 901;

    /**
     * Color of an application's background.
     */
    public static final int BACK_COLOR = 903;

    /**
     * Color of an application's grid.
     */
    public static final int GRID_COLOR = 904;

    /**
     * Hot spot position of an object.
     */
    public static final int HOT_SPOT_POS   = 905;
    /**
     * Zoom factor.
     */
    public static final int ZOMM_FACTOR    = 906;

    /**
     * Position of an arrow's end point.
     */
    public static final int END_POINT_POSITION = 950;
    /**
     * Owner of an annotation end point.
     */
    public static final int ANNO_OWNER_OLD      = 951;
    /**
     * Rectangle or oval owning an annotation end point.
     */
    public static final int ANNO_OWNER_RECT_OVAL=952;
    /**
     * Line owning an annotation end point.
     */
    public static final int ANNO_OWNER_Line      = 953;

    /**
     * A set of properties.
     */
    public static final int PROPERTIES = 999;

    /**
     * Base index for custom attributes.
     */
    public static final int CUSTOM_BASE = 2000;

    /**
     * Time stamp of the attribute.
     * This is the time the object changed to this attribute's value.
     */
    public long time;

    /**
     * The value of the object's attribute.
     */
    public Object value;

    /**
     * Creates an attribute with a specific value, time-stamped with the current record time.
     *
     * @param value     value of the attribute
     */
    public Attribute(Object value)
    {
        // The time stamp is read once, here, from the current record time. Building an attribute
        // before it is applied stamps it with that earlier time.
        this(Alrolia.getRecordTime(), value);
    }
    /**
     * Creates a ready-to-use attribute with a specific value and specific time stamp.
     *
     * @param time      time of the attribute
     * @param value     value of the attribute
     */
    public Attribute(long time, Object value)
    {
        // value is kept by reference, so later changes to that object also show in this attribute.
        // It must be serializable for the attribute to be written, because the field is neither
        // transient nor restricted in type.
        this.time  = time;
        this.value = value;
    }
}
