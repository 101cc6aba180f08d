/*
 * Scores an attempt by subtracting weighted error points from a maximum. postProcessing sets
 * maxPoints from the recorded sequence of Operations and SubOperations. log(int) switches the
 * current state, and that state decides which of three lists log(FeedbackObject) adds later
 * feedback to. evaluate turns those lists and the count of wrong failure-type choices into
 * errorPoints and errorCounter, and getHTMLMessage derives the percentage from them. The GIVE_UP
 * state freezes the score and yields a zero-point message. save and load move the lists, the state
 * and the counter into and out of a HashMap.
 */
package gallatra.feedback;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import gallatra.OperationRecorder;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;

/**
 * Expects postProcessing before evaluate, and evaluate before getHTMLMessage, because the
 * percentage uses maxPoints and errorPoints as they stand at that moment.
 */
public class FaultEvaluator extends Evaluator {

  /** Weight of falseCorrect FO */
  private static final double falseCorrectWeight = 1.0;

  /** Weight of falseNotFirst FO */
  private static final double falseNotFirstWeight = 0.5;

  /** Weight of false FO */
  private static final double falseWeight = 1.0;

  /** Rating of selecting the wrong failure type. */
  private static final double falseFailureTypeRating = 0.5;

  /**
   * State ids passed to log(int) and setState. Only FALSE_CORRECT, FALSE_NOT_FIRST and
   * CORRECT_MODE make log(FeedbackObject) collect objects, and GIVE_UP freezes the score.
   */
  public static final int SEARCH_FAILURE = 0;
  public static final int FIRST_FAILURE_FOUND = 1;
  public static final int FALSE_CORRECT = 2;
  public static final int FALSE_NOT_FIRST = 3;
  public static final int FALSE_FAILURE_TYPE_SELECTED = 4;
  public static final int CORRECT_MODE = 5;
  public static final int GIVE_UP = 6;

  /**
   * Starts in SEARCH_FAILURE, where logged FeedbackObjects are dropped.
   */
  private int state = SEARCH_FAILURE;

  private Vector falseCorrectFeedbackObjects = new Vector();

  private Vector falseNotFirstFeedbackObjects = new Vector();

  private Vector falseFeedbackObjects = new Vector();

  /**
   * Counts how often log(int) received FALSE_FAILURE_TYPE_SELECTED; each count costs
   * falseFailureTypeRating points.
   */
  private int falseFailureTypeCounter = 0;

  /////////////////////////////////////////////////////////////

  private double calculatePoints(Vector v, double weight) {
    // Sums the penalties of one list. A DOLATER object costs the weight and also raises
    // errorCounter. A FALSEEFFECT or CORRECT object costs the rating of its correct SubOperation
    // times the weight, or the weight alone when it has none. Any other correctness costs nothing.
    // Example: a FALSEEFFECT object whose correct SubOperation is rated 3 adds 1.5 in the list
    // weighted 0.5.
    double errorPoints = 0.0;
    for (Enumeration en = v.elements(); en.hasMoreElements();) {
      FeedbackObject fo = (FeedbackObject)en.nextElement();
      switch (fo.getCorrectness()) {
        case FeedbackObject.DOLATER:
          errorPoints += 1.0 * weight;
          errorCounter++;
          break;
        case FeedbackObject.FALSEEFFECT:
        case FeedbackObject.CORRECT:
          SubOperation cso = fo.getCorrectSubOperation();
          int r = 1;
          if (cso != null) {
            // Assumes the ratings hold an Integer for this ID; otherwise the cast or the intValue
            // call fails.
            r = ((Integer)ratings.get(cso.getID())).intValue();
          }
          errorPoints += r * weight;
          break;
      }
    }
    return errorPoints;
  }

  public void postProcessing(Vector v) {
    int counter = -1;
    int opnr = -1;
    int subopnr = -1;

    // Walks the recording once and treats each Operation plus the run of SubOperations right after
    // it as one group; elements before the first Operation are skipped.
    while (counter < v.size()) {
      counter++;
      if (counter >= v.size()) {
        break;
      }
      Object o = v.elementAt(counter);

      // first an Operation must be read
      if (o instanceof Operation) {
        opnr++;
        Operation op = (Operation)o;
        op.getSubOperationQueue();

        SubOperationQueue asoq = new SubOperationQueue();
        counter++;
        if (counter < v.size()) {
          o = v.elementAt(counter);
          while ( (counter < v.size()) && (o instanceof SubOperation)) {
            asoq.add( (SubOperation) o);
            counter++;
            if (counter >= v.size()) {
              break;
            }
            o = v.elementAt(counter);
          }
        }
        // Steps back one so that the outer loop's increment lands on the element that ended the
        // run, such as the next Operation.
        counter--;
        maxPoints++;

//////////////////////////////////////////////
// calculating maxPoints
// 1) the Operation itself
//      -> 1 point
// 2) each following SubOperation
//      -> its rating value in points
        for (int i = 0; i < asoq.length(); i++) {
          // Example: an Operation followed by SubOperations rated 2 and 1 adds 1 + 2 + 1 = 4 to
          // maxPoints.
          SubOperation aso = asoq.get(i);
          int r = ( (Integer) ratings.get(aso.getID())).intValue();
          maxPoints += r;
        }
//////////////////////////////////////////////
      }
    }
  }

  public void evaluate(OperationRecorder or) {
    // After give-up, errorPoints and errorCounter keep their last values.
    if (state == GIVE_UP) {
      return;
    }
    double fc = calculatePoints(falseCorrectFeedbackObjects, falseCorrectWeight);
    double fnf = calculatePoints(falseNotFirstFeedbackObjects, falseNotFirstWeight);
    double f = calculatePoints(falseFeedbackObjects, falseWeight);

    errorPoints = fc + fnf + f;
    errorPoints += falseFailureTypeCounter * falseFailureTypeRating;
    // Capping keeps the reached points (maxPoints minus errorPoints) from going below zero; for
    // example, maxPoints 5 and raw penalties of 6.5 give errorPoints 5.
    if (errorPoints > maxPoints) {
      errorPoints = maxPoints;
    }

    // Adds the three list sizes on every call; errorCounter is not reset anywhere in this class.
    errorCounter += falseCorrectFeedbackObjects.size();
    errorCounter += falseNotFirstFeedbackObjects.size();
    errorCounter += falseFeedbackObjects.size();
  }

  public void log(FeedbackObject fo) {
    Vector v = null;
    switch (state) {
      case FALSE_CORRECT:
        v = falseCorrectFeedbackObjects;
        break;
      case FALSE_NOT_FIRST:
        v = falseNotFirstFeedbackObjects;
        break;
      case CORRECT_MODE:
        v = falseFeedbackObjects;
        break;
    }
    // only the states above collect FeedbackObjects
    if (v != null && !v.contains(fo)) {
      v.add(fo);
    }
  }

  public void log(int id) {
    String s = "";
    switch (id) {
      case SEARCH_FAILURE:
        s = "SEARCH_FAILURE";
        break;
      case FIRST_FAILURE_FOUND:
        s = "FIRST_FAILURE_FOUND";
        break;
      case FALSE_CORRECT:
        s = "FALSE_CORRECT";
        break;
      case FALSE_NOT_FIRST:
        s = "FALSE_NOT_FIRST";
        break;
      case FALSE_FAILURE_TYPE_SELECTED:
        s = "FALSE_FAILURE_TYPE_SELECTED";
        break;
      case CORRECT_MODE:
        s = "GO_IN_CORRECT_MODE";
        break;
    }
    // The counter rises on each entry into this state, including repeated ones.
    if (id == FALSE_FAILURE_TYPE_SELECTED) {
      falseFailureTypeCounter++;
    }
    // Any id is stored, including GIVE_UP and values that have no constant.
    state = id;
  }

  public String getHTMLMessage() {
    String msg = "";

    if (state == GIVE_UP) {
      msg += "Exercise was given up!<br><br>";
      msg += "You have reached 0 points.<br>";
      return msg;
    }

    // Example: maxPoints 10 and errorPoints 2.35 give (7.65 / 10) * 100 = 76.5; with maxPoints 0
    // the quotient is NaN. Storing the result in percent lets getScoreString report it afterwards.
    percent = doubleRound(((maxPoints - errorPoints) / maxPoints) * 100.0);

    msg += "<table width=100%><tr><td>Score:</td><td align=right>";
    msg += "<big><b>" + percent + "</b></big> of 100";
    msg += "</td></tr></table>";
    msg += "<hr>";

    msg += "You have made "+errorCounter+" errors.<br>";
    msg += falseCorrectFeedbackObjects.size()+" times you think a operation was incorrect although the operation was correct.<br>";
    msg += falseNotFirstFeedbackObjects.size()+" times you found a non first failure.<br>";
    msg += falseFailureTypeCounter+" attemps you needed to specify the type of the failure.<br>";
    msg += falseFeedbackObjects.size()+" tries you needed to specify the correct operation.<br>";
    // Point totals are rounded only for display; percent is computed from the unrounded values.
    msg += doubleRound(maxPoints)+" are the maximal reachable points in this exercise.<br>";
    msg += "You have reached "+doubleRound(maxPoints - errorPoints)+" points.<br>";
    return msg;
  }

  public int getState() {
    return state;
  }

  public void setState(int id) {
    // Unlike log(int), this does not count FALSE_FAILURE_TYPE_SELECTED.
    state = id;
  }

  public HashMap save() {
    // maxPoints, errorPoints and errorCounter are not stored; they are rebuilt by postProcessing
    // and evaluate.
    HashMap hm = new HashMap();
    hm.put("FalseCorrectFeedbackObjects", saveFeedbackObjects(falseCorrectFeedbackObjects));
    hm.put("FalseNotFirstFeedbackObjects", saveFeedbackObjects(falseNotFirstFeedbackObjects));
    hm.put("FalseFeedbackObjects", saveFeedbackObjects(falseFeedbackObjects));
    hm.put("State", new Integer(state));
    hm.put("FalseFailureTypeCounter", new Integer(falseFailureTypeCounter));
    return hm;
  }

  public void load(HashMap hm) {
    // Expects all five keys written by save, and a missing list or number raises a
    // NullPointerException; the loaded lists replace the current ones.
    falseCorrectFeedbackObjects = loadFeedbackObjects((Vector)hm.get("FalseCorrectFeedbackObjects"));
    falseNotFirstFeedbackObjects = loadFeedbackObjects((Vector)hm.get("FalseNotFirstFeedbackObjects"));
    falseFeedbackObjects = loadFeedbackObjects((Vector)hm.get("FalseFeedbackObjects"));
    state = ((Integer)hm.get("State")).intValue();
    falseFailureTypeCounter = ((Integer)hm.get("FalseFailureTypeCounter")).intValue();
  }

}
