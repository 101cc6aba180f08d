/*
 * Presents feedback types as a titled choice list and converts between type IDs and their display
 * names in both directions. The list is filled by looking up the name of each ID in order, so a
 * row's index equals its type ID, which lets getFeedbackType return the index as it is.
 */
package gallatra.feedback.select;

import java.util.Vector;

/** Feedback Selector Widget. */
public class FeedbackSelector extends Selector {

//==============================================================================
// Constructor

    public FeedbackSelector () {
		
		Vector names = new Vector();
		// Runs over IDs 0 to 3, so the list holds the first four names and not FAULT_FEEDBACK (4).
		for(int i=0;i<FB_TYPES_COUNT;i++) {
		    names.add( getFeedbackTypeNameFromID( i ) ); 
		}

		setTitle("Feedback-Type:");
		createView(names);
    }

//==============================================================================
// Methods
    
    public int getFeedbackType() {
    	return getSelectedIndex();
    }

    public static String getFeedbackTypeNameFromID( int id ) {
		// Any ID without a case, such as CHOOSE (-1), yields the empty string.
		String s = "";
		switch (id) {
		    case IFAEC:
				s = "Immediate Feedback & Error Correction";
		    	break;
		    case ERROR_FLAGGING:
		    	s = "Error Flagging";
		    	break;
		    case DEMAND_FEEDBACK:
		    	s = "Demand Feedback";    	
		    	break;
		    case NO_TUTOR:
		    	s = "No Tutor (Free Mode)";
		    	break;
		    case FAULT_FEEDBACK:
		    	s = "Fault Feedback";
		    	break;
		}
		return s;
    }

    public static int getIDFromFeedbackTypeName( String s ) {
		if( s.equals("Immediate Feedback & Error Correction"))
		    return IFAEC;
		if( s.equals("Error Flagging"))
		    return ERROR_FLAGGING;
		if( s.equals("Demand Feedback"))
		    return DEMAND_FEEDBACK;
		if( s.equals("No Tutor (Free Mode)"))
		    return NO_TUTOR;
		if( s.equals("Fault Feedback"))
		    return FAULT_FEEDBACK;
		// No match returns -1, the same value as CHOOSE; a null name throws NullPointerException
		// at the first equals call.
		return -1;
    }

//==============================================================================
// References

	private static final int FB_TYPES_COUNT = 4;

//==============================================================================
// Public constants

    public static final int	CHOOSE = -1,
    						IFAEC = 0,
    						ERROR_FLAGGING = 1,
    						DEMAND_FEEDBACK = 2,
    						NO_TUTOR = 3,
    						FAULT_FEEDBACK = 4;

}
