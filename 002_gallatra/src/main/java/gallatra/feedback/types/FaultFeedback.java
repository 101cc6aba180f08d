/*
 * Runs a fault-finding exercise in which a recorded solution that contains a mistake is replayed,
 * and the learner must locate and repair the first failure. setTodoOperationQueue flattens the
 * queue into operations, and the inherited counter indexes into that list. The special button
 * moves through three string states: Start replays everything, "This Operation is incorrect"
 * checks the current offset against the recorder's first failure, and Perform commits a revealed
 * correct suboperation. After the learner picks the right failure type, makeRightMode restricts
 * editing to interactiveEditPos and records attempts in tries_vector. save and load persist this
 * state, and stateConfig rebuilds the interface from the evaluator state.
 */
package gallatra.feedback.types;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.Failure;
import gallatra.OperationRecorder;
import gallatra.feedback.FaultEvaluator;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.FeedbackObject;
import gallatra.feedback.SimpleFeedback;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;
import gallatra.treeoperationview.TreeOperationView;

public class FaultFeedback extends SimpleFeedback
{

  /**
   * Feedback type id, returned by getFeedbackTypeID.
   */
  private static final int type = 4;

  private static final boolean playWholeExercise = true;

  /**
   * True from the Start press until interactiveEvent sees counter reach the last index of
   * operations; while it is set, per-step Start/Forward messages are not shown.
   */
  private boolean playing;

  /**
   * Attempts committed in repair mode that still lie at or after the failure offset; the contains
   * check rejects repeats, and its size is compared against MAX_TRIES.
   */
  private Vector tries_vector;
  /**
   * Correct suboperation fetched from the recorder once tries reach MAX_TRIES, and committed by
   * the Perform state; save writes "NULL" when unset.
   */
  private SimpleOperation nextCorrect;

  /**
   * Repair phase: forward delegates to exercise.forward, jump and back messages are hidden, and
   * checkEditable switches the interactive mode.
   */
  private boolean makeRightMode;
  /**
   * Value of counter at which checkEditable allows SUBOPERATION editing.
   */
  private int interactiveEditPos;

  /**
   * When false before an exercise.back() call made outside repair mode, the following backEvent
   * shows no message and sets it back to true.
   */
  private boolean backMessage;

  /**
   * specialState is compared with == against these constants, so it must always be assigned one of
   * these exact references.
   */
  private final static String specialStart = "Start ...";
  private final static String specialThisIsIncorrect = "This Operation is incorrect ...";
  private final static String specialPerform = "Perform correct Operation...";

  /**
   * Maps each link href to its text, which may contain an OPERATION placeholder; falseType removes
   * rejected keys, and the map is saved and restored.
   */
  private HashMap failureTypes;

  /**
   * Flat list of cloned operations, each followed by its suboperations, that forward and play
   * commit one item at a time.
   */
  private Vector operations;

  /**
   * True except between load and the end of stateConfig; correctType uses it to decide whether to
   * step back one item before editing.
   */
  private boolean stateConfigurated;

  public FaultFeedback(FeedbackExercise exercise)
  {
    super(exercise);
    setBackButtonText("Back");
    setForwardButtonText("Forward");

    failureTypes = new HashMap();
    failureTypes.put("missing","All SubOperations correct, but missing some SubOperations for <i>OPERATION</i>.");
    failureTypes.put("different","The false SubOperation differs from the correct one.");
    failureTypes.put("additionalfalse","All correct, but additional false SubOperations, what means that all false SubOperations unnecessary for <i>OPERATION</i>");

    makeRightMode = false;
    backMessage = true;
    tries_vector = new Vector();
    nextCorrect = null;

    stateConfigurated = true;
  }

  /**
   * Builds one HTML list item per remaining key, in HashMap iteration order, then substitutes the
   * out() text of the relevant operation for OPERATION.
   */
  private String genFailureTypesList()
  {
    String msg = "";
    for(Iterator it = failureTypes.keySet().iterator();it.hasNext();)
    {
      String key = (String)it.next();
      String value = (String)failureTypes.get(key);
      msg += "<li><a href='"+key+"'>"+value+"</a></li>";
    }
    OperationRecorder or = exercise.getOperationRecorder();
    int opnr = or.getCurrentOperationNr();
    // If the current item is an Operation header, the previous operation number is used; for
    // example, current number 3 gives operation 2.
    if (or.getCurrentOperation() instanceof Operation)
      opnr--;
    Operation op = or.getOperation(opnr);
    // With no operation at that number, the placeholder text stays as it is.
    if (op!=null)
      msg = msg.replaceAll("OPERATION",op.out());
    return msg;
  }
  
  /**
   * Counter moves by delta; a negative result means the position lies before the first item, so
   * the message names the beginning.
   */
  protected void jumpEvent(int delta)
  {
    counter = counter + delta;
    String msg = "";
    if (counter>=0)
    {
      SimpleOperation o = (SimpleOperation)exercise.getOperationRecorder().getCurrentOperation();
      msg = feedbackGenerator.genMessage("information.gif","<b>Jump</b> to "+o.out());
    }
    else
    {
      msg = feedbackGenerator.genMessage("information.gif","<b>Jump</b> to beginning");
    }
    if (!makeRightMode)
      displayMessage("FEEDBACK",msg);
    updateBackForwardButtons();
    checkEditable();
  }
  
  protected void specialPressed()
  {
    // Start: commits all operations at once; special and give-up stay disabled until
    // interactiveEvent detects the end of playback.
    if (specialState==specialStart)
    {
      setSpecialButtonText(specialThisIsIncorrect);
      specialState = specialThisIsIncorrect;
      String msg = feedbackGenerator.genMessage("information.gif","<b>Playing exericse...</b>");
      displayMessage("FEEDBACK",msg);
      playing = true;
      setSpecialEnabled(false);
      setGiveUpEnabled(false);
      exercise.commit(operations);
    }
    else if (specialState==specialThisIsIncorrect)
    {
      // Failure 0 is treated as the first failure of the exercise; each later branch compares the
      // current recorder offset against it.
      OperationRecorder or = exercise.getOperationRecorder();
      Failure f = or.getUnlimitedFailure(0);

      //falses
      String falseNotFirst = feedbackGenerator.genMessage("correct_v.gif","This operation is false, but it is not the first failure in Exercise!");
      falseNotFirst = makeNextLink(falseNotFirst);

      String yesFirst = feedbackGenerator.genMessage("correct_v.gif","Yes, this is the first incorrect operation!","explanation.gif","Please specify the type of the failure:");
      yesFirst = yesFirst + genFailureTypesList();

      //correct
      String noCorrect = feedbackGenerator.genMessage("incorrect_x.gif","No, this is correct!");
      noCorrect = makeNextLink(noCorrect);

      // callKB runs before the branches so that currentFeedbackObject can be logged by them.
      this.callKB();

      int currentOffset = or.getCurrentOffset();
      TreeOperationView tov = exercise.getTreeOperationView();
      
      // An exact offset match means the learner found the first failure, so navigation, jumping
      // and the special button are locked until a failure type link is clicked.
      if ((f!=null)&&(currentOffset==f.getOffset()))
      {
        exercise.getTreeOperationView().disableJumping();
        setBackEnabled(false);
        setForwardEnabled(false);
        setSpecialEnabled(false);
        int opnr = or.getCurrentOperationNr();
        // description 1: missing SubOperations
        if (f.getDescription()==1)
          opnr--;
        displayMessage("FEEDBACK",yesFirst);
        tov.markCorrectness(false,true);
        evaluator.log(FaultEvaluator.FIRST_FAILURE_FOUND);
      }
      else if ((f!=null)&&f.containsOffset(currentOffset))
      {
        evaluator.log(FaultEvaluator.FALSE_NOT_FIRST);
        evaluator.log(currentFeedbackObject);
        displayMessage("FEEDBACK",falseNotFirst);
        tov.markActAsIncorrect();
      }
      else
      {
        int opnr = or.getCurrentOperationNr();
        // Otherwise a failure is looked up at the recorder offset for the current operation number
        // with -1; if that failure contains the offset, the operation also counts as
        // false-not-first, and if not it is judged correct.
        f = or.getUnlimitedFailure(or.getOffset(opnr,-1));
        if ((f!=null)&&f.containsOffset(currentOffset))
        {
          displayMessage("FEEDBACK",falseNotFirst);
          tov.markActAsIncorrect();
          evaluator.log(FaultEvaluator.FALSE_NOT_FIRST);
        }
        else
        {
          displayMessage("FEEDBACK",noCorrect);
          tov.markActAsCorrect();
          evaluator.log(FaultEvaluator.FALSE_CORRECT);
        }
        evaluator.log(currentFeedbackObject);
      }
    }
    else if (specialState==specialPerform)
    {
      // Perform: the commit of nextCorrect reaches interactiveEvent with repair mode switched back
      // on.
      makeRightMode=true;
      exercise.commit(nextCorrect);
    }
  }
  
  protected void demandPressed()
  {
  }

  protected void backPressed()
  {
    exercise.back();
  }

  protected void forwardPressed()
  {
    if (makeRightMode)
    {
      // In repair mode, forward replays from the exercise history instead of the operations list.
      exercise.forward();
      return;
    }
    // Nothing happens once counter reaches the last of the operations; the next item committed is
    // counter+1.
    if (counter+1>=operations.size())
      return;
    exercise.commit((SimpleOperation)operations.elementAt(counter+1));
  }

  protected void backEvent()
  {
    super.backEvent();
    // The counter tracks the recorder position by hand, so it must move in step with
    // super.backEvent before checkEditable reads it.
    counter--;
    checkEditable();
    if (!makeRightMode)
    {
      if (backMessage)
      {
        SimpleOperation o = (SimpleOperation)exercise.getOperationRecorder().getCurrentOperation();
        String msg = "";
        if (o!=null)
          msg = feedbackGenerator.genMessage("information.gif","<b>Back</b> to "+o.out());
        else
          msg = feedbackGenerator.genMessage("information.gif","<b>Back</b> to beginning");
        displayMessage("FEEDBACK",msg);
      }
      else
        backMessage=true;
    }
    updateBackForwardButtons();
  }

  protected void forwardEvent()
  {
    super.forwardEvent();
    // Increments counter to follow super.forwardEvent; checkEditable then reads the new position.
    counter++;
    checkEditable();
    updateBackForwardButtons();
  }

  protected void interactiveEvent()
  {
    if (makeRightMode)
    {
      checkEditable();
      // In repair mode, a replayed (same) operation returns early unless it is the step right
      // after the edit position; e.g. interactiveEditPos 5 allows only counter 6.
      if ((!differentOperation)
          &&((counter<=interactiveEditPos)||(counter>interactiveEditPos+1)))
        return;
      OperationRecorder or = exercise.getOperationRecorder();
      Failure f = or.getUnlimitedFailure(0);
      int currentOffset = or.getCurrentOffset();
      // A failure starting at or before the current offset means the edited step is still wrong;
      // with no such failure the repair succeeded and the exercise finishes.
      if ((f!=null)&&(f.getOffset()<=currentOffset))
      {
        SimpleOperation so = (SimpleOperation)or.getCurrentOperation();
        // A repeated attempt is not counted; the step is undone with no Back message.
        if (tries_vector.contains(so))
        {
          String msg = feedbackGenerator.genMessage("information.gif","This Operation ("+so.out()+") you already tried, and it was incorrect!");
          displayMessage("FEEDBACK",msg);
          backMessage=false;
          exercise.back();
          return;
        }
        tries_vector.add(so);
        // Once attempts reach MAX_TRIES, the correct suboperation for the current operation and
        // suboperation numbers is revealed, and the special button switches to Perform.
        if (tries_vector.size()>=MAX_TRIES)
        {
          int opnr = or.getCurrentOperationNr();
          int subopnr = or.getCurrentSubOperationNr();
          nextCorrect = or.getCorrectSubOperation(opnr,subopnr);

          String msg = feedbackGenerator.genMessage("information.gif","You have tried this operation for 3 times,and it was allways incorrect.","lamp.gif","The correct Operation is<br><i>"+nextCorrect.out()+"</i>");
          msg += "<p>Press <b><i>Perform correct Operation...</i></b> to perform this correct operation.</p>";
          displayMessage("FEEDBACK",msg);

          setBackEnabled(false);
          setForwardEnabled(false);
          setSpecialEnabled(true);
          exercise.setInteractiveMode(Exercise.NOPOPUP);
          setSpecialButtonText(specialPerform);
          specialState = specialPerform;
          TreeOperationView tov = exercise.getTreeOperationView();
          tov.markCorrectness(true,true);
          tov.disableJumping();

          this.callKB();
          evaluator.log(currentFeedbackObject);
          // Repair mode is cleared before back so that backEvent consumes backMessage; the Perform
          // press sets it again.
          makeRightMode=false;
          backMessage=false;
          exercise.back();
        }
        else
        {
          // A new, still incorrect attempt: the knowledge-base message is shown and the step is
          // undone for another try.
          FeedbackObject fo = this.callKB();
          displayMessage("FEEDBACK",fo.getNextMessage());
          TreeOperationView tov = exercise.getTreeOperationView();
          tov.markCorrectness(true,true);
          evaluator.log(currentFeedbackObject);
          backMessage=false;
          exercise.back();
        }
      }
      else
      {
        finishedExercise();
      }
    }
    else
    {
      if (playing)
      {
        // Playback ends when counter reaches operations.size()-1; for example, 5 flattened items
        // end at counter 4.
        if (counter==operations.size()-1)
        {
          setSpecialEnabled(true);
          setGiveUpEnabled(true);
          updateBackForwardButtons();
          playing=false;

          String msg = genOpToPerformFalseMessage();
          msg += "You have to press <b><i>This Operation is incorrect ...</b></i> when you think the actual Operation is false.";
          displayMessage("TASK",msg);

          msg = feedbackGenerator.genMessage("information.gif","Exercise completly played.",null,"Now you can navigate throug the exericse by clicking the back- and forward-buttons, or jumping directly to an operation by clicking it below.");
          displayMessage("FEEDBACK",msg);

          exercise.getTreeOperationView().enableJumping();
          exercise.getTreeOperationView().enableStop();
        }
      }
      else
      {
        SimpleOperation o = (SimpleOperation)exercise.getOperationRecorder().getCurrentOperation();
        String msg = "";
        // Counter 0 is the first committed item, so it is reported as Start instead of Forward.
        if (counter == 0)
          msg = "<b>Start</b> with "+o.out();
        else
          msg = "<b>Forward</b> to "+o.out();
        msg = feedbackGenerator.genMessage("information.gif",msg);
        displayMessage("FEEDBACK",msg);
        updateBackForwardButtons();
      }
    }
  }

  // editing is only allowed at the position of the failure
  private void checkEditable()
  {
    if (makeRightMode)
    {
      // For example, with interactiveEditPos 4, counter 4 permits SUBOPERATION edits and counter 5
      // gives NOPOPUP.
      if (counter==interactiveEditPos)
        exercise.setInteractiveMode(Exercise.SUBOPERATION);
      else
        exercise.setInteractiveMode(Exercise.NOPOPUP);
    }
  }

  //ref "Occurs if an active link in the feedback window is clicked."
  protected void linkClicked(String href)
  {
    super.linkClicked(href);
    // Assumes a failure exists, since links are only offered after the first failure was found.
    Failure f = exercise.getOperationRecorder().getUnlimitedFailure(0);
    // failure descriptions: 0 different, 1 missing, 2 additional false
    if (href.equals("missing"))
    {
      if (f.getDescription()!=1)
        falseType(href);
      else
        correctType(href);
    }
    else if (href.equals("different"))
    {
      if (f.getDescription()!=0)
        falseType(href);
      else
        correctType(href);
    }
    else if (href.equals("additionalfalse"))
    {
      if (f.getDescription()!=2)
        falseType(href);
      else
        correctType(href);
    }
  }

  /**
   * The missing and different types enter repair mode; additionalfalse ends the exercise at once.
   */
  private void correctType(String type)
  {
    exercise.getTreeOperationView().enableJumping();
    if ((type.equals("missing"))||(type.equals("different")))
    {
      String msg = genOpToPerformFalseMessage();
      msg += "You have to specify the correct SubOperation by pressing the right mouse-button in the drawing pane at the location of the failure.";
      displayMessage("TASK",msg);
      SimpleOperation falseOp = (SimpleOperation)exercise.getOperationRecorder().getCurrentOperation();
      msg = feedbackGenerator.genMessage("correct_v.gif","<b>Correct</b>",
          null,
          "Please specify the correct SubOperation by pressing the right mouse-button in the drawing pane.<br><br>That means you must replace the false operation <i>"+falseOp.out()+"</i>!");
      displayMessage("FEEDBACK",msg);
      makeRightMode = true;
      // In a normal session, the editing position is one item before counter and the view steps
      // back to it; after load, counter is taken as already positioned.
      if (stateConfigurated)
      {
        interactiveEditPos = counter-1;
        backMessage = false;
        exercise.back();
      }
      else
      {
        interactiveEditPos = counter;
      }
      exercise.setInteractiveMode(Exercise.SUBOPERATION);
      evaluator.log(FaultEvaluator.CORRECT_MODE);
    }
    else
    {
      finishedExercise();
    }
  }

  /**
   * A null type removes nothing and only redisplays the remaining list, which is how stateConfig
   * restores this screen.
   */
  private void falseType(String type)
  {
    failureTypes.remove(type);
    String msg = "";
    // With a single key left, that remaining key must be the correct type, so the message reveals
    // it.
    if (failureTypes.size()==1)
      msg = feedbackGenerator.genMessage("incorrect_x.gif",
          "No this is the false type!",
          "lamp.gif","The correct type is the following (please click it to proceed):");
    else
      msg = feedbackGenerator.genMessage("incorrect_x.gif",
          "No this is the false type. Try it again!",
          "explanation.gif","Please specify the type of the failure:");
    msg += genFailureTypesList();
    displayMessage("FEEDBACK",msg);
    evaluator.log(FaultEvaluator.FALSE_FAILURE_TYPE_SELECTED);
  }

  public void setTodoOperationQueue(OperationQueue oq)
  {
    super.setTodoOperationQueue(oq);
    operations = new Vector();
    // Flattening example: operations with 2 and 1 suboperations give 5 items: op0, sub, sub, op1,
    // sub.
    for (int i=0;i<oq.length();i++)
    {
      Operation op = (Operation)oq.get(i).clone();
      operations.add(op);
      SubOperationQueue soq = op.getSubOperationQueue();
      for (int j=0;j<soq.length();j++)
        operations.add((SubOperation)soq.get(j).clone());
    }
    // The evaluator receives the same flattened list that counter indexes.
    evaluator.postProcessing(operations);
  }

  protected void finishedLoading()
  {
    super.finishedLoading();
    // Sets the special button to Start so that the first press begins playback.
    String msg = genOpToPerformFalseMessage();
    msg += "To play the whole exericse now, please click the <b><i>'"+specialStart+"'</i></b> button below.";
    displayMessage("TASK",msg);
    setSpecialButtonText(specialStart);
    setSpecialEnabled(true);
    specialState = specialStart;
  }

  /**
   * @return a string which describes the specific feedback of the item
   */
  protected String getFeedbackDescription()
  {
    return "";
  }

  // returns the id of the Feedback implementation
  public int getFeedbackTypeID()
  {
    return type;
  }

  public HashMap save()
  {
    HashMap hm = super.save();

    // Each attempt is stored as a "OPERATION " or "SUBOPERATION " prefix plus its save() string,
    // which load relies on; other types are skipped.
    Vector v = new Vector();
    Enumeration en = tries_vector.elements();
    while(en.hasMoreElements())
    {
      SimpleOperation so = (SimpleOperation)en.nextElement();
      if (so instanceof Operation)
        v.add("OPERATION "+so.save());
      else if (so instanceof SubOperation)
        v.add("SUBOPERATION "+so.save());
    }
    hm.put("tries_vector",v);

    if (nextCorrect==null)
      hm.put("nextCorrect","NULL");
    else if (nextCorrect instanceof Operation)
      hm.put("nextCorrect","OPERATION "+nextCorrect.save());
    else if (nextCorrect instanceof SubOperation)
      hm.put("nextCorrect","SUBOPERATION "+nextCorrect.save());

    hm.put("makeRightMode",new Boolean(makeRightMode));
    hm.put("interactiveEditPos",new Integer(interactiveEditPos));

    // The map object itself is stored, not a copy of its entries.
    hm.put("failureTypes",failureTypes);

    return hm;
  }

  public void load(HashMap hm)
  {
    super.load(hm);

    Vector v = (Vector)hm.get("tries_vector");
    tries_vector.removeAllElements();
    Enumeration en = v.elements();
    while (en.hasMoreElements())
    {
      String s = (String)en.nextElement();
      // Prefix lengths are 10 and 13, matching the substring offsets; "SUBOPERATION " does not
      // start with "OPERATION ", so the test order is safe.
      if (s.startsWith("OPERATION "))
      {
        Operation op = new Operation();
        op.load(s.substring(10));
        tries_vector.add(op);
      }
      else if (s.startsWith("SUBOPERATION "))
      {
        SubOperation subop = new SubOperation();
        subop.load(s.substring(13));
        tries_vector.add(subop);
      }
    }

    String s = (String)hm.get("nextCorrect");
    if (s.equals("NULL"))
      nextCorrect = null;
    else if (s.startsWith("OPERATION "))
    {
      nextCorrect = new Operation();
      nextCorrect.load(s.substring(10));
    }
    else if (s.startsWith("SUBOPERATION"))
    {
      nextCorrect = new SubOperation();
      nextCorrect.load(s.substring(13));
    }

    makeRightMode = ((Boolean)hm.get("makeRightMode")).booleanValue();
    interactiveEditPos = ((Integer)hm.get("interactiveEditPos")).intValue();

    failureTypes = (HashMap)hm.get("failureTypes");

    // A SPECIAL update event with message FAULT_STATE-CONFIG is committed to the exercise after
    // the fields are restored.
    ExerciseUpdateEvent eue = new ExerciseUpdateEvent(exercise,ExerciseUpdateEvent.SPECIAL);
    eue.setMessage("FAULT_STATE-CONFIG");
    v = new Vector();
    v.add(eue);
    exercise.commit(v);

    // Stays false until stateConfig finishes, so a correctType call in between keeps counter as
    // the edit position.
    stateConfigurated = false;
  }

  // restores the user interface for the evaluator state after loading
  public void stateConfig()
  {
    // Restores buttons, jumping and messages from the evaluator's logged state.
    switch (((FaultEvaluator)evaluator).getState())
    {
      case FaultEvaluator.SEARCH_FAILURE : {
                 // A negative counter means nothing has been stepped through yet, so the Start
                 // state is kept.
                 if (counter>=0)
                 {
                   setSpecialButtonText(specialThisIsIncorrect);
                   specialState = specialThisIsIncorrect;
                   exercise.getTreeOperationView().enableJumping();
                   String msg = feedbackGenerator.genMessage("information.gif","You have to search the first failure!");
                   displayMessage("FEEDBACK",msg);
                   exercise.getTreeOperationView().enableStop();
                 }
                 break;
               }
      case FaultEvaluator.FIRST_FAILURE_FOUND : {
                 exercise.getTreeOperationView().enableStop();
                 setSpecialButtonText(specialThisIsIncorrect);
                 specialState = specialThisIsIncorrect;
                 // Re-runs the incorrect-operation check at the restored position, which shows the
                 // failure type list again.
                 specialPressed();
                 break;
               }
      case FaultEvaluator.FALSE_CORRECT :
      case FaultEvaluator.FALSE_NOT_FIRST :
        {
          exercise.getTreeOperationView().enableJumping();
          exercise.getTreeOperationView().enableStop();
          setSpecialButtonText(specialThisIsIncorrect);
          specialState = specialThisIsIncorrect;
          String msg = feedbackGenerator.genMessage("information.gif","You have to search the first failure!");
          displayMessage("FEEDBACK",msg);
          break;
        }
      case FaultEvaluator.FALSE_FAILURE_TYPE_SELECTED :
        {
          exercise.getTreeOperationView().enableStop();
          exercise.getTreeOperationView().disableJumping();
          setSpecialEnabled(false);
          setBackEnabled(false);
          setForwardEnabled(false);
          // Passing null removes no type and redisplays the list that was saved.
          falseType(null);
          break;
        }
      case FaultEvaluator.CORRECT_MODE :
        {
          exercise.getTreeOperationView().enableStop();
          exercise.getTreeOperationView().enableJumping();
          // Re-enters repair mode; with stateConfigurated false, no step back happens.
          correctType("missing");
          if (tries_vector.size()>=MAX_TRIES)
          {
            // The element at index 2 is removed before it is committed again, so the attempt
            // passes the tries_vector contains check instead of being rejected as a repeat.
            SimpleOperation so = (SimpleOperation)tries_vector.remove(2);
            exercise.commit(so);
          }
          break;
        }
      default : break;
    }
    stateConfigurated = true;
  }
}
