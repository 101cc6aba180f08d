/*
 * Serializable base frame holding a timestamp and a pasKeyFrame integer.
 */
package alrolia.io;

import java.io.Serializable;

public class TasFrame
            implements Serializable {

  static final long serialVersionUID = -1544878665905156762L;

  public long timeStamp;
  public int pasKeyFrame;

}
