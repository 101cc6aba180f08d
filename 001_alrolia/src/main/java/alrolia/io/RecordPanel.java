/*
 * Builds a fixed-size AWT panel with a record button, a stop button and a label showing the output
 * file's name. Both buttons share one mouse adapter, which reads the clicked button's tag and
 * turns recording on or off through Alrolia.setRecording. Recorder.setFileName reaches this panel
 * through getInstance to update the label. setRecordEnabled keeps one button enabled and the other
 * disabled.
 */
package alrolia.io;

import java.awt.Dimension;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import alrolia.Alrolia;
import alrolia.AlroliaError;
import alrolia.utils.LightLabel;
import alrolia.utils.ToolButton;

public class RecordPanel extends Panel {

  /**
   * Tags carried by the tool buttons; the adapter's switch maps RECORD to starting recording and
   * STOP to stopping it.
   */
  static final int RECORD = 10;
  static final int STOP = 20;
  
  private static RecordPanel instance = null;
  
  private ToolButton tbRecord = null;
  private ToolButton tbStop = null;
  private LightLabel lbName = null;
  
  public RecordPanel() {
    super();
    // A second construction throws AlroliaError. getInstance and Recorder.setFileName both depend on
    // this single static panel.
    if (instance!=null) {
      throw new AlroliaError("There may only exist a single instance of "+"alrolia.io.RecordPanel!");
    }
    
    instance = this;
    initGUI();
  }
  
  private void initGUI() {
    setBackground(Alrolia.DEFAULT_BGCOLOR);
    // With a null layout, each child appears only where its explicit location and size place it
    // below.
    setLayout(null);
      
    RecordButtonAdapter rba = new RecordButtonAdapter(this);
      
    // create tool buttons
    String path = "images/";
    Dimension dim = new Dimension(45, 27);
    Dimension pos = new Dimension(2, 2);
      
    tbRecord = new ToolButton(null, pos, dim, path+ "record.gif", null, RECORD, false, rba);
    tbRecord.setDisabledImage(path+ "recorddis.gif");
    tbRecord.setEnabled(true);
    add(tbRecord);
      
    // The stop button sits right of record: x 2 plus width 45 plus a 5 pixel gap gives x 52.
    pos = new Dimension(52, 2);
    tbStop = new ToolButton(null, pos, dim, path+ "stop.gif", null, STOP, false, rba);
    tbStop.setDisabledImage(path+ "stopdis.gif");
    // The panel starts in the not-recording state, the same state setRecordEnabled(true) produces.
    tbStop.setEnabled(false);
    add(tbStop);
      
    lbName = new LightLabel(Recorder.getFileName(), 10);
    lbName.setSize(120, 15);
    lbName.setLocation(5, 30);
    add(lbName);
    
    setSize(getPreferredSize());
  }
  
  /**
   * Passing true enables record and disables stop; passing false does the reverse.
   */
  public void setRecordEnabled(boolean b) {
    tbRecord.setEnabled(b);
    tbStop.setEnabled(!b);
  }
  
  protected void displayFileName(String fileName) {
    lbName.setText(fileName);
  }
  
  //-------- Overriden methods ----------
  //-------------------------------------
  public Dimension getPreferredSize() {
    // initGUI sizes the panel from this value, so changing it resizes the whole panel.
    return new Dimension(125,50);
  }
  
  // structures
  private static class RecordButtonAdapter extends MouseAdapter {
    private final RecordPanel recordPanel;

    private RecordButtonAdapter(RecordPanel recordPanel) {
      this.recordPanel = recordPanel;
    }
    
    public void mouseClicked(MouseEvent e) {
      // The cast relies on this adapter being attached only to ToolButtons; tags other than RECORD
      // and STOP fall through the switch with no effect.
      int tag = ((ToolButton) e.getSource()).getTag();
        
      switch (tag) {
        case RECORD :
          alrolia.Alrolia.setRecording(true);
          break;
        case STOP :
          alrolia.Alrolia.setRecording(false);
          break;
      }
    }
  }
  
  // gets and sets
  public static RecordPanel getInstance() {
    return instance;
  }
  
}
