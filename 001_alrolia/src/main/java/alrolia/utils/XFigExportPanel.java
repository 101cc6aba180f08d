/*
 * Lists the names of the CompPanel objects found in the application's recordable table and exports
 * a chosen one to an XFig file. The constructor lays out the labels, the list and three buttons at
 * fixed coordinates and fills the list once. One shared ButtonListener then routes each button by
 * its command string. Export asks for a file name, looks the panel up again by name, writes the
 * FIG header and lets the panel write its own objects; Rescan refills the list; Close disposes the
 * parent frame.
 */
package alrolia.utils;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import alrolia.CompPanel;
import alrolia.Alrolia;

/**
 * Provides the GUI for XFig export (a list box plus buttons)
 */
public class XFigExportPanel extends Panel {

	/**
	 * These strings serve both as button labels and as the action commands the listener compares,
	 * since a Button's command defaults to its label.
	 */
	private static final String EXPORT    = "Export";
	private static final String RESCAN    = "Rescan CompPanels";
	private static final String CLOSE     = "Close window";

	Label label0;
	Label label1;
	Button button0;
	Button button1;
	Button button2;
	List    compList;
	Frame   parentFrame = null;

	/**
	 * Public Constructor without a parent frame.
	 */
	public XFigExportPanel() { 
		// With no parent frame the close button ends up disabled.
		this(null);
	}

	/**
	 * Public Constructor.
	 *
	 * @param parentFrame The containing Frame (the parent). The button "Close" will
	 *                    close only this frame, but only if this argument is non-null.
	 */
	public XFigExportPanel(Frame parentFrame) { 
		super();
		this.parentFrame = parentFrame;
		// With no layout manager, every component below gets its position and size set by hand.
		setLayout(null);

		label0 = new Label("XFig export");
		label0.setLocation(10,10);
		label0.setSize(80,15);
		add(label0);
		label1 = new Label("Choose CompPanel instance:");
		label1.setLocation(10,29);
		label1.setSize(200,15);
		add(label1);		
		compList = new List(5,false);
		compList.setLocation(10,50);
		compList.setSize(250,100);
		getCompPanels(compList);
		add(compList);

		ButtonListener action = new ButtonListener();

		button0 = new Button(EXPORT);
		button0.setLocation(270,50);
		button0.setSize(140,30);
		button0.addActionListener(action);
		add(button0);

		button1 = new Button(RESCAN);
		button1.setLocation(270,85);
		button1.setSize(140,30);
		button1.addActionListener(action);
		add(button1);

		button2 = new Button(CLOSE);
		button2.setLocation(270,120);
		button2.setSize(140,30);
		button2.addActionListener(action);
		add(button2);

		// Disabling Close when there is no parent keeps the listener from calling dispose on a
		// null frame.
		if (parentFrame==null) {
			button2.setEnabled(false);
		}
	}


	/**
	 * The action listener to this panel.
	 */
	private class ButtonListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			String cmd = e.getActionCommand();

			if ( cmd.equals(EXPORT) ) {

                                String selCP = compList.getSelectedItem();
			// Nothing is exported when no list item is selected.
			if (selCP != null) {
				FileDialog exp = new FileDialog(parentFrame,"XFig Export",FileDialog.SAVE);
				// The save dialog is modal, so this call returns only after the user has chosen a
				// file or cancelled.
				exp.show();
				if (exp.getFile() != null) {
					String fileName = exp.getDirectory()+exp.getFile();
					if (Alrolia.DEBUGMODE)
						System.err.println("XFigExportPanel::Exporting to \""+fileName+"\"");
					try {
						FileWriter fw = new FileWriter(fileName);
                        PrintWriter out = new PrintWriter(fw);
						CompPanel cp = null;
						Enumeration enumeration = Alrolia.getRecordableTable().elements();
						// The loop stops at the first CompPanel whose name matches, so with
						// duplicate names the one the Hashtable enumerates first is exported; a
						// panel removed since the last scan leaves cp null.
						while ( enumeration.hasMoreElements() && cp == null ) {
							Object o = enumeration.nextElement();
							if ( (o instanceof CompPanel) && ((CompPanel)o).getName().equals(selCP) )
                                cp = (CompPanel)o;
						}							
						if (cp != null) {
						  
							System.err.println("XFig scale: X="+Alrolia.XFIG_X_SCALE+", Y="+Alrolia.XFIG_Y_SCALE);
							// These are the fixed header lines of FIG 3.2: orientation,
							// justification, units, paper size, magnification, page mode,
							// transparent colour, then resolution and coordinate system.
							out.println("#FIG 3.2");
							out.println("Landscape");
							out.println("Center");
							out.println("Metric");
							out.println("A4");
							out.println("100.0");
							out.println("Single");
							out.println("-2");
							out.println("1200 2");
							
							// The static depth is reset on every export, so earlier exports don't
							// change where this one starts.
							Alrolia.XFIG_DEPTH = 999;

							cp.writeXFigObject(out);
							out.close();						
						}
						else
							System.err.println("*** Could not refind \""+selCP+"\"!");
					}
					catch (Exception ex) {
						// Any failure while writing, including one from the panel's own writer, is
						// only reported here, and the window stays open.
						System.err.println("*** IOException has occurred!");
						System.err.println(ex);
                        ex.printStackTrace();
					}
				}
				else {
					if (Alrolia.DEBUGMODE)
						System.err.println("XFigExportPanel::Export aborted.");
				}
			}
			}
			
			else if ( cmd.equals(RESCAN) ) {
				getCompPanels(compList);
			}
			
			else if ( cmd.equals(CLOSE) ) {
				parentFrame.dispose();
			}
		}
	}

	
	/**
	 * Detect all the active CompPanel instances and write their names into the list,
	 * replacing the current list items.
	 *
	 * @param list The list instance to fill.
	 */
	private void getCompPanels(List list) {
		// Clearing first makes a rescan replace the entries instead of appending duplicates.
		list.removeAll();									
		Hashtable recs = Alrolia.getRecordableTable();
		Enumeration enumeration = recs.elements();
		while (enumeration.hasMoreElements()) {
			Object o = enumeration.nextElement();
			if (o instanceof CompPanel)
				list.add(((CompPanel)o).getName());
		}
	}

	/**
	 * The preferred size to display this panel.
	 *
	 * @return The dimension needed or preferred by this panel.
	 */
	public Dimension getPreferredSize() { 
		// Matches the fixed layout: the buttons end at x = 270 + 140 = 410 and the list ends at y
		// = 50 + 100 = 150.
		return new Dimension(416,159);
	}

}
