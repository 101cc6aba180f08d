package alrolia;

/**
 * This class allows a mapping from a
 * <code>Composite</code>'s ID to the
 * reference of the <code>Composite</code> 
 * itself.
 *
 * @see Composite#getID
 */

 class CompIDMapper{

  private Composite comp;
  private long compID = -1;

  public CompIDMapper(Composite comp){
    this.comp = comp;
    // The ID is captured once, so a later change of the composite's ID is not reflected here.
    this.compID = comp.getID();
  }

  /**
   * Returns the <code>boolean</code> value of the comparison of
   * the current object's ID with the <code>compID</code> given as
   * argument.  
   *
   * @param compID The ID to compare with.
   * @return <code>boolean</code> holding <code>true</code> if the
   * objects ID equals <code>compID</code>, <code>false</code>
   * otherwise.  
   * @see Composite#getID
   */

  public boolean equals(long compID){
    // This overloads equals(Object) and does not override it, so collection lookups never call it.
    return (this.compID == compID);
  }


  /**
   * Returns current <code>Composite</code> reference
   * this mapper maps to.
   *
   * @return A <code>Composite</code> containing the reference
   * @see CompIDMapper#CompIDMapper(Composite comp)
   */

  public Composite getComposite(){
    return comp;
  }
}
