package gallatra.feedback;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import gallatra.utils.HTMLView;

/**
 * The panel of a feedback exercise: a task and a feedback tab and the buttons that are handed
 * to the current feedback of the exercise.
 */
public class FeedbackPanel extends JPanel implements ActionListener, HyperlinkListener {

	/**
	 * The buttons are set by the feedback types (text and enabled state), so they are visible in
	 * the package.
	 */
	JButton backButton, forwardButton, specialButton, demandButton, giveUpButton;

	private FeedbackExercise exercise;

	private JTabbedPane tabbedPane;

	private HTMLView taskView, feedbackView;

	private JPanel buttonPanel;

	/**
	 * Creates the panel for the given exercise. Tab 0 is the task, tab 1 the feedback.
	 */
	public FeedbackPanel(FeedbackExercise exercise) {
		this.exercise = exercise;
		setLayout(new BorderLayout());

		// Both views report their link clicks to this panel.
		taskView = new HTMLView(this);
		feedbackView = new HTMLView(this);
		taskView.setBodyHTML("");
		feedbackView.setBodyHTML("");

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Task", taskView.getPanel());
		tabbedPane.addTab("Feedback", feedbackView.getPanel());
		add(tabbedPane, BorderLayout.CENTER);

		backButton = createButton("Back");
		forwardButton = createButton("Forward");
		specialButton = createButton("Get next ...");
		demandButton = createButton("Request ...");
		giveUpButton = createButton("Give up");

		buttonPanel = new JPanel();
		// Two columns and as many rows as needed: the five buttons fill three rows, and the demand
		// button, added last, sits alone in the bottom row.
		buttonPanel.setLayout(new GridLayout(0, 2));
		buttonPanel.add(backButton);
		buttonPanel.add(forwardButton);
		buttonPanel.add(specialButton);
		buttonPanel.add(giveUpButton);
		buttonPanel.add(demandButton);
		add(buttonPanel, BorderLayout.SOUTH);

		// Every button starts disabled; the feedback types enable the ones they use.
		disableAllButtons();
	}

	private JButton createButton(String text) {
		JButton button = new JButton(text);
		button.addActionListener(this);
		return button;
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	public HTMLView getTaskView() {
		return taskView;
	}

	public HTMLView getFeedbackView() {
		return feedbackView;
	}

	public void disableAllButtons() {
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		specialButton.setEnabled(false);
		demandButton.setEnabled(false);
		giveUpButton.setEnabled(false);
	}

	public void hideDemandButton() {
		demandButton.setVisible(false);
	}

	public void showDemandButton() {
		demandButton.setVisible(true);
	}

	/**
	 * A button press goes to the current feedback of the exercise; while an animation runs
	 * (actions not allowed) the press is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		SimpleFeedback feedback = exercise.getFeedback();
		if (feedback == null || !exercise.actionsAllowed()) {
			return;
		}
		Object source = e.getSource();
		// Buttons are matched by identity, so the feedback types may change a button's text
		// without changing which method it calls.
		if (source == backButton) {
			feedback.backPressed();
		} else if (source == forwardButton) {
			feedback.forwardPressed();
		} else if (source == specialButton) {
			feedback.specialPressed();
		} else if (source == demandButton) {
			feedback.demandPressed();
		} else if (source == giveUpButton) {
			feedback.giveUpPressed();
		}
	}

	/**
	 * A clicked link in the task or feedback view gives its href (e.g. "nextMessage") to the
	 * current feedback.
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Hovering also sends ENTERED and EXITED events to this listener; only a click may reach
		// the feedback.
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			return;
		}
		SimpleFeedback feedback = exercise.getFeedback();
		if (feedback == null || !exercise.actionsAllowed()) {
			return;
		}
		// getDescription gives the raw href text, so a plain word such as "nextMessage" arrives
		// even though no URL can be made from it.
		feedback.linkClicked(e.getDescription());
	}

}
