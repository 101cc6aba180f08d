package alrolia.utils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window showing a MemoryPanel; it shows itself when created.
 */
public class MemoryFrame extends Frame {

  private MemoryPanel panel;

  public MemoryFrame() {
    super("Memory status");
    setLayout(new BorderLayout());
    panel = new MemoryPanel();
    add(panel, BorderLayout.CENTER);
    pack();
    setResizable(false);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window calls the overriding dispose below, so the flag is set on that path
        // too.
        dispose();
      }
    });
    // Shown last, after pack and the listener, so it first appears at its packed size.
    setVisible(true);
  }

  /** stops the panel's refresh thread and closes the window */
  public void dispose() {
    panel.rpt.interrupted = true;
    super.dispose();
  }
}
