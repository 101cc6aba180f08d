package alrolia.io;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import alrolia.CompObj;
import alrolia.Composite;
import alrolia.DPair;
import alrolia.DTuple;
import alrolia.GraphObj;
import alrolia.Item;
import alrolia.LineObj;
import alrolia.Obj;
import alrolia.OvalObj;
import alrolia.Path;
import alrolia.PlineObj;
import alrolia.PolygonObj;
import alrolia.RectObj;
import alrolia.Scheduler;
import alrolia.Segment;
import alrolia.TextObj;
import alrolia.Trans;
import alrolia.TransHandler;
import alrolia.dispatcher.Dispatcher;
import alrolia.math.Matrix;

/**
 * Builds the ALROLIA objects for the SVG elements read by SvgReader. Geometry in SVG units is
 * mapped through the element's transform and normalised to the size of the svg root, colours
 * and visibility come from the style attribute, and the animation children become transitions
 * that dispatchers start at their begin times.
 */
public class creator {

    /**
     * How an element's geometry matrix becomes the object's geometry: BOX takes two points, the
     * corner (position) and the opposite corner (position+size); POINTS takes every point.
     */
    private static final int BOX = 0;
    private static final int POINTS = 1;

    /** the unit square's corners (0,0) and (1,1) as columns */
    private static final double[] CORNERS = {
        0.0, 1.0,
        0.0, 1.0,
        1.0, 1.0
    };

    /** outline of a shape drawn without stroke and fill */
    private static final Color NONE = new Color(0, 0, 0, 0);
    /** SVG's default font size */
    private static final double FONT_SIZE = 16.0;

    private Scheduler scheduler;
    private Vector disper;

    /**
     * @param scheduler Runs the transitions.
     * @param disper Receives a Dispatcher for every animation element.
     */
    public creator(Scheduler scheduler, Vector disper) {
        this.scheduler = scheduler;
        this.disper = disper;
    }

    /**
     * Creates a CompObj for a g element. Its coordinate system maps the root's box through the
     * group's transform, so the children keep their own SVG coordinates.
     * @return The group, parent of the g's children.
     */
    public CompObj createAlroliaCompPanel(Composite p, double wRoot, double hRoot, Vector anim,
                                          Matrix ctm) {
        // Scales the unit square up to the root size. For a 400 x 300 root, geom holds (0,0) and
        // (400,300); with an identity ctm the box becomes position (0,0) and size (1,1), so the
        // group covers the whole root.
        Matrix props = new Matrix(3, 3);
        double values[] = {
            wRoot, 0.0, 0.0,
            0.0, hRoot, 0.0,
            0.0, 0.0, 1.0
        };
        props.setMatrix(values);
        // geom is kept in SVG units before ctm, because the animations apply ctm*from*geom
        // themselves.
        Matrix geom = props.mult(corners());
        DPair[] box = box(ctm.mult(geom), wRoot, hRoot);
        CompObj comp = new CompObj();
        comp.setPos(box[0]);
        comp.setSize(box[1]);
        p.addItem(comp);
        createAnimations(comp, geom, BOX, wRoot, hRoot, anim, ctm);
        return comp;
    }

    public RectObj createAlroliaRect(Composite p, Matrix props, String style, double wRoot,
                                     double hRoot, Vector anim, Matrix ctm) {
        // props times the unit corners gives props' last column as the first point and the row
        // sums of props as the second point.
        Matrix geom = props.mult(corners());
        DPair[] box = box(ctm.mult(geom), wRoot, hRoot);
        // SVG's default fill is black; "none" gives null here.
        Color fill = getColor(style, "fill", Color.black);
        Color stroke = getColor(style, "stroke", null);
        // A null fill still needs a colour argument, so white is passed with filled set to false.
        RectObj rect = new RectObj(box[0], box[1], outline(stroke, fill),
                                   fill != null ? fill : Color.white, fill != null);
        add(p, rect, style);
        createAnimations(rect, geom, BOX, wRoot, hRoot, anim, ctm);
        return rect;
    }

    public OvalObj createAlroliaOval(Composite p, Matrix props, String style, double wRoot,
                                     double hRoot, Vector anim, Matrix ctm) {
        Matrix geom = props.mult(corners());
        DPair[] box = box(ctm.mult(geom), wRoot, hRoot);
        Color fill = getColor(style, "fill", Color.black);
        Color stroke = getColor(style, "stroke", null);
        OvalObj oval = new OvalObj(box[0], box[1], outline(stroke, fill), fill);
        add(p, oval, style);
        createAnimations(oval, geom, BOX, wRoot, hRoot, anim, ctm);
        return oval;
    }

    /**
     * Creates a text anchored at (x,y) on its base line. Its size is (0, font size): the second
     * point of its geometry lies one font size below the anchor, so a scale changes the font.
     */
    public TextObj createAlroliaText(Composite p, Matrix props, String style, double wRoot,
                                     double hRoot, Vector anim, Matrix ctm, String text) {
        double fontSize = FONT_SIZE;
        String value = getStyle(style, "font-size");
        if (value != null) {
            // A font-size in the style replaces the 16 default.
            fontSize = stringHelper.get_value(value);
        }
        Matrix geom = new Matrix(3, 2);
        // Both points share the anchor's x; the second lies fontSize further down in SVG units, so
        // the transform scales the font height.
        double values[] = {
            props.get(0, 2), props.get(0, 2),
            props.get(1, 2), props.get(1, 2) + fontSize,
            1.0, 1.0
        };
        geom.setMatrix(values);
        DPair[] box = box(ctm.mult(geom), wRoot, hRoot);

        int align = TextObj.LEFT;
        value = getStyle(style, "text-anchor");
        if ("middle".equals(value)) {
            align = TextObj.CENTER;
        } else if ("end".equals(value)) {
            align = TextObj.RIGHT;
        }
        int fontStyle = Font.PLAIN;
        if ("bold".equals(getStyle(style, "font-weight"))) {
            fontStyle |= Font.BOLD;
        }
        if ("italic".equals(getStyle(style, "font-style"))) {
            fontStyle |= Font.ITALIC;
        }
        String fontName = "SansSerif";
        value = getStyle(style, "font-family");
        // "monospace" is tested first. "sans-serif" contains "serif", so it is excluded from the
        // Serif branch and stays SansSerif.
        if (value != null && value.indexOf("monospace") >= 0) {
            fontName = "Monospaced";
        } else if (value != null && value.indexOf("serif") >= 0
                   && value.indexOf("sans-serif") < 0) {
            fontName = "Serif";
        }
        Color fill = getColor(style, "fill", Color.black);
        // The height is box[1].value[1], the transformed font size relative to the root height.
        // For example, 16 / 400 = 0.04 with an identity ctm. abs keeps it positive under a
        // transform that flips y.
        TextObj textObj = new TextObj(text.trim(), box[0], Math.abs(box[1].value[1]), 0, align,
                                      false, fontName, fontStyle, fill != null ? fill : NONE);
        add(p, textObj, style);
        createAnimations(textObj, geom, BOX, wRoot, hRoot, anim, ctm);
        return textObj;
    }

    /**
     * Creates a polyline, or a polygon if closed is true, from the 3 x n matrix of its points.
     */
    public PlineObj createAlroliaPlineObj(Composite p, Matrix props, String style, double wRoot,
                                          double hRoot, Vector anim, Matrix ctm,
                                          boolean closed) {
        // props is already the 3 x n point list, so only ctm and the root size are applied.
        Vector points = toVector(points(ctm.mult(props), wRoot, hRoot));
        Color fill = getColor(style, "fill", Color.black);
        Color stroke = getColor(style, "stroke", null);
        PlineObj pline;
        if (closed) {
            pline = new PolygonObj(points, outline(stroke, fill), fill);
        } else {
            pline = new PlineObj(points, outline(stroke, fill));
        }
        add(p, pline, style);
        // The animations get the untransformed props, as for the other shapes.
        createAnimations(pline, props, POINTS, wRoot, hRoot, anim, ctm);
        return pline;
    }

    /**
     * Creates a line; props holds x1/y1 in its last column and x2/y2 on its diagonal.
     */
    public LineObj createAlroliaLineObj(Composite p, Matrix props, String style, double wRoot,
                                        double hRoot, Vector anim, Matrix ctm) {
        // Columns (x1,y1) and (x2,y2).
        Matrix geom = new Matrix(3, 2);
        double values[] = {
            props.get(0, 2), props.get(0, 0),
            props.get(1, 2), props.get(1, 1),
            1.0, 1.0
        };
        geom.setMatrix(values);
        DPair[] ends = points(ctm.mult(geom), wRoot, hRoot);
        Color fill = getColor(style, "fill", Color.black);
        Color stroke = getColor(style, "stroke", null);
        // Without a stroke, the line takes the fill colour, black by default.
        LineObj line = new LineObj(ends[0], ends[1], outline(stroke, fill));
        add(p, line, style);
        createAnimations(line, geom, POINTS, wRoot, hRoot, anim, ctm);
        return line;
    }

    // ---------------------------------------------------------------
    // geometry
    // ---------------------------------------------------------------

    private static Matrix corners() {
        Matrix m = new Matrix(3, 2);
        m.setMatrix(CORNERS);
        return m;
    }

    /**
     * Returns the columns of a 3 x n point matrix as DPairs relative to the root size.
     */
    private static DPair[] points(Matrix m, double wRoot, double hRoot) {
        DPair[] result = new DPair[m.getColumns()];
        for (int j = 0; j < result.length; j++) {
            // The third row is ignored. A zero root width or height gives infinite or NaN
            // coordinates.
            result[j] = new DPair(m.get(0, j) / wRoot, m.get(1, j) / hRoot);
        }
        return result;
    }

    /**
     * Returns position (first point) and size (second point minus first) of a 3 x 2 point
     * matrix, relative to the root size.
     */
    private static DPair[] box(Matrix m, double wRoot, double hRoot) {
        // m needs at least two columns. For example, points (0.1,0.2) and (0.5,0.6) give position
        // (0.1,0.2) and size (0.4,0.4).
        DPair[] p = points(m, wRoot, hRoot);
        return new DPair[] {
            p[0], new DPair(p[1].value[0] - p[0].value[0], p[1].value[1] - p[0].value[1])
        };
    }

    private static Vector toVector(DPair[] pairs) {
        Vector v = new Vector();
        for (int i = 0; i < pairs.length; i++) {
            v.addElement(pairs[i]);
        }
        return v;
    }

    // ---------------------------------------------------------------
    // style
    // ---------------------------------------------------------------

    /**
     * Returns the value of a property in a style such as "fill:rgb(255,0,0);stroke:none", or
     * null if it is not there.
     */
    private static String getStyle(String style, String name) {
        String[] decls = stringHelper.split(style, ";");
        for (int i = 0; i < decls.length; i++) {
            int colon = decls[i].indexOf(':');
            // colon > 0 skips declarations with an empty name. Names must match exactly, and the
            // first matching declaration wins.
            if (colon > 0 && decls[i].substring(0, colon).trim().equals(name)) {
                return decls[i].substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Returns the colour of a style property: def if it is not there or not understood, null
     * for "none". Colours are written rgb(r,g,b) or #rrggbb (#rgb).
     */
    private static Color getColor(String style, String name, Color def) {
        String value = getStyle(style, name);
        if (value == null) {
            return def;
        }
        if (value.equals("none")) {
            return null;
        }
        try {
            if (value.startsWith("#") && value.length() == 4) {
                // The short form doubles each digit: "#f80" becomes "#ff8800".
                value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2)
                        + value.charAt(2) + value.charAt(3) + value.charAt(3);
            }
            if (value.startsWith("#")) {
                // Color.decode throws NumberFormatException on bad hex; the catch below turns that
                // into def.
                return Color.decode(value);
            }
            return toColor(value);
        } catch (RuntimeException e) {
            // A colour that can't be read prints a warning and falls back to def; it does not stop
            // the creation.
            System.err.println("creator: " + name + " colour \"" + value + "\" not understood"
                               + " (rgb(r,g,b) or #rrggbb expected)");
            return def;
        }
    }

    /**
     * Converts "rgb(r,g,b)", also with blanks after the commas.
     */
    private static Color toColor(String rgb) {
        // Removes every blank, so "rgb(255, 0, 0)" becomes "rgb(255,0,0)".
        return ColorHelper.StringToColor(rgb.replace(" ", ""));
    }

    /**
     * Colour of the outline: the stroke, or without a stroke the fill, so that an unstroked
     * shape shows no other outline.
     */
    private static Color outline(Color stroke, Color fill) {
        if (stroke != null) {
            return stroke;
        }
        // Neither stroke nor fill: a fully transparent outline.
        return fill != null ? fill : NONE;
    }

    /**
     * Adds item to p, hidden if the style says so.
     */
    private static void add(Composite p, Item item, String style) {
        // Hidden items are still added, so a later set on visibility can show them.
        if ("hidden".equals(getStyle(style, "visibility"))
            || "none".equals(getStyle(style, "display"))) {
            item.hide();
        }
        p.addItem(item);
    }

    // ---------------------------------------------------------------
    // animation
    // ---------------------------------------------------------------

    /**
     * Turns the Transformation, Animate and Set entries of anim into dispatchers.
     * @param geom The element's points (3 x n, SVG units, before its transform ctm).
     */
    private void createAnimations(Item item, Matrix geom, int kind, double wRoot, double hRoot,
                                  Vector anim, Matrix ctm) {
        // Entries of other types are ignored.
        for (int i = 0; i < anim.size(); i++) {
            Object a = anim.elementAt(i);
            if (a instanceof Transformation) {
                createTransformation(item, geom, kind, wRoot, hRoot, (Transformation) a, ctm);
            } else if (a instanceof Animate) {
                createAnimate(item, (Animate) a);
            } else if (a instanceof Set) {
                createSet(item, (Set) a);
            }
        }
    }

    /**
     * An animateTransform moves the points from ctm*from*geom to ctm*to*geom: a box changes
     * position (MOVE) and size (RESIZE), a line its points (GEOMETRY).
     */
    private void createTransformation(Item item, Matrix geom, int kind, double wRoot,
                                      double hRoot, Transformation t, Matrix ctm) {
        // -1 means "indefinite", which becomes a looping Trans running one pass.
        int repeat = getRepeat(t.repeatcount);
        boolean loop = repeat < 0;
        // from and to are 3x3 transforms placed between ctm and the element's own points.
        Matrix from = ctm.mult(t.from).mult(geom);
        Matrix to = ctm.mult(t.to).mult(geom);
        Dispatcher d = new Dispatcher(scheduler, t.begin);
        if (kind == POINTS) {
            DPair[] a = points(from, wRoot, hRoot);
            DPair[] b = points(to, wRoot, hRoot);
            Path[] paths = new Path[a.length];
            for (int j = 0; j < a.length; j++) {
                // One path per point, each from its start to its end position.
                paths[j] = repeatPath(a[j], b[j], t.duration, repeat);
            }
            d.addTrans(new Trans(item, paths, Trans.GEOMETRY, loop));
        } else {
            DPair[] a = box(from, wRoot, hRoot);
            DPair[] b = box(to, wRoot, hRoot);
            // A box animation is two transitions on the same dispatcher, one for position and one
            // for size.
            d.addTrans(new Trans(item, repeatPath(a[0], b[0], t.duration, repeat), Trans.MOVE,
                                 loop));
            d.addTrans(new Trans(item, repeatPath(a[1], b[1], t.duration, repeat), Trans.RESIZE,
                                 loop));
        }
        disper.addElement(d);
    }

    /**
     * An animate on fill or stroke runs the Animate's colour path. Unless it freezes, the colour
     * it started from comes back at its end.
     */
    private void createAnimate(Item item, Animate a) {
        int modifier;
        // Fill only applies to GraphObj, because ColorDispatcher casts the item to GraphObj for
        // FILLCOLORCHANGE.
        if (a.attributeName.equals("fill") && item instanceof GraphObj) {
            modifier = Trans.FILLCOLORCHANGE;
        } else if (a.attributeName.equals("stroke")) {
            modifier = Trans.COLORCHANGE;
        } else {
            return;
        }
        // e.g. the from/by form builds no path
        if (a.path.getVector().isEmpty() || a.duration <= 0) {
            return;
        }
        Path path = a.path;
        // A looping animate plays its path once. A finite repeat count copies all segments
        // repeat_Count times in a row.
        if (!a.loop && a.repeat_Count > 1) {
            path = new Path();
            for (int n = 0; n < a.repeat_Count; n++) {
                for (int i = 0; i < a.path.getVector().size(); i++) {
                    Segment s = (Segment) a.path.getVector().elementAt(i);
                    // A segment starts at its accumulated time minus its own time. Clones keep the
                    // new path from sharing tuples with a.path.
                    DTuple begin = (DTuple) s.interpolate(s.getAccTime() - s.getTime()).clone();
                    DTuple end = (DTuple) s.interpolate(s.getAccTime()).clone();
                    path.createDistance(begin, end, s.getTime());
                }
            }
        }
        // When remove is true, the dispatcher is passed as the handler, so transFinished restores
        // the old colour.
        boolean remove = !a.loop && !"freeze".equals(a.fill);
        ColorDispatcher d = new ColorDispatcher(item, modifier, a.begin);
        d.addTrans(new Trans(item, path, modifier, a.loop, 0, remove ? d : null, null, true));
        disper.addElement(d);
    }

    /**
     * A set on visibility, fill or stroke takes its value at the begin time. Unless it freezes,
     * the old value comes back after its duration (times its repeat count).
     */
    private void createSet(Item item, Set s) {
        if (!s.attributeName.equals("visibility") && !s.attributeName.equals("stroke")
            && !(s.attributeName.equals("fill") && item instanceof GraphObj)) {
            return;
        }
        SetDispatcher d = new SetDispatcher(item, s);
        // The end is begin + duration * repeats. For example, begin 1000, duration 500 and repeat
        // 3 end at 2500. A repeat count below 1 counts as 1.
        if (s.duration > 0 && !"freeze".equals(s.fill)) {
            d.setEnd(s.begin + s.duration * Math.max(1, s.repeat_Count));
        }
        disper.addElement(d);
    }

    /**
     * Returns the number of passes for a repeatCount: -1 for "indefinite", 1 if not given.
     */
    private static int getRepeat(String repeatcount) {
        if (repeatcount == null || repeatcount.equals("")) {
            return 1;
        }
        if (repeatcount.equals("indefinite")) {
            return -1;
        }
        // Fractions are cut off ("2.5" gives 2), and 0 or less gives 1. A non-numeric value throws
        // NumberFormatException.
        return Math.max(1, (int) Double.parseDouble(repeatcount));
    }

    /**
     * A path from a to b, repeat times in a row (once if repeat < 1, the caller loops it).
     */
    private static Path repeatPath(DPair a, DPair b, long duration, int repeat) {
        Path path = new Path();
        // At least one pass, so a looping (negative) repeat still has a path.
        for (int n = 0; n < Math.max(1, repeat); n++) {
            path.createDistance(a, b, duration);
        }
        return path;
    }

    /**
     * Starts a colour transition and, as its TransHandler, gives the item back the colour it had
     * when the transition started.
     */
    private class ColorDispatcher extends Dispatcher implements TransHandler {
        private Item item;
        private int modifier;
        private Color old = null;

        ColorDispatcher(Item item, int modifier, long begin) {
            super(creator.this.scheduler, begin);
            this.item = item;
            this.modifier = modifier;
        }

        /**
         * The old colour is read when the transition starts, not when the element is created.
         */
        protected void dispatch() {
            if (modifier == Trans.FILLCOLORCHANGE) {
                old = ((GraphObj) item).getFillColor();
            } else if (item instanceof Obj) {
                old = ((Obj) item).getColor();
            }
            super.dispatch();
        }

        public void transFinished(Trans trans, boolean lastLoop, Object clientData) {
            // Restores only after the last pass. old stays null for a stroke on an item that is
            // not an Obj.
            if (!lastLoop || old == null) {
                return;
            }
            if (modifier == Trans.FILLCOLORCHANGE) {
                ((GraphObj) item).setFillColorTrans(old);
            } else {
                item.setColorTrans(old);
            }
        }
    }

    /**
     * Sets visibility, fill or stroke of an item at the begin time and restores it at the end
     * time, if one is set.
     */
    private class SetDispatcher extends Dispatcher {
        private Item item;
        private Set set;
        private boolean oldVisible;
        private boolean oldFilled;
        private Color oldColor;

        SetDispatcher(Item item, Set set) {
            super(creator.this.scheduler, set.begin);
            this.item = item;
            this.set = set;
        }

        protected void dispatch() {
            if (set.attributeName.equals("visibility")) {
                // Old values are saved before they change, so finish() can put them back.
                oldVisible = item.isVisible();
                if (set.visibility.equals("hidden")) {
                    item.hide();
                } else {
                    item.show();
                }
            } else if (set.attributeName.equals("fill")) {
                GraphObj obj = (GraphObj) item;
                oldFilled = obj.isFilled();
                oldColor = obj.getFillColor();
                // "none" keeps the fill colour and only clears filled.
                if (!set.none) {
                    obj.setFillColorTrans(toColor(set.rgb));
                }
                obj.setFilledTrans(!set.none);
            } else {
                if (item instanceof Obj) {
                    // For an item that is not an Obj, oldColor stays null and finish() restores
                    // nothing.
                    oldColor = ((Obj) item).getColor();
                }
                item.setColorTrans(toColor(set.rgb));
            }
            item.markChanged();
        }

        /**
         * Only called if an end time was set, that is, when the set does not freeze.
         */
        protected void finish() {
            if (set.attributeName.equals("visibility")) {
                if (oldVisible) {
                    item.show();
                } else {
                    item.hide();
                }
            } else if (set.attributeName.equals("fill")) {
                ((GraphObj) item).setFillColorTrans(oldColor);
                ((GraphObj) item).setFilledTrans(oldFilled);
            } else if (oldColor != null) {
                item.setColorTrans(oldColor);
            }
            item.markChanged();
        }
    }
}
