package alrolia;

/**
 * Implemented by objects that want to be notified on events like
 * animation start, stop.
 *
 * @see alrolia.ControlUnit
 */
public interface ControlUnitListener {

    /**
     * called by source objects to notify changes in play speed
     */
    public void speedChanged(int newSpeed);
    
    /**
     * called by source objects to notify animation start
     */
    public void animationPlay();
    
    /**
     * called by source objects to notify animation pause
     */
    public void animationPause();
    
    /**
     * called by source objects to notify animation stop
     */
    public void animationStop();

    /**
     * called by source objects to notify animation reset
     */
    public void animationReset();
}
