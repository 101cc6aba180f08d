/*
 * Builds a fixed-layout AWT strip of tool buttons, a speed slider and three labels, and forwards
 * play, pause, reset and quit commands to a ControlUnit it creates. Play, pause, reset and quit
 * first check their own button's enabled state, then switch the buttons so that only valid next
 * commands stay enabled; stop and threadHasDied skip that check. Button commands come from a
 * press/release tracker rather than mouseClicked. Slider values are doubled into a speed
 * percentage, and a background thread refreshes the recording clock every 100 ms.
 */
package alrolia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import alrolia.utils.LightLabel;
import alrolia.utils.SettingsPopup;
import alrolia.utils.ToolButton;

/**
 * Control unit for AlroliaPlayer.
 */
public class ControlPanel 
  extends Panel 
  implements SurveyorListener, FrameStatDisplay {

  /**
   * Tags given to each ToolButton and matched in MyMouseAdapter.realMouseClicked to choose the
   * command.
   */
  protected static final int PLAY =1;
  protected static final int PAUSE =2;
  protected static final int STOP =3;
  protected static final int RESET =4;
  protected static final int QUIT =5;
  
  private ControlUnit controlUnit;
  private ToolButton tbPlay;
  private ToolButton tbPause;
  private ToolButton tbReset;
  private ToolButton tbQuit;
  private Scrollbar speedControl;
  private LightLabel lbFrames;
  private LightLabel lbSpeed;
  LightLabel lbRecTime;
  
  private SettingsPopup settingsPopup;

  /**
   * True only while reset() runs, so a threadHasDied notice arriving during controlUnit.reset()
   * leaves the buttons alone and just clears the flag.
   */
  private boolean resetting = false;

/**
 * Creates a control unit using the given player and scheduler.
 * @param runnable AlroliaApplication instance to control.
 * @param scheduler Scheduler executing the player's threads.
 */
  public ControlPanel(AlroliaApplication runnable, Scheduler scheduler) {
    super();
    // The control unit receives this panel, and the scheduler registers it as a FrameStatDisplay.
    controlUnit = new ControlUnit(runnable, scheduler, this);
    scheduler.addFrameStatDisplay(this);

    // Null layout: every child below is placed with explicit pixel positions and sizes.
    setLayout(null);
    setSize(330,60);
    setBackground(new Color(0xD5D5D5));

	final String path = "images/";
	// One shared adapter serves all four buttons and tells them apart by their tag.
	final MyMouseAdapter ml = new MyMouseAdapter(this);
	
	Dimension dim = new Dimension(45, 27);
	// Dimension is used here as an x/y point for each button's top-left corner; buttons sit at x
	// 2, 52, 102 and 172.
	Dimension pos = new Dimension(2, 2);
    tbPlay = new ToolButton(null, pos, dim,
			    (path + "play.gif"), null, PLAY, false, ml);
    tbPlay.setDisabledImage(path + "playdis.gif");
    add(tbPlay);

    pos = new Dimension(52, 2);
    tbPause = new ToolButton(null, pos, dim,  
		    (path + "pause.gif"), null, PAUSE, false, ml);
    tbPause.setDisabledImage(path + "pausedis.gif");
	add(tbPause);

    pos = new Dimension(102, 2);
    tbReset = new ToolButton(null, pos, dim,  
		    (path + "reset.gif"), null, RESET, false, ml);
    tbReset.setDisabledImage(path + "resetdis.gif");
	add(tbReset);

    pos = new Dimension(172, 2);
    tbQuit = new ToolButton(null, pos, dim,  
		    (path + "quit.gif"), null, QUIT, false, ml);
    tbQuit.setDisabledImage(path + "quitdis.gif");
	add(tbQuit);

	// In an applet the quit button stays disabled, so quit() rejects the command.
	if(Alrolia.isApplet()) 
		tbQuit.setEnabled(false);
      
    // Speed controller
    speedControl = new Scrollbar(Scrollbar.HORIZONTAL,50,30,1,330);
    // The slider has range 1..330 with a 30-wide thumb, so AWT limits its value to 1..300, which
    // SpeedChangeListener turns into 2%..600%.
    speedControl.setSize(new Dimension(262,12));
    speedControl.setLocation(5, 40);

    add(speedControl);
    speedControl.addAdjustmentListener(new SpeedChangeListener());

    // Frame-rate / play speed display at the right
    lbFrames = new LightLabel("0.0 fps");
    lbFrames.setLocation(274,5);
    lbFrames.setSize(60,16);
    add(lbFrames);
    // The starting 100% matches the slider's initial value 50 doubled.
    lbSpeed = new LightLabel("100%");
    lbSpeed.setLocation(274,37);
    lbSpeed.setSize(60,16);
    add(lbSpeed);

    // Filled by the thread below with the h:mm:ss.ddd text from getTimeString.
    lbRecTime = new LightLabel("0:00:00.000");
    lbRecTime.setLocation(274,21);
    lbRecTime.setSize(130,16);
    add(lbRecTime);
    // refreshes the record time display while recording
    Thread recRepaint = new Thread(){
      public void run(){
        // Polls forever every 100 ms; the label changes only while recording, so the last recorded
        // time stays shown afterwards.
        while (true){
	  if(Alrolia.isRecording())
	      lbRecTime.setText(getTimeString(Alrolia.getRecordTime()));
	  try{
	    Thread.sleep(100);
          } catch (InterruptedException ex){
          }
	}
      }
    };
    recRepaint.start();

    // initially only PLAY is enabled
    tbPlay.setEnabled(true);
    tbPause.setEnabled(false);
    tbReset.setEnabled(false);

    settingsPopup = new SettingsPopup();

		
	// The popup is attached to this panel so MouseClickListener can show it at the click position.
	this.add(settingsPopup);

    addMouseListener(new MouseClickListener(this));
  }

  /**
   * Command: starts playing/capturing from the current scroll position
   */
  public void play(){
    // Play is accepted only when its button is enabled, so direct calls follow the same rules as
    // clicks.
    if (!tbPlay.isEnabled()) {
      System.err.println("ControlPanel::play() not possible!");
      return;
    }
    // While playing, only Pause is usable; Reset becomes available only after pause or stop.
    tbPlay.setEnabled(false);
    tbPause.setEnabled(true);
    tbReset.setEnabled(false);
    controlUnit.play();
  }

  /**
   * Command: pauses playing/capturing at the current scroll position
   */
  public void pause(){
    if (!tbPause.isEnabled()) {
      System.err.println("ControlPanel::pause() not possible!");
      return;
    }
    // Paused: playing may resume or the player may be reset.
    tbPlay.setEnabled(true);
    tbPause.setEnabled(false);
    tbReset.setEnabled(true);
    controlUnit.pause();
  }

  /**
   * Command: stops playing/capturing at the current scroll position
   */
  public void stop(){
    // No guard here: stop always runs and leaves only Reset enabled.
    tbPlay.setEnabled(false);
    tbPause.setEnabled(false);
    tbReset.setEnabled(true);
    controlUnit.stop();
  }
  /**
   * Command: resets the player
   */
  public void reset(){
    if (!tbReset.isEnabled()) {
      System.err.println("ControlPanel::reset() not possible!");
      return;
    }
	
    // The flag is set before controlUnit.reset() so a thread death it triggers is not treated as
    // an unexpected stop.
    resetting = true;
    controlUnit.reset();
    // After a reset the buttons return to their initial state with only Play enabled.
    tbPlay.setEnabled(true);
    tbPause.setEnabled(false);
    tbReset.setEnabled(false);
    resetting = false;
  }

  /**
   * Command: quits via the control unit
   */
  public void quit(){
    if (!tbQuit.isEnabled()) {
      System.err.println("ControlPanel::quit() not allowed!");
      return;
    }
    controlUnit.quit();
  }

  /**
   * Returns the dimension of the AlroliaPlayer for the GUI
   * @see java.awt.Panel#getPreferredSize()
   */
  public Dimension getPreferredSize(){
    return new Dimension(360,60);
  }

  /**
   * Adds a ControlUnitListener interface which gets notified
   * when a command is issued.
   */
  public void addControlUnitListener(ControlUnitListener cul){
    controlUnit.addControlUnitListener(cul);
  }

  /**
   * Removes a ControlUnitListener interface
   */
  public void removeControlUnitListener(ControlUnitListener cul){
    controlUnit.removeControlUnitListener(cul);
  }

  /**
   * Event notification if a registered thread dies (!)
   */
  public void threadHasDied(Thread thread) {
    // An unexpected thread death leaves the same buttons as stop(), but without calling
    // controlUnit.stop().
    if (!resetting) {
      tbPlay.setEnabled(false);
      tbPause.setEnabled(false);
      tbReset.setEnabled(true);
	} else
      resetting = false;
  }
  /**
   * Turns Play on in both the control unit and the button, leaving Pause and Reset as they are.
   */
  public void enablePlay() {
    controlUnit.enablePlay();
    tbPlay.setEnabled(true);
  }

  /**
   * displays the frame rate
   */
  public void displayFps(double fpsRate){
    // round to one digit after decimal point
    double fpsRound = (double)Math.round(fpsRate * 10.0) / 10.0;
    // Example: 24.37 becomes round(243.7)=244, then 24.4, shown as "24.4 fps".
    lbFrames.setText(fpsRound + " fps");
  }

  /**
   * Propagates speed slider changes to the control unit
   */
  class SpeedChangeListener implements AdjustmentListener{
    public void adjustmentValueChanged(AdjustmentEvent e){
      // The panel is disabled while the new speed is applied; slider value 75 shows "150%" and
      // calls setSpeed(150).
      ControlPanel.this.setEnabled(false);
      ControlPanel.this.lbSpeed.setText(2*e.getValue() + "%");
      ControlPanel.this.controlUnit.setSpeed(2*e.getValue());
      ControlPanel.this.setEnabled(true);
    }
  }

  /**
   * Builds click behaviour from press and release: a command runs only if the mouse is released
   * while still over the button it was pressed on.
   */
  static class MyMouseAdapter extends MouseAdapter {
    private ToolButton pressedButton_;
    private boolean isInButton_;
    private final ControlPanel panel;
    
    MyMouseAdapter(ControlPanel panel) {
        pressedButton_ = null;
        isInButton_ = false;
        this.panel = panel;
    }

    /**
     * Empty: commands come from mouseReleased, and handling clicks here too would run each command
     * twice.
     */
    public void mouseClicked(MouseEvent e){
    }
    
    public void realMouseClicked(MouseEvent e){   
      int tag=((ToolButton)e.getSource()).getTag();
      ((ToolButton)e.getSource()).getSubTag();
      // No button here is created with the STOP tag, so that case is not reached from this panel's
      // buttons.
      switch(tag){
        case PLAY:
        	if (Alrolia.DEBUGMODE) System.err.println("ControlPanel::PLAY");
        	panel.play();
        	break;
        case PAUSE:
        	if (Alrolia.DEBUGMODE) System.err.println("ControlPanel::PAUSE");
        	panel.pause();
        	break;
        case STOP:
        	if (Alrolia.DEBUGMODE) System.err.println("ControlPanel::STOP");
        	panel.stop();
        	break;
        case RESET:
        	if (Alrolia.DEBUGMODE) System.err.println("ControlPanel::RESET");
        	panel.reset();
        	break;
        case QUIT:
        	if (Alrolia.DEBUGMODE) System.err.println("ControlPanel::QUIT");
        	panel.quit();
        	break;
      }
    }
    
    public void mousePressed(MouseEvent e){
        pressedButton_ = (ToolButton)e.getSource();
        isInButton_ = true;
    }
    
    public void mouseReleased(MouseEvent e){
        // mouseExited clears isInButton_ and mouseEntered on the same button sets it again, so
        // dragging off before releasing cancels the command.
        if (isInButton_) realMouseClicked(e);
        pressedButton_ = null;
    }
    
    public void mouseEntered(MouseEvent e){
        if (pressedButton_ != null && (ToolButton)e.getSource() == pressedButton_) {
            isInButton_ = true;
        }
    }
    
    public void mouseExited(MouseEvent e){
        if (pressedButton_ != null && (ToolButton)e.getSource() == pressedButton_) {
            isInButton_ = false;
        }
    }
  }
  /**
   * Pads to two digits: 7 gives "07", while 42 passes through as "42".
   */
  private String make2(int i) {
      String tmp=""+i;

      if(tmp.length()==1)
   	  return "0"+tmp;
      else
   	  return tmp;
    }
  /**
   * Pads milliseconds to three digits: 5 gives "005", 45 gives "045".
   */
  private String make3(long i) {
      String tmp=""+i;

      switch(tmp.length()){
      case 1:	  return "00"+tmp;
      case 2:	  return "0"+tmp;
      default:    return tmp;
      }
    }

  /** return elapsed time as string h:mm:ss.ddd */
  public String getTimeString(long timeStamp){
    long span;
   	  
    span = timeStamp;
    // Example: 3723045 ms gives hours=1, remainder 123045; minutes=2, remainder 3045; seconds=3,
    // remainder 45; result "1:02:03.045". Each modulo equals subtracting the whole units, since
    // span is below one more unit.
    int hours=(int)(span/3600000L);	// 3600000 = 60*60*1000
    if (hours>0)
       span = span % (hours*3600000);
    int minutes=(int)(span/60000L);	// 60000 = 60*1000
    if (minutes>0)
       span = span % (minutes*60000);
    int seconds=(int)(span/1000L);
    if (seconds>0)
       span = span % (seconds*1000);
    return (hours + ":" + make2(minutes) + ":" + make2(seconds) + "." + make3(span));
  }
  /**
   * isPopupTrigger may be true on press or on release depending on the platform, so clicked and
   * released events run the same check as pressed.
   */
  private static class MouseClickListener extends MouseAdapter {
      private final ControlPanel panel;

    private MouseClickListener(ControlPanel panel) {
        super();
        this.panel = panel;
    }

    public void mouseClicked(MouseEvent e) {
		mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
    	mousePressed(e);
	}
	
    public void mousePressed(MouseEvent e) {
    	if (e.isPopupTrigger()) {
			panel.settingsPopup.initItems();
			panel.settingsPopup.show(
			    e.getComponent(), e.getX(), e.getY());
		}
	}
}
}
