package gallatra;

/**
  * Used for receiving state changes of Exercise.
  * 
  * @see     Exercise
  */

public interface ExerciseUpdateListener
{
    /**
      * Passes the ExerciseUpdateEvent to any ExerciseUpdateListener.
      * The Listener should update itself according to the state changes stored in ExerciseUpdateEvent.
      * 
      * @see ExerciseUpdateEvent
      */
    public void exerciseUpdate(ExerciseUpdateEvent event);
}
