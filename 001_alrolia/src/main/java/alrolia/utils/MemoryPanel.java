package alrolia.utils;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.text.DecimalFormat;

/**
 * A panel that shows the currently free and total memory and periodically
 * updates it.
 */
public class MemoryPanel extends Panel {

	/**
	 * Shared by every panel and read from the repaint thread. Values are divided by 1000 before
	 * formatting, so 52428800 free bytes shows as "52428 kB".
	 */
	static DecimalFormat nf = new DecimalFormat("####0");

  Label    freeCaption;
  Label    totalCaption;
  Label    lbFreeMem;
  Label    lbTotMem;
  RepaintThread rpt;

  public MemoryPanel() {
    // Null layout: each label gets an explicit location and size, and getPreferredSize supplies
    // the fixed panel size.
    setLayout(null);

    // free memory
    freeCaption = new Label("Free memory:");
    freeCaption.setLocation(10, 10);
    freeCaption.setSize(120, 15);
    add(freeCaption);

    // total mem used
    totalCaption = new Label("Total used memory:");
    totalCaption.setLocation(10, 30);
    totalCaption.setSize(130, 15);
    add(totalCaption);

    // label for the free memory
    lbFreeMem = new Label("0.000 kB");
    lbFreeMem.setLocation(140, 10);
    lbFreeMem.setSize(80, 15);
    add(lbFreeMem);

    // label for the total mem used
    lbTotMem = new Label("0.000 kB");
    lbTotMem.setLocation(140, 30);
    lbTotMem.setSize(80, 15);
    add(lbTotMem);

    // thread for repainting the memory status
    rpt = new RepaintThread(this);
    // Polling starts as soon as the panel is constructed.
    rpt.start();
  }

  public Dimension getPreferredSize() {
    return new Dimension(206, 58);
  }

  static class RepaintThread extends Thread {
    public boolean interrupted;
    private Runtime         runtime;
    private final MemoryPanel panel;

    private RepaintThread(MemoryPanel panel) {
      this.panel = panel;
      interrupted = false;
    }

    public void run() {
      runtime = Runtime.getRuntime();

      // loop
      while (!interrupted) {

        // wait 0.5 seconds
        try {
          // An interrupt only cuts the sleep short; the loop ends only through the interrupted
          // field.
          Thread.sleep(500);
        } catch (InterruptedException ie) {
          // do nothing
        }
        // Checked again after sleeping so that a stop requested during the sleep skips the last
        // update.
        if (!interrupted) {
          panel.lbFreeMem.setText((new StringBuffer()).append(nf.format(runtime.freeMemory() / 1000)).append(" kB").toString());
          panel.lbTotMem.setText((new StringBuffer()).append(nf.format(runtime.totalMemory() / 1000)).append(" kB").toString());

          // repaint
          panel.repaint();
        } // if
      } // while

    } // run

  } // class RepaintThread


} // class MemoryPanel
