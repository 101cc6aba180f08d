/*
 * Serializable frame holding a full TransStub array and a deltaFrames Vector that each instance
 * creates empty.
 */
package alrolia.io;

import java.io.Serializable;
import java.util.Vector;

import alrolia.TransStub;

public class TasKeyFrame extends TasFrame
                         implements Serializable {

  static final long serialVersionUID = -953393073411560291L;

  // key
  public TransStub [] trans;
  public Vector deltaFrames = new Vector();

}
