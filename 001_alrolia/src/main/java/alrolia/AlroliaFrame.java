package alrolia;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import alrolia.annotate.AnnotationFrame;
import alrolia.io.RecordFrame;
import alrolia.utils.ImageLoader;

/**
 * A window showing a CompPanel with a ControlPanel below it. The tools
 * argument selects which of the library's tool windows open with it
 * (CONTROL_FRAME, RECORD_FRAME, ANNOTATION_FRAME; 0 for none).
 */
public class AlroliaFrame extends Frame {

    /** the control panel opens in its own ControlFrame instead of below the CompPanel */
    public static final int CONTROL_FRAME = 1;
    /** the record window (io.RecordFrame) opens */
    public static final int RECORD_FRAME = 2;
    /** the annotation window (annotate.AnnotationFrame) opens */
    public static final int ANNOTATION_FRAME = 4;

    private CompPanel compPanel;
    private ControlPanel controlPanel;

    /**
     * Creates and shows the window.
     * @param application the animation program run by Play
     * @param scheduler the scheduler running its transitions
     * @param title the window title
     * @param tools the tool windows to open, an OR of the constants above
     */
    public AlroliaFrame(AlroliaApplication application, Scheduler scheduler,
                        String title, int tools) {
        super(title);
        setLayout(new BorderLayout());

        compPanel = new CompPanel();
        add(compPanel.getDrawPanel(), BorderLayout.CENTER);

        ControlFrame controlFrame = null;
        // With CONTROL_FRAME the panel lives in its own window, but controlPanel still refers to
        // it for windowClosing and getControlPanel().
        if ((tools & CONTROL_FRAME) != 0) {
            controlFrame = new ControlFrame(application, scheduler);
            controlPanel = controlFrame.getControlPanel();
        } else {
            controlPanel = new ControlPanel(application, scheduler);
            add(controlPanel, BorderLayout.SOUTH);
        }
        // Packing gives the frame its size, which the tool windows are placed by below.
        pack();

        // Only the first frame made becomes the main frame; later frames do not replace it.
        if (Alrolia.getApplicationMainFrame() == null)
            Alrolia.setApplicationMainFrame(this);

        ImageLoader il = new ImageLoader();
        Image img = il.getImage("images/icon.gif", Toolkit.getDefaultToolkit());
        setIconImage(img);

        // Closing the window goes through the control panel's quit().
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                controlPanel.quit();
            }
        });
        setVisible(true);

        // tool windows to the right of this one
        int x = getX() + getWidth() + 10;
        int y = getY();
        if (controlFrame != null) {
            controlFrame.setLocation(x, y);
            y += controlFrame.getHeight() + 10;
        }
        if ((tools & RECORD_FRAME) != 0) {
            Frame f = new RecordFrame();
            f.setLocation(x, y);
            y += f.getHeight() + 10;
        }
        if ((tools & ANNOTATION_FRAME) != 0) {
            Frame f = new AnnotationFrame(scheduler, compPanel);
            f.setLocation(x, y);
        }
    }

    public CompPanel getCompPanel() {
        return compPanel;
    }

    public ControlPanel getControlPanel() {
        return controlPanel;
    }
}
