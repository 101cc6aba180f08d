package alrolia;

/**
 * Watches a thread and tells its listener when the thread has died.
 * It starts itself on construction.
 */
public class Surveyor extends Thread {

    private SurveyorListener listener;
    private Thread thread;

    public Surveyor(SurveyorListener listener, Thread thread) {
        super("ALROLIA-Surveyor");
        this.listener = listener;
        this.thread = thread;
        setDaemon(true);
        start();
    }

    public void run() {
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
        }
        listener.threadHasDied(thread);
    }
}
