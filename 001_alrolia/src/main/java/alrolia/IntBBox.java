package alrolia;

/**
 * A bounding box in pixel coordinates of an object, computed from the
 * object's bounding box and its drawing attributes. Used for mouse hit tests.
 */
public class IntBBox {

  /** Upper left corner and size in pixels; an empty box has size -1. */
  public int x, y, width = -1, height = -1;

  /** Creates the pixel bounding box of the given object. If the object
      has no drawing attributes yet, the box is empty.
      @param obj The object. */
  public IntBBox(Obj obj) {
    DrawAttr da = obj.getDrawAttr();
    // Falls back to the parent's attributes when the object's own are missing or not initialised.
    if ((da == null || !da.isInitialised()) && obj.getParent() != null)
      da = obj.getParent().getDrawAttr();
    BBox bb = obj.getBBox();
    if (da == null || !da.isInitialised() || bb == null || bb.pos == null || bb.size == null)
      return;
    x = da.getPosX(bb.pos.value[0]);
    y = da.getPosY(bb.pos.value[1]);
    width = da.getWidth(bb.size.value[0]);
    height = da.getHeight(bb.size.value[1]);
    /* normalise negative width and height */
    if (width < 0) {
      // Example: x 100 with width -20 becomes x 80 with width 20.
      x += width;
      width = -width;
    }
    if (height < 0) {
      y += height;
      height = -height;
    }
  }

  /** Tests if the pixel lies inside the box (edges included).
      @param px x coordinate in pixels.
      @param py y coordinate in pixels. */
  public boolean contains(int px, int py) {
    // Edges count, so a box of width 0 still holds its single column.
    return px >= x && px <= x + width && py >= y && py <= y + height;
  }

  public String toString() {
    return "IntBBox[" + x + "," + y + "," + width + "," + height + "]";
  }
}
