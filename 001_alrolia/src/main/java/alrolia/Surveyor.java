package alrolia;

/**
 * Watches a thread and tells its listener when the thread has died by itself; a thread killed
 * with stop() (ControlUnit.stop) is not reported, its killer has told the listeners already.
 * It starts itself on construction.
 */
public class Surveyor extends Thread {

    private SurveyorListener listener;
    private Thread thread;
    private volatile boolean killed = false;

    public Surveyor(SurveyorListener listener, Thread thread) {
        super("ALROLIA-Surveyor");
        this.listener = listener;
        this.thread = thread;
        // A ThreadDeath only marks the thread as killed. Any other uncaught exception still goes
        // to the thread group. This replaces any earlier handler of the watched thread.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                if (e instanceof ThreadDeath)
                    killed = true;
                else
                    t.getThreadGroup().uncaughtException(t, e);
            }
        });
        // A daemon, so watching never keeps the JVM alive.
        setDaemon(true);
        start();
    }

    public void run() {
        // join() is retried after an interrupt until the thread has ended.
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
        // killed is volatile: it is set in the watched thread and read here after join().
        if (!killed) listener.threadHasDied(thread);
    }
}
