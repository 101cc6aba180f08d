/*
 * Offers the two exercise modes 0 and 1 as a titled choice list and reports the chosen one as its
 * ID.
 */
package gallatra.feedback.select;

import java.util.Vector;

import gallatra.ExerciseMode;

/** Mode Selector Widget. */
public class ModeSelector extends Selector {

//==============================================================================
// Constructor
    
    public ModeSelector() {

	Vector names = new Vector();
	
	modesID.add(new Integer(0));
	names.add(ExerciseMode.getString(0));
	
	modesID.add(new Integer(1));
	names.add(ExerciseMode.getString(1));

	setTitle("Mode:");
	createView(names);
    }

//==============================================================================
// Methods

    public int getMode() {
	int index = getSelectedIndex();
	// Rows were added in the same order as modesID, so the selected index finds the matching ID.
	return ((Integer) modesID.elementAt(index)).intValue();
    }
    
//==============================================================================
// References
    
    private Vector modesID = new Vector();
}
