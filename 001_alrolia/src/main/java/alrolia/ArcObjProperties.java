package alrolia;

/**
* This class saves the properties of a ArcObj.
*
* @see ArcObj#setProperties
* @see ArcObj#getProperties
* @see ArcObj#getProperties(Properties p)
* @see GraphItemProperties
*/


public class ArcObjProperties extends GraphItemProperties{
  // for Serializable
  static final long serialVersionUID = 4047570967353092575L;
  /**
   * Start angle and extent in radians, as ArcObj uses them.
   */
  public DPair angles;
}
