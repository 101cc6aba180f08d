package gallatra.feedback;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import gallatra.OperationRecorder;
import gallatra.SimpleExercise;
import gallatra.plugin.Ratings;

/**
 * Base class for evaluators that score an exercise attempt and
 * build the feedback output. The methods here do nothing; subclasses
 * override the ones they need for their own scoring mode.
 */
public class Evaluator {

  protected static final int templateRating = 1;

  /**
   * The ratings lookup runs when each evaluator is constructed, so the operation executer must
   * already exist by then; the lookup is done again for every new instance.
   */
  protected Ratings ratings = SimpleExercise.getOperationExecuter().getRatings();

  protected double maxPoints = 0.0;

  protected double errorPoints = 0.0;

  protected int errorCounter = 0;

  /**
   * Only written by subclasses, so getScoreString reports 0.0 until a subclass computes it.
   */
  protected double percent;

  /////////////////////////////////////////////////////////////

  /** Returns the current score of this evaluator (in String format).
   * @return the current score.
   */
  public String getScoreString() {
    return percent + " of 100";
  }

  /** Processes a recorded exercise attempt. Subclasses override
   * this method if a special scoring mode should be used.
   * @param v An exercise attempt.
   */
  public void postProcessing(Vector v) {
  }

  /** Evaluates the current attempt. Subclasses override
   * this method if a special scoring mode should be used.
   * @param or The OperationRecorder.
   */
  public void evaluate(OperationRecorder or) {
  }

  /** Logs a generated FeedbackObject. Subclasses override
   * this method if a special scoring mode should be used.
   * @param fo Currently generated FeedbackObject
   */
  public void log(FeedbackObject fo) {
  }

  /** Logs a state id. Subclasses override this method
   * if a special scoring mode should be used.
   * @param id The state id.
   */
  public void log(int id) {
  }

  /** Returns the feedback message for the current attempt
   * @return The feedback message as HTML.
   */
  public String getHTMLMessage() {
    return "";
  }

  /** Rounds a double to the first digit after the comma
   * @param d Double to round.
   * @return The double rounded to the first digit after the comma.
   */
  protected double doubleRound(double d) {
    // Scales by ten, rounds, then divides by 10.0 so the result stays a double with one decimal,
    // e.g. 66.666 becomes 666.66, then 667, then 66.7.
    return (int)Math.round(d*10)/10.0;
  }

  /** Converts a Vector of
   * FeedbackObjects into a Vector of HashMaps.
   * @param inv Input Vector
   * @return A Vector containing each element as a HashMap.
   */
  protected Vector saveFeedbackObjects(Vector inv) {
    Vector v = new Vector();
    for (Enumeration en = inv.elements(); en.hasMoreElements();) {
      FeedbackObject fo = (FeedbackObject)en.nextElement();
      // Each element must be a FeedbackObject, or the cast throws ClassCastException; output order
      // matches input order.
      v.add(fo.save());
    }
    return v;
  }

  /** Converts a Vector of HashMaps into a
   * Vector of FeedbackObjects.
   * @param inv Input Vector
   * @return A Vector containing each element as a FeedbackObject
   */
  protected Vector loadFeedbackObjects(Vector inv) {
    Vector v = new Vector();
    for (Enumeration en = inv.elements(); en.hasMoreElements();) {
      FeedbackObject fo = new FeedbackObject();
      // Each element must be a HashMap as produced by FeedbackObject.save; a fresh object is built
      // for every entry.
      fo.load((HashMap)en.nextElement());
      v.add(fo);
    }
    return v;
  }

  /** Converts the complete internal state into a HashMap.
   * @return HashMap containing the stored state
   */
  public HashMap save() {
    // The base evaluator has no state to store, so it returns null rather than an empty map.
    return null;
  }

  /** Loads the internal state from a HashMap previously
   * produced by save().
   * @param hm HashMap containing a stored state
   */
  public void load(HashMap hm) {
  }

}
