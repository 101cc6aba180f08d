package alrolia.io;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;

import alrolia.utils.ImageLoader;

/**
 * <code>RecordFrame</code> is the frame that is used for handling the recording of Alrolia animations.
 */

public class RecordFrame extends Frame {

	/** Constructor for this <code>RecordFrame</code>.
	 * Sets layout, adds the <code>RecordPanel</code> and sets the icon.
	 */
	public RecordFrame() {
		super("Record");

		setLayout(new BorderLayout());
		add(new RecordPanel(), BorderLayout.CENTER);
   		// Packed before it is shown so the frame takes RecordPanel's preferred size.
   		pack();

    	ImageLoader loader = new ImageLoader();
		Image img = loader.getImage("images/icon3.gif", Toolkit.getDefaultToolkit());
		setIconImage(img);

		setVisible(true);
  	}
}
