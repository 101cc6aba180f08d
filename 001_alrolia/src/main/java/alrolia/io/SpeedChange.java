package alrolia.io;

import java.io.Serializable;

/**
 * Klasse fuer Speichern einer Geschwindigkeitsaenderung: Zeit-Offset und
 * neue Geschwindigkeit
 *
 */
class SpeedChange implements Serializable {
	
	/**
	 * Keep fixed, since SpeedChange objects are serialized inside recorded attributes.
	 */
	static final long serialVersionUID = 8708193271404811739L;
	
	/** Zeit-Offset nach der Aenderung */
	long timeOffset;			
	/**  neuer Geschwindigkeitswert */
	int newSpeed;							
	
	/**
	 * Konstruktor erwartet Zeit-Offset timeOffset und newSpeed als neuen 
	 * Geschwindigkeits-Wert nach dem Aendern
	 * @param timeOffset Zeit-Offset
	 * @param newSpeed neuer Geschwindigkeitswert
	 */
	public SpeedChange(long timeOffset, int newSpeed) {
		this.timeOffset=timeOffset;
		this.newSpeed=newSpeed;
	}
	
	public String toString() {
		return new StringBuffer()
		.append("{timeOffset=")
		.append(timeOffset)
		.append(", newSpeed=")
		.append(newSpeed)
		.append("}")
		.toString();
	}
}
