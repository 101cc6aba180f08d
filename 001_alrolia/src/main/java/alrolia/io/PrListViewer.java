/*
 * Shows a window listing the owner name of each properties entry in a PrListEntry. Activating a
 * row opens a CompositePropertiesViewer for a Composite owner or a PropertiesViewer otherwise, and
 * closing the window disposes it.
 */
package alrolia.io;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import alrolia.Composite;
import alrolia.CompositeProperties;
import alrolia.Properties;

class PrListViewer extends Frame {

	PrListEntry prEntry;
	List lsProps;

	public PrListViewer(PrListEntry prEntry) {
		// The title carries the entry's time stamp.
		super("PropertiesAccessStreamEntry@" + prEntry.timeStamp);

		this.prEntry = prEntry;

		initGUI();
		updateGUI();
		this.setVisible(true);
	}

	private void initGUI() {
		setLayout(new BorderLayout());

		lsProps = new List() {
			public Dimension getPreferredSize() {
				return new Dimension(300, 600);
			}
		};
		add(lsProps, BorderLayout.CENTER);

		addWindowListener(new WindowChecker(this));
		lsProps.addActionListener(new RecordableClicker());
		pack();
	}

	private void updateGUI() {
		  // Row i shows properties[i], so a selected row index maps straight back into the array.
		  for (int i = 0; i < prEntry.properties.length; i++) {
				lsProps.add("#" + i + ": " + prEntry.properties[i].owner.getName());
		  }
	}

	void openCompositeViewer() {
		// -1 means no row is selected, and then nothing opens.
		if (lsProps.getSelectedIndex() != -1) {
	  		Properties p = prEntry.properties[lsProps.getSelectedIndex()];
		  		if (p.owner instanceof Composite) {
		  			System.out.println("CompositePropertiesViewer()");
		  			new CompositePropertiesViewer(prEntry, (CompositeProperties)p);
				} else {
					new PropertiesViewer(p);
		  		}
		}
	}

	/**
	 * Disposes its viewer when the window is closed.
	 */
	private static class WindowChecker extends WindowAdapter {

		private final PrListViewer viewer;

		private WindowChecker(PrListViewer pb) {
			viewer = pb;
		}

		public void windowClosing(WindowEvent e) {
			viewer.dispose();
		}
	}

	/**
	 * Fires when a list row is activated.
	 */
	private class RecordableClicker implements ActionListener {
  		public void actionPerformed(ActionEvent e) {
			openCompositeViewer();
		}

	}
}
