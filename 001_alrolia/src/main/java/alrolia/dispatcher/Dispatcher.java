package alrolia.dispatcher;

import java.util.Vector;

import alrolia.ControlUnitListener;
import alrolia.Scheduler;
import alrolia.Trans;

/**
 * Starts a group of transitions on the scheduler once its begin time has passed. The time is
 * animation time counted from proceed(): it stands still while the control panel pauses, runs at
 * the panel's play speed, and stop or reset cancels whatever has not been started yet.
 * Subclasses may do other work at the begin time (dispatch()) and at an end time (finish()).
 */
public class Dispatcher implements ControlUnitListener, Runnable {

    /**
     * Play speed in percent. Shared by all dispatchers, so that the ones built anew after a reset
     * start with the speed the control panel last reported.
     */
    private static volatile int speed = 100;

    protected Scheduler scheduler;
    private long begin;
    private long end = -1;
    private Vector transes = new Vector();

    private boolean paused = false;
    private boolean stopped = false;
    private boolean dispatched = false;
    private Thread thread = null;
    /** animation time in ms passed since proceed() */
    private double elapsed = 0;

    /**
     * @param scheduler The scheduler that runs the transitions.
     * @param begin Animation time in ms from proceed() to the start of the transitions.
     */
    public Dispatcher(Scheduler scheduler, long begin) {
        this.scheduler = scheduler;
        this.begin = begin;
    }

    /**
     * Adds a transition that is started at the begin time, together with the others.
     */
    public void addTrans(Trans trans) {
        transes.addElement(trans);
    }

    /**
     * Sets the animation time in ms from proceed() at which finish() is called; -1 (the
     * default): never.
     */
    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * Starts the clock. With begin 0 the transitions are started at once, in the caller's thread;
     * otherwise a thread of its own waits for the begin time. A second call does nothing.
     */
    public void proceed() {
        synchronized (this) {
            if (thread != null || dispatched || stopped) {
                return;
            }
            if (begin > 0 || end >= 0) {
                thread = new Thread(this, "ALROLIA-Dispatcher");
                thread.setDaemon(true);
            }
            if (begin <= 0) {
                dispatched = true;
            }
        }
        if (begin <= 0) {
            dispatch();
        }
        if (thread != null) {
            thread.start();
        }
    }

    public void run() {
        if (!isDispatched()) {
            if (!waitUntil(begin)) {
                return;
            }
            synchronized (this) {
                dispatched = true;
            }
            dispatch();
        }
        if (end >= 0 && waitUntil(end)) {
            finish();
        }
    }

    private synchronized boolean isDispatched() {
        return dispatched;
    }

    /**
     * Waits until the animation time reaches time; returns false if stopped before.
     */
    private synchronized boolean waitUntil(long time) {
        long last = System.currentTimeMillis();
        while (!stopped && elapsed < time) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                return false;
            }
            long now = System.currentTimeMillis();
            if (!paused) {
                elapsed += (now - last) * speed / 100.0;
            }
            last = now;
        }
        return !stopped;
    }

    /**
     * Called at the begin time: hands the transitions to the scheduler, several of them as one
     * group so that they start together.
     */
    protected void dispatch() {
        if (transes.size() == 1) {
            scheduler.add((Trans) transes.firstElement());
        } else if (transes.size() > 1) {
            Trans[] group = new Trans[transes.size()];
            transes.copyInto(group);
            scheduler.add(group);
        }
    }

    /**
     * Called at the end time set by setEnd(); does nothing here.
     */
    protected void finish() {
    }

    public void speedChanged(int newSpeed) {
        speed = newSpeed;
    }

    public synchronized void animationPlay() {
        paused = false;
    }

    public synchronized void animationPause() {
        paused = true;
    }

    public synchronized void animationStop() {
        stopped = true;
        notifyAll();
    }

    public synchronized void animationReset() {
        stopped = true;
        notifyAll();
    }
}
