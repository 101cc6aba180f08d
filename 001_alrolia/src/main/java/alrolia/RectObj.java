/*
 * Draws a plain rectangle, optionally filled, and writes it to XFig as a closed five-point box.
 * Position and size come from GraphObj and are converted to pixels by drawAttr. Both output paths
 * turn a negative width or height into a positive one by moving the origin. Constructors without
 * explicit geometry place a 0.1 by 0.1 rectangle at 0.1, 0.1.
 */
package alrolia;

import java.awt.Color;
import java.awt.Graphics;
import java.io.PrintWriter;

import alrolia.utils.Misc;

public class RectObj
    extends GraphObj
{
    static final long serialVersionUID = -6452765127245198169L;

    private final static double DEFX = 0.1, DEFY = 0.1;
    private final static double DEFWIDTH = 0.1;
    private final static double DEFHEIGHT = 0.1;
    private final static Color COLOR = Color.black;
    private final static Color FILLCOLOR = Color.white;
    private final static Color HLCOLOR = Color.red;
    private final static boolean FILLED = false;
    
    public RectObj()
    {
        this(COLOR);
    }

    public RectObj(Color color)
    {
        this(new DPair(DEFX, DEFY), new DPair(DEFWIDTH, DEFHEIGHT),
             color, FILLCOLOR, FILLED);
    }
    
    /**
     * Giving a fill colour makes the rectangle start filled; the other short constructors start
     * unfilled.
     */
    public RectObj(Color color, Color fillColor)
    {
        this(new DPair(DEFX, DEFY), new DPair(DEFWIDTH, DEFHEIGHT),
             color, fillColor, !FILLED);
    }

    public RectObj(DPair position, DPair size)
    {
        this(position, size, COLOR, FILLCOLOR, FILLED);
    }
    public RectObj(DPair position, DPair size, Color color,
                   Color fillColor, boolean filled)
    {
        super(position, size, color, fillColor);
        setFilledTrans(filled);
    } //RectObj()

    public void draw()
    {
        if(!visible) return;
        // drawAttr is fetched from the parent on every call, so a change in the parent's drawing
        // attributes is used at once. getParent() must not return null here.
        drawAttr = getParent().getDrawAttr();

        if(drawAttr == null) {
            System.err.println("RectObj::draw(): drawAttr undefined!");
            return;
        }

        Graphics gr = drawAttr.graphics;
        
        int x = drawAttr.getPosX(getPos().value[0]);
        int y = drawAttr.getPosY(getPos().value[1]);
        int w = drawAttr.getWidth(getSize().value[0]);
        int h = drawAttr.getHeight(getSize().value[1]);
        
        /* normalise negative width and height */
        if(w < 0) {
            x += w;
            w = -w;
        }

        if(h < 0) {
            y += h;
            h = -h;
        }

        // The fill is painted before the outline so the border stays on top.
        if(isFilled()) {
            gr.setColor(getFillColor());
            gr.fillRect(x, y, w, h);
        }
        gr.setColor(getColor());
        gr.drawRect(x, y, w, h);
        
        super.draw();
    } //draw()

    public void writeXFigObject(PrintWriter xfig)
    {
        if(!visible) return;
        // An existing drawAttr is kept here, and the parent's is used only when none is set.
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
        // The box ends with style value 1.0, join, cap, radius, no arrows, and 5 points, the last
        // repeating the first corner.
        xfig.println("1.0 0 0 0 0 0 5");

        int x = drawAttr.getPosX(getPos().value[0]);
        int y = drawAttr.getPosY(getPos().value[1]);
        int w = drawAttr.getWidth(getSize().value[0]);
        int h = drawAttr.getHeight(getSize().value[1]);

        // Pixel values are scaled to XFig units before the sign normalisation, so the corner shift
        // is also in XFig units.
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
   
} // class RectObj
