package gallatra.feedback;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import gallatra.operation.Operation;
import gallatra.operation.SubOperation;

/**
 * This class stores the information about one action of the student (an error or a 
 * correct action) and gives the feedback messages for it.
 * <p>
 * The attribute <code>messages</code> holds the possible feedback hints, which can be 
 * browsed with <code>getNextMessage()</code> and <code>getPrevMessage()</code>. The kind 
 * of the action is set with <code>setCorrectness()</code>. The correctness-values are:
 *    <table border="1">
 *      <tr>
 *        <td>UNKNOWN</td><td>The correctness is not known.</td>
 *      </tr>
 *      <tr>
 *        <td>CORRECT</td><td>The FeedbackObject is not an error. It is a correct message to a 
 *          correctly solved exercise.</td>
 *      </tr>
 *      <tr>
 *        <td>INCORRECT</td><td>The error is a wrong sub-operation at a position.</td>
 *      </tr>
 *      <tr>
 *        <td>INCORRECT_MISSING</td><td>The error is that the student has left out one or 
 *          more sub-operations.</td>
 *      </tr>
 *     </table>
 */ 
public class FeedbackObject implements Comparator {

    /**
     * Correctness value for a feedback message with unknown correctness.
     **/
    public static final int UNKNOWN = 0;

    /**
     * Correctness value, which defines, that this feedback message is a correct message.
     **/
    public static final int CORRECT = 1;

    /**
     * Correctness value, which defines, that this feedback message is an incorrect 
     * message to a wrong sub-operation of the student.
     **/
    public static final int INCORRECT = 2;

    /**
     * Correctness value, which defines, that this feedback message is an incorrect 
     * message to a missing step in the exercise.
     **/
    public static final int INCORRECT_MISSING = 3;

    /**
     * Older names used by the FeedbackGenerator and the FaultEvaluator: FALSE and FALSEEFFECT 
     * are a wrong sub-operation, DOLATER a left out (postponed) one.
     **/
    public static final int FALSE = INCORRECT;
    public static final int FALSEEFFECT = INCORRECT;
    public static final int DOLATER = INCORRECT_MISSING;

	// The operation this feedback belongs to and its sequence position.
	private Operation op;
	private int opnr;
    
	// The correct sub-operation and the sequence position of the sub-operation.
	private SubOperation correctsubop;
	private int subopnr;
    
	// The sub-operation the student has actually done.
	private SubOperation subop;

	// The feedback messages (Strings) of this object.
	private Vector messages = null;
    
	// The correctness of the action (see the constants above).
	private int correctness = UNKNOWN;
    
	// The position pointer to the currently shown message.
	private int messagePosition = -1;  

	// This variable defines, wether the location of the error shall be shown too
	// or not.
    private boolean showLocation = false;
    
    

    // CONSTRUCTOR 
    
    /**
     * Constructor
     */
    public FeedbackObject() {
    }

    // VARIABLE SETTER/GETTER
    
    /**
     * Setter method to set all possible messages to this FeedbackObject at once.
     * <p>
     * @param m Vector list of Strings
     */
    public void setMessages(Vector m) {
        messages = (Vector) m.clone();        
    }

    /**
     * 
     * @return Vector
     */
    public Vector getMessages() {
        return messages;
    }

    /**
     * Setter method to set GALLATRA operation
     * @param op Operation.class
     */
    public void setOperation(Operation op) {
        this.op = op;
    }

    /**
     * 
     * @return Operation.class
      */
    public Operation getOperation() {
        return op;
    }

    /**
     * SubOperation setter method
     * @param subop SubOperation.class
     */
    public void setSubOperation(SubOperation subop) {
        this.subop = subop;
    }

    /**
     * SubOperation getter method
     * @return SubOperation.class
     */
    public SubOperation getSubOperation() {
        return subop;                
    }
    
    /**
     * Setter method to set the correct SubOperation in case the student has done 
     * a wrong action
     * @param subop correct SubOperation
     */
    public void setCorrectSubOperation(SubOperation subop) {
    	correctsubop = subop;
    }
    
    /**
     * Getter method for the correct SubOperation, that the student has wrong 
     * done as a dragndrop-action
     * @return SubOperation
     */
    public SubOperation getCorrectSubOperation() {
    	return correctsubop;
    }
    
    /**
     * This method sets the sequence position of the operation this feedback 
     * belongs to.
     * 
     * @param n Integer value
     */
    public void setOpNr(int n) {
    	opnr = n;
    }
    
    /**
     * get Operation's ID value
     * @return Integer
     */
    public int getOpNr() {
    	return opnr;
    }
    
    /**
     * Same description like <code>setOpNr</code> but for a SubOperation.
     * @param n Integer
     */
    public void setSubOpNr(int n) {
    	subopnr = n;
    }
    
    /**
     * Getter method to the subopnr-value
     * @return subOpNr
     */
    public int getSubOpNr() {
    	return subopnr;
    }
    
    /**
     * Setter method to set the correctness of this FeedbackObject. The supported 
     * correctness-values are defined above (public static final variables in this class).
     * <p>
     * @see FeedbackObject
     * @param c Correctness value
     */
    public void setCorrectness(int c) {
        correctness = c;
    }

    /**
     * Getter to the correctness value of this FeedbackObject. The correct-value is 
     * used within the <code>Evaluator</code>, to decide how to handle this special 
     * stored test-position at failing or correct operation done by user.
     * @return Integer corrctness value
     */
    public int getCorrectness() {
        return correctness;
    }
    
    
    // MESSAGE NAVIGATION AND DISPLAY
    
    /***
     * The function <code>setMessagePosition</code> sets the position pointer 
     * for the actual message-position. The messages are then accessable
     * with <code>getPrevMessage()</code> and <code>getNextMessage()</code>. 
     * <p>
     * @param p Integer
     */
    public void setMessagePosition(int p) {
        messagePosition = p; 
    }

    /**
     * The method <code>getNextMessage</code> moves to the next message, if there 
     * is one, and returns it as a formated HTML-String. The messagePosition has to 
     * be initialized first, before the first message can be read through this
     * method.
     * <p>
     * @return String
     */
    public String getNextMessage() {
        // The position only advances while a later message exists, so repeated calls stay on the
        // last message. With the initial position of -1 the first call shows element 0; an empty
        // or null message list throws here.
        if (messagePosition < messages.size()-1)
            messagePosition++;
        String msg = (String) messages.elementAt(messagePosition);
        return makeHTML(msg);
    }    

    /**
     * 
     * The method <code>getPrevMessage()</code> moves to the previous message, if 
     * there is one, and returns it as a formated HTML-String. The messagePosition 
     * has to be initialized first, before the first message can be read through 
     * this method.
     * <p>
     * @return String HTML coded message
      */
    public String getPrevMessage() {
        // The position never drops below 0, so repeated calls stay on the first message. A
        // position still at -1 makes elementAt throw.
        if (messagePosition > 0)
            messagePosition--;
        String msg = (String) messages.elementAt(messagePosition);
        return makeHTML(msg);
    }     
    
    /**
     * Private helper function of <code>getPrevMessage</code> and 
     * <code>getNextMessage</code> to return the given message with 
     * html-layout, correctness flag, links to further messages and 
     * optionally the location.
      * <p>
     * @param msg String
     * @return String
     */
    private String makeHTML(String msg) {
        // For UNKNOWN the message text is replaced by "Unknown" and not shown.
        switch (correctness) { 
            case UNKNOWN:
                msg = "Unknown";
                break;
            case CORRECT:
                msg = genMessage(
                        "correct_v.gif", "<b>Correct</b>", 
                        "lamp.gif", msg);
                break;
            case INCORRECT:
                msg = genMessage(
                        "incorrect_x.gif", "<b>Incorrect</b>", 
                        "explanation.gif", msg);
                break;
            case INCORRECT_MISSING:
                msg = genMessage(
                        "incorrect_x.gif", "<b>Incorrect</b>" +
                        "<br>There are missing Sub-Operations", 
                        "explanation.gif", msg);
                break;
            default:
                msg = "Unknown correctness";
        }
        
        // some prev/nex tools to find all stored messages/hints
        boolean prev = (messagePosition > 0);
        // The prev/more links use the same bounds as the navigation methods, so a link appears
        // exactly when the matching call would move the position. A single message gets no link
        // table.
        boolean next = (messagePosition < messages.size()-1);
        if (prev || next) {
            String plink = "";
            String nlink = "";
            if (prev)
                plink = "<a href='prevMessage'>prev...</a>";
            if (next)
                nlink = "<a href='nextMessage'>more...</a>";
            msg += "<table width=100%><tr><td align=left>" +plink+"</td>" 
                + "<td align=right>" +nlink+ "</td></tr></table>";
        }
                
        // add location informations
        if (showLocation) {
            String location = "<br><b>Location:</b> ";
            // The operation must be set before location display is switched on, and for any
            // correctness except INCORRECT_MISSING the student's sub-operation must be set too,
            // otherwise out() is called on null.
            location += "<i>"+op.out()+"</i>";
            // A missing step has no student sub-operation to name, so the location is given as the
            // operation followed by "et seqq.".
            if (correctness != INCORRECT_MISSING)
                location += " / <i>"+subop.out()+"</i>";
            else
                location += " et seqq.";
            msg += location;
        }
        
        return msg;       
    }
    
    /**
     * 
     * @param b boolean
     */
    public void setLocationShow(boolean b) {
        showLocation = b;
    }


    /**
     * Set default message display
     * @param img1 String
     * @param txt1 String
     * @param img2 String
     * @param txt2 String
     * @return String - HTML-coded message
     */
    public String genMessage(String img1, String txt1, String img2, String txt2) {
        String msg = "<table border=0 cellpadding=1><tr><td valign=top>";
        if (img1 != null) msg += "<img src='./images/"+img1+"'>";
        msg += "</td><td>"+txt1+"</td></tr>";
        // The second row is written when either part is given; a null txt2 with an image then
        // prints the text "null".
        if (img2 != null || txt2 != null) {
            msg += "<tr><td valign=top>";
            if (img2 != null) msg += "<img src='./images/"+img2+"'>";
            msg += "</td><td>"+txt2+"</td></tr>";
        }
        msg += "</table>";
        return msg;
    }


    // SAVING/LOADING/CLONING, EQUAL, etc. 


    /**
     * Compare method which returns 0 if the parameter objects have the same 
     * operation and sub-operation numbers or are not both FeedbackObjects, 
     * -1 if o1 is smaller than o2 or 
     * +1 if o1 is greater than o2. 
     * <p>
     * @param o1 Object
     * @param o2 Object
     * @return int
     */
    public int compare(Object o1, Object o2) {
        // The same instance orders as 0; otherwise only the operation and sub-operation numbers
        // decide the order.
        if (o1 == o2)
            return 0; // objects are identical
        if (!(o1 instanceof FeedbackObject))
            return 0; // false object 1
        if (!(o2 instanceof FeedbackObject))
            return 0; // false object 2
        FeedbackObject fo1 = (FeedbackObject) o1;
        FeedbackObject fo2 = (FeedbackObject) o2;
        
        // check for which is smaller (compare operation number of both idx)
        if (fo1.getOpNr() < fo2.getOpNr())
            return -1;  // 01 is smaller then o2
        else if (fo1.getOpNr() > fo2.getOpNr())
            return 1;   // o1 is greater then o2
        else if (fo1.getSubOpNr() < fo2.getSubOpNr())
            return -1;  // o1 is smaller then o2        
        else if (fo1.getSubOpNr() > fo2.getSubOpNr())
            return 1; // o1 is greater then o2
        else
            return 0; // same position
    }

    
    /**
     * Two FeedbackObjects are equal if they have the same correctness and operation 
     * number. For INCORRECT_MISSING the sub-operation number of the other object must 
     * be this one's plus one; otherwise the sub-operation numbers must be equal, the 
     * correct sub-operation of the other object must be null or equal, and the 
     * sub-operations must be equal. If both sub-operation numbers are negative, they 
     * are not compared.
     */
    public boolean equals(Object o) {
        if (!(o instanceof FeedbackObject)) {
            return false;
        }
        FeedbackObject fo = (FeedbackObject) o;
        
        boolean nosubopcheck = false;
        // A negative sub-operation number on both sides marks an operation-level entry, for
        // example the -1 used when a whole operation is missing, so positions are then ignored.
        if (subopnr < 0 && fo.getSubOpNr() < 0)
            nosubopcheck = true;
        
        // The relation is not symmetric: a missing-step object at sub-operation n matches the
        // other object only at n + 1, and the other checks read the correct sub-operation only
        // from the argument, so a.equals(b) and b.equals(a) can differ.
        if (correctness == FeedbackObject.INCORRECT_MISSING) {
            if (fo.getCorrectness() == correctness &&
                fo.getOpNr() == opnr &&
                ((fo.getSubOpNr() - 1 == subopnr) || nosubopcheck))      // if opnr and subopnr are = test ok
                return true; 
        }
        else {
            // A null correct sub-operation in the argument acts as a wildcard. The argument's
            // student sub-operation must not be null here, or equals() on it throws.
            if (fo.getCorrectness() == correctness &&
                fo.getOpNr() == opnr &&
                ((fo.getSubOpNr() == subopnr) || nosubopcheck) &&
                (fo.getCorrectSubOperation() == null ||
                 fo.getCorrectSubOperation().equals(correctsubop)) &&
                fo.getSubOperation().equals(subop))
                return true;
        }
        
        // if false so far... then it must be incorrect!
        return false; 
    }



	/**
	 * 0 = UNKNOWN
	 * 1 = CORRECT
	 * 2 = INCORRECT
	 * 3 = INCORRECT_MISSING
     */ 

    /**
     * This method returns a human readable String that contains the 
     * operation, sub-operation, correct sub-operation, correctness and 
     * messages of this object. 
     * <p>
     * @return String
     */
    public String toString() {
        String s = "FEEDBACK-OBJECT:\n"; 
        // The operation must be set; only the two sub-operations are printed as "null" when
        // absent.
        s += "  Operation = "+op.out()+" ("+opnr+")\n";
        s += "  SubOperation = "+(subop != null ? subop.out() : "null")+" ("+subopnr+")\n";
        s += "  Correct-SubOperation = "+(correctsubop != null ? correctsubop.out() : "null")+"\n";
        s += "  Correctness = ";
        switch (correctness) {
            case UNKNOWN : s += "UNKNOWN"; break;
            case CORRECT : s += "CORRECT"; break;
            case INCORRECT : s += "INCORRECT"; break;
            case INCORRECT_MISSING : s += "INCORRECT_MISSING"; break;
            default: s += "error";
        }
        s += "\n";
        if (messages != null) {
            Enumeration en = messages.elements();
            while (en.hasMoreElements())
                s += "  Message: "+en.nextElement();
        }
        else
            s += "  NO MESSAGES!";
        
        return s;
    }
    

    /**
     * This method makes a new instance of this object by saving this 
     * object and loading the result into the new instance.
     * <p>
     * @return Object
     */
    public Object clone() {
    	FeedbackObject nfo = new FeedbackObject();
    	// The copy goes through save() and load(), so it shares the message Vector with this
    	// object; the operation and sub-operations are rebuilt from their saved form.
    	nfo.load(save());
    	return nfo;
    }
    

    /**
     * Save method to save feedbackobject-informations within an
     * HashMap-package.
     * <p>
     * @return HashMap with the saved informations
     */
    public HashMap save() {
    	HashMap hm = new HashMap();
        hm.put("Messages", messages);
    	hm.put("Correctness", new Integer(correctness));
        hm.put("MessagePosition", new Integer(messagePosition));
        // The string "null" stands for an absent sub-operation; load() tests for that string, so
        // both methods must keep the same marker. The operation itself has no marker and must be
        // set.
        hm.put("Operation", op.save());
        if (subop != null)
            hm.put("SubOperation", subop.save());
        else
            hm.put("SubOperation", "null");
        if (correctsubop != null)
            hm.put("CorrectSubOperation", correctsubop.save());
        else
            hm.put("CorrectSubOperation", "null");
        hm.put("OperationNr", new Integer(opnr));
        hm.put("SubOperationNr", new Integer(subopnr));
        hm.put("ShowLocation", new Boolean(showLocation));

    	return hm;
    }
    
    /**
     * Same method as the save()-Method, but with a reverse loading
     * of the saved informations from the HashMap returned by the
     * save()-method of this class. 
     * <p> 
     * @param hm HashMap
     */
    public void load(HashMap hm) {
    	// The stored Vector is taken over as is, without the copy that setMessages makes.
    	messages = (Vector) hm.get("Messages");
    	correctness = ((Integer) hm.get("Correctness")).intValue();
        messagePosition = ((Integer) hm.get("MessagePosition")).intValue();
        op = new Operation();
        // The saved operation is read back as a String, so this relies on Operation.save()
        // returning a String; the same holds for the sub-operations.
        op.load((String) hm.get("Operation"));
        String s = (String) hm.get("SubOperation");
        if (!s.equals("null")) {
            subop = new SubOperation();
            subop.load(s);
        }
        else subop = null;
        s = (String) hm.get("CorrectSubOperation");
        if (!s.equals("null")) {
            correctsubop = new SubOperation();
            correctsubop.load(s);
        }
        else correctsubop = null;
        opnr = ((Integer) hm.get("OperationNr")).intValue();
        subopnr = ((Integer) hm.get("SubOperationNr")).intValue();
        showLocation = ((Boolean) hm.get("ShowLocation")).booleanValue();
    }

    
}
