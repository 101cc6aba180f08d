package alrolia.utils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A simple Java AWT dialog window displaying one textarea and multiple buttons.
 */

public class UserDialog extends Frame implements ActionListener {
	
	private static final int MIN_SIZE = 300;
	private TextArea textArea;
	
	/**
	 * Public constructor.
	 * @param text       String array where every index equals one line of text.
	 * @param btLabels   The labels of the OK and other buttons.
	 * @param actL       The ActionListener to react when one of the buttons is pressed.
	 */
	public UserDialog(String[] text, String[] btLabels, ActionListener actL) {
		super("Alrolia v201");
      this.setLayout(new BorderLayout());
		int maxL = 0;
		// Width of the text area follows the longest line, in columns.
		for (int i=0; i<text.length; i++) {
			if (maxL < text[i].length() ) 
				maxL = text[i].length();
		}
		// text must hold at least one line; an empty array throws here.
		textArea = new TextArea(text[0]+'\n',text.length,maxL,TextArea.SCROLLBARS_NONE);
		for (int i=1; i<text.length; i++) {
			textArea.append(text[i]);
			// No newline after the last line, so the area has exactly text.length rows.
			if (i!=(text.length-1)) textArea.append("\n");
		}
		add(textArea,"Center");
		add(new DialogPanel(this,btLabels,actL),"South");
		pack();

      this.setResizable(false);
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension scrDim = tk.getScreenSize();
		Dimension winDim = this.getSize();
		// Centers the window on the screen using the packed size, so pack() must run before this.
		int pX = (scrDim.width - winDim.width)/2;
		int pY = (scrDim.height- winDim.height)/2;
		this.setLocation(pX, pY);
		this.setVisible(true);
    
	}

	static class DialogPanel extends Panel {		
		Button[] buttons;
		private final UserDialog dialog;
		
		public DialogPanel(UserDialog dialog, String[] btLabels, ActionListener actL) {
			this.dialog = dialog;
			setLayout(new FlowLayout());
			buttons = new Button[btLabels.length];
			for (int i=0; i<btLabels.length; i++) {
				buttons[i] = new Button(btLabels[i]);
				// The caller's listener, when given, is registered before the dialog's own, so it
				// sees the event before the window is disposed.
				if (actL != null) buttons[i].addActionListener(actL);
				buttons[i].addActionListener(dialog);
				add(buttons[i]);
			}
		}		
	}

	//************
	//* ActionListener Interface (callback through buttons)
	//************

	public void actionPerformed(ActionEvent e) {
		// Any button closes the dialog.
		dispose();
	}
	
}
