package alrolia;

/**
 * Implemented by objects that want to know when a watched thread has ended.
 *
 * @see alrolia.Surveyor
 */
public interface SurveyorListener {

    /**
     * called once the watched thread has died
     */
    public void threadHasDied(Thread thread);
}
