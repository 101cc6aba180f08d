package alrolia.io;

import java.io.Serializable;

/**
 * Klasse fuer Speed-Zeitevents mit Info ueber Zustandsaenderung
 * (suspend, resume, neue Geschwindigkeit)
 *
 */
class SpeedEvent implements Serializable {
	
	/**
	 * Typ des Events: 0 = suspend, 1 = resume, sonst neue Geschwindigkeit
	 */
	public int type;
	
	/** Zeitwert bzw. Zeit-Offset des Events */
	public long time;
	
	/** neue Geschwindigkeit oder -1 */
	public int speed;
	
	/**
	 * Konstruktor ohne Geschwindigkeitswert (speed ist -1)
	 */
	public SpeedEvent(int type, long time) {
		// speed is -1 for suspend and resume events, which carry only a time.
		this(type, time, -1);
	}
	
	/**
	 * Konstruktor, erzeugt neuen SpeedEvent-Eintrag vom Typ type zur Zeit 
	 * time mit neuem Geschwindigkeitswert newSpeed
	 * @param type event type
	 * @param time Zeitpunkt
	 * @param newSpeed neuer Geschwindigkeitswert
	 */
	public SpeedEvent(int type, long time, int newSpeed) {
		// Speed.setAttribute reads type 2 as a speed change and ignores any other value besides 0
		// and 1, while toString shows every other type as a speed change.
		this.type=type;
		this.time=time;
		speed=newSpeed;
	}
	
	public String toString() {
		if (type==0) {
			return new StringBuffer()
			.append("Suspend: ")
			.append(time)
			.append("")
			.toString();
		} else if (type==1) {
			return new StringBuffer()
			.append("Resume: ")
			.append(time)
			.append("")
			.toString();
		} else {
			return new StringBuffer()
			.append("Set speed: ")
			.append("timeOffset=")
			.append(time)
			.append(", ")
			.append("newSpeed=")
			.append(speed)
			.toString();
		}
		
	}
	
}
