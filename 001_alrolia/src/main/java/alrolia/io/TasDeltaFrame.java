/*
 * Serializable frame that adds arrays of removed and added TransStub entries to TasFrame's fields.
 */
package alrolia.io;

import java.io.Serializable;

import alrolia.TransStub;

public class TasDeltaFrame extends TasFrame
                           implements Serializable {

  static final long serialVersionUID = 7082650641720075638L;

  // delta
  public TransStub [] removeTrans;
  public TransStub [] addTrans;

}
