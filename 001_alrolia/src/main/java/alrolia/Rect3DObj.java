/*
 * Draws a rectangle with AWT's raised or sunken 3D border, filled or outlined, and writes it to
 * XFig as a plain five-point box. Position and size come from the inherited GraphObj fields and
 * are mapped to pixels through drawAttr. The raised flag is the one extra piece of state. It
 * travels in Rect3DObjProperties through getProperties and setProperties, so recording and
 * playback keep it.
 */
package alrolia;

import java.awt.Color;
import java.awt.Graphics;
import java.io.PrintWriter;

import alrolia.utils.Misc;

public class Rect3DObj
    extends GraphObj
{
    static final long serialVersionUID = -2233351266773257819L;

    private final static Color COLOR = Color.black;
    private final static Color FILLCOLOR = Color.white;
    private final static Color HLCOLOR = Color.red;
    private final static boolean FILLED = false;

    private final static boolean RAISED = true;
    private boolean raised;

    static final int ATTR_RAISED = 800;
    
    public Rect3DObj()
    {
        this(COLOR);
    }

    public Rect3DObj(Color color)
    {
        // Defaults to zero position and size, raised and unfilled. The colour-pair constructor
        // below differs in that it starts filled.
        this(new DPair(0.0,0.0), new DPair(0.0,0.0), color, FILLCOLOR, RAISED, FILLED);
    }
    
    public Rect3DObj(Color color, Color fillColor)
    {
        this(new DPair(0.0,0.0), new DPair(0.0,0.0), color, fillColor, RAISED, !FILLED);
    }

    public Rect3DObj(DPair position, DPair size)
    {
        this(position, size, COLOR, FILLCOLOR, RAISED, FILLED);
    }
    public Rect3DObj(DPair position, DPair size, Color color,
                     Color fillColor, boolean raised, boolean filled)
    {
        super(position, size, color, fillColor, HLCOLOR);

        setFilled(filled);
        this.raised = raised;
    } //Rect3DObj()

    public void draw()
    {
        if(!visible) return;

        // Unlike writeXFigObject, this method does not fall back to the parent's drawAttr, so it
        // draws nothing until drawAttr has been set elsewhere.
        if(drawAttr == null) {
            System.err.println("Rect3DObject::draw(): drawAttr undefined!");
            return;
        }

        Graphics gr = drawAttr.graphics;
        
        int x = drawAttr.getPosX(getPos().value[0]);
        int y = drawAttr.getPosY(getPos().value[1]);
        int w = drawAttr.getWidth(getSize().value[0]);
        int h = drawAttr.getHeight(getSize().value[1]);
        
        // The filled and the outlined 3D forms both use the line colour; the fill colour only
        // reaches the XFig output.
        gr.setColor(getColor());

        if(isFilled())
            gr.fill3DRect(x, y, w, h, raised);
        else
            gr.draw3DRect(x, y, w, h, raised);
        
        super.draw();
    } //draw()

    public void writeXFigObject(PrintWriter xfig)
    {
        if(!visible) return;
        if(drawAttr == null) drawAttr = getParent().getDrawAttr();

        if(drawAttr == null) {
            System.err.println("RectObj::draw(): drawAttr undefined!");
            return;
        }
        
        xfig.print("2 2 0 1 ");
        xfig.print(Misc.getXFigColor(getColor()) + " ");
        /* sub-color (transp., sizeof()) and area fill */
        if(isFilled())
            xfig.print(Misc.getXFigColor(getFillColor()) + " ");
        else
            xfig.print("-1 ");
        xfig.print(Alrolia.XFIG_DEPTH-- + " -1 ");
        if(isFilled())
            xfig.print("20 ");
        else
            xfig.print("-1 ");
        
        // The remaining box fields are style value 1.0, join, cap, radius, no arrows, and 5
        // points, because the first corner is repeated to close the box. The raised look is not
        // written to XFig.
        xfig.println("1.0 0 0 0 0 0 5");

        int x = drawAttr.getPosX(getPos().value[0]);
        int y = drawAttr.getPosY(getPos().value[1]);
        int w = drawAttr.getWidth(getSize().value[0]);
        int h = drawAttr.getHeight(getSize().value[1]);

        // Scaling happens before normalising. With a width of -3 pixels and an x scale of 10, w
        // becomes -30, then x moves 30 units left and w turns into 30.
        x *= Alrolia.XFIG_X_SCALE;
        y *= Alrolia.XFIG_Y_SCALE;
        w *= Alrolia.XFIG_X_SCALE;
        h *= Alrolia.XFIG_Y_SCALE;
        
        /* normalise negative width and height */
        if(w < 0) {
            x += w;
            w = -w;
        }

        if(h < 0) {
            y += h;
            h = -h;
        }

        xfig.println(x + " " + y);
        xfig.println(x+w + " " + y);
        xfig.println(x+w + " " + (y+h));
        xfig.println(x + " " + (y+h));
        xfig.println(x + " " + y);
    } //writeXFigObject()

    public void setProperties(Properties p)
    {
        super.setProperties(p);
        // Expects the properties produced by this class's getProperties. The raised flag is
        // restored after the superclass has applied its part.
        Rect3DObjProperties r3p = (Rect3DObjProperties)p;
        this.raised = r3p.raised;
    }

    public Properties getProperties()
    {
        // Creating the subclass properties object here lets the cast in getProperties(Properties)
        // succeed, since that method casts whatever the superclass returns to Rect3DObjProperties.
        Rect3DObjProperties r3p = new Rect3DObjProperties();
        return getProperties(r3p);
    }

    public Properties getProperties(Properties p)
    {
        Rect3DObjProperties r3p =
            (Rect3DObjProperties)super.getProperties(p);
        r3p.raised = raised;
        
        return r3p;
    }
   
} // class Rect3DObj
