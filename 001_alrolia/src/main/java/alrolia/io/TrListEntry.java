/*
 * Serializable record grouping a PrListEntry, a Vector of TransStubs, a speed AbsoluteTrans and a
 * timestamp.
 */
package alrolia.io;

import java.io.Serializable;
import java.util.Vector;

class TrListEntry
             implements Serializable {

  static final long serialVersionUID = 6435982235811855103L;

  public PrListEntry prEntry;
  public Vector trans;
  public AbsoluteTrans speedTrans;
  public long timeStamp;

  public TrListEntry () {

    prEntry = null;
  }

}
