package alrolia;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;

import alrolia.utils.ImageLoader;

/**
 * This the frame into which the playback bar is added.
 * It holds a control panel with the buttons and a slider
 * to control speed of the replayer.
 **/
public class ControlFrame extends Frame {

	ControlPanel controlPanel;

	public ControlFrame(AlroliaApplication alroliaRunnable, Scheduler scheduler) {
		this(alroliaRunnable, scheduler, "Alrolia control panel");
	}
	public ControlFrame(AlroliaApplication alroliaRunnable, Scheduler scheduler, String title) {
		// The panel is added and packed before the frame is shown, so the frame opens at the
		// panel's size.
		super(title);

		setLayout(new BorderLayout());
		controlPanel = new ControlPanel(alroliaRunnable, scheduler);
		add(controlPanel, "Center");
		pack();
		
		final ImageLoader il  = new ImageLoader();
	    Image img = il.getImage("images/icon4.gif",
							  Toolkit.getDefaultToolkit());
	    setIconImage(img);
		// The panel places its children at fixed pixel positions, and the frame keeps its packed
		// size.
		setResizable(false);
		setVisible(true);
	}
	
	/**
	 * Get the control panel of the frame.
	 * 
	 * @return <CODE>ControlPanel</CODE> A control panel.
	 **/
	public ControlPanel getControlPanel(){
		return controlPanel;
	}

}
