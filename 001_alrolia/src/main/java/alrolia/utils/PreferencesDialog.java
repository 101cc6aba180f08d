/*
 * Shows a single settings window at a time and writes the edited values into Alrolia's global
 * settings when Apply is pressed. The constructor builds a SettingsPanel whose fields start from
 * the current scheduler delay and the static Alrolia values. One ButtonListener serves both
 * buttons: Apply calls applySettings and Cancel calls closeWindow. applySettings parses each
 * field, stores it, and then closes the window. Two static fields, the flag and the instance,
 * block a second dialog and are cleared again by closeWindow, which every closing path reaches.
 */
package alrolia.utils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import alrolia.Alrolia;

/**
 * Settings dialog for Alrolia.
 */
public class PreferencesDialog extends Frame {

	private static boolean instanciated = false;
	private static final String APPLY = "Apply";
	private static final String CANCEL = "Cancel";
	private SettingsPanel panel;
	private static PreferencesDialog instance = null;

	/**
	 * Throws while another dialog is open, after bringing that one to the front; callers catch the
	 * exception to learn that nothing new was opened.
	 */
	public PreferencesDialog() throws Exception{

		super("Alrolia settings");
		// check if already instanciated
		if (instanciated) {
			if (instance != null) {
				instance.toFront();
			}
			throw new Exception("PreferenceDialog::already instanciated");
		}

		// Claims the single slot before the window is built, so a second request during
		// construction is refused.
		instanciated = true;
		setLayout(new BorderLayout());
		panel = new SettingsPanel(this);
		add(panel, "Center");
		addWindowListener(new CloseListener(this));
		instance = this;
		// pack sizes the frame from SettingsPanel's preferred size, since the panel's null layout
		// gives no size of its own.
		pack();
		setVisible(true);
	} // PreferencesDialog()

	/**
	 * Clears both statics so that the next constructor call succeeds; Apply, Cancel and the
	 * window's close box all end here.
	 */
	void closeWindow() {
		instanciated = false;
		instance = null;
		dispose();
	} // closeWindow

	/**
	 * Each field is parsed in its own try block, so one bad entry does not stop the others. For
	 * example, "abc" as the frame delay prints a NumberFormatException, while the transition
	 * values are still stored.
	 */
	void applySettings() {
		try {
			int newDelay = Integer.parseInt(panel.frameDelay.getText());
			Alrolia.getScheduler().setDelay(newDelay);
		}
		catch (Exception e) {
			System.err.println("PreferencesDialog::applySettings() "
			+ e.toString());
		}

		try {
			int newInActDelay = Integer.parseInt(panel.transDelay.getText());
			Alrolia.TRANSITION_DELAY = newInActDelay;
		}
		catch (Exception e) {
			System.err.println("PreferencesDialog::applySettings() "
			+ e.toString());
		}
		
		try {
			int newMaxTrans = Integer.parseInt(panel.maxTrans.getText());
			Alrolia.MAX_ABS_TRANS = newMaxTrans;
		}
		catch (Exception e) {
			System.err.println("PreferencesDialog::applySettings() "
			+ e.toString());
		}
		
		// The checkbox cannot fail to parse, so it is copied without a guard.
		Alrolia.COMPRESS_OUTPUT = panel.compressBox.getState();
		
		closeWindow();
	} // applySettings()

	private static class CloseListener extends WindowAdapter {
		private final PreferencesDialog dialog;
		private CloseListener(PreferencesDialog dialog) {
			this.dialog=dialog;
		}

		public void windowClosing(WindowEvent e) {
			dialog.closeWindow();
		} // windowClosing
	} // CloseListener

	private static class SettingsPanel extends Panel {
		Label frameDelayLabel;
		public TextField frameDelay;
		Label transitionsLabel;
		Label closeAfterLabel;
		public TextField transDelay;
		Label inactivityLabel;
		Label orAfterLabel;
		public TextField maxTrans;
		Label attributeLabel;
		Button applyButton;
		Button cancelButton;
		Checkbox compressBox;
		
		private final PreferencesDialog dialog;
		public SettingsPanel(PreferencesDialog dialog) {
			this.dialog=dialog;
			setLayout(null);
			// frame delay label
			frameDelayLabel = new Label("Minimum frame delay:");
			frameDelayLabel.setLocation(20, 20);
			frameDelayLabel.setSize(140, 15);
			add(frameDelayLabel);
			// Without a scheduler the field shows 40 instead of the scheduler's delay.
			if (Alrolia.getScheduler() != null) {
				frameDelay = new TextField("" + Alrolia.getScheduler().getDelay());
			}
			else
			{
				frameDelay = new TextField("40");
			}
			frameDelay.setLocation(180, 12);
			frameDelay.setSize(80, 30);
			add(frameDelay);
			transitionsLabel = new Label("Complete Transitions settings:");
			transitionsLabel.setLocation(20, 50);
			transitionsLabel.setSize(210, 15);
			add(transitionsLabel);
			// inactivity delay label
			closeAfterLabel = new Label("Close after");
			closeAfterLabel.setLocation(40, 80);
			closeAfterLabel.setSize(80, 15);
			add(closeAfterLabel);
			transDelay = new TextField("" + Alrolia.TRANSITION_DELAY);
			transDelay.setLocation(130, 73);
			transDelay.setSize(80, 30);
			add(transDelay);
			inactivityLabel = new Label("ms of inactivity");
			inactivityLabel.setLocation(210, 80);
			inactivityLabel.setSize(100, 15);
			add(inactivityLabel);
			// max absolute transitions label
			orAfterLabel = new Label("or after");
			orAfterLabel.setLocation(40, 110);
			orAfterLabel.setSize(80, 15);
			add(orAfterLabel);
			maxTrans = new TextField("" + Alrolia.MAX_ABS_TRANS);
			maxTrans.setLocation(130, 103);
			maxTrans.setSize(80, 30);
			add(maxTrans);
			attributeLabel = new Label("attribute changes");
			attributeLabel.setLocation(210, 110);
			attributeLabel.setSize(120, 15);
			add(attributeLabel);
			compressBox = new Checkbox("Compress output stream",Alrolia.COMPRESS_OUTPUT);
			compressBox.setLocation(40,150);
			compressBox.setSize(200,20);
			add(compressBox);
			
			// buttons
			ButtonListener btList = dialog.new ButtonListener();

			applyButton = new Button(APPLY);
			applyButton.setLocation(160, 180);
			applyButton.setSize(80, 30);
			applyButton.addActionListener(btList);
			add(applyButton);

			cancelButton = new Button(CANCEL);
			cancelButton.setLocation(250, 180);
			cancelButton.setSize(80, 30);
			cancelButton.addActionListener(btList);
			add(cancelButton);

		} // SettingsPanel()

		public Dimension getPreferredSize() {
			return new Dimension(340, 215);
		} // getPreferredSize

	} // SettingsPanel

	class ButtonListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			String tmp = e.getActionCommand();
			// The action command is the button label, because none is set explicitly; APPLY and
			// CANCEL therefore serve both as labels and as the keys matched here.
			if (tmp.equals(APPLY)) {
				applySettings();
			}
			else if (tmp.equals(CANCEL)) {
				closeWindow();
			}
		} // ActionEvent
	} // ButtonListener

} // class PreferencesDialog
