/*
 * Fills in and checks rule formulas against the state of an exercise. evaluate splits a formula on
 * whitespace, keeps the keywords in known as they are, and hands every other token to getConstant,
 * which resolves references such as op[current].id or subop[current-1].param1 through the
 * exercise's OperationRecorder. The filled text is kept in filledFormula and then passed to
 * evaluateFilledFormula, which reads it as terms joined by AND, each optionally preceded by NOT,
 * and is true only if every term holds. finishOperationState makes the correct, firstincorrect and
 * missingsubop tokens return fixed answers instead of reading the recorder.
 */
package gallatra.plugin;

import java.util.HashSet;
import java.util.StringTokenizer;

import gallatra.Exercise;
import gallatra.OperationRecorder;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;

/** class for KB-Rules.
*/

public class KBFormulaEvaluator {

  /**
   * Tokens in this set are copied through unchanged by evaluate and treated as operators by
   * evaluateFilledFormula; every other token is treated as a constant to fill in.
   */
  private HashSet known;
  /**
   * Holds the filled text of the most recent evaluate call.
   */
  public String filledFormula;
  protected Exercise exercise;

  private boolean finishOperationState;

  public KBFormulaEvaluator(Exercise exercise) {
    this.exercise = exercise;

    known = new HashSet();
    known.add("AND");
    known.add("NOT");
    known.add("TRUE");
    known.add("FALSE");
    known.add("=");
    known.add("!=");
    known.add(">");
    known.add("<");
    finishOperationState = false;
  }

  /**
   * If this is set to true, the evaluation is as if all Operations were already
   * done. This is for execution.
   */
  public void setFinishOperationState(boolean b) {
    finishOperationState = b;
  }

  public boolean isFinishOperationState() {
    return finishOperationState;
  }


  /**
   * The local filledFormula shadows the field, which is only assigned at the end. A null from
   * getConstant is appended as the text "null", and evaluateFilledFormula treats that text as an
   * inactive rule.
   */
  public boolean evaluate(String formula) {
    String filledFormula = "";

    StringTokenizer st = new StringTokenizer(formula);
    while(st.hasMoreTokens()) {
      String token = st.nextToken();
      if (!known.contains(token)) {
        // Lowercased first, so "Insert" and "insert" both become "insert". A token without dots
        // and without a bracket reference comes back unchanged and can be compared against a
        // lowercased id.
        token = getConstant(token.toLowerCase());
      }
      filledFormula = new StringBuffer(filledFormula).append(token).append(" ").toString();
    }
    this.filledFormula = filledFormula;
    return evaluateFilledFormula(filledFormula);
  }

  //This method is passed a constant, that must be filled in. If one can't be filled in
  // it should return null.
  // The constant has to be lowercase, e.g.
  // op[3].id
  // op[3].param1
  public String getConstant(String c) {
    // Splits on dots, e.g. "subop[current].param1" gives ["subop[current]", "param1"].
    StringTokenizer st = new StringTokenizer(c,".",false);
    String[] tokens = new String[st.countTokens()];
    int counter = 0;
    while (st.hasMoreTokens()) {
      tokens[counter++] = st.nextToken();
    }

    OperationRecorder recorder = exercise.getOperationRecorder();
    String partialFilledConstant = "";

    // Branches that read a command advance i themselves, so the command token is consumed together
    // with its reference.
    for (int i = 0; i < tokens.length; i++) {
      String token = tokens[i];
      if (token.equals("correct")) {
        if (finishOperationState) {
          return "FALSE";
        }
        // compare running and correct subop
        SubOperation ao = recorder.getSubOperation(recorder.getCurrentOperationNr(),recorder.getCurrentSubOperationNr());
        // Compares the student's suboperation with the correct one at the same current operation
        // and suboperation numbers.
        SubOperation co = recorder.getCorrectSubOperation(recorder.getCurrentOperationNr(),recorder.getCurrentSubOperationNr());
        if (ao != null && co != null) {
          if (ao.equals(co)) {
            token = "TRUE";
          } else {
            token = "FALSE";
          }
        } else {
          // one is missing
          token = "FALSE";
        }
      } else if (token.equals("firstincorrect")) {
        if (finishOperationState) {
          return "FALSE";
        }
        // compare running and correct subop
        SubOperation ao = recorder.getSubOperation(recorder.getCurrentOperationNr(),recorder.getCurrentSubOperationNr());
        SubOperation co = recorder.getCorrectSubOperation(recorder.getCurrentOperationNr(),recorder.getCurrentSubOperationNr());
        // TRUE only when a student suboperation exists and either no correct one exists at that
        // position or the two differ.
        if (ao == null) {
          token = "FALSE";
        } else {
          if (co != null && ao.equals(co)) {
            token = "FALSE";
          } else {
            token = "TRUE";
          }
        }
      } else if (token.matches("missingsubop")) {
        // return TRUE, if the correct Operation has not more
        // subops
        if (finishOperationState) {
          // Returns at once, so any other parts of the constant are ignored.
          return "TRUE";
        } else {
          return "FALSE";
        }
      } else if (token.matches("subop\\[.*\\]") || token.matches("correctsubop\\[.*\\]")) {
        boolean correct = token.matches("correctsubop\\[.*\\]");
        // get the Nr and replace
        int subopnr = getPositionNr(recorder.getCurrentSubOperationNr(),token);
        if (subopnr < 0) {
          return null;
        }

        // there must be another command
        if (i == tokens.length - 1) {
          System.out.println("ERROR in Formula. Missing command!");
          return null;
        }

        SubOperation so = null;

        // find the correct position
        int offset = -1;
        int copnr = recorder.getCurrentOperationNr();
        if (correct) {
          so = recorder.getCorrectSubOperation(copnr,subopnr);
        } else {
          so = recorder.getSubOperation(copnr,subopnr);
          // An offset is looked up only for student suboperations; for correctsubop it stays -1.
          offset = recorder.getOffset(copnr,subopnr);
        }
        if (so == null) {
          return null;
        }

        // replace the command
        if (tokens[i+1].equals("id")) {
          token = so.getID().toLowerCase();
          i++;
        } else if (tokens[i+1].equals("param1")) {
          if (so.getParameter1() == Integer.MIN_VALUE) {
            return null;
          }
          int p1 = so.getParameter1();
          token = new StringBuffer().append(p1).toString();
          i++;
          // When more tokens follow the parameter, its value gets the offset attached, e.g. param1
          // 5 with offset 2 becomes "5[2]", which = and != can compare as text.
          if (i != tokens.length - 1) {
          if (correct) {
            System.out.println("ERROR in Formula. Command on correctsubop not allowed.");
            return null;
          }
          token = new StringBuffer(token).append("[").append(offset).append("]").toString();
          }
        } else if (tokens[i+1].equals("param2")) {
          if (so.getParameter2() == Integer.MIN_VALUE) {
            return null;
          }
          int p2 = so.getParameter2();
          token = new StringBuffer().append(p2).toString();
          i++;
          if (i != tokens.length - 1) {
            if (correct) {
              System.out.println("ERROR in Formula. Command on correctsubop not allowed.");
              return null;
            }
            token = new StringBuffer(token).append("[").append(offset).append("]").toString();
          }
        } else if (tokens[i+1].equals("count")) {
          // Counts the suboperations at positions 0 to subopnr that share this one's id, itself
          // included; with ids INSERT, CUT, INSERT and subopnr 2 the result is 2.
          int count = 1;  // at least ourselves
          for (int j = 0; j < subopnr; j++) {
            SubOperation so2;
            if (correct) {
              so2 = recorder.getCorrectSubOperation(recorder.getCurrentOperationNr(),j);
            } else {
              so2 = recorder.getSubOperation(recorder.getCurrentOperationNr(),j);
            }
            if (so.getID().equals(so2.getID())) {
              count++;
            }
          }
          token = new StringBuffer().append(count).toString();
          i++;
        } else {
          // The token is left as it is and i is not advanced, so the unknown command is handled as
          // the next token.
          System.out.println(new StringBuffer("ERROR in Formula. Unknown" +
                                              " command: ").append(tokens[i+1]).toString());
        }

      } else if (token.matches("op\\[.*\\]")) {
        // get the opnr and replace it with the op id
        int nr = getPositionNr(recorder.getCurrentOperationNr(),token);
        if (nr < 0) return null;
        // Here the position is relative to the current operation number.
        Operation op = recorder.getOperation(nr);
        if (op == null) return null;
        if (i == tokens.length - 1) {
          System.err.println("ERROR in Formula. Missing command!");
          return null;
        }
        if (tokens[i+1].equals("id")) {
          token = op.getID().toLowerCase();
          i++;
        } else if (tokens[i+1].equals("param1")) {
          if (op.getParameter1() == Integer.MIN_VALUE) {
            return null;
          }
          int p1 = op.getParameter1();
          token = new StringBuffer().append(p1).toString();
          i++;
        } else if (tokens[i+1].equals("param2")) {
          if (op.getParameter2() == Integer.MIN_VALUE) {
            return null;
          }
          int p2 = op.getParameter2();
          token = new StringBuffer().append(p2).toString();
          i++;
        } else {
          System.err.println(new StringBuffer("ERROR in Formula. Unknown" +
                                              " command: ").append(tokens[i+1]).toString());
        }

      }
      // Rebuilds the constant with the dots that joined its parts.
      partialFilledConstant = new StringBuffer(partialFilledConstant).append(token).
              toString();
      if (i < (tokens.length-1)) {
        partialFilledConstant = new StringBuffer(partialFilledConstant).append(".").toString();
      }
    }

    // Hook for subclasses to map the filled constant further; by default it is returned unchanged.
    return getSpecialConstant(partialFilledConstant);
  }



  public String getSpecialConstant(String sc) {
    return sc;
  }

  /**
   * "[current]" gives current, "[current-1]" gives current - 1, "[current+2]" gives current + 2
   * after the plus is stripped, "[4]" gives 4, and anything else gives 0.
   */
  protected int getPositionNr(int current, String opToken) {
    OperationRecorder recorder = exercise.getOperationRecorder();

    int start = opToken.indexOf("[");
    int end = opToken.indexOf("]", start + 1);
    String pos = opToken.substring(start + 1, end);

    if (pos.startsWith("current")) {
      if (pos.equals("current")) {
        return current;
      }

      String z = pos.substring(7);
      if (z.startsWith("+")) {
        z = z.substring(1);
      }
      return current + Integer.parseInt(z);
    }
    if (pos.matches("\\d+")) {
      return Integer.parseInt(pos);
    }
    return 0;
  }

  // Evaluates a formula whose constants have already been filled in
  public boolean evaluateFilledFormula(String formula) {

    // a constant that could not be filled in makes the rule inactive
    if (formula.indexOf("null") >= 0) {
      return false;
    }

    StringTokenizer st = new StringTokenizer(formula);
    String[] tokens = new String[st.countTokens()];
    int c = 0;
    while (st.hasMoreTokens()) {
      tokens[c] = st.nextToken();
      c++;
    }
    c = 0;

    boolean negate = false;
    boolean result = true;

    while (c < tokens.length) {
      String t1 = tokens[c];

      // NOT applies only to the term that directly follows it.
      if (t1.equals("NOT")) {
        negate = true;
        c++;
        t1 = tokens[c];
      } else {
        negate = false;
      }
      result = true;

      if (t1.equals("TRUE")) {
        result = true;
        // Skips the literal and the connective after it, so the connective itself is never
        // checked.
        c += 2;
      } else if (t1.equals("FALSE")) {
        result = false;
        c += 2;
      } else if(known.contains(t1)) {
        System.out.println("ERROR: Cant evaluate Formula!");
        System.out.println("Setting them to false.");
        System.out.println(new StringBuffer("--> ").append(formula).toString());
        return false;
      } else {

        // A comparison term is read as three tokens: a value, a comparator and another value.
        String comparator = tokens[c + 1];
        String t2 = tokens[c + 2];

        if (comparator.equals("<")) {
          // < and > compare the values as integers.
          int v1 = Integer.parseInt(t1);
          int v2 = Integer.parseInt(t2);
          if (v1 >= v2) {
            result = false;
          }
          // Skips both values, the comparator and the following connective.
          c += 4;
        } else if (comparator.equals(">")) {
          int v1 = Integer.parseInt(t1);
          int v2 = Integer.parseInt(t2);
          if (v1 <= v2) {
            result = false;
          }
          c += 4;
        } else if (comparator.equals("=")) {
          // = and != compare the values as text, so ids and attached offsets can also be compared.
          if (t1.equals(t2) == false) {
            result = false;
          }
          c += 4;
        } else if (comparator.equals("!=")) {
          if (t1.equals(t2) == true) {
            result = false;
          }
          c += 4;
        } else {
          System.out.println("ERROR: Cant evaluate Formula!");
          System.out.println(new StringBuffer("--> ").append(formula).toString());
          return false;
        }
      }

      // a negated term fails if it holds
      if (negate && result) {
        return false;
      }
      // a plain term fails if it does not hold
      if (!negate && !result) {
        return false;
      }
    }
    // Reached only when every term held; an empty formula gives true.
    return true;
  }

}
