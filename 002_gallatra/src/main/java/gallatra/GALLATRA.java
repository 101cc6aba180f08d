package gallatra;

import java.awt.Rectangle;

import javax.swing.JFrame;

public class GALLATRA {

	private static JFrame applicationMainFrame = null;

	public static void setApplicationMainFrame(JFrame frame) {
		applicationMainFrame = frame;
	}
	
	public static JFrame getApplicationMainFrame() {
		return applicationMainFrame;
	}
	
	/**
	 * Centres a w by h box on the main frame, clamped so x and y are never negative; without a
	 * main frame it sits at the origin. Example: frame at (100,50) sized 800x600 and box 250x100
	 * gives (375,300).
	 */
	public static Rectangle getRelativeBounds(int w, int h) {
		if (applicationMainFrame == null) return new Rectangle(0,0,w,h);
		int x = (applicationMainFrame.getWidth()/2) - (w/2) + applicationMainFrame.getX(); 
		int y = (applicationMainFrame.getHeight()/2) - (h/2) + applicationMainFrame.getY();
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		return new Rectangle(x,y,w,h);
	}
	
}
