package gallatra.feedback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import gallatra.plugin.KBFormulaEvaluator;

/** The FeedbackKB class implements a simple feedback knowledge base.
 *  Each entry has a formula and messages; a KBFormulaEvaluator
 *  decides which formulas hold.
 */
public class FeedbackKB {

  private Vector kbObjects = new Vector();

  /////////////////////////////////////////////////////////////

  public boolean load(String filename) {
    BufferedReader br;
    try {
      br = new BufferedReader(new FileReader(filename));
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }

    kbObjects = new Vector();

    Vector formulas = new Vector();
    Vector messages = new Vector();

    try {
      // Each block is FORMULA lines followed by MESSAGE lines; the line that ends a block is the
      // first line looked at for the next one, and lines before a FORMULA line are skipped.
      String line = br.readLine();
      while (line != null) {
        formulas.removeAllElements();
        messages.removeAllElements();
        if (! line.startsWith("FORMULA: ")) {
          line = br.readLine();
          continue;
        }
        while (line != null && line.startsWith("FORMULA: ")) {
          String formula = line.substring(9);
          formulas.add(formula);
          line = br.readLine();
        }
        while (line != null && line.startsWith("MESSAGE: ")) {
          String message = line.substring(9);
          messages.add(message);
          line = br.readLine();
        }
        // A formula block without messages cancels the whole load and returns false.
        if (messages.size() == 0) {
          System.err.println("Error in KB. Loading of KB canceled!");
          System.err.println("1. Formula: " + formulas.elementAt(0));
          return false;
        }
        // one KB object per formula, all sharing the same messages
        for (Enumeration en = formulas.elements(); en.hasMoreElements();) {
          String formula = (String) en.nextElement();
          FeedbackKBObject fkbo = new FeedbackKBObject();
          fkbo.setFormula(formula);
          // All formulas of one block share the same message list, each through its own clone.
          fkbo.setMessages((Vector)messages.clone());
          kbObjects.add(fkbo);
        }
      }
    } catch (IOException e) {}

    try {
      br.close();
    } catch (IOException e) {}

    return true;
  }

  public Vector call(KBFormulaEvaluator evaluator) {
    // An empty KB returns null, not an empty Vector; callers check for both.
    if (kbObjects.size() == 0) {
      return null;
    }
    Vector v = new Vector();
    for (Enumeration en = kbObjects.elements();
         en.hasMoreElements();) {
      FeedbackKBObject fkbo = (FeedbackKBObject) en.nextElement();
      boolean result = evaluator.evaluate(fkbo.getFormula());
      if (result) {
        v.add(fkbo);
      }
    }
    return v;
  }

}
