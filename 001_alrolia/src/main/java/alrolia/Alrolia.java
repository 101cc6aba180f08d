package alrolia;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Frame;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import alrolia.io.AlroliaIOException;
import alrolia.io.RecordPanel;
import alrolia.io.Recorder;

/**
 * Static settings, clocks and registries of the ALROLIA runtime.
 */
public class Alrolia {

  // -> settings
  public static boolean DEBUGMODE = false;
  public static boolean IO_DEBUGMODE = false;
  /** write recorded animations through a DeflaterOutputStream */
  public static boolean COMPRESS_OUTPUT = true;
  public static Color DEFAULT_BGCOLOR = new Color(0xD5D5D5);
  /** attribute changes after which an absolute transition is closed */
  public static int MAX_ABS_TRANS = 100;
  /** ms of inactivity after which an absolute transition is closed */
  public static int TRANSITION_DELAY = 1000;
  /** accumulated changes after which a full key frame is written */
  public static int MAX_PAS_CHANGES = 100;
  public static int MAX_TAS_CHANGES = 100;
  /** XFig export: running depth, and pixel to XFig unit (1200 dpi) factors */
  public static int XFIG_DEPTH = 999;
  /**
   * A pixel offset of 100 is written as 1500 XFig units.
   */
  public static int XFIG_X_SCALE = 15;
  public static int XFIG_Y_SCALE = 15;
  // <-

  // -> clocks (ms)
  /** time elapsed since drawing start of the transition being processed */
  public static long drawSync = 0;
  /** animation time (speed and pauses applied) */
  public static long timeSync = 0;
  /** current position of the player */
  public static long playSync = 0;
  /** record clock, sampled once per frame by the scheduler */
  public static long recordTime = 0;
  /** wall clock time at which the record clock shows 0 */
  private static long recordStart = System.currentTimeMillis();
  // <-

  private static Scheduler scheduler = null;
  /**
   * Keyed by the boxed id, so registering a second Recordable with the same id replaces the first.
   */
  private static Hashtable recordables = new Hashtable();
  /**
   * Holds each CompPanel once; updateDisplay() repaints them in registration order.
   */
  private static Vector compPanelList = new Vector();
  private static boolean recording = false;
  private static boolean playerMode = false;
  private static boolean appletMode = false;
  private static Applet applet = null;
  private static URL codeBase = null;
  private static Frame mainFrame = null;
  private static AofClient aofClient = null;
  /**
   * The connection is tried only on the first AOF call; after a failure it is not tried again.
   */
  private static boolean aofChecked = false;
  /** wall clock at which the AOF clock showed aofClient.aofRecordTime */
  private static long aofConnected = 0;

  /** returns the global scheduler, or null if none has been created */
  public static Scheduler getScheduler() {
    return scheduler;
  }

  /** makes s the global scheduler (done by the Scheduler's constructor) */
  static void setScheduler(Scheduler s) {
    scheduler = s;
  }

  /** repaints all registered CompPanels */
  public static void updateDisplay() {
    for (Enumeration e = compPanels(); e.hasMoreElements();)
      ((CompPanel)e.nextElement()).updateDisplay();
  }

  // -> record clock
  /** returns the record clock read now */
  public static long getRecordTime() {
    // Read live from the wall clock, unlike recordTime, which holds only the last sampled value.
    return System.currentTimeMillis() - recordStart;
  }

  /** lets the record clock start again at 0 */
  static void resetRecordTime() {
    recordStart = System.currentTimeMillis();
    // The sampled field is zeroed too, so it matches the restarted clock until the next sample.
    recordTime = 0;
  }
  // <-

  // -> recording
  public static boolean isRecording() {
    return recording;
  }

  /**
   * Switches recording on or off. Switching on needs the global scheduler;
   * switching off stops the recorder and saves the animation.
   * @return true if the recording state is as requested
   */
  public static boolean setRecording(boolean b) {
    // Already in the requested state: the recorder is neither made nor saved.
    if (b == recording) return true;
    if (b) {
      Recorder recorder;
      try {
        // If the recorder cannot be made, recording stays off and false is returned.
        recorder = new Recorder();
      } catch (AlroliaIOException e) {
        System.err.println("Alrolia::setRecording() " + e.getMessage());
        return false;
      }
      // The flag is set before the scheduler starts recording, so isRecording() already reads true
      // inside startRecording().
      recording = true;
      scheduler.startRecording(recorder);
    } else {
      try {
        Recorder.getInstance().saveAnimation();
      } finally {
        recording = false;
        scheduler.stopRecording();
      }
    }
    // The record button is enabled only while no recording runs.
    if (RecordPanel.getInstance() != null)
      RecordPanel.getInstance().setRecordEnabled(!recording);
    return true;
  }
  // <-

  // -> modes
  public static boolean isPlayerMode() {
    return playerMode;
  }

  public static void setPlayerMode(boolean b) {
    playerMode = b;
  }

  public static boolean isApplet() {
    return appletMode;
  }

  public static void setAppletMode(boolean b) {
    appletMode = b;
  }

  public static void setApplet(Applet a) {
    applet = a;
  }

  public static Applet getApplet() {
    return applet;
  }

  public static void setCodeBase(URL url) {
    codeBase = url;
  }

  public static URL getCodeBase() {
    return codeBase;
  }

  public static Frame getApplicationMainFrame() {
    return mainFrame;
  }

  public static void setApplicationMainFrame(Frame f) {
    mainFrame = f;
  }
  // <-

  // -> recordables
  public static void registerRecordable(Recordable r) {
    recordables.put(new Long(r.getID()), r);
  }

  public static void unregisterRecordable(long id) {
    recordables.remove(new Long(id));
  }

  public static Recordable findRecordable(long id) {
    return (Recordable)recordables.get(new Long(id));
  }

  public static Hashtable getRecordableTable() {
    return recordables;
  }

  public static Enumeration compPanels() {
    return compPanelList.elements();
  }

  public static void addCompPanel(CompPanel cp) {
    if (!compPanelList.contains(cp))
      compPanelList.addElement(cp);
  }
  // <-

  // -> AOF (external recorder on localhost:6002)
  /** true if the AOF recorder could be reached (tried once) */
  public static boolean isAofMode() {
    if (!aofChecked) {
      aofChecked = true;
      try {
        aofClient = new AofClient();
        // Taken right after the connection so it pairs with aofClient.aofRecordTime for
        // getAofStartTime().
        aofConnected = System.currentTimeMillis();
      } catch (IOException e) {
        aofClient = null;
      }
    }
    return aofClient != null;
  }

  /** tells the AOF recorder that an animation file has been saved */
  public static void notifyAofOfAlroliaPlugin() {
    if (!isAofMode()) return;
    try {
      // One line per saved file: "jea_file=" followed by the file name.
      aofClient.out.writeBytes("jea_file=" + Recorder.getFileName() + "\n");
      aofClient.out.flush();
    } catch (IOException e) {
      System.err.println("Alrolia::notifyAofOfAlroliaPlugin() " + e);
    }
  }

  public static String getAofDocumentPath() {
    return isAofMode() ? aofClient.aofDocumentPath : "";
  }

  public static String getAofPlainName() {
    return isAofMode() ? aofClient.plainName : "<none>";
  }

  /** returns the AOF clock at which the recording began (record time 0), or -1 */
  public static long getAofStartTime() {
    // Example: AOF clock 50000 at connection, connected at wall time 10000, recordStart 12000,
    // gives 50000 + 12000 - 10000 = 52000.
    return isAofMode() ? aofClient.aofRecordTime + recordStart - aofConnected : -1;
  }
  // <-
}
