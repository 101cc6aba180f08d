package alrolia;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Vector;

/** The ZoomScrollObj controls the zoom and the hot spot of a CompPanel.
 *  As a RecordObject it can be driven by Trans objects: moving it
 *  moves the hot spot of the CompPanel, and a zoom Trans sets the
 *  zoom value of the CompPanel via setZoomTrans.
 */
public class ZoomScrollObj extends RecordObject implements Item {

  public final static int ZOOM = 1;

  private CompPanel compPanel;

  /** Returns the CompPanel which the ZoomScrollObj controls.
  */
  public CompPanel getCompPanel() {
    return compPanel;
  }

  /** Creates a ZoomScrollObj controlling the given CompPanel. */
  public ZoomScrollObj(CompPanel compPanel) {
    this.compPanel = compPanel;
  }

  public void setPos(DPair p) {
  }

  public void setPos(double x, double y) {
  }

  public void setPosTrans(double x, double y) {
  }

  /**
   * Only this setter has an effect. A Trans moving this object therefore moves the CompPanel's hot
   * spot, while the other position and size setters are ignored.
   */
  public void setPosTrans(DPair pos) {
    compPanel.setHotSpotTrans(pos);
  }

  public void setSize(DPair s) {
  }

  public void setSize(double sx, double sy) {
  }

  public void setSizeTrans(DPair s) {
  }

  public void setSizeTrans(double sx, double sy) {
  }

  /**
   * Returns null, as do getBBox and getGeometry. Callers must not expect geometry from this
   * object.
   */
  public DPair getSize() {
    return null;
  }

  public DPair getPos() {
    // The position is the CompPanel's current hot spot, so a Trans starts from where the panel is.
    return compPanel.getHotSpot();
  }

  public BBox getBBox() {
    return null;
  }

  public void setGeometry(DPair[] geom) {
  }

  public void setGeometryTrans(DPair[] geom) {
  }

  public DPair[] getGeometry() {
    return null;
  }

  public void scale(DPair factor) {
  }

  public void setColor(Color col) {
  }

  public void setColorTrans(Color col) {
  }

  public void hide() {
  }

  public void show() {
  }

  public boolean isVisible() {
    return false;
  }

  public void showBBox() {
  }

  public void hideBBox() {
  }

  public void draw() {
  }

  public void setParent(Composite parent) {
  }

  /**
   * Returns the controlled CompPanel even though setParent ignores its argument.
   */
  public Composite getParent() {
    return compPanel;
  }

  public void addAllObjects(Vector v) {
  }

  public void addRealObjects(Vector v) {
  }

  public void removeFromParent() {
  }

  public DrawAttr getDrawAttr() {
    return compPanel.getDrawAttr();
  }

  public void updateDrawAttr(DrawAttr da) {
  }

  public void zoomNotify() {
  }

  /** Overridden to mark the CompPanel as changed as well. */
  public void markChanged() {
    // The CompPanel is marked too, since the hot spot and zoom this object drives belong to it.
    super.markChanged();
    compPanel.markChanged();
  }

  /** Creates a new Trans made of a distance in the path it shall move.
    @param start Start point.
    @param end End point.
    @param length Length of the transformation in milliSecs (1000 = 1 second).
    @see Path
  */
  public Trans createCameraDistance(DPair start, DPair end, long length) {
    Path p = new Path();
    p.createDistance(start, end, length);
    return new Trans(this, p, Trans.MOVE);
  }

  /** Creates a new Trans moving along a path created by Path.createMotion.
    @param start Start point.
    @param end End point.
    @param motionType Type of the motion.
    @param amplitude Size of changes of direction.
    @param time Length of the transformation in milliSecs (1000 = 1 second).
    @see Path
  */
  public Trans createCameraMotion(DPair start, DPair end, int motionType, double amplitude, long time) {
    Path p = new Path();
    p.createMotion(start, end, motionType, amplitude, time);
    return new Trans(this, p, Trans.MOVE);
  }

  /** Creates a new Trans for zooming.
    This is a special kind of Trans that sets
    the zoom value of the ZoomScrollObj.
    @param startZoom Start zoom value.
    @param endZoom End zoom value.
    @param time Length of the transformation in milliSecs (1000 = 1 second).
    @see ZoomScrollObj
  */
  public Trans createZoom(double startZoom, double endZoom, long time) {
    DTuple d1 = new DTuple(1);
    DTuple d2 = new DTuple(1);
    d1.value[0] = startZoom;
    d2.value[0] = endZoom;
    Path p = new Path();
    p.createDistance(d1, d2, time);
    // ZOOM is the custom type passed to the Trans and dispatched again in setCustomTrans. The
    // one-element tuple carries the zoom value.
    return new Trans(this, p, Trans.CUSTOM, ZOOM);
  }

  public void setCustomTrans(int transType, DTuple value) {
    switch (transType) {
      case ZOOM:
      // The first tuple element is taken as the new zoom value.
      compPanel.setZoomTrans(value.value[0]);
      break;
      default:
      System.err.println(getName()+"::setCustomTrans() unknown trans type: "+transType);
      break;
    }
  }

  public void superDraw() {
  }


  public void addAllItems(Vector result) {
  }

  public void addAllChangedItems(Vector result) {
  }

  public void writeXFigObject(PrintWriter out) {
  }


  public int getItemCount() {
    // Counts as one item although draw does nothing.
    return 1;
  }

}
