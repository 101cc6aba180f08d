/*
 * Runs Trans finish callbacks on a background thread, apart from the caller. postEvent appends a
 * Trans to a queue and wakes the worker. In run() the worker waits while the queue is empty or a
 * static suspended flag is set, then dispatch() takes entries in order and calls each one's
 * dispatchEvent(). Static suspend(), resume() and destroy() act on the last constructed instance.
 */
package alrolia;

import java.util.Vector;

/**
 * Dispatches transhandler events asynchronously in its own thread.
 */

public class TransEvDispatcher implements Runnable {
  protected LibMsgOutput out = new LibMsgOutput(this);
  protected LibMsgOutput warn = new LibMsgOutput(this,0);
  protected LibMsgOutput err = new LibMsgOutput(this,1);
  
  /**
   * A worker runs only while this field names it, so replacing or nulling it retires the old
   * thread at its next check.
   */
  private static volatile Thread thread = null;
  private static TransEvDispatcher inst = null;
  private static boolean suspended = false; // guarded by inst

  private Vector transList = new Vector();
  
  public  TransEvDispatcher() {
    inst = this;
    startThread();
  }

  private void startThread() {
    thread = new Thread(this,"ALROLIA-TrEvDispatch");
    thread.start();
  }
  
  public void run() {
    while (thread == Thread.currentThread()) {
      try {
        synchronized(this) {
          while (thread == Thread.currentThread() && (suspended || transList.isEmpty())) {
            this.wait(); // wait for dispatch
          }
        }
      } catch (Exception e) {}
      dispatch();
    }
  }
  
  public void dispatch() {
    boolean notEmpty = true;
    Trans trans;
    while (notEmpty) {
      synchronized(this) {
        if (suspended || transList.isEmpty() || thread != Thread.currentThread()) break;
        trans = (Trans)transList.elementAt(0);
        transList.removeElementAt(0);
        notEmpty = !transList.isEmpty();
      }
      // Called outside the lock, so a handler can post new events without blocking.
      trans.dispatchEvent();
    }
  }
    
  public synchronized void clear() {
    while (!transList.isEmpty()) {
      transList.removeElementAt(0);
    }
  }
  
  public synchronized void postEvent(Trans trans) {
    transList.addElement(trans);
    synchronized(this) { 
      notifyAll();
    }
  }

  public static boolean exists() {
    return thread!=null;
  }
  
  public static void resume() {
    if (exists()) synchronized(inst) { suspended = false; inst.notifyAll(); }
  }
  
  public static void suspend() {
    if (exists()) synchronized(inst) { suspended = true; inst.notifyAll(); }
  }

  public static void destroy() {
    if (inst !=null) { 
      inst.clear();
    }
    // The new thread is suspended, so later events queue until resume().
    if (exists()) { // retire the thread and start a new, suspended one
      suspend();
      thread = null;
      inst.startThread();
      suspend();
    }
  }

}
