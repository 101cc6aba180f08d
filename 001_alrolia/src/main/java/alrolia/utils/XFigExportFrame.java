/*
 * Opens a window holding an XFig export panel that can close this window.
 */
package alrolia.utils;

import java.awt.BorderLayout;
import java.awt.Frame;

public class XFigExportFrame extends Frame {

	public XFigExportFrame() {
		super("XFig Export v201");
		setLayout(new BorderLayout());
		add(new XFigExportPanel(this),"Center");
		pack();
		setVisible(true);
	}	

}
