/*
 * Snapshot of the Speed playback clock, filled by Speed.getProperties and restored by
 * Speed.setProperties.
 */
package alrolia.io;

import alrolia.Properties;

public class SpeedProperties extends Properties {
	
	static final long serialVersionUID = -9016044672651783511L;
	public long lastSpeedChange;
	public long timeOffset;
	public int speed;
	public boolean suspended;
	public long suspendTime,lastTimeSync;
	
}
