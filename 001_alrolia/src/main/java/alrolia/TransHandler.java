package alrolia;

/**
 * A custom callback intended for receiving a TransEvent when a Trans is finished.
 */

public interface TransHandler {

  /**
   * lastLoop is currentLoop >= loopCount at the time of the call.
   */
  public void transFinished(Trans trans, boolean lastLoop, Object clientData) ;
}
