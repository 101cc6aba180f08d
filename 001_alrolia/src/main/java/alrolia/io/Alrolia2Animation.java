package alrolia.io;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
   A Alrolia2Animation-Object holds the recorded PropertyAccessFrames and
   TransitionAccessFrames of an animation.
   This Object will be serialized to the animation file.
 */
public class Alrolia2Animation implements Serializable
{
  /***************************************************************************/
  /*Persistent Instance*******************************************************/

  //Alrolia version number
  public String alroliaVersion; 

  //propertyaccess
  public Vector propertyAccessStream;
  /**
   * Public fields are written as they are. Changing their names or types changes the serialized
   * form and can stop old files from loading.
   */
  public Vector transitionAccessStream;
  public Hashtable recordableTable;
  /**
   * Both the length and aofStartTime are in the time unit used by the recorder.
   */
  public long animLength;

  //additional informations
  public long aofStartTime=-1; 
}
