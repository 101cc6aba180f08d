package gallatra;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import gallatra.evaluation.EvalExercise;
import gallatra.feedback.FeedbackExercise;
import gallatra.feedback.select.FeedbackSelector;
import gallatra.generation.GenExercise;
import gallatra.utils.FileLocation;
import gallatra.utils.MyWindowListener;

/**
 * Start of the exercise system and holder of its main frame. The first argument names the role
 * ("student", the default, "evaluator" or "generate"), the second the exercise file (a file dialog asks if it is missing).
 */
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
	
	/**
	 * Starts the given role: java gallatra.GALLATRA [student|evaluator|generate] [exercise.xml]
	 */
	public static void main(String[] args) {
		String role = (args.length > 0) ? args[0] : "student";
		String filename = (args.length > 1) ? args[1] : null;
		FileLocation.config();
		if (role.equals("student")) {
			startStudent(filename);
		} else if (role.equals("evaluator")) {
			EvalExercise.startEvaluator(filename);
		} else if (role.equals("generate")) {
			GenExercise.startGenerate(filename);
		} else {
			System.err.println("usage: java gallatra.GALLATRA [student|evaluator|generate] [exercise.xml]");
			System.exit(1);
		}
	}

	/**
	 * The student's job: an exercise file, the feedback type chosen with the FeedbackSelector,
	 * then the exercise window (animation area, feedback panel, operation tree).
	 */
	public static FeedbackExercise startStudent(String filename) {
		if (filename == null) {
			JFileChooser chooser = new JFileChooser(".");
			chooser.setDialogTitle("Open exercise");
			if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
				System.exit(0);
			}
			filename = chooser.getSelectedFile().getPath();
		}
		FeedbackSelector selector = new FeedbackSelector();
		int feedbackType = FeedbackSelector.CHOOSE;
		while (feedbackType == FeedbackSelector.CHOOSE) {
			int result = JOptionPane.showConfirmDialog(null, selector, "GALLATRA",
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (result != JOptionPane.OK_OPTION) {
				System.exit(0);
			}
			feedbackType = selector.getFeedbackType();
		}

		JFrame frame = new JFrame("GALLATRA");
		setApplicationMainFrame(frame);
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		FeedbackExercise exercise = new FeedbackExercise("FibHeap");
		frame.addWindowListener(new MyWindowListener(exercise));

		JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				exercise.getFeedbackPanel(), exercise.getTreeOperationView().getPanel());
		right.setDividerLocation(330);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, exercise.alroliaPanel, right);
		frame.getContentPane().add(split, BorderLayout.CENTER);
		frame.setBounds(0, 0, 1000, 700);
		split.setDividerLocation(600);
		alrolia.Alrolia.setApplicationMainFrame(frame);
		frame.setVisible(true);

		if (!exercise.loadExercise(filename, feedbackType)) {
			System.exit(1);
		}
		return exercise;
	}

}
