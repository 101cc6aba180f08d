/*
 * Offers the three difficulty levels 0 to 2 as a titled choice list and reports the chosen one as
 * its numeric ID.
 */
package gallatra.feedback.select;

import java.util.Vector;

import gallatra.Difficulties;

/** Difficulty Selector Widget. */
public class DifficultySelector extends Selector {

//==============================================================================
// Constructor
    
    public DifficultySelector () {
	
	Vector names = new Vector();
	
	diffID.add(new Integer(0));
	names.add(Difficulties.getGUIString(0));
	
	diffID.add(new Integer(1));
	names.add(Difficulties.getGUIString(1));
	
	diffID.add(new Integer(2));
	names.add(Difficulties.getGUIString(2));

	setTitle("Difficulty:");
	createView(names);
    }

//==============================================================================
// Methods
    
    public int getDifficulty() {
	int index = getSelectedIndex();
	// Rows were added in the same order as diffID, so the selected row index finds its ID; e.g.
	// row 2 gives 2.
	return ((Integer) diffID.elementAt(index)).intValue();
    }

    /**
     * Field initializers run before the constructor body, so the constructor can already add to
     * this list.
     */
    Vector diffID = new Vector();
}
