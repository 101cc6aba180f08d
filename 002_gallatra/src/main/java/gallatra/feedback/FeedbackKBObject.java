/*
 * Holds one knowledge-base entry: a formula and the messages shown when it holds. FeedbackKB.load
 * creates one entry per FORMULA line, and FeedbackGenerator reads its messages.
 */
package gallatra.feedback;

import java.util.Enumeration;
import java.util.Vector;

public class FeedbackKBObject {

  public static final int CORRECT = 0;
  public static final int INCORRECT = 1;
  public static final int DONTMATTER = 2;

  private String formula;
  private Vector messages;

  private int status;

  public void setFormula(String f) {
    formula = f;
  }

  public void setMessages(Vector m) {
    // Stores a shallow copy, so later changes to the caller's Vector do not reach this entry.
    messages = (Vector)m.clone();
  }

  public String getFormula() {
    return formula;
  }

  public String getMessage() {
    return (String)messages.elementAt(0);
  }

  public Vector getMessages() {
    return messages;
  }

  public String toString() {
    String s = "";
    // Writes the same FORMULA:/MESSAGE: line format that FeedbackKB.load reads.
    s += "FORMULA: " + formula + "\n";
    for(Enumeration en = messages.elements(); en.hasMoreElements();) {
      s += "MESSAGE: " + (String)en.nextElement() + "\n";
    }
    return s;
  }

}
