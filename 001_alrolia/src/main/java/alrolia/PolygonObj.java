/*
 * Draws a closed polygon through a vector of DPair points, optionally filled, and writes the same
 * shape to XFig as a closed polyline. Both draw() and writeXFigObject() map each point's two
 * values to pixels through the shared drawAttr. When drawAttr is not set yet, both borrow the
 * parent's drawAttr and keep it. Constructors chain down to the two that call the superclass, and
 * a non-null fill colour there turns filling on.
 */
package alrolia;

import java.awt.Color;
import java.awt.Graphics;
import java.io.PrintWriter;
import java.util.Vector;

import alrolia.utils.Misc;

public class PolygonObj
    extends PlineObj
{
    static final long serialVersionUID = 14355653600918959L;

    private final static Color COLOR = Color.black;
    private final static Color FILLCOLOR = Color.white;
    private final static Color HLCOLOR = Color.red;

    public PolygonObj()
    {
        this(COLOR);
    }

    public PolygonObj(Color color)
    {
        this(color, FILLCOLOR);
    }

    public PolygonObj(Vector points)
    {
        this(points, COLOR);
    }

    public PolygonObj(Vector points, Color color)
    {
        this(points, color, null);
    }

    /**
     * Filling is switched on only when a fill colour is given. With null the inherited fill state
     * stays as it was, so the (points, color) constructor starts unfilled while the no-argument
     * and colour-only constructors fill with white.
     */
    public PolygonObj(Color color, Color fillColor)
    {
        super(color);
        if(fillColor != null) {
            setFillColor(fillColor);
            setFilled(true);
        }
    }

    public PolygonObj(Vector points, Color color, Color fillColor)
    {
        super(points, color);
        if(fillColor != null) {
            setFillColor(fillColor);
            setFilled(true);
        }
    }

    public void draw()
    {
        if(!visible) return;
        // The parent's drawAttr is cached on first use and reused on later calls.
        if(drawAttr == null) drawAttr = getParent().getDrawAttr();

        if(drawAttr == null) {
            System.err.println("PolygonObj::draw(): drawAttr undefined!");
            return;
        }

        Graphics gr = drawAttr.graphics;

        // Locking the vector keeps its size fixed between allocating the two arrays and filling
        // them, so the arrays match the point count passed to AWT.
        synchronized(points) {
            final int xpoints[] = new int[points.size()];
            final int ypoints[] = new int[points.size()];

            for(int i=0 ; i < points.size() ; i++) {
                DPair pair = (DPair)points.elementAt(i);
                xpoints[i] = drawAttr.getPosX(pair.value[0]);
                ypoints[i] = drawAttr.getPosY(pair.value[1]);
            }

            // The fill is painted first so the outline drawn afterwards stays visible on top of
            // it.
            if(isFilled()) {
                gr.setColor(getFillColor());
                gr.fillPolygon(xpoints, ypoints, points.size());
            }

            gr.setColor(getColor());
            gr.drawPolygon(xpoints, ypoints, points.size());
        }

        super.draw();
    } //draw()

    /**
     * Writes one XFig closed polyline. Nothing is written when the object is invisible or has no
     * points.
     */
    public void writeXFigObject(PrintWriter xfig)
    {
        if(!this.isVisible() || points == null || points.isEmpty()) return;

        if(drawAttr == null) drawAttr = getParent().getDrawAttr();

        if(drawAttr == null) {
            System.err.println("PlineObj::draw(): drawAttr undefined!");
            return;
        }

        // Each exported object is preceded by an XFig comment line carrying its name.
        xfig.println("# " + getName());
        /*polyline*/
        xfig.print("2 3 0 1 ");
        xfig.print(Misc.getXFigColor(getColor()) + " ");
        /* sub-color (transp., sizeof()) and area fill */
        if(isFilled())
            xfig.print(Misc.getXFigColor(getFillColor()) + " ");
        else
            xfig.print("-1 ");
        // The header follows XFig's polyline layout: object 2, sub-type 3 (polygon), solid style,
        // thickness 1, pen colour, fill colour (-1 when unfilled), then depth. The shared depth
        // counter is decremented, so each later object gets a smaller depth and lies in front.
        xfig.print(Alrolia.XFIG_DEPTH-- + " -1 ");
        if(isFilled())
            xfig.print("20 ");
        else
            xfig.print("-1 ");
        xfig.print("1 0 0 0 ");
        // Bit value 2 of the arrow mode sets XFig's forward-arrow flag and bit value 1 the
        // backward one. The arrow description lines below are written in that same order.
        if((getArrowMode() & 2) != 0) {
            xfig.print("1 ");
        } else
            xfig.print("0 ");

        if((getArrowMode() & 1) != 0) {
            xfig.print("1 ");
        } else
            xfig.print("0 ");
        // The count is one more than the vector size because the first point is written again at
        // the end to close the shape; with three points XFig is told 4.
        xfig.println(points.size() + 1);

        if((getArrowMode() & 2) != 0) {
            xfig.println("     1 1 1 " + Alrolia.XFIG_X_SCALE * 10 + " " +
                         Alrolia.XFIG_X_SCALE * 20 + " ");
        }
        if((getArrowMode() & 1) != 0) {
            xfig.println("     1 1 1 " + Alrolia.XFIG_X_SCALE * 10 + " " +
                         Alrolia.XFIG_X_SCALE * 20 + " ");
        }
        int x, y;
        DPair tmp;
        for(int i=0 ; i < points.size() ; i++) {
            tmp = (DPair)points.elementAt(i);
            // Each point goes through the same pixel mapping as on screen and is then multiplied
            // by the XFig scale factors.
            x = drawAttr.getPosX(tmp.value[0]) * Alrolia.XFIG_X_SCALE;
            y = drawAttr.getPosY(tmp.value[1]) * Alrolia.XFIG_Y_SCALE;
            xfig.println(x + " " + y);
        }
        /* close the polygon with the first point */
        tmp = (DPair)points.elementAt(0);
        x = drawAttr.getPosX(tmp.value[0]) * Alrolia.XFIG_X_SCALE;
        y = drawAttr.getPosY(tmp.value[1]) * Alrolia.XFIG_Y_SCALE;
        xfig.println(x + " " + y);
    }
} // class PolygonObj
