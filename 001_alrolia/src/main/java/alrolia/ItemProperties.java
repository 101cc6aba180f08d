package alrolia;

import java.awt.Color;

/**
 * Properties every Item has: position, size, color, visibility and parent.
 * Filled in by Obj.getProperties() and applied by Obj.setProperties().
 */
public class ItemProperties extends Properties {

  /**
   * Kept fixed so that serialized samples stay readable when fields are added.
   */
  static final long serialVersionUID = 4925406284617315190L;

  /** Position of the item, relative to its parent. */
  public DPair pos;
  /** Size of the item, relative to its parent. */
  public DPair size;
  /** Color of the item. */
  public Color color;
  /** Visibility of the item. */
  public boolean visible;
  /** Parent composite of the item. */
  public Composite parent;

} // class ItemProperties
