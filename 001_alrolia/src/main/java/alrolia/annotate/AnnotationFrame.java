/*
 * Opens a fixed-size AWT window titled "Notes" that shows an AnnotationPanel built for one or
 * several CompPanels. Constructors without a scheduler use Alrolia.getScheduler(). Every public
 * constructor chains to the private one for the title, creates the panel and then calls initGUI,
 * which adds the panel, packs, sets the icon and shows the window.
 */
package alrolia.annotate;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;

import alrolia.CompPanel;
import alrolia.Alrolia;
import alrolia.Scheduler;
import alrolia.utils.ImageLoader;

public class AnnotationFrame extends Frame {
	private AnnotationPanel annoPanel;
	
	private AnnotationFrame() {
		super("Notes");
	}
	
	public AnnotationFrame(CompPanel compPanel) {
		this(Alrolia.getScheduler(), compPanel);
	}
	
	public AnnotationFrame(Scheduler scheduler, CompPanel compPanel) {
		this();
		annoPanel = new AnnotationPanel(scheduler, compPanel);
		initGUI();
	}

    public AnnotationFrame(CompPanel[] compPanels) {
		this(Alrolia.getScheduler(), compPanels);
	}
	
	public AnnotationFrame(Scheduler scheduler, CompPanel[] compPanels) {
		this();
		annoPanel = new AnnotationPanel(scheduler, compPanels);
		initGUI();
	}

	private void initGUI() {
		setLayout(new BorderLayout());
		add(annoPanel, BorderLayout.CENTER);
		// Packing before setVisible sizes the window to the panel, and setResizable(false) keeps
		// it at that size.
		pack();
		ImageLoader il = new ImageLoader();
		Image img = il.getImage("images/icon2.gif", Toolkit.getDefaultToolkit());
		setIconImage(img);
		setResizable(false);
		setVisible(true);
	}
}
