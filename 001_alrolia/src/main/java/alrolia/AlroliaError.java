package alrolia;

/**
 * Unchecked error of the animation library, thrown when a library object is used
 * in a way it does not support (e.g. a wrong Trans constructor).
 */
public class AlroliaError extends Error {

  /**
   * Kept fixed so that serialized instances stay readable when the class changes.
   */
  static final long serialVersionUID = 5218468211442873961L;

  /** Creates a new AlroliaError.
      @param msg Description of the error. */
  public AlroliaError(String msg) {
    super(msg);
  }
}
