package gallatra.feedback;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import gallatra.OperationRecorder;
import gallatra.operation.Operation;
import gallatra.operation.SubOperation;
import gallatra.operation.SubOperationQueue;

/**
 * Evaluator which compares the recorded sub-operations of each operation with the 
 * correct sub-operations in their order and counts the errors and points.
 */
public class NormalEvaluator extends Evaluator {

    /** This private static attribute is multiplied with all ratings in this class */
    private static final double weight = 1;

    /** 
     * Counter for the errors, which the student has corrected by himself.
     */
    private int selfCorrectedErrorCounter = 0;

    /** Vector to save all feedback-objects about errors and leftouts */
    private Vector falseFeedbackObjects = new Vector();

    
    // GENERAL EVALUATOR OBJECT-FUNCTIONS
    
    /**
     * Constructor
     */
    public NormalEvaluator() {
        
    }

    /**
     * This log method saves the given feedbackObject, if it is not logged 
     * already, so that it is counted as an error in the evaluation.
     * <p>
     * @param fo FeedbackObject
     */
    public void log(FeedbackObject fo) {
        // contains() uses FeedbackObject.equals with the new object as the argument, so a
        // missing-step entry is skipped when a logged one sits one sub-operation earlier.
        if (!(falseFeedbackObjects.contains(fo)))
            falseFeedbackObjects.add(fo);
    }


    /**
     * This evaluate function reads the todo-operations of the OperationRecorder and 
     * compares the recorded sub-operations of each operation with its correct 
     * sub-operations. Differences, which are not logged as FeedbackObjects, and all 
     * logged FeedbackObjects are counted as errors. <br>
     * <p>
     * @param or OperationRecorder
     */
    public void evaluate(OperationRecorder or) {
        
        // test-algorithm: tests all sub-operations in the operation-record stuff
        maxPoints = 0;
        errorPoints = 0;
        errorCounter = 0;
        selfCorrectedErrorCounter = 0;
        int allErrorCounter = 0;
        
        Vector v = or.getTodoOperations();
        Object o;
        Operation op;
        SubOperation aso, cso;

        // The counter starts at -1 and is raised before each read, so every element is visited
        // once, beginning with element 0.
        int counter = -1;
        int opnr    = -1;  // contains the sequence-position of the operation-part in the exercise's todolist
        int subopnr = -1;  // contains the sequence-position of the sub-operation-part in the exercise's todolist
        while (counter < v.size()) {
            counter++;
            
            if (counter >= v.size()) 
                break;
            
            o = v.elementAt(counter);
            
            if (o instanceof Operation) {
                opnr++;
                op = (Operation) o;                
                SubOperationQueue csoq = op.getSubOperationQueue();
                SubOperationQueue asoq = new SubOperationQueue();
                
                // read actual suboperations that are completed by the progressing user
                counter++;
                if (counter < v.size()) {
                    o = v.elementAt(counter);
                    // All sub-operations that directly follow an operation in the list are
                    // gathered as the student's steps for that operation, up to the next operation
                    // or the end of the list.
                    while (counter < v.size() && o instanceof SubOperation) {
                        asoq.add((SubOperation) o);
                        counter++;
                        if (counter >= v.size()) 
                            break;
                        o = v.elementAt(counter);
                    }
                }
                // The scan above stops one element past the run of sub-operations, and the outer
                // loop raises the counter again, so this step back keeps the next operation from
                // being skipped.
                counter--; // step back to the last element belonging to this operation
                
                // max points for each operation is 1
                maxPoints += 1 * weight; 
                
                // Check, if the complete operation-queue was missing
                if (asoq.length() == 0) {
                    allErrorCounter++;
                    // An error already logged as a FeedbackObject is not counted here, because the
                    // loop over logged objects below counts it; only unlogged differences add
                    // points at this point.
                    FeedbackObject fo = check(opnr, -1, null, null, FeedbackObject.INCORRECT_MISSING);
                    if (fo == null) {
                        errorPoints += 1 * weight; // errors shall punish, by initializing to +1
                        errorCounter++;
                    }
                }
                
                // Check, if there are any other differences, check a maximum out 
                // of both operation-queue sizes and compare the sub-operations 
                // at the same positions.
                int max = Math.max(csoq.length(), asoq.length());
                cso = null;
				aso = null;
                subopnr = -1;
                // Positions are compared one by one up to the longer queue. A surplus student step
                // has no correct sub-operation, so it counts 1 point, while a step left out counts
                // that sub-operation's rating.
                for (int i = 0; i < max; i++) {
                    subopnr++;
                    
                    int r = 1; // default to 1
                    cso = null;
					aso = null;
                    if (i < csoq.length()) {
                        cso = csoq.get(i);
                        // define actual point-value = rating for this sub-operation 
                        r = ((Integer) ratings.get(cso.getID())).intValue();
                        maxPoints += r;
                    }
                    if (i < asoq.length()) {
                        aso = asoq.get(i);
                        if (!(cso != null && cso.equals(aso))) {
                            allErrorCounter++;
                            FeedbackObject fo = check(opnr, subopnr, cso, aso, FeedbackObject.INCORRECT);
                            if (fo == null) {
                                errorPoints += r * weight; // add a point if this error has not been corrected so far!
                                errorCounter++;
                            }
                        }
                    }
                    else {
                        allErrorCounter++;
                        // The student queue is shorter here, so the student's sub-operation is
                        // null and only the missing step is recorded.
                        FeedbackObject fo = check(opnr, subopnr, cso, aso, FeedbackObject.INCORRECT_MISSING);
                        if (fo == null) {
                            errorPoints += r * weight; // add a point if this error has not been corrected so far!
                            errorCounter++;
                        }
                    }
                } 
            }
        }
        
        // Count all logged feedbackObjects as errors.
        Enumeration en = falseFeedbackObjects.elements();
        while (en.hasMoreElements()) { 
            FeedbackObject fo = (FeedbackObject) en.nextElement();
            switch(fo.getCorrectness()) {
            case FeedbackObject.INCORRECT_MISSING:
                // A logged missing step costs 1 point whatever its sub-operation ratings add up
                // to.
                errorPoints += 1 * weight; // 1 point only, but maybe multiple operations missing!
                errorCounter++;
                break;
            case FeedbackObject.CORRECT:
            case FeedbackObject.INCORRECT:
                cso = fo.getCorrectSubOperation();
                int r = 1; // default to 1
                if (cso != null) {
                    r = ((Integer) ratings.get(cso.getID())).intValue();
                }
                errorPoints += r * weight;
                errorCounter++;
                break;
            }
        }
            
        
        // set the selfCorrectedCounter to number of all counted errors 
        // minus number of all failed operations
        selfCorrectedErrorCounter = errorCounter - allErrorCounter; 
        
        // safety method so that the error points never get higher than the maxPoints
        if (errorPoints > maxPoints)
            errorPoints = maxPoints;
        
    }
    

    /**
     * This check-method searches the logged feedbackobjects for one that equals the 
     * given values and returns the found object, if it exists.
     * <p>
     * @param opnr Integer
     * @param subopnr Integer
     * @param cso SubOperation
     * @param aso SubOperation
     * @param correctness Integer
     * @return FeedbackObject
     * @see FeedbackObject
     */
    private FeedbackObject check(int opnr, int subopnr, SubOperation cso, SubOperation aso, int correctness) {
        FeedbackObject fo = new FeedbackObject();
        fo.setOpNr(opnr);
        fo.setSubOpNr(subopnr);
        fo.setCorrectSubOperation(cso);
        fo.setSubOperation(aso);
        fo.setCorrectness(correctness);
        int index = falseFeedbackObjects.indexOf(fo); 
        if (index < 0)
            return null;
        else
            return (FeedbackObject) falseFeedbackObjects.elementAt(index);
    }
    
    
    /**
     * HTML formated assessment message.
     * <p>
     * @return String
     */
    public String getHTMLMessage() {
      	// This uses the values set by the last evaluate(). If maxPoints is 0 the division gives
      	// NaN. For example, 10 maximal points and 3 error points give 70.
      	percent = doubleRound( (maxPoints-errorPoints)/maxPoints * 100 );
        
        String msg = "";
        
        // big points message
        msg += "<table width=100%><tr><td>Score:</td><td align=right>";
        msg += "<big><b>"+percent+"</b></big> of 100";
        msg += "</td></tr></table>";
        
        // seperation line
        msg += "<hr>";
        
        // message-rows
        msg += "You have made "+errorCounter+" errors.<br>";
        msg += selfCorrectedErrorCounter+" errors of them you have corrected by your own.<br>";
        msg += doubleRound(maxPoints) + " are the maximal reachable points in this exercise.<br>";
        msg += "You have reached "+doubleRound(maxPoints - errorPoints)+" points.<br>";
        
        return msg;
    }


    // SAVING/LOADING   
	/**
     * Method to store object values in HashMap and returned to the recursive save()-system.
     * <p>
     * @return HashMap Contains the saved informations in an HashMap
     */
	public HashMap save() {
        HashMap hm = new HashMap();
        
        hm.put("FalseFeedbackObjects", saveFeedbackObjects(falseFeedbackObjects));

        return hm;
	}

    
    /**
     * Method to store object values from HashMap-historie-element into the current initialized object.
     * <p>
     * @param hm HashMap
     */
	public void load(HashMap hm) {
        falseFeedbackObjects = loadFeedbackObjects((Vector) hm.get("FalseFeedbackObjects"));
	}
}
