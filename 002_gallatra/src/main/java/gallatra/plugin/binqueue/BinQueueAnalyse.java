package gallatra.plugin.binqueue;

import gallatra.operation.OperationQueue;
import gallatra.plugin.Analysable;

/* analyser for the BinQueue; none of the operations is implemented
*/
public class BinQueueAnalyse implements Analysable {

 /**
  * not implemented yet
  */
  public OperationQueue getOperations(Object o) {
    // Returns null; callers receive no operations from any method of this analyser.
    return null;

  }

  /**
   * not implemented yet
  */
  public OperationQueue init(Object o, OperationQueue givenOperations, int difficulty, int mode) {
    return null;
  }

  /**
  * not implemented yet
  */
  public OperationQueue scramble(Object o, OperationQueue givenOperations, int difficulty, int mode) {
    return null;

  }

  /**
  * not implemented yet
  */
  public OperationQueue autoGen(Object o, OperationQueue givenOperations, int difficulty, int mode) {
    return null;

  }

  /**
  * not implemented
  */
  public OperationQueue[] fullAutomatic(Object o, OperationQueue initOQ, OperationQueue scrambleOQ, OperationQueue autoGenOQ, int difficulty, int mode) {
    return null;
  }

}
