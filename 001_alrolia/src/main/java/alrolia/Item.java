package alrolia;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * An Item is anything that can be placed in a Composite and animated by a Trans:
 * it has a parent, a position and a size relative to its parent's coordinate
 * system (0..1 = the whole parent), a color and a visibility. Each property has a
 * recording setter and a non-recording <I>...Trans</I> variant used by Trans.
 * Implemented by Obj, CompObj and ZoomScrollObj.
 */
public interface Item extends Recordable {

  static final long serialVersionUID = -1874633094287531352L;

  /** Sets the parent composite of the item. */
  public void setParent(Composite parent);
  /** Returns the parent composite of the item. */
  public Composite getParent();
  /** Returns the CompPanel that holds the item. */
  public CompPanel getCompPanel();

  /** Adds the (non-composite) objects of the item to the vector. */
  public void addRealObjects(Vector objList);
  /** Adds all (non-composite) objects of the item to the vector. */
  public void addAllObjects(Vector objList);
  /** Adds the item and all items it holds to the vector. */
  public void addAllItems(Vector objects);
  /** Adds the changed items to the vector. */
  public void addAllChangedItems(Vector objects);

  /** Returns the drawing attributes of the item. */
  public DrawAttr getDrawAttr();
  /** Hands the drawing attributes of the parent to the item. */
  public void updateDrawAttr(DrawAttr drawAttr);
  /** Draws the item. */
  public void draw();
  /** Draws the item and records that it has been drawn. */
  public void superDraw();

  /**
   * Sets the item's geometry points (e.g. those of a poly line); the Trans variant does not
   * record.
   */
  public void setGeometry(DPair[] pairList);
  public void setGeometryTrans(DPair[] pairList);
  /**
   * Position relative to the parent, where 0..1 spans the whole parent.
   */
  public void setPos(DPair pos);
  public void setPosTrans(DPair pos);
  public void setPos(double x, double y);
  public void setPosTrans(double x, double y);
  public DPair getPos();
  /**
   * Size relative to the parent, where 1 is the whole parent.
   */
  public void setSize(DPair size);
  public void setSizeTrans(DPair size);
  public void setSize(double xs, double ys);
  public void setSizeTrans(double xs, double ys);
  public DPair getSize();
  /**
   * Multiplies the size by the per-axis factors in factor.
   */
  public void scale(DPair factor);
  public void setColor(Color color);
  public void setColorTrans(Color color);
  /** Receives the values of a Trans with the CUSTOM modifier. */
  public void setCustomTrans(int transType, DTuple value);

  /**
   * show() and hide() switch the visibility that isVisible() reports.
   */
  public void show();
  public void hide();
  public boolean isVisible();

  /**
   * Bounding box in parent coordinates; IntBBox turns it into pixels.
   */
  public BBox getBBox();
  public void showBBox();
  public void hideBBox();

  /** Removes the item from its parent. */
  public void removeFromParent();
  /** Called when the zoom of the panel has changed. */
  public void zoomNotify();
  /** Writes the item in XFig format. */
  public void writeXFigObject(PrintWriter xfig);
  /** Returns the number of items (1 for a simple object). */
  public int getItemCount();
}
