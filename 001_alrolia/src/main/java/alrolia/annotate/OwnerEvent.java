package alrolia.annotate;

import java.io.Serializable;

import alrolia.DPair;
import alrolia.Obj;

/**
 * AnnotationEvent for annotations with owners.
 *
 */
class OwnerEvent implements Serializable
{
  /**
   * Fixed so serialized events stay readable as long as the fields do not change.
   */
  static final long serialVersionUID = -4226909887400332516L;

  /** New Owner of annotation */
  public Obj newOwner = null;
  /** New position of annotation relative to new owner */
  public DPair new_rel_pos = null;

  /**
   * Construct new OwnerEvent
   */
  public OwnerEvent(Obj newOwner, DPair new_rel_pos)
  {
    this.newOwner = newOwner;
    this.new_rel_pos = new_rel_pos;
  }
} // end of OwnerEvent
