package gallatra.jedasnew;

/**
 * GALLATRA's player of recorded ALROLIA animations: the alrolia.io player without its own
 * "Time Control" window (MileBex seeks with its TimeSlider). Being an alrolia.io.AlroliaPlayer, it is
 * what alrolia.io.AlroliaPlayer.getInstance() returns during a replay.
 */
public class AlroliaPlayer extends alrolia.io.AlroliaPlayer {

    /**
     * @param jeaFile the recorded animation
     * @param showPanels open a frame for each recorded CompPanel
     */
    public AlroliaPlayer(String jeaFile, boolean showPanels) {
        super(jeaFile, showPanels, false);
    }

    /** @return the player last created, if it is a GALLATRA one, else null */
    public static AlroliaPlayer getInstance() {
        alrolia.io.AlroliaPlayer player = alrolia.io.AlroliaPlayer.getInstance();
        // instanceof is false for null as well, so the result is null both when there is no player
        // and when the player is a plain alrolia.io one.
        return (player instanceof AlroliaPlayer) ? (AlroliaPlayer) player : null;
    }
}
