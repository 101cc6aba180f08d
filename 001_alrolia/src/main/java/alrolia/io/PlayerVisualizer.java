package alrolia.io;

public interface PlayerVisualizer {

	long getVisualizedTime();
	void setTime(long newTime);
	
	/** Sets the animation time. */
	void setAnimTime(long newTime);
	/**
	 * A false result ends PlayerScheduler.start() at that tick.
	 */
	boolean isTimeOK(long playSync);

}
