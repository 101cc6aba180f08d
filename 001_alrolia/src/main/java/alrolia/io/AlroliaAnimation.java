package alrolia.io;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
   A Alrolia-Animation-Object holds the recorded PropertyAccessFrames and
   TransitionAccessFrames of an animation.
   This Object will be serialized to the animation file.
 */
public class AlroliaAnimation implements Serializable
{
  /***************************************************************************/
  /*Persistent Instance*******************************************************/

  //base version for serial verification
  static final long serialVersionUID = -1844810480524651262L;

  //Alrolia version number
  public String alroliaVersion; 

  //propertyaccess
  public Vector prList;
  /**
   * The fixed serialVersionUID above keeps older files readable, but only if field names and types
   * stay as they are.
   */
  public Vector trList;
  public Hashtable itemList;
  /**
   * aofStartTime stays -1 unless the writer sets it.
   */
  public long animLength;

  //additional informations
  public long aofStartTime=-1; 
}
