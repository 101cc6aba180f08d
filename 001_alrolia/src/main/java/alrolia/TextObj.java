package alrolia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;

import alrolia.io.Attribute;
import alrolia.utils.Misc;

/*********************************************************************

TextObj
-------

A one line text. The position is the anchor of the text on its base
line; the alignment says whether the text is centred on the anchor,
starts at it (left) or ends at it (right).

The font size is either relative (a fraction of the parent's height,
so the text scales with its parent and the zoom) or absolute (in
points, i.e. pixels). getSize() returns the extent of the rendered
text relative to the parent: its width and the font height. Setting
the size of a text with a relative font sets the font size to the
height given.

*********************************************************************/

public class TextObj extends GraphObj {

  /**
   * Fixed so that serialized texts stay readable after the class changes.
   */
  static final long serialVersionUID = 6723400862165946317L;

  /** Alignment: the text is centred on its position. */
  public final static int CENTER = 0;
  /** Alignment: the text starts at its position. */
  public final static int LEFT = 1;
  /** Alignment: the text ends at its position. */
  public final static int RIGHT = 2;

  /** Modifier id of the recorded text (see alrolia.io.Attribute.TEXT_CON). */
  static final int ATTR_TEXT = 500;

  private final static Color COLOR = Color.black;
  private final static Color FILLCOLOR = Color.white;
  private final static String FONTNAME = "SansSerif";

  /** Drawing surface assumed while the text is not placed in a shown panel. */
  private final static DrawAttr DEFAULT_SURFACE = new DrawAttr(null, new Dimension(400, 400));
  /** Used to measure texts when no Graphics is at hand. */
  private static Graphics scratch = null;

  private String text;
  private double relSize;
  private int absSize;
  private boolean absolute;
  private int align;
  private String fontName;
  private int fontStyle;

  /** Creates a centred black text with a relative font size.
      @param text The text.
      @param pos Anchor position.
      @param relSize Font size as a fraction of the parent's height. */
  public TextObj(String text, DPair pos, double relSize) {
    this(text, pos, relSize, CENTER);
  }

  /** Creates a black text with a relative font size.
      @param text The text.
      @param pos Anchor position.
      @param relSize Font size as a fraction of the parent's height.
      @param align CENTER, LEFT or RIGHT. */
  public TextObj(String text, DPair pos, double relSize, int align) {
    this(text, pos, relSize, 0, align, false, FONTNAME, Font.PLAIN, COLOR);
  }

  /** Creates a black text with an absolute font size.
      @param text The text.
      @param pos Anchor position.
      @param size Font size in points.
      @param align CENTER, LEFT or RIGHT. */
  public TextObj(String text, DPair pos, int size, int align) {
    this(text, pos, size, align, Font.PLAIN, COLOR);
  }

  /** Creates a text with an absolute font size.
      @param text The text.
      @param pos Anchor position.
      @param size Font size in points.
      @param align CENTER, LEFT or RIGHT.
      @param fontStyle Style of the font (java.awt.Font.PLAIN, BOLD, ITALIC).
      @param color Color of the text. */
  public TextObj(String text, DPair pos, int size, int align, int fontStyle, Color color) {
    this(text, pos, 0.0, size, align, true, FONTNAME, fontStyle, color);
  }

  /** Creates a text.
      @param text The text.
      @param pos Anchor position.
      @param relSize Relative font size, used if <code>absolute</code> is false.
      @param absSize Font size in points, used if <code>absolute</code> is true.
      @param align CENTER, LEFT or RIGHT.
      @param absolute Use the absolute font size.
      @param fontName Name of the font, e.g. "SansSerif", "Serif", "Monospaced".
      @param fontStyle Style of the font (java.awt.Font.PLAIN, BOLD, ITALIC).
      @param color Color of the text. */
  public TextObj(String text, DPair pos, double relSize, int absSize, int align,
                 boolean absolute, String fontName, int fontStyle, Color color) {
    super(pos, new DPair(0, 0), color, FILLCOLOR);
    this.text = text;
    this.relSize = relSize;
    this.absSize = absSize;
    this.align = align;
    this.absolute = absolute;
    this.fontName = fontName;
    this.fontStyle = fontStyle;
  }

  /** Sets the text and records the change. */
  public void setText(String text) {
    this.text = text;
    markChanged();
    addAttributeToQueue(ATTR_TEXT, new Attribute(text));
  }

  public String getText() {
    return text;
  }

  public int getAlign() {
    return align;
  }

  public String getFontName() {
    return fontName;
  }

  public int getFontStyle() {
    return fontStyle;
  }

  /** Returns the current font size in points (pixels). */
  public int getFontSize() {
    return getFontSize(getSurface());
  }

  private int getFontSize(DrawAttr da) {
    if (absolute) return absSize;
    // For example, if 1000 pixels span 2.5 relative units, one unit is 400 pixels, and relSize
    // 0.05 gives 20 points.
    return (int) Math.round(relSize * pixelsPerRelY(da));
  }

  /** Returns the drawing attributes to measure with: the own or the
      parent's if they belong to a shown panel, else a 400x400 surface. */
  private DrawAttr getSurface() {
    DrawAttr da = drawAttr;
    // The own attributes count only once initialised. Next come the parent's, then the 400x400
    // default, so a text can be measured before it is shown.
    if ((da == null || !da.isInitialised()) && getParent() != null)
      da = getParent().getDrawAttr();
    if (da == null || !da.isInitialised())
      da = DEFAULT_SURFACE;
    return da;
  }

  private static double pixelsPerRelY(DrawAttr da) {
    return 1000.0 / da.getRelHeight(1000);
  }

  private static synchronized FontMetrics getMetrics(Font font) {
    // The 1x1 image's Graphics serves only to get font metrics. The lock makes it created once and
    // keeps it from being used by two threads at once.
    if (scratch == null)
      scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
    return scratch.getFontMetrics(font);
  }

  /** Returns the extent of the rendered text relative to the parent:
      width of the text and height of the font. */
  public DPair getSize() {
    if (text == null) return super.getSize(); // still in Obj's constructor
    DrawAttr da = getSurface();
    // measured with a large font to avoid rounding, then scaled to the real size
    double px = absolute ? absSize : relSize * pixelsPerRelY(da);
    FontMetrics fm = getMetrics(new Font(fontName, fontStyle, 100));
    // For example, a width of 500 at size 100 and px 20 gives 100 pixels, which are then converted
    // to the parent's relative units.
    double w = fm.stringWidth(text) * px / 100.0 * da.getRelWidth(1000) / 1000.0;
    // A relative font's height is relSize itself. An absolute size is converted from pixels.
    double h = absolute ? absSize * da.getRelHeight(1000) / 1000.0 : relSize;
    return new DPair(w, h);
  }

  /** Sets the font size of a relative text to the height given; the
      width follows from the text. An absolute font keeps its size. */
  public void setSizeTrans(DPair size) {
    // A null text or size leaves relSize unchanged. The superclass call below still runs for
    // absolute fonts.
    if (text != null && size != null && !absolute)
      relSize = size.value[1];
    super.setSizeTrans(size);
  }

  public void setSizeTrans(double xs, double ys) {
    setSizeTrans(new DPair(xs, ys));
  }

  /** Returns the box covered by the rendered text (from the top of the
      font to the base line). */
  public BBox getBBox() {
    DPair size = getSize();
    DPair pos = getPos();
    // Moves the anchor to the box's top left corner. For example, a centred anchor (0.5, 0.5) with
    // size (0.2, 0.05) gives a box from (0.4, 0.45).
    if (align == CENTER)
      pos.value[0] -= size.value[0] / 2;
    else if (align == RIGHT)
      pos.value[0] -= size.value[0];
    pos.value[1] -= size.value[1];
    return new BBox(pos, size);
  }

  /** Draws the text. */
  public void draw() {
    if (!visible) return;
    if (drawAttr == null) drawAttr = getParent().getDrawAttr();

    if (drawAttr == null) {
      System.err.println("TextObj::draw(): drawAttr undefined!");
      return;
    }

    Graphics gr = drawAttr.graphics;
    if (gr == null || text == null) return;

    // Font takes whole points, so a relative size is rounded here.
    Font font = new Font(fontName, fontStyle, getFontSize(drawAttr));
    gr.setFont(font);
    int x = drawAttr.getPosX(getPos().value[0]);
    int y = drawAttr.getPosY(getPos().value[1]);
    // Measured with the drawing Graphics, so the alignment matches the drawn pixels.
    int w = gr.getFontMetrics(font).stringWidth(text);
    if (align == CENTER)
      x -= w / 2;
    else if (align == RIGHT)
      x -= w;
    gr.setColor(getColor());
    gr.drawString(text, x, y);

    super.draw();
  } //draw()

  /** Writes the text as XFig text object (PostScript font). */
  public void writeXFigObject(PrintWriter xfig) {
    if (!isVisible() || text == null) return;
    if (drawAttr == null) drawAttr = getParent().getDrawAttr();

    if (drawAttr == null) {
      System.err.println("TextObj::writeXFigObject(): drawAttr undefined!");
      return;
    }

    int px = getFontSize(drawAttr);
    // The measuring font is kept at 1 point or more when the size rounds to 0.
    int w = getMetrics(new Font(fontName, fontStyle, Math.max(px, 1))).stringWidth(text);
    // XFig sub type: 0 left, 1 centre, 2 right
    int subType = (align == CENTER) ? 1 : (align == RIGHT) ? 2 : 0;
    // PostScript fonts: Times 0, Courier 12, Helvetica 16, then +1 italic, +2 bold
    int font = "Monospaced".equals(fontName) ? 12 : "SansSerif".equals(fontName) ? 16 : 0;
    // Italic adds 1 and bold adds 2. For example, bold italic SansSerif gives 19. Font names other
    // than SansSerif and Monospaced fall back to 0.
    if ((fontStyle & Font.ITALIC) != 0) font += 1;
    if ((fontStyle & Font.BOLD) != 0) font += 2;
    // 1200 XFig units per inch, XFIG_X_SCALE units per pixel
    long points = Math.round(px * 72.0 * Alrolia.XFIG_Y_SCALE / 1200.0);

    xfig.println("# " + getName());
    // Each object written lowers XFIG_DEPTH by one. In XFig a smaller depth lies in front, so
    // later objects cover earlier ones.
    xfig.println("4 " + subType + " " + Misc.getXFigColor(getColor()) + " "
                 + Alrolia.XFIG_DEPTH-- + " -1 " + font + " " + points + " 0.0000 4 "
                 + px * Alrolia.XFIG_Y_SCALE + " " + w * Alrolia.XFIG_X_SCALE + " "
                 + drawAttr.getPosX(getPos().value[0]) * Alrolia.XFIG_X_SCALE + " "
                 + drawAttr.getPosY(getPos().value[1]) * Alrolia.XFIG_Y_SCALE + " "
                 + escapeXFig(text) + "\\001");
  }

  /** Writes backslashes and non-ASCII characters as XFig octal escapes. */
  private static String escapeXFig(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // c & 0xff keeps only the low byte. Or-ing 0x200 and dropping the first digit pads the
      // result to three octal digits. For example, 0xE9 gives 1351 and then \351, and a newline
      // gives \012.
      if (c == '\\' || c < 0x20 || c > 0x7e)
        sb.append("\\" + Integer.toOctalString((c & 0xff) | 0x200).substring(1));
      else
        sb.append(c);
    }
    return sb.toString();
  }

  public Properties getProperties() {
    return getProperties(new TextObjProperties());
  }

  /** Adds the text to the sample. */
  public Properties getProperties(Properties p) {
    TextObjProperties top = (TextObjProperties) super.getProperties(p);
    top.text = text;
    return top;
  }

  /** Sets the sampled geometry and colour, then the text, without recording. */
  public void setProperties(Properties p) {
    super.setProperties(p);
    // Unlike setText(), this neither calls markChanged() nor queues an attribute.
    text = ((TextObjProperties) p).text;
  }

  /** Applies a recorded text; other attributes are passed on. */
  public void setAttribute(int modifier, Attribute attr) {
    switch (modifier) {
    case ATTR_TEXT:
      // setText() queues the applied text again as an attribute.
      setText((String) attr.value);
      break;
    default:
      super.setAttribute(modifier, attr);
    }
  }

} // class TextObj
