package gallatra.generation;

import java.util.Vector;

import gallatra.feedback.select.Selector;

/** Exercise Type Selector Widget: the plug-in types an exercise can be generated for. */
public class TypeSelector extends Selector {

//==============================================================================
// Constructor

    public TypeSelector(String[] types) {
	this.types = types;
	Vector names = new Vector();
	// The names keep the order of types, so a list position is also an index into types.
	for (int i = 0; i < types.length; i++) {
	    names.add(types[i]);
	}
	setTitle("Type:");
	createView(names);
    }

//==============================================================================
// Methods

    public String getType() {
	// With an empty array nothing is selected, and the -1 index throws
	// ArrayIndexOutOfBoundsException.
	return types[getSelectedIndex()];
    }

//==============================================================================
// References

    private String[] types;
}
