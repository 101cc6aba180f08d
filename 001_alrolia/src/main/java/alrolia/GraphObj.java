package alrolia;

import java.awt.Color;

import alrolia.io.Attribute;
import alrolia.utils.Misc;

/**
 * Superclass for all graphical elements
 * like lines, boxes and labels. Holds fill color, fill state and
 * line attributes.
 */
public  abstract class GraphObj extends Obj implements GraphItem {
	/**
	 * @serial
	 */
    static final long serialVersionUID = -8627315900532442263L;
	
    private static final Color FILLCOLOR = Color.white;  // default fill color

    public final static int SOLID=0;
    public final static int DASHED=1; 
    public final static int DOTTED=2;

    public final static int FIXED=0;
    public final static int RELATIVE=1;

    public final static int LINE=0;
    public final static int CIRCLE=1;

    /**
     * Modifier ids handled in setAttribute(); any other id is passed on to Obj.
     */
    static final int ATTR_FILLED    = 600;
    static final int ATTR_FILLCOLOR = 601;

    private Color fillcolor; // fillcolor attribute
    private boolean filled = false;
    private int lineStyle;   // line style attribute
    private int lineType;
    private int absLineWidth;
    private double relLineWidth;

    public GraphObj(DPair position, DPair size, Color linecolor, Color fillcolor) {
        super(position,size,linecolor);   
        this.fillcolor = fillcolor;
    }

    public GraphObj(DPair position, DPair size, Color linecolor, Color fillcolor, 
                    Color hl_linecolor) {
        super(position,size,linecolor, hl_linecolor);   
        this.fillcolor = fillcolor;
    }

    public GraphObj(DPair position, DPair size, Color color, 
                    Color fillColor, boolean filled ) {
        this(position,size,color,fillColor);
        this.filled = filled;
    }
	
    

    /// settings /////////////////////////////////////////////////////////
	
	
    /**
     * sets line type attribute. <b>Possible values:</b>
     * <dl>
     * <dt> <code> GraphObj.LINE  </code> </dt>
     * <dt> <code> GraphObj.CIRCLE</code> </dt>
     * </dl>
     */
    public void setLineType(int type) { 
        // Stored only: neither queued nor marked as changed.
        this.lineType = type; 
    }
    
    
    /**
     * returns line type. <b>Possible return values:</b>
     * <dl>
     * <dt> <code> GraphObj.LINE  </code> </dt>
     * <dt> <code> GraphObj.CIRCLE</code> </dt>
     * </dl>
     */
    public int getLineType() { 
        return this.lineType; 
    }
	
    public void setLineWidth(int width) { 
        absLineWidth = width; 
    }

    public int getLineWidth() { 
        return absLineWidth; 
    }
	
    public void setRelLineWidth(double width) { 
        relLineWidth = width; 
    }

    public double getRelLineWidth() { 
        return relLineWidth; 
    }
	
    public void setLineStyle(int newStyle) { 
        lineStyle = newStyle; 
    }

    public int getLineStyle() { 
        return lineStyle; 
    }
	
    /**
     * sets attribute <code>fillColor</code>. 
     * It can be requested using <code>getFillColor()</code>.
     */
    public final void setFillColor(Color c) {
        // The field keeps the given color, but the queued copy is rebuilt from RGB and so carries
        // no alpha. A null color queues a null value.
        setFillColorTrans(c);
        Color newColor = null;
        if(c != null) {
           newColor = new Color(c.getRed(),c.getGreen(), c.getBlue());
        }
        markChanged();
        addAttributeToQueue(ATTR_FILLCOLOR,new Attribute(newColor));
    }

    public void setFillColorTrans(Color c) {
           this.fillcolor = c;
    }

    /**
     * Returns attribute <code>fillColor</code>
     */
    public Color getFillColor() {
        return fillcolor;
    }

    /**
     * Sets attribute <code>filled</code> to true or false and queues
     * the change as attribute.
     * Color attribute is set by method <code>setFillColor(Color)</code>.
     */
    public void setFilled(boolean b) { 
        this.filled = b; 
        // setFilledTrans() does the same without queueing.
        addAttributeToQueue(ATTR_FILLED, new Attribute(new Boolean(filled)));
        markChanged();
    }

    /**
     * Sets attribute <code>filled</code> without queueing it as attribute.
     */
    public void setFilledTrans(boolean b) { 
        this.filled = b; 
        markChanged();
    }

          
        
    /**
     * Tests, if this GraphObj is filled.
     *
     * @return boolean <code>true</code>, if this GraphObj is filled, 
     *                 <code>false</code> otherwise
     */
    public boolean isFilled() { 
        return filled; 
    }

    /*
     * ATTRIBUTE STUFF
     */
    
    public void setAttribute(int modifier, Attribute attr) {
        switch(modifier) {
        case ATTR_FILLED: 
            // Goes through the public setters, so replaying an attribute queues it again.
            setFilled(((Boolean)(attr.value)).booleanValue());
            break;
        case ATTR_FILLCOLOR:
            Color c = (Color)(attr.value);
            Color newC = (c == null) ? null : new Color(c.getRed(), c.getGreen(), c.getBlue());
            setFillColor(newC);
            break;
        default:
            super.setAttribute(modifier,attr);
        }
    }

    /**
     * p must be a GraphItemProperties; both values go through the queueing setters.
     */
    public void setProperties(Properties p) {
        super.setProperties(p);
        GraphItemProperties pop = (GraphItemProperties)p;
        setFilled(pop.filled);
        setFillColor(Misc.cloneColor(pop.fillColor));
    }

    public Properties getProperties() {
        GraphItemProperties gop = new GraphItemProperties();
        // Subclasses pass their own properties subtype to getProperties(Properties) so that each
        // level fills in its own fields.
        return getProperties(gop);
    }

    public Properties getProperties(Properties p) {
        GraphItemProperties gop = (GraphItemProperties)super.getProperties(p);
        gop.filled = isFilled();
        gop.fillColor = Misc.cloneColor(getFillColor());

        return gop;
    }

}
