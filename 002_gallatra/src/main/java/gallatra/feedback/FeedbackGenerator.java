/*
 * Builds the FeedbackObject for the user's current step in an exercise. It loads a knowledge-base
 * file from the exercise's data directory at construction, and again whenever the exercise reports
 * a plugin change. getFeedback compares the recorded SubOperation with the correct one at the same
 * position and asks the knowledge base which entries the shared KBFormulaEvaluator accepts. It
 * then takes the messages of the first accepted entry, fills their placeholders through
 * makeSubstitutions and sets the correctness. genMessage formats image and text pairs as an HTML
 * table.
 */
package gallatra.feedback;

import java.util.Vector;

import javax.swing.JOptionPane;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.GALLATRA;
import gallatra.OperationRecorder;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;
import gallatra.plugin.KBFormulaEvaluator;

public class FeedbackGenerator implements ExerciseUpdateListener {

  private Exercise exercise;

  private FeedbackKB feedbackKB;

  /** the KBFormulaEvaluator for the feedback generator */
  private static KBFormulaEvaluator kbFormulaEvaluator;

  /////////////////////////////////////////////////////////////

  public FeedbackGenerator(Exercise exercise) {
    this.exercise = exercise;
    // Registering first means that later PLUGIN_CHANGED events reload the knowledge base for this
    // instance.
    exercise.addExerciseUpdateListener(this);
    loadKB();
  }

  public void exerciseUpdate(ExerciseUpdateEvent e) {
    // event PLUGIN_CHANGED requests reloading the knowledge base
    if (e.getID() == ExerciseUpdateEvent.PLUGIN_CHANGED) {
      loadKB();
    }
  }

  public void loadKB() {
    // A fresh FeedbackKB replaces the old one even when loading fails, so after an error, lookups
    // see whatever the new object managed to hold.
    feedbackKB = new FeedbackKB();
    String filename = exercise.getDataDirectory() + "feedbackkb.txt";
    boolean ok = feedbackKB.load(filename);
    if (! ok) {
      JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(),
        "Error while loading Feedback-Knowledge-Base:\n"+filename);
      return;
    }
  }

  public static void setKBFormulaEvaluator(KBFormulaEvaluator kbfe) {
    // The field is static, so one setting serves every FeedbackGenerator. It must be set before
    // getFeedback reaches the knowledge-base step, where it is used without a null check.
    kbFormulaEvaluator = kbfe;
  }

  public KBFormulaEvaluator getKBFormulaEvaluator() {
    return kbFormulaEvaluator;
  }

  public FeedbackObject getFeedback() {

    // so1 is the SubOperation recorded from the user,
    // so2 is the correct SubOperation at the same position

    OperationRecorder or = exercise.getOperationRecorder();
    int opnr = or.getCurrentOperationNr();
    int subopnr = or.getCurrentSubOperationNr();

    Operation op = or.getOperation(opnr);
    SubOperation so1 = or.getSubOperation(opnr, subopnr);
    SubOperation so2 = or.getCorrectSubOperation(opnr, subopnr);

    FeedbackObject fo = new FeedbackObject();
    fo.setCorrectness(FeedbackObject.FALSE);
    fo.setOperation(op);
    fo.setSubOperation(so1);
    fo.setCorrectSubOperation(so2);
    fo.setOpNr(opnr);
    fo.setSubOpNr(subopnr);

    // When an earlier SubOperation of this Operation differed from the correct one, or had no
    // correct counterpart, the current step cannot be judged and is reported as FALSEEFFECT.
    if (subopnr > 0) {
      SubOperation pso1 = or.getSubOperation(opnr, subopnr - 1);
      SubOperation pso2 = or.getCorrectSubOperation(opnr, subopnr - 1);
      if (pso2 == null || !pso1.equals(pso2)) {
        fo.setCorrectness(FeedbackObject.FALSEEFFECT);
        Vector messages = new Vector();
        messages.add("No feedback for aftereffects available");
        fo.setMessages(messages);
        return fo;
      }
    }

    // If no SubOperation is recorded at this position, the result is DOLATER with a hint.
    if (so1 == null) {
      fo.setCorrectness(FeedbackObject.DOLATER);
      Vector messages = new Vector();
      messages.add("You have to perform SubOperations by right-click in the drawing pane!");
      fo.setMessages(messages);
      return fo;
    }

    // here we have a valid suboperation

    Vector fkbos = null;
    // call returns null when the knowledge base has no entries and an empty Vector when none
    // match; both cases lead to the fallback messages.
    fkbos = feedbackKB.call(kbFormulaEvaluator);

    Vector messages = new Vector();
    FeedbackKBObject fkbo = null;

    int copnr = or.getCurrentOperationNr();
    int csubopnr = or.getCurrentSubOperationNr();

    if (fkbos == null || fkbos.isEmpty()) {
      if (kbFormulaEvaluator.isFinishOperationState()) {
        // In the finish state the next correct step is named as the forgotten one; if none exists,
        // no step is named.
        SubOperation so = or.getCorrectSubOperation(copnr, csubopnr+1);
        messages.add("Think about what you can have forgotten!");
        if (so != null) {
          messages.add("Missing <i>" +so.getID().toLowerCase() + "</i>.");
        }
      } else {
        messages.add("Dont know what you are doing.");
      }
    } else {
      fkbo = (FeedbackKBObject) fkbos.firstElement();
      // Only the first matching entry is used. Its messages are cloned so that substitution does
      // not alter the Vector held by the knowledge base.
      messages = (Vector) fkbo.getMessages().clone();
    }

    // substitutions
    for (int i = 0; i < messages.size(); i++) {
      String msg = (String) messages.elementAt(i);
      messages.setElementAt(makeSubstitutions(msg), i);
    }

    fo.setCorrectness(FeedbackObject.FALSE);
    // The finish state decides first and gives DOLATER. Otherwise the result is CORRECT only when
    // the recorded and correct SubOperations are equal, and FALSEEFFECT in every other case.
    if (kbFormulaEvaluator.isFinishOperationState()) {
      fo.setCorrectness(FeedbackObject.DOLATER);
    } else {
      if (so1 != null && so2 != null && so1.equals(so2)) {
        fo.setCorrectness(FeedbackObject.CORRECT);
      } else {
        fo.setCorrectness(FeedbackObject.FALSEEFFECT);
      }
    }
    fo.setMessages(messages);
    return fo;

  }

  private String makeSubstitutions(String msg) {
    OperationRecorder or = exercise.getOperationRecorder();
    int copnr = or.getCurrentOperationNr();
    // With no current Operation, nothing is substituted.
    if (copnr < 0) return msg;
    int csubopnr = or.getCurrentSubOperationNr();
    Operation op = or.getOperation(copnr);
    SubOperation subop = or.getSubOperation(copnr,csubopnr);
    SubOperation csubop = or.getCorrectSubOperation(copnr, csubopnr);

    // define substitutions; longer keys come before the keys they contain
    Vector k = new Vector();
    Vector v = new Vector();
    // SubOperation placeholders are filled only when a current SubOperation number exists; the
    // recorded SubOperation is then expected to be non-null.
    if (csubopnr >= 0) {
      if (csubop != null) {
        k.add("CORRECTSUBOPERATIONID");
        v.add(csubop.getID().toLowerCase());
        k.add("CORRECTSUBOPERATION");
        v.add(csubop.out());
        k.add("CORRECTSUBOPPARAM1");
        v.add(csubop.getParameter1()+"");
        k.add("CORRECTSUBOPPARAM2");
        v.add(csubop.getParameter2()+"");
      } else {
        // Past the last correct SubOperation, all four correct-step placeholders read 'Next
        // Operation'.
        String s = "'Next Operation'";
        k.add("CORRECTSUBOPERATIONID");
        v.add(s);
        k.add("CORRECTSUBOPERATION");
        v.add(s);
        k.add("CORRECTSUBOPPARAM1");
        v.add(s);
        k.add("CORRECTSUBOPPARAM2");
        v.add(s);
      }
      k.add("SUBOPERATIONID");
      v.add(subop.getID().toLowerCase());
      k.add("SUBOPERATION");
      v.add(subop.out());
      k.add("SUBOPPARAM1");
      v.add(subop.getParameter1()+"");
      k.add("SUBOPPARAM2");
      v.add(subop.getParameter2()+"");
    }
    // Example of why the order matters: if SUBOPERATION were replaced first, a message containing
    // CORRECTSUBOPERATIONID would become CORRECT<i>...</i>ID.
    k.add("OPERATIONID");
    v.add(op.getID());
    k.add("OPERATION");
    v.add(op.out());
    k.add("OPPARAM1");
    v.add(op.getParameter1()+"");
    k.add("OPPARAM2");
    v.add(op.getParameter2()+"");
    for (int i = 0; i < k.size(); i++) {
      String key = (String) k.elementAt(i);
      String value = (String) v.elementAt(i);
      // Each key is used as a regular expression, and every match is replaced by its value wrapped
      // in <i> tags.
      msg = msg.replaceAll(key,"<i>"+value+"</i>");
    }
    return msg;
  }

  /**
   * The first row holds an optional image and the first text. A second row is added only when img2
   * or txt2 is given. Images are looked up under ./images/, and a null text appears as the word
   * null.
   */
  public String genMessage(String img1, String txt1, String img2, String txt2) {
    String msg = "<table border=0 cellpadding=1><tr><td valign=top>";
    if (img1 != null) {
      msg += "<img src='./images/" + img1 + "'>";
    }
    msg += "</td><td>" + txt1 + "</td></tr>";
    if (img2 != null || txt2 != null) {
      msg += "<tr><td valign=top>";
      if (img2 != null) {
        msg += "<img src='./images/" + img2 + "'>";
      }
      msg += "</td><td>" + txt2 + "</td></tr>";
    }
    msg += "</table>";
    return msg;
  }

  public String genMessage(String img1, String txt1) {
    // Produces only the first row.
    return genMessage(img1,txt1,null,null);
  }

}
