/*
 * Shows a window listing every public field of one properties object with its value and declaring
 * class, read by reflection. Closing the window disposes it.
 */
package alrolia.io;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import alrolia.Properties;

class PropertiesViewer extends Frame {

	Properties props;
	List lsProps;

	public PropertiesViewer(Properties props) {
		super(props.owner.getName());

		this.props = props;

		initGUI();
		updateGUI();
		this.setVisible(true);
	}

	private void initGUI() {
		setLayout(new BorderLayout());

		lsProps = new List() {
			public Dimension getPreferredSize() {
				return new Dimension(400, 400);
			}
		};
		add(lsProps, BorderLayout.CENTER);

		addWindowListener(new WindowChecker(this));
		pack();
	}

	private void updateGUI() {
		// getFields returns public fields only, inherited ones included, which is why each row
		// names its declaring class.
		Field[] fields = props.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			try {
				lsProps.add(fields[i].getName() + " = " + fields[i].get(props) + " [" + fields[i].getDeclaringClass().getName() + "]");
			} catch (Exception e) {
				lsProps.add(fields[i].getName() + " = <error: " + e.toString() + ">");
			}
		}
	}

	/**
	 * Disposes its viewer when the window is closed.
	 */
	private static class WindowChecker extends WindowAdapter {

		private final PropertiesViewer viewer;

		private WindowChecker(PropertiesViewer pb) {
			viewer = pb;
		}

		public void windowClosing(WindowEvent e) {
			viewer.dispose();
		}
	}
}
