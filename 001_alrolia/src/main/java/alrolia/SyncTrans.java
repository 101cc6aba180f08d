package alrolia;

/**
 * Hands transitions to a scheduler and returns when they are finished, so a
 * script keeps its sequential steps while the scheduler runs loop().
 */
public class SyncTrans {

    private Scheduler scheduler;

    public SyncTrans(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Adds the transition and waits for its end. If no run of the scheduler
     * is in progress, the frames are run here with start().
     */
    public void add(Trans trans) {
        scheduler.add(trans);
        // With a run active, this waits for another thread to process trans. Otherwise start()
        // runs here until the scheduler is idle, so it returns only once every queued transition
        // is done.
        if (scheduler.isActive())
            scheduler.waitFor(trans);
        else
            scheduler.start();
    }
}
