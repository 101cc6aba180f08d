package alrolia;

/**
 * Checked exception of the animation library; base class of the library's
 * own exceptions (e.g. alrolia.io.AlroliaIOException).
 */
public class AlroliaException extends Exception {

  /**
   * Kept fixed so that serialized instances stay readable when the class changes.
   */
  static final long serialVersionUID = -3102746538850190364L;

  /** Creates a new AlroliaException without a message. */
  public AlroliaException() {
    super();
  }

  /** Creates a new AlroliaException.
      @param msg Description of the exception. */
  public AlroliaException(String msg) {
    super(msg);
  }
}
