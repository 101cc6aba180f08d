package alrolia.io;

import alrolia.Alrolia;
import alrolia.Properties;
import alrolia.RecordObject;

/**
 * Diese Klasse repraesentiert die Geschwindigkeit des Abspielers.
 *
 */
public class Speed extends RecordObject {
	
	/**
	 * Keep this value fixed so that stored Speed objects still deserialize.
	 */
	static final long serialVersionUID = -7120492518977220579L;
	/* attribute */
	private static final int SET_SPEED=800;
	/**
	 * These selector numbers are stored with every queued attribute and are matched again in
	 * setAttribute, so recorded data depends on their values. SUSPEND and RESUME are the
	 * numbers of Attribute.SUSPEND and Attribute.RESUME.
	 */
	private static final int RESUME=802;
	private static final int SUSPEND=801;
	private static final int QUIT_ANIM=803;
	private static final int SPEED_EVENT=804;
	/* /attribute */
	
	//momentane Geschwindigkeit des Players in Prozent
	// Beispiel:
	// speed=100	-> Geschwindigkeit ist 100% (unveraendert)
	// speed=200	-> Geschwindigkeit ist 200% (doppelt so schnell)
	// speed=50		-> Geschwindigkeit ist 50% (halb so schnell)
	private int speed=100;
	//Geschwindigkeit (Fliesskomma) (1/100tel von speed)
	public double floatSpeed=1;
	//Zeitstempel der letzten Aenderung der Geschwindigkeit; die aktuelle
	//Zeit wird aus diesem Zeitstempel und timeOffset berechnet
	private long lastSpeedChange=-1;
	
	//Referenzzeit fuer Zeitberechnung
	private long timeOffset=0;
	
	//Fuer suspend/resume Funktionalitaet
	//last suspend time
	private long suspendTime=0;
	/**
	 * Only ever written here, never read.
	 */
	private long suspendTimeOffset=0;
	//letzter getTimeSync()-Wert beim Anhalten, wird beim resume() als
	//timeOffset verwendet
	private long lastTimeSync=0;
	
	//Status-Variable ob Abspieler angehalten ist oder nicht
	private boolean suspended=true;
	
	/**
	 * Standard-Konstruktor
	 */
	public Speed() {
		this(100);
	}
	
	/**
	 * Konstruktor
	 * legt initialSpeed als initiale Geschwindigkeit des Abspielens fest
	 * @param initialSpeed anfaengliche Geschwindigkeit des Abspielens
	 */
	public Speed(int initialSpeed) {
		// The object starts suspended, so getTimeSync(long) returns lastTimeSync (0) until
		// syncSpeed, syncPlaySpeed or resume clears the flag.
		setSpeedTrans(Alrolia.getRecordTime(),Alrolia.timeSync,initialSpeed);
	}
	
	/**
	 * Aendert die Geschwindigkeit des Abspielens auf newSpeed
	 * @param newSpeed neuer Geschwindigkeitswert
	 */
	public synchronized void setSpeed(int newSpeed) {
		// The same timestamp is used for the state change and for the recorded attribute, so
		// replaying the attribute rebuilds the same state.
		long tmp=Alrolia.getRecordTime();
		setSpeedTrans(tmp,Alrolia.timeSync,newSpeed);
		markChanged();
		//Geschwindigkeitsaenderung aufzeichnen
		addAttributeToQueue(SET_SPEED,new Attribute(tmp,
										new SpeedChange(Alrolia.timeSync,newSpeed)));
	}
	
	/**
	 * Zustandsaenderungsfunktion fuer Geschwindigkeitsaenderung (ohne
	 * Aufzeichnung)
	 * @param timeStamp Zeitstempel der Aenderung
	 * @param newOffset neuer Zeit-Offset
	 * @param newSpeed neuer Geschwindigkeitswert
	 */
	private void setSpeedTrans(long timeStamp, long newOffset, int newSpeed) {
		// Rebasing to the moment of the change keeps the time already played: only the span after
		// timeStamp runs at the new speed.
		lastSpeedChange=timeStamp;
		speed=newSpeed;
		timeOffset=newOffset;
		// floatSpeed is derived from speed and must be refreshed whenever speed changes. Example:
		// speed 150 gives 1.5.
		floatSpeed=speed/100.0;
		propertiesChanged();
	}
	
	/**
	 * Setzt den Zeitstempel der letzten Geschwindigkeitsaenderung, setzt den
	 * Zeit-Offset auf 0, hebt das Anhalten auf und zeichnet dies auf
	 * @param newTimeOffset Zeitstempel der Synchronisation
	 */
	public void syncSpeed(long newTimeOffset) {
		long tmp=newTimeOffset;
		// Time offset 0 makes the play time start at 0 at newTimeOffset, at the current speed.
		setSpeedTrans(tmp,0,speed);
		suspended=false;
		markChanged();
		addAttributeToQueue(SET_SPEED,new Attribute(tmp,
									new SpeedChange(0,speed)));
	}
	
	/**
	 * Setzt Zeitstempel und Zeit-Offset und hebt das Anhalten auf (ohne
	 * Aufzeichnung)
	 * @param newTimeOffset Zeitstempel der Synchronisation
	 * @param newLastTimeSync neuer Zeit-Offset
	 */
	protected void syncPlaySpeed(long newTimeOffset, long newLastTimeSync) {
		long tmp=newTimeOffset;
		setSpeedTrans(tmp,newLastTimeSync,speed);
		suspended=false;
	}
	
	/**
	 * Zustandsaenderungsfunktion fuer suspend (ohne Aufzeichnung)
	 * @param tmp Zeitpunkt des Anhaltens
	 * @param lTS Zeitwert beim Anhalten
	 */
	private void suspendTrans(long tmp, long lTS) {
		suspendTime=tmp;
		lastTimeSync=lTS;
		suspended=true;
		propertiesChanged();
	}

	/**
	 * haelt das Abspielen an und zeichnet dies auf
	 * @param tmp Zeitpunkt des Anhaltens
	 */
	public void suspend(long tmp) {
		// Unlike suspendTrans, this computes the frozen time itself instead of taking it from a
		// recording.
		suspendTime=tmp;
		//Zeitwert beim Anhalten merken, muss vor dem Setzen von suspended
		//berechnet werden
		lastTimeSync=getTimeSync(suspendTime);
		// Setting the flag only after getTimeSync is needed, otherwise getTimeSync would return
		// the old lastTimeSync and the frozen time would be stale.
		suspended=true;
		markChanged();
		//Speichert Attribut des Zustand-Wechselns
		addAttributeToQueue(SPEED_EVENT,new Attribute(tmp,
				new SpeedEvent(0,lastTimeSync)));
	}

	/**
	 * Zustandsaenderungsfunktion fuer resume (ohne Aufzeichnung)
	 * @param tP Zeitpunkt des Fortsetzens
	 * @param ltS neuer Zeit-Offset
	 */
	private void resumeTrans(long tP, long ltS) {
		timeOffset=ltS;
		lastSpeedChange=tP;
		suspended=false;
		propertiesChanged();
	}

	/**
	 * setzt das Abspielen ab der beim Anhalten gemerkten Zeit fort und
	 * zeichnet dies auf
	 * @param tP Zeitpunkt des Fortsetzens
	 */
	public void resume(long tP) {
		// Continuing from the frozen value means the suspended span adds no play time.
		timeOffset=lastTimeSync;
		lastSpeedChange=tP;
		suspended=false;
		markChanged();
		//Speichert Attribut des Zustand-Wechselns
		addAttributeToQueue(SPEED_EVENT,new Attribute(tP,
				new SpeedEvent(1,timeOffset)));
	}

	/**
	 * haelt das Abspielen an und zeichnet das Ende der Animation auf
	 * @param tmp Zeitpunkt des Beendens
	 */
	public void quit(long tmp) {
		if (Alrolia.IO_DEBUGMODE)
			System.out.println("Speed::quit() Recording QUIT_ANIM attribute");
		// Suspending first freezes the time at tmp, and the SPEED_EVENT goes into the queue ahead
		// of QUIT_ANIM at the same timestamp.
		suspend(tmp);
		addAttributeToQueue(QUIT_ANIM,new Attribute(tmp,null));
		markChanged();
	}
	
	/** @return true falls suspended, sonst false */
	public boolean isSuspended() {
		return suspended;
	}
	/** @return akutelle Geschwindigkeit (Integer-Wert) */
	public int getSpeed() {
		return speed;
	}
	
	/**
	 * bestimmt die Abspielzeit zu einem Zeitpunkt
	 * @param timePoint Zeitpunkt, bei dem die Zeit bestimmt werden soll
	 * @return Abspielzeit; falls angehalten die beim Anhalten gemerkte Zeit
	 */
	public synchronized long getTimeSync(long timePoint)  {
		if (!isSuspended()) {
			// Play time = timeOffset + floatSpeed * (timePoint - lastSpeedChange), cut toward
			// zero. Example: offset 1000, speed 200, change at 5000, timePoint 5500 gives 1000 +
			// 2.0*500 = 2000. Speed 0 stops the time and negative speeds run it backwards.
			return timeOffset
				+ (long) ((floatSpeed*(double)(timePoint-lastSpeedChange)));
		}	else	return lastTimeSync; 
	}
	
	/**
	 * bestimmt die aktuelle Abspielzeit; im Player-Modus anhand der
	 * Systemzeit, sonst anhand der Aufnahmezeit
	 * @return aktuelle Abspielzeit
	 */
	public synchronized long getTimeSync() {
		// Outside player mode the clock is Alrolia.recordTime, in player mode the system clock.
		if (!Alrolia.isPlayerMode()) {
			if (!isSuspended()) {
				return timeOffset
					+ (long) (floatSpeed*(Alrolia.recordTime-lastSpeedChange));
			}	else	return lastTimeSync;
		}
		return timeOffset
			+ (long) (floatSpeed*(System.currentTimeMillis()-lastSpeedChange));
	}
	
	/**
	 * wendet ein aufgezeichnetes Attribut an
	 */
	public void setAttribute(int selector, Attribute attr) {
		switch (selector) {
		case SET_SPEED:
			SpeedChange o=(SpeedChange)attr.value;
			setSpeedTrans(attr.time,o.timeOffset,o.newSpeed);
			break;
		case RESUME:
			// RESUME and SUSPEND carry a Long value, while suspend() and resume() here queue
			// SPEED_EVENT instead.
			resumeTrans(attr.time,(Long)attr.value);
			break;
		case SUSPEND:
			suspendTrans(attr.time,(Long)attr.value);
			break;
		case QUIT_ANIM:
			AlroliaPlayer jP=AlroliaPlayer.getInstance();
			// QUIT_ANIM can only be applied while a AlroliaPlayer instance exists.
			if (jP==null)
				throw new Error("Speed::received QUIT_ANIM attribute in " +
					"non-player mode!");
			quit(attr.time);
			//eigentliches Beenden uebernimmt der Player-Scheduler
			jP.getPlayerScheduler().quitNotify();
			break;
		case SPEED_EVENT:
			SpeedEvent o1=(SpeedEvent)attr.value;
			// Every branch returns, so control never falls through into the default case below.
			switch(o1.type) {
			case 0: //suspend
				suspendTrans(attr.time,o1.time);
				return;
			case 1: //resume
				resumeTrans(attr.time,o1.time);
				return;
			case 2: //neue Geschwindigkeit
				setSpeedTrans(attr.time,o1.time,o1.speed);
				return;
			default:
				return;
			}
		default:
			super.setAttribute(selector, attr);
			break;
		}
	}

	public Properties getProperties() {
		SpeedProperties b=new SpeedProperties();
		return this.getProperties(b);
	}

	public Properties getProperties(Properties b) {
		// floatSpeed is not stored, and setProperties derives it from speed.
		SpeedProperties props=(SpeedProperties)super.getProperties(b);
		props.speed=speed;
		props.lastSpeedChange=lastSpeedChange;
		props.timeOffset=timeOffset;
		props.suspended=isSuspended();	
		props.suspendTime=suspendTime;
		props.lastTimeSync=lastTimeSync;
		return props;
	}

	public void setProperties(Properties b) {
		super.setProperties(b);
		SpeedProperties props=(SpeedProperties)b;
		suspended=props.suspended;
		suspendTime=props.suspendTime;
		lastTimeSync=props.lastTimeSync;
		lastSpeedChange=props.lastSpeedChange;
		timeOffset=props.timeOffset;
		speed=props.speed;
		// Same derivation as in setSpeedTrans; without it the restored speed would not affect
		// getTimeSync.
		floatSpeed=speed/100.0;
	}

	protected boolean recordStatus() {
		return true;
	}

	public String toString() {
		return getName();
	}

}
