/*
 * Shows a small frame whose progress bar polls the static actValue every 500 ms against maxValue.
 * It mirrors the value in the bar and, as a percentage, in the title, and closes itself once
 * actValue passes maxValue.
 */
package gallatra;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class AlroliaPanelProgress extends JFrame implements ActionListener {

	private final String frameTitle = "Playing...";
	
	private javax.swing.Timer timer;
	private JProgressBar progressBar;
	
	public static int maxValue;
	public static int actValue;
	
	
	public AlroliaPanelProgress() {
		super();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		// maxValue is read only here, so it must be set before the frame is built; later changes
		// don't rescale the bar.
		progressBar = new JProgressBar(0, maxValue);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		contentPane.add(progressBar, BorderLayout.CENTER);
		setBounds(GALLATRA.getRelativeBounds(250, 100));
		setTitle(frameTitle);
		setVisible(true);
		int delay = 500;
		timer = new Timer(delay, this);
		timer.start();
	}

	public static void close() {
		// Any value above maxValue works; MAX_VALUE makes the next timer tick stop the timer and
		// dispose the frame.
		actValue = Integer.MAX_VALUE;
	}
	
	public void actionPerformed(ActionEvent e) {
		if (AlroliaPanelProgress.actValue > maxValue) {
			timer.stop();
			dispose();
		}
		progressBar.setValue(AlroliaPanelProgress.actValue);
		int percent = (int) (progressBar.getPercentComplete() * 100);
		setTitle(new StringBuffer(frameTitle).append(" ").append(percent)
				.append("%").toString());
	}
}
