package gallatra.feedback.select;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Selector Widget: a title over a list of names, one of which is selected. */
public abstract class Selector extends JPanel {

//==============================================================================
// Constructor

    public Selector() {
	super(new BorderLayout());
	// Field initializers run after super() and before this line, so titleLabel is already set
	// here.
	add(titleLabel, BorderLayout.NORTH);
    }

//==============================================================================
// Methods

    /** Sets the title shown above the names. */
    public void setTitle(String title) {
	titleLabel.setText(title);
    }

    /** Shows the names; the first one is selected. */
    public void createView(Vector names) {
	// createView may be called again; the old box is removed so it does not stay in the panel.
	if (comboBox != null) {
	    remove(comboBox);
	}
	comboBox = new JComboBox(names);
	add(comboBox, BorderLayout.CENTER);
	// The panel may already be on screen, so the new box needs a fresh layout.
	revalidate();
    }

    /** Returns the list position of the selected name, -1 if none is selected. */
    public int getSelectedIndex() {
	if (comboBox == null) {
	    return -1;
	}
	return comboBox.getSelectedIndex();
    }

//==============================================================================
// References

    private JLabel titleLabel = new JLabel();

    private JComboBox comboBox = null;
}
