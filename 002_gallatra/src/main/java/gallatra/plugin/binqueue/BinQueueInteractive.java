package gallatra.plugin.binqueue;

import gallatra.Exercise;
import gallatra.plugin.fibheap.FibHeapInteractive;

/**
* Interactive BinQueue. This class extends FibHeapInteractive, so it
* can be interactively manipulated.
*/
public class BinQueueInteractive extends FibHeapInteractive {

  boolean firstTime;

  public BinQueueInteractive(Exercise exercise) {
   // All behaviour comes from FibHeapInteractive.
   super(exercise);
  }

}
