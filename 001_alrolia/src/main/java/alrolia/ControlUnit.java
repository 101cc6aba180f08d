package alrolia;

import java.applet.Applet;
import java.util.Vector;

import alrolia.io.Recorder;

/**
 * Presents a simple interface for ALROLIA applications to control 
 * the animation. Allows to start, stop, and pause the animation.
 *
 * By registering as ControlUnitListener, applications can react
 * automatically to changes in the animation state.
 *
 * @see alrolia.ControlUnitListener
 */
public class ControlUnit
implements SurveyorListener {

    /** parent scheduler */
    Scheduler scheduler;

    /** AlroliaApplication running the animation */
    AlroliaApplication runnable = null;

    /** SurveyorListerner to notify */
    SurveyorListener surveyor = null;

    /** animation thread */
    Thread thread = null;

    /** list of ControlUnitListeners */
    private Vector<ControlUnitListener> listeners;

    /** current play speed */
    private int playSpeed;

    /**
     * Set only at the end of a successful construction and never cleared here, so the class allows
     * one ControlUnit per class loader.
     */
    private static boolean instanciated = false;

    /**
     * Constructor.
     */
    public ControlUnit(AlroliaApplication runnable, Scheduler scheduler)
        {
            this(runnable, scheduler, null);
        }

    /**
     * Constructor. May only be called once.
     */
    public ControlUnit(AlroliaApplication runnable, Scheduler scheduler, 
                       SurveyorListener surveyor)
        {
            // A second instance fails with an Error rather than an Exception, so a catch of
            // Exception does not trap it.
            if (instanciated) {
                throw new Error(
                    "ControlUnit can only be instanciated once!");
            }
            this.scheduler = scheduler;
            this.runnable = runnable;
            this.surveyor = surveyor;
             // create list of listeners
            listeners = new Vector<>();
            // determine codeBase
            if (runnable instanceof Applet) {
                // the application is an applet, and the method
                // getCodeBase() is available
                Alrolia.setCodeBase(((Applet)runnable).getCodeBase());
                // The applet reference and code base are only available when the application is
                // itself an Applet.
                Alrolia.setApplet((Applet)runnable);
                Alrolia.setAppletMode(true);
            } else {
                // Outside an applet there is no code base, so it is set to null.
                Alrolia.setCodeBase(null);
                Alrolia.setAppletMode(false);
            }
                // set Recorder's description
            Recorder.setDescription(runnable.getClass().getName());
            // Set last, so a constructor that throws earlier does not block a later attempt.
            instanciated = true;
        }
    
    /**
     * Establishes the Actor thread and starts all Scheduler threads (and
     * thus the animation). It also notifies all regstered listeners via
     * animationPlay().
     */
    public void play() {
        // On the first call a new animation thread is started and a Surveyor is given this unit
        // and that thread. Later calls only resume a paused scheduler; play() while running does
        // nothing.
        if (thread == null) {
            thread = new Thread(runnable,"ALROLIA-Animation");
            thread.start();
            new Surveyor(this,thread);
            scheduler.resume();
            TransEvDispatcher.resume();
            for (int i=0; i<listeners.size(); i++)
                listeners.elementAt(i).animationPlay();
        } else if (scheduler.isPaused()) {
            scheduler.resume();
            TransEvDispatcher.resume();
            for (int i=0; i<listeners.size(); i++)
                listeners.elementAt(i).animationPlay();
        }
    }
    
    /**
     * Pauses all Scheduler Threads (and thus the animation). It also notifies
     * all regstered listeners via animationPause().
     */
    public void pause() {
        // pause() before the first play() does nothing.
        if (thread == null) return;
        // When the scheduler no longer accepts transitions, pausing is not possible and the
        // animation is reset, which reloads it through initAlrolia().
        if (scheduler.isAcceptingTransitions()) {
            scheduler.suspend();
            TransEvDispatcher.suspend();
            for (int i=0; i<listeners.size(); i++)
                listeners.elementAt(i).animationPause();
        } else
            reset();
    }
    
    /**
     * Stops all Scheduler Threads (and thus the animation). It also notifies
     * all regstered listeners via animationStop().
     */
    public void stop() {
        if (Alrolia.DEBUGMODE) System.out.println("ControlUnit::STOP");
        if (thread == null) return;
        // The scheduler is suspended before the thread is killed. The field is cleared so the next
        // play() starts a fresh thread. A thread that has already ended leads to reset() instead.
        if (thread.isAlive()) {
            scheduler.suspend();
            TransEvDispatcher.destroy();
            thread.stop();
            thread = null;
            scheduler.resetAll();
            for (int i=0; i<listeners.size(); i++)
                listeners.elementAt(i).animationStop();
        } else
            reset();
    }
    
    /**
     * Unloads the animation from memory. AlroliaApplication.initAlrolia() is
     * called. So, it is the applications responsibility to implement 
     * this method in an appropriate manner. I.e. all animation objects, that
     * have been created with an Applet's init()-method, have to be recreated.
     */
    public void reset() {
        // A live thread is stopped first, so listeners get animationStop() before
        // animationReset().
        if (thread != null) {
            if (thread.isAlive())
                stop();
            else
                thread = null;
        }
        for (int i=0; i<listeners.size(); i++)
            listeners.elementAt(i).animationReset();
        // The scheduler is emptied before initAlrolia(), so recreated objects are added to a clean
        // scheduler.
        scheduler.clear();
        runnable.initAlrolia();
        TransEvDispatcher.destroy();
    }

    /**
     * Clears a finished animation thread so that play() can start
     * the animation again without reloading the init-data.
     */
    public void enablePlay() {
        // A live thread is left untouched and the dispatcher is not destroyed.
        if (thread != null) {
            if (thread.isAlive()) {
                System.err.println("ControlUnit::enablePlay() animation thread still alive!");
                return;
            } else
                thread = null;
        }
        TransEvDispatcher.destroy();
    }
    
    /**
     * Quits the application by terminating the JVM, not only the
     * ALROLIA runtime.
     */
    public void quit() {
        System.exit(0);
    }

    /**
     * Implements SurveyorListener interface. Callback method which will 
     * be called if thread dies automatically
     */
    public void threadHasDied(Thread thread) {
        if (Alrolia.DEBUGMODE)
            System.err.println("Thread has died: "+thread.toString());
        this.thread = null;
        // Listeners are told animationStop(), and the SurveyorListener passed at construction, if
        // any, is notified last.
        scheduler.clear();
        scheduler.suspend();
        for (int i=0; i<listeners.size(); i++) {
            ControlUnitListener cul = listeners.elementAt(i);
            cul.animationStop();
        }
        if (surveyor != null) surveyor.threadHasDied(thread);
    }


    /** 
     * Adds listener. A registered listener is notified by method call
     * on any change of the animation state.
     */
    synchronized
    public void addControlUnitListener(ControlUnitListener cul) {
        // Listeners are called in registration order; the same listener added twice is notified
        // twice.
        listeners.addElement(cul);
    }

    /**
     * Removes listener.
     */
    synchronized
    public void removeControlUnitListener(ControlUnitListener cul) {
        listeners.removeElement(cul);
    }
    
    /**
     * The speed is passed on unchecked, first to the scheduler and then to every listener.
     */
    synchronized
    public void setSpeed(int speed) {
        playSpeed = speed;
        scheduler.speedChanged(playSpeed);
        for (int i=0; i<listeners.size(); i++)
            listeners.elementAt(i).speedChanged(playSpeed);
    }
}
