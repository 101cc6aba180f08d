package alrolia.io;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

/**
 * Class <code>PleaseWaitFrame</code> creates a new frame with a feedback message indicating
 * that a process is running, and the user has to wait.
 */
public class PleaseWaitFrame extends Frame {

	/**
	 * Creates and shows the frame.
     * @param message the message to be put in the visible frame.
     */
	public PleaseWaitFrame(String message) {
		super("Alrolia");

		add(new DialogPanel(this, message));

   		// Must run before setVisible so the frame takes DialogPanel's preferred size.
   		pack();
   		setLocation(250,200);
	   	setResizable(false);
   		setVisible(true);
  	}

	static class DialogPanel extends Panel {
		Label messageLabel, patienceLabel;
		private final PleaseWaitFrame frame;

		public DialogPanel(PleaseWaitFrame frame, String message) {
			this.frame = frame;
			// With no layout manager, the labels keep their fixed positions and sizes.
			setLayout(null);

			messageLabel = new Label(message);
			messageLabel.setLocation(10,10);
			messageLabel.setSize(125,15);
			this.add(messageLabel);

			patienceLabel = new Label("Please be patient.");
			patienceLabel.setLocation(10,30);
			patienceLabel.setSize(120,15);
			this.add(patienceLabel);
		}

	 	/**
	 	 * Fixed because the null layout computes no preferred size of its own.
	 	 */
	 	public Dimension getPreferredSize() {
	   		return new Dimension(147,58);
	  	}

	}
}
