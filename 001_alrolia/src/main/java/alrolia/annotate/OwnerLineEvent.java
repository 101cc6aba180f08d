/*
 * Carries an owner object and the start and end positions of a line annotation in serializable
 * form, with the constructor filling the fields and toString printing them.
 */
package alrolia.annotate;

import java.io.Serializable;

import alrolia.DPair;
import alrolia.Obj;

/**
 * AnnotationEvent for moving line-type annotations with owners.
 *
 */
class OwnerLineEvent implements Serializable
{
  static final long serialVersionUID = -6384245902219962026L;

  public Obj owner = null;
  public DPair start_pos = null;
  public DPair end_pos = null;

  /**
   * Construct new OwnerLineEvent
   */
  public OwnerLineEvent(Obj owner, DPair start_pos, DPair end_pos)
  {
    this.owner = owner;
    this.start_pos = start_pos;
    this.end_pos = end_pos;
  }

  @Override
  public String toString()
  {
    // String concatenation turns a null field into the text null, so an unset owner or position
    // prints instead of raising an exception.
    return "OwnerLineEvent({" + owner + "}, " + start_pos + ", " + end_pos + ")";
  }
} // end OwnerLineEvent
