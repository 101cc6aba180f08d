package alrolia;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;

import alrolia.utils.ImageLoader;

/**
* A simple frame holding a <code>CompPanel</code>.
* It sets the size of the frame and makes it visible.
*/

public class AnimFrame extends Frame {

    CompPanel compPanel;

    /**
     * Creates a new AnimFrame.
     */
    public AnimFrame(){
	this("Alrolia animation");
    }


    /**
     * Creates a new frame with the specified title.
     */
    public AnimFrame(String title) {
	this(title, new java.awt.Dimension(400,400));
    }

    /**
     * Creates a new frame with the specified title and size.
     */
    public AnimFrame(String title, Dimension dim) {
	super(title);

	this.setSize(dim);

	this.setLayout(new BorderLayout());

	compPanel = new CompPanel();
	add(compPanel.getDrawPanel());

	// The first frame created becomes the application's main frame; frames created later leave it
	// unchanged.
	if(Alrolia.getApplicationMainFrame() == null){
	    Alrolia.setApplicationMainFrame(this);
	}

	ImageLoader il = new ImageLoader();
	Image img = il.getImage("images/icon.gif",
				Toolkit.getDefaultToolkit());
	this.setIconImage(img);
 	// The frame is shown only after the panel and icon are in place, so it never appears empty.
 	this.setVisible(true);
   }

    /**
     * Returns the CompPanel belonging to this frame.
     */
    public CompPanel getCompPanel(){
	return compPanel;
    }
}
