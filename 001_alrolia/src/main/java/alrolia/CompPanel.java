package alrolia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Vector;

import alrolia.io.Attribute;
import alrolia.utils.Misc;

/**
 * Root of an object tree. It owns the root DrawAttr (hot spot and zoom)
 * and an AWT draw panel on which its three layers are painted, bottom to
 * top. The draw panel is not serialized; it is made again when asked for.
 */
public class CompPanel extends Composite {

  static final long serialVersionUID = -2981558411730311203L;

  /** root drawing attributes: hot spot, zoom and the panel's size */
  private DrawAttr drawAttr = new DrawAttr();

  private Color backColor = Color.white;

  /**
   * Transient, so it is null after deserialization; getDrawPanel() makes it again.
   */
  private transient DrawPanel drawPanel = null;
  /** off-screen image holding the last rendered frame */
  private transient Image buffer = null;
  private transient boolean dirty = true;
  /**
   * Transient, so it is null after deserialization; render() makes it again.
   */
  private transient Object renderLock = new Object();

  public CompPanel() {
    super();
    Alrolia.addCompPanel(this);
  }

  /** the root has no parent */
  public Composite getParent() {
    return null;
  }

  public DrawAttr getDrawAttr() {
    return drawAttr;
  }

  /** returns the AWT panel showing this CompPanel (made on first use) */
  public Panel getDrawPanel() {
    if (drawPanel == null) {
      drawPanel = new DrawPanel(this);
      // A deserialized CompPanel skips its constructor, so it is registered here; duplicates are
      // ignored by addCompPanel.
      Alrolia.addCompPanel(this);
    }
    return drawPanel;
  }

  // -> hot spot and zoom
  /** returns a copy of the point shown at the centre of the panel */
  public DPair getHotSpot() {
    return drawAttr.getHotSpot();
  }

  public void setHotSpot(DPair hotSpot) {
    setHotSpotTrans(hotSpot);
    markChanged();
    // A copy is queued so that later changes to the caller's DPair do not alter the recorded
    // value.
    addAttributeToQueue(Attribute.HOT_SPOT_POS, new Attribute(Misc.cloneDPair(hotSpot)));
  }

  /** sets the hot spot without recording it (used by transitions) */
  public void setHotSpotTrans(DPair hotSpot) {
    drawAttr.setHotSpot(hotSpot);
    propertiesChanged();
  }

  public double getZoom() {
    return drawAttr.getZoom();
  }

  public void setZoom(double zoom) {
    setZoomTrans(zoom);
    markChanged();
    addAttributeToQueue(Attribute.ZOMM_FACTOR, new Attribute(new Double(zoom)));
  }

  /** sets the zoom factor without recording it (used by transitions) */
  public void setZoomTrans(double zoom) {
    drawAttr.setZoom(zoom);
    propertiesChanged();
    // Items are notified after the zoom is set, so they read the new value.
    for (Item tmp = getFirstItem(); tmp != null; tmp = getNextItem())
      tmp.zoomNotify();
  }

  public void setAttribute(int modifier, Attribute attr) {
    switch (modifier) {
    case Attribute.HOT_SPOT_POS:
      // The non-recording variants are used, so applying a recorded attribute does not queue it
      // again.
      setHotSpotTrans((DPair)attr.value);
      break;
    case Attribute.ZOMM_FACTOR:
      setZoomTrans(((Double)attr.value).doubleValue());
      break;
    default:
      super.setAttribute(modifier, attr);
      break;
    }
  }
  // <-

  // -> object collections
  /** adds every Item of the tree, CompObjs included, to the vector */
  public void addAllItems(Vector objects) {
    for (Item tmp = getFirstItem(); tmp != null; tmp = getNextItem())
      tmp.addAllItems(objects);
  }

  /** adds every changed Item of the tree to the vector */
  public void addAllChangedItems(Vector objects) {
    for (Item tmp = getFirstItem(); tmp != null; tmp = getNextItem())
      tmp.addAllChangedItems(objects);
  }

  /** returns all leaf objects, annotations included */
  public Vector getAllObjects() {
    Vector v = new Vector();
    for (Item tmp = getFirstItem(); tmp != null; tmp = getNextItem())
      tmp.addAllObjects(v);
    return v;
  }

  /** returns all leaf objects without the annotations */
  public Vector getAllRealObjects() {
    Vector v = new Vector();
    for (Item tmp = getFirstItem(); tmp != null; tmp = getNextItem())
      tmp.addRealObjects(v);
    return v;
  }
  // <-

  // -> drawing
  /** a change of the tree: the next paint renders again */
  public void markChanged() {
    super.markChanged();
    dirty = true;
  }

  /** renders the tree now (in the calling thread) and shows it */
  public void updateDisplay() {
    if (drawPanel == null) return;
    render();
    drawPanel.repaint();
  }

  /** paints all layers into the off-screen image */
  void render() {
    if (drawPanel == null) return;
    if (renderLock == null) renderLock = new Object();
    synchronized (renderLock) {
      Dimension d = drawPanel.getSize();
      // A panel not yet laid out renders nothing and stays dirty.
      if (d.width <= 0 || d.height <= 0) return;
      if (buffer == null || buffer.getWidth(null) != d.width
          || buffer.getHeight(null) != d.height) {
        // AWT returns null here while the panel is not displayable; the frame is then skipped.
        buffer = drawPanel.createImage(d.width, d.height);
        if (buffer == null) return;
      }
      Graphics g = buffer.getGraphics();
      g.setColor(backColor);
      g.fillRect(0, 0, d.width, d.height);
      Dimension old = drawAttr.getDimension();
      // The Graphics must be set before the items draw, since they take it from drawAttr.
      drawAttr.setGraphics(g);
      if (old == null || !old.equals(d)) {
        // The new size is set before zoomNotify() so items compute with it.
        drawAttr.setDimension(d);
        for (Item tmp = getFirstItem(); tmp != null; tmp = getNextItem())
          tmp.zoomNotify();
      }
      for (Item tmp = getFirstItem(); tmp != null; tmp = getNextItem())
        tmp.superDraw();
      g.dispose();
      dirty = false;
    }
  }

  /** copies the last rendered frame to the panel, rendering first if needed */
  void paintPanel(Graphics g) {
    Dimension d = drawPanel.getSize();
    Scheduler s = Alrolia.getScheduler();
    // While a scheduler runs, a dirty tree is not rendered here; the last frame is copied as it
    // is.
    if (buffer == null || buffer.getWidth(null) != d.width || buffer.getHeight(null) != d.height
        || (dirty && (s == null || !s.isRunning())))
      render();
    if (buffer != null)
      g.drawImage(buffer, 0, 0, null);
  }

  /** The AWT panel a CompPanel is painted on. */
  static class DrawPanel extends Panel {
    private final CompPanel compPanel;

    DrawPanel(CompPanel compPanel) {
      this.compPanel = compPanel;
      setBackground(compPanel.backColor);
    }

    /**
     * Overridden so that AWT does not clear the panel before the buffer is copied, which would
     * flicker.
     */
    public void update(Graphics g) {
      paint(g);
    }

    public void paint(Graphics g) {
      compPanel.paintPanel(g);
    }

    public Dimension getPreferredSize() {
      // Used by AlroliaFrame's pack() to size the window.
      return new Dimension(400, 400);
    }
  }
  // <-
}
