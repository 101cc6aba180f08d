/*
 * Records an animation into two keyframe lists and serializes them to a file. makePasEntry stores
 * Properties of every Recordable and component-panel item as a key frame, or only the changed ones
 * as a delta frame attached to the last key frame. Transitions are queued by registerTransition(s)
 * and unregisterTransitions and are applied to three active tables only when makeTasEntry runs,
 * which likewise emits a full key frame or an add/remove delta frame. saveAnimation ends recording
 * and then confirms saving, or first opens a file dialog. performSaveAnimation writes an
 * Alrolia2Animation object and, in aof mode, appends entries to an ini file.
 */
package alrolia.io;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import alrolia.CompPanel;
import alrolia.Alrolia;
import alrolia.AlroliaError;
import alrolia.Properties;
import alrolia.RecordObject;
import alrolia.Recordable;
import alrolia.Scheduler;
import alrolia.TransStub;
import alrolia.utils.UserDialog;

public class Recorder {

// Strings to identify GUI buttons
  static final String SAVE_ANIM = "Save";
  /**
   * These labels double as the action commands SaveActionListener compares; only SAVE_ANIM leads
   * to a write.
   */
  static final String CANCEL_SAVE = "Cancel";
  
  private Scheduler scheduler;	// for easier access
  
  private Vector tasKeyFrames; 
  private Vector pasKeyFrames;
  /**
   * Record time of the last pas entry; makeTasEntry compares it so a forced pas entry is not made
   * twice at the same record time.
   */
  private long lastPasEntryTimeStamp=-1;

  /**
   * Starting at Integer.MAX_VALUE makes the first makePasEntry and the first makeTasEntry each
   * write a key frame. The delta branches call lastElement() on the key frame lists, which throws
   * if the list is still empty.
   */
  private int numberOfTasChanges=Integer.MAX_VALUE;
  private int numberOfPasChanges=Integer.MAX_VALUE;
  
  /**
   * Queues filled between entries and emptied at the end of every makeTasEntry.
   */
  private Vector tempAddTrans, tempRemoveTrans;	// global to allow for dynamic resizing

  /**
   * Active transitions keyed by a Long of their hashCode: non-absolute ones here, absolute ones in
   * actAbsTranses, and absolute ones with modifier 999 in actPropTranses. Two transitions with the
   * same hashCode in one table overwrite each other.
   */
  private Hashtable actTranses; 
  private Hashtable actAbsTranses;
  private Hashtable actPropTranses;  
  
  /**
   * Scratch list reused by makePasEntry; it is cleared before each use.
   */
  private Vector temporaryItemVector = new Vector(100); // Global for faster access
  
  
  /**
   * Name meaning that no file was chosen; saveAnimation and okSaveAnimation test against it.
   */
  public static final String FILENAME = "<none>";
  private static String fileName = FILENAME;
  /**
   * Set by saveAnimation; it is shown in the confirm dialog and saved as animLength.
   */
  private long stopTime = -1;
  private static Recorder instance = null;
  
  private static String description="";
     
  /**
   * Needs the global scheduler to exist; each new Recorder replaces the static instance.
   */
  public Recorder() throws AlroliaIOException {
    scheduler=Alrolia.getScheduler(); // get instance of global scheduler
    if (scheduler==null)
      throw new AlroliaIOException("Scheduler not instanciated!");
      
    instance=this;
      
    pasKeyFrames = new Vector();
    tasKeyFrames = new Vector();
    tempAddTrans = new Vector();
    tempRemoveTrans = new Vector();
    actTranses = new Hashtable();
    actAbsTranses = new Hashtable();
    actPropTranses = new Hashtable();    
  }
  
  public synchronized void makePasEntry() {
    lastPasEntryTimeStamp=Alrolia.recordTime;
    // A key frame is written once the changes counted since the last key frame reach
    // MAX_PAS_CHANGES. For example, with a limit of 50, deltas of 20 and 30 changes bring the
    // count to 50, so the next call writes a key frame and resets the count to 0.
    boolean needKeyframe = (numberOfPasChanges>=Alrolia.MAX_PAS_CHANGES);
    
    if (needKeyframe) {
      numberOfPasChanges=0;
      PasKeyFrame pasKeyFrame = new PasKeyFrame();
      pasKeyFrame.timeStamp = Alrolia.recordTime;
    
      // collect all items of all component panels
      temporaryItemVector.removeAllElements();
      for (Enumeration compPanels = Alrolia.compPanels(); compPanels.hasMoreElements();) 
        ((CompPanel) compPanels.nextElement()).addAllItems(temporaryItemVector);
      int itemCount = temporaryItemVector.size();
    
      Hashtable recordableHashtable = Alrolia.getRecordableTable();
      int recordableCount = recordableHashtable.size();
          
      // Recordables fill indices 0 to recordableCount-1 and panel items follow; with 3 recordables
      // and 2 items the array has 5 slots and the items sit at 3 and 4.
      pasKeyFrame.properties = new Properties[recordableCount+itemCount];
    
      int i=0;
      // Recordables follow the Hashtable's enumeration order, not the order in which they were
      // added.
      Enumeration e = recordableHashtable.elements();
      while(e.hasMoreElements()) {
        pasKeyFrame.properties[i]=((Recordable)e.nextElement()).getCurrentProperties();
        i++;
      }
    
      for (int j=0;j<itemCount;j++) 
        pasKeyFrame.properties[recordableCount+j]=
          ((Recordable)temporaryItemVector.elementAt(j)).getCurrentProperties();
    
      pasKeyFrames.addElement(pasKeyFrame);
    } else {
      PasDeltaFrame pasDeltaFrame = new PasDeltaFrame();
      pasDeltaFrame.timeStamp = Alrolia.recordTime;
      
      temporaryItemVector.removeAllElements();
      
      Enumeration e = Alrolia.getRecordableTable().elements();
      Recordable r;
      
      // Recordables are tested with hasChanged; the component panels then append their own changed
      // items.
      while (e.hasMoreElements()) {
        r=(Recordable) e.nextElement();
      
        if (r.hasChanged()) 
          temporaryItemVector.addElement(r);
      }
    
      for (e = Alrolia.compPanels();e.hasMoreElements();) 
        ((CompPanel) e.nextElement()).addAllChangedItems(temporaryItemVector);
    
      int changedRecordablesCount = temporaryItemVector.size();
      
      // Each changed object counts once, so many small deltas and one large delta both move toward
      // the next key frame.
      numberOfPasChanges+=changedRecordablesCount;
      
      pasDeltaFrame.properties = new Properties[changedRecordablesCount];
    
      for (int i=0;i<changedRecordablesCount;i++) 
        pasDeltaFrame.properties[i]=
          ((Recordable)temporaryItemVector.elementAt(i)).getCurrentProperties(); 
          
      // Delta frames are nested inside the most recent pas key frame.
      PasKeyFrame lastPasKeyFrame = (PasKeyFrame) pasKeyFrames.lastElement();  
      lastPasKeyFrame.deltaFrames.addElement(pasDeltaFrame);
    }
  }
  
  public synchronized void makeTasEntry() {
    AbsoluteTrans absTmp; 
    
    // The count taken before the queued changes are applied.
    int oldNumberTranses=
      actTranses.size()+actAbsTranses.size()+actPropTranses.size();
    boolean forcePasEntry=false;
    
    // Obsolete transitions are looked for only in the two absolute tables and are queued for
    // removal.
    Enumeration compTrans = actAbsTranses.elements();
    while (compTrans.hasMoreElements()) {
      absTmp=(AbsoluteTrans)compTrans.nextElement();
      if (absTmp.isObsolete()) {
        tempRemoveTrans.addElement(absTmp);
        forcePasEntry=true;
      }
    }

    compTrans = actPropTranses.elements();    
    while (compTrans.hasMoreElements()) {
      absTmp=(AbsoluteTrans)compTrans.nextElement();
      if(absTmp.isObsolete()) {
        tempRemoveTrans.addElement(absTmp);
        forcePasEntry=true;
      }
    }
  
    // Ending an absolute transition forces a pas entry, unless one was already made at this record
    // time.
    if (forcePasEntry&&(lastPasEntryTimeStamp!=Alrolia.recordTime)) {
        
      makePasEntry();
    }

    int numberRemove=tempRemoveTrans.size();
    int numberAdd=tempAddTrans.size();
    
    // For example, 10 active transitions with 2 added and 3 removed gives 9 new transitions and 5
    // changes.
    int newNumberTranses=oldNumberTranses+numberAdd-numberRemove;
    int numberChanges=numberAdd+numberRemove;
  
    // A key frame is also written when the changes are at least as many as the remaining
    // transitions: 4 active, 1 added and 3 removed gives 2 remaining against 4 changes.
    boolean needKeyframe=
      (numberOfTasChanges>=Alrolia.MAX_TAS_CHANGES)||(newNumberTranses<=numberChanges);
    if (!needKeyframe) 
      numberOfTasChanges+=numberChanges;
    else
	  numberOfTasChanges=0;
	
    // Removals run before additions, so a transition queued for both ends up active; removing one
    // that is not active only logs an error.
    for (int i=0;i<tempRemoveTrans.size();i++) 
      removeTransition((TransStub) tempRemoveTrans.elementAt(i));
    
    for (int i=0;i<tempAddTrans.size();i++) 
      addTransition((TransStub) tempAddTrans.elementAt(i));
    
    int checkNumberTranses = 
	actPropTranses.size()+actAbsTranses.size()+actTranses.size();
	  	
    // A mismatch is only logged; the key frame array is sized from the actual table sizes.
    if (checkNumberTranses != newNumberTranses)
      System.err.println("Recorder::makeTasEntry() newNumberTranses==" + 
          newNumberTranses+", checkNumberTranses== "+checkNumberTranses);
	  
    if (needKeyframe) {
      TasKeyFrame tasKeyFrame = new TasKeyFrame();
      tasKeyFrame.timeStamp = Alrolia.recordTime;
      // Links this frame to the latest pas key frame index, which is -1 if none exists yet.
      tasKeyFrame.pasKeyFrame = pasKeyFrames.size()-1;
		
      tasKeyFrame.trans = new TransStub[checkNumberTranses];
      int i=0;
      
      // The key frame lists property transitions first, then absolute ones, then plain ones.
      Enumeration e  = actPropTranses.elements();
      while (e.hasMoreElements()) 
        tasKeyFrame.trans[i++] = (TransStub) e.nextElement();
      
      e = actAbsTranses.elements();
      while (e.hasMoreElements()) 
        tasKeyFrame.trans[i++] = (TransStub) e.nextElement();
      
      e = actTranses.elements();
      while (e.hasMoreElements()) 
        tasKeyFrame.trans[i++] = (TransStub) e.nextElement();
        
      tasKeyFrames.addElement(tasKeyFrame);
    } else {
      TasKeyFrame lastKeyFrame = (TasKeyFrame) tasKeyFrames.lastElement();
		
      TasDeltaFrame tasDeltaFrame = new TasDeltaFrame();
      tasDeltaFrame.timeStamp = Alrolia.recordTime;
	  tasDeltaFrame.pasKeyFrame = pasKeyFrames.size()-1; 
      tasDeltaFrame.addTrans = new TransStub[numberAdd];
      tasDeltaFrame.removeTrans = new TransStub[numberRemove];
      
      // The arrays are sized exactly to the queue lengths, so copyInto fills them completely.
      tempAddTrans.copyInto(tasDeltaFrame.addTrans);
      tempRemoveTrans.copyInto(tasDeltaFrame.removeTrans);
      lastKeyFrame.deltaFrames.addElement(tasDeltaFrame);
    }

    // Clearing the queues makes the next makeTasEntry start from an empty set of changes.
    tempAddTrans.removeAllElements();
    tempRemoveTrans.removeAllElements();
  } 
  
  private void removeTransition(TransStub trans) {
    if (trans.isAbsolute()) {
      // Absolute transitions are removed from their table and closed at the current record time;
      // plain ones are only removed.
      closeTransition((AbsoluteTrans) trans, Alrolia.recordTime);
    } else {
      Object o = actTranses.remove(new Long(trans.hashCode()));
      if ( o == null )
        System.err.println("Recorder::removeTransition() Could not remove transition "+trans 
            +"@" + Alrolia.recordTime+"ms.");
    }
  }
  
  private void addTransition(TransStub trans) {
    if (trans.isAbsolute()) {
      // Modifier 999 selects actPropTranses; closeTransition uses the same test, so the two must
      // agree.
      if (((AbsoluteTrans) trans).getModifier() == 999)
        actPropTranses.put(new Long (trans.hashCode()),trans);
      else
        actAbsTranses.put(new Long (trans.hashCode()),trans);
    } else 
      actTranses.put(new Long (trans.hashCode()),trans);
    
    // Every added transition is stamped with the current record time.
    trans.setRecordingTime(Alrolia.recordTime);
  }
  
  private void closeTransition(AbsoluteTrans closeTrans, long closeTime) {
    Object o;
    if (closeTrans.getModifier()!=999) 
      o=actAbsTranses.remove(new Long(closeTrans.hashCode()));
    else
      o=actPropTranses.remove(new Long(closeTrans.hashCode()));
    if ( o == null ) {
      System.err.println("Recorder::closeTransition() Transition not found:");
      System.err.println("          --> "+closeTrans+"@" 
          + Alrolia.recordTime);
    }
    
	  // closeTrans runs only once for each transition, even when closeTransition is reached again.
	  if (!closeTrans.isClosed()) {
	    closeTrans.closeTrans(closeTime);
	  }
  }
  
  /**
   * Only queues the transition; it becomes active at the next makeTasEntry.
   */
  public void registerTransition(TransStub newTrans, long registerTime) {
    tempAddTrans.addElement(newTrans);
  }
  
  public void registerTransitions(Vector newTrans, long recTime) {
    // The caller's vector is locked while it is copied and then emptied.
    synchronized(newTrans) {
      for(int i=0;i<newTrans.size();i++) 
        tempAddTrans.addElement(newTrans.elementAt(i));
        
      newTrans.removeAllElements();
    }
  }

  public void unregisterTransitions(Vector removeTrans) {
    synchronized(removeTrans) {
      for (int i=0;i<removeTrans.size();i++) 
        tempRemoveTrans.addElement(removeTrans.elementAt(i));
        
      removeTrans.removeAllElements();
    }
  }

  public boolean saveAnimation() {
    stopTime=Alrolia.getRecordTime();
    // The scheduler is told to stop at stopTime before the final entry is made.
    Alrolia.getScheduler().quitNotify(stopTime); // can't record anymore
    // Forcing obsolescence makes the final makeTasEntry remove and close every absolute transition
    // in actAbsTranses.
    obsoleteAbsoluteTransitions(); // set their end-time to "now"
    
    makeTasEntry(); // last transitions of Animation
    
    // Filename is already specified, just save Animation.
    if (!(fileName.equals(FILENAME))&&!(fileName.equals("")))
      okSaveAnimation();
    else
      openFileNameDialog(this);
    
    // Returns true in both branches; the file is written later, only after the user confirms.
    return true; 
  }
       
  protected void okSaveAnimation() {
    // Without a chosen file name, no confirm dialog is shown.
    if(fileName.equals(FILENAME)) return; // Avoid running with FILENAME
    String[] text = {
      "Do you want to save the recorded animation?",
      "",
      "File name: "+fileName,
      "Recorded time: "+stopTime};
    String[] bts = {
      SAVE_ANIM,
      CANCEL_SAVE};
      
    // The write happens only when the SAVE_ANIM button's action reaches SaveActionListener.
    new UserDialog(text, bts, new SaveActionListener());      
  }
  
  private class SaveActionListener implements ActionListener {

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
      String cmd = e.getActionCommand();
      
      // if save button is pressed
      if (cmd.equals(SAVE_ANIM))
        performSaveAnimation();
    }  
    
  }
  
  private void obsoleteAbsoluteTransitions() {
    AbsoluteTrans tmp;
    for (Enumeration ts = actAbsTranses.elements(); ts.hasMoreElements();) {
      tmp=(AbsoluteTrans) ts.nextElement();
      tmp.forceObsolete();
    }
  }
        
  protected void performSaveAnimation() {
    PleaseWaitFrame pwf = new PleaseWaitFrame("Saving in progress...");
        
    if (Alrolia.IO_DEBUGMODE)
      System.out.println("Properties count == " + RecordObject.getPropertiesCount());
        
    try {
      ObjectOutputStream out;
      // When COMPRESS_OUTPUT is set, the object stream goes through a deflater, so a reader must
      // inflate it; closing the object stream flushes and closes the buffer and file beneath it.
      if (Alrolia.COMPRESS_OUTPUT) {
        out = new ObjectOutputStream(new DeflaterOutputStream(
	  new BufferedOutputStream(new FileOutputStream(fileName))));
      }
      else
        out = new ObjectOutputStream(
	  new BufferedOutputStream(new FileOutputStream(fileName)));
      Alrolia2Animation ja = new Alrolia2Animation();
      ja.animLength = stopTime;
      ja.aofStartTime = Alrolia.getAofStartTime();
		
      // This version string is stored in the saved animation object.
      ja.alroliaVersion = "201";
      ja.propertyAccessStream = pasKeyFrames;
      ja.transitionAccessStream = tasKeyFrames;
      ja.recordableTable = Alrolia.getRecordableTable();
      out.writeObject(ja);
      out.close();
      if (Alrolia.isAofMode ()) {
        Alrolia.notifyAofOfAlroliaPlugin ();
    
        String alroliaIniFileName = Alrolia.getAofDocumentPath ()+Alrolia.getAofPlainName ()+
                                    "_alrolia.ini";
        // The FileWriter's append flag adds to the end of an existing ini file rather than
        // overwriting it.
        PrintWriter jout = new PrintWriter (new FileWriter (alroliaIniFileName,true)); // append to end
        jout.println ("jea_file="+getFileName ());
        jout.println ("description="+getDescription ());
        jout.println ("start_time="+Alrolia.getAofStartTime ());
        jout.println ("length="+ja.animLength);
        jout.flush ();
        jout.close ();
      }
    } catch (IOException e) {
      String text[] = {
        "An error has occurred:",
        "",
        e.toString()};

      String buttons[] = {"OK"};
      
      new UserDialog(text, buttons, null);
      e.printStackTrace();
    }
        
    pwf.dispose();
  }
  
  // gets and sets
  public static void setFileName(String fName) {
    // The full path is stored, but the panel shows only its last component: "anims/walk.jea"
    // displays as "walk.jea".
    fileName = fName;
      
    if (Alrolia.IO_DEBUGMODE)
      System.out.println("Output file name set to: "+fileName);
      
    if (RecordPanel.getInstance()!=null) {
      File f = new File(fName);
      RecordPanel.getInstance().displayFileName(f.getName());
    }
  }
  
  public static void openFileNameDialog() {
    openFileNameDialog(null);
  }

  /** With a recorder, the save prompt follows the dialog; alone it only sets the file name. */
  private static void openFileNameDialog(Recorder rec) {
    // Throws AlroliaError unless a main frame was registered.
    if (Alrolia.getApplicationMainFrame()==null)
      throw new AlroliaError("openFileNameDialog()::Application's "+
        "main Frame not set! See alrolia.Alrolia.setApplicationMainFrame()!");
  
    FileDialog fd = 
      new FileDialog(Alrolia.getApplicationMainFrame(),"Set animation file name", FileDialog.SAVE);
    DialogOpener dop = new DialogOpener(rec, fd);
    
    // open dialog asynchronously in a seperate thread
    Thread thread = new Thread(dop);
    thread.start();
  }
  
  public static String getFileName() {
    return fileName;
  }
  
  public static Recorder getInstance() {
    return instance;
  }
  
  public static void setDescription(String description) {
    Recorder.description = description;
  }
  
  public static String getDescription() {
    return description;
  }
}
