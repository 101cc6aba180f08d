/*
 * Builds Alrolia's settings popup menu and reacts to its entries. Plain entries are told apart in
 * actionPerformed by their command strings. Checkbox entries go to itemStateChanged, which writes
 * the new state into Alrolia's static flags or into the recording switch, or opens and closes the
 * memory window. initItems syncs the labels and ticks with the current global state and should run
 * before the menu is shown, because that state can change elsewhere. memFrame holds the open
 * memory window, or null when none is open.
 */
package alrolia.utils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import alrolia.Alrolia;
import alrolia.io.Recorder;

/**
 * Popup with various settings for Alrolia.
 */
public class SettingsPopup extends PopupMenu
    implements ActionListener, ItemListener {

  static final String PREFS     = "Preferences...";
  static final String F_NAME    = "File name: ";
  static final String RECORD    = "Recording mode";
  static final String AOF       = "AOF...";
  static final String DEBUG     = "Debug mode";
  static final String IO_DEBUG  = "IO Debug mode";
  static final String XFIG_EXP = "Export to XFig...";
  static final String MEM_WIN = "Memory status";
  static final String ALROLIA_VER = "Alrolia version...";

  CheckboxMenuItem recordItem, debugItem, ioDebugItem, memFrameItem;
  MenuItem fileNameItem;

  /**
   * Null while no memory window is open; only itemStateChanged and initItems change it.
   */
  MemoryFrame memFrame = null;

  /**
   * Creates a PopupMenu object.
   */
  public SettingsPopup() {
    super("Alrolia");
    initMenuItems();
    addActionListener(this);
  }

  /** Initialize all items of this menu with the current values */
  public void initItems() {
    // The label includes the current recording file name, so it is rebuilt here because the name
    // can change.
    fileNameItem.setLabel(F_NAME + Recorder.getFileName());
    recordItem.setState(Alrolia.isRecording());
    debugItem.setState(Alrolia.DEBUGMODE);
    ioDebugItem.setState(Alrolia.IO_DEBUGMODE);
    // a memory window closed by its close box is gone: forget it and untick
    if (memFrame != null && !memFrame.isDisplayable()) memFrame = null;
    memFrameItem.setState(memFrame != null);
  } // initItems

  /**
   * The order of add calls is the menu order. The AOF entry exists only if AOF mode was on when
   * the menu was built, and the record tick starts cleared until initItems sets it.
   */
  void initMenuItems() {
    // Preferences
    add(PREFS);
    addSeparator();

    // recording
    fileNameItem = new MenuItem((new StringBuffer()).append(F_NAME).append(Recorder.getFileName()).toString());
    add(fileNameItem);

    recordItem = new CheckboxMenuItem(RECORD, false);
    recordItem.addItemListener(this);
    add(recordItem);
    
    if (Alrolia.isAofMode()) {
      add(AOF);
    }
    addSeparator();

    // debug mode switches
    debugItem = new CheckboxMenuItem(DEBUG, Alrolia.DEBUGMODE);
    debugItem.addItemListener(this);
    add(debugItem);
    
    ioDebugItem = new CheckboxMenuItem(IO_DEBUG, Alrolia.IO_DEBUGMODE);
    ioDebugItem.addItemListener(this);
    add(ioDebugItem);
    addSeparator();


    // Memory frame
    memFrameItem = new CheckboxMenuItem(MEM_WIN, false);
    memFrameItem.addItemListener(this);
    add(memFrameItem);
    addSeparator();

    add(XFIG_EXP); //Export to XFIG
    addSeparator();

    add(ALROLIA_VER);
  } // initMenuItems

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // Preferences
    if (cmd.equals(PREFS)) {
      try {
        // Constructing the dialog also shows it; the exception means one is already open.
        new PreferencesDialog();
      }
      catch (Exception ex) {
        System.err.println("Alrolia::Prefence dialog already active...");
      }
    }
    // Choose the recording file name
    else if (cmd.startsWith(F_NAME)) {
    	// The label carries the current file name after the F_NAME prefix, so only the prefix is
    	// matched here.
    	Recorder.openFileNameDialog();
    }
    // Show some basic information about Alrolia
    else if (cmd.equals(ALROLIA_VER)) {
        String[] txt = {
            "Used ALROLIA version: v201",
            "",
            "(c) 2000 Department of Computer Science",
            "Example University, Exampleland",
            "",
            "Jane Roe & John Doe",
            "jroe@mail.example",
            "jdoe@mail.example"
        };
        
        String[] bts = {"OK"};
        // A UserDialog with the text lines and a single OK button.
        new UserDialog(txt, bts, null);
    }
    // Export current diagram state to XFig
    else if (cmd.equals(XFIG_EXP)) {
    	if (Alrolia.DEBUGMODE) {
      	System.err.println("XFig Export...");
      }
      new XFigExportFrame();
    }
    // AOF Settings
    else if (cmd.equals(AOF)) {
      if (Alrolia.DEBUGMODE) {
      	System.err.println("AOF...");
      }
    }
  } // actionPerformed

  /**
   * The cast holds because this listener is only registered on the four checkbox items built in
   * initMenuItems.
   */
  public void itemStateChanged(ItemEvent e) {
    CheckboxMenuItem select = (CheckboxMenuItem) e.getSource();
    if (select.equals(recordItem)) {
      boolean newState = recordItem.getState();
      boolean success = Alrolia.setRecording(newState);
      // If Alrolia refuses the change, the tick is reverted so the menu matches the real state.
      // For example, ticking gives newState true, and a failed setRecording(true) sets the item
      // back to false.
      if (!success)
        recordItem.setState(!newState);
    }
    else if (select.equals(debugItem))
      Alrolia.DEBUGMODE = debugItem.getState();
    else if (select.equals(ioDebugItem))
      Alrolia.IO_DEBUGMODE = ioDebugItem.getState();
    // create MemoryFrame
    else if (select.equals(memFrameItem))
      if (memFrameItem.getState()) {
        // A tick while a window already exists does not open a second one.
        if (memFrame==null)
          memFrame = new MemoryFrame();
      }
      else if (memFrame!=null) {
        // The window is disposed and forgotten, so the next tick creates a new one.
        memFrame.dispose();
        memFrame = null;
      }
  }

  /**
   * A frame for entering the recording file name. OK stores the text through Recorder.setFileName
   * and closes; Cancel only closes.
   */
  private static class FileNameDialog extends Frame {
	  
	  FileNamePanel panel;
	  
	  //the SettingsPopup
	  private final SettingsPopup owner;
	  
	  public FileNameDialog(SettingsPopup owner) {
		  super("Animation file name");
		  
		  this.owner = owner;
		  
        setLayout(new BorderLayout());

        panel = new FileNamePanel(this);
        // Both buttons share one listener, which reads the panel's text field through the
        // enclosing dialog.
        ButtonListener btList = new ButtonListener();
        panel.okButton.addActionListener(btList);
        panel.cancelButton.addActionListener(btList);
        add(panel, BorderLayout.CENTER);

        pack();
        setLocation(200, 150);
        setVisible(true);
	  } // FileNameDialog
  
  	private class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
      		String cmd = e.getActionCommand();
      		// These literals must match the button labels set in FileNamePanel, since the labels
      		// double as action commands.
      		if (cmd.equals("OK")) {
        		// ok
        		Recorder.setFileName(panel.edFileName.getText());
        		closeWindow();
      		}
      		if (cmd.equals("Cancel")) {
        		closeWindow();
      		}
      
    	}
	}	//ButtonListener
  
	public void closeWindow() {
    	dispose();
  	}
  
	/**
	 * Uses a null layout with fixed positions, and its preferred size of 276 by 107 is what pack
	 * applies. The text field starts with the current recording file name.
	 */
	static class FileNamePanel extends Panel {
    	Label    nameLabel;
    	public TextField edFileName;
    	public Button   okButton, cancelButton;
    
    	private final FileNameDialog dialog;
    	public FileNamePanel(FileNameDialog dialog) {
    		this.dialog=dialog;
      		setLayout(null);

      		nameLabel = new Label("Enter file name:");
      		nameLabel.setLocation(10, 10);
      		nameLabel.setSize(110, 13);
      		add(nameLabel);

      		edFileName = new TextField(Recorder.getFileName());
      		edFileName.setLocation(10, 27);
      		edFileName.setSize(255, 30);
      		add(edFileName);

      		okButton = new Button("OK");
      		okButton.setLocation(10, 62);
      		okButton.setSize(80, 30);
      		add(okButton);

      		cancelButton = new Button("Cancel");
      		cancelButton.setLocation(184, 62);
      		cancelButton.setSize(80, 30);
      		add(cancelButton);
      
    	}

    	public Dimension getPreferredSize() {
      		return new Dimension(276, 107);
    	}
  	} //FileNamePanel
  } // FileNameDialog 

} // class SettingsPopup
