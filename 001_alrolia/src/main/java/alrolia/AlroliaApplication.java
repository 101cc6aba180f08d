package alrolia;

/**
 * An animation program: run() is the animation script, executed in its own
 * thread when Play is pressed; initAlrolia() builds the scene and is called
 * again on Reset.
 *
 * @see alrolia.ControlUnit
 */
public interface AlroliaApplication extends Runnable {

    /**
     * (re)creates all animation objects in their start state
     */
    public void initAlrolia();
}
