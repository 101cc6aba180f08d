package gallatra.plugin;

import java.io.File;
import java.net.URL;
import java.util.Vector;

import gallatra.Exercise;
import gallatra.SimpleExercise;
import gallatra.feedback.FeedbackGenerator;
import gallatra.plugin.binqueue.BinQueue;
import gallatra.plugin.binqueue.BinQueueAnalyse;
import gallatra.plugin.binqueue.BinQueueInteractive;
import gallatra.plugin.fibheap.FibHeapAnalyse;
import gallatra.plugin.fibheap.FibHeapExt;
import gallatra.plugin.fibheap.FibHeapInteractive;
import gallatra.plugin.fibheap.FibHeapKBFormulaEvaluator;
import gallatra.plugin.fibheap.FibHeapOperationExecuter;

/**
 Loads an exercise type (plug-in) into an exercise: its data structure, mouse listener, operation
 executer with ratings, available (sub)operations, data directory, feedback formula evaluator and
 the analyser that generates operations.
 Known plug-ins: "FibHeap" and "BinQueue".
 */
public class PlugInHandler {

  /** the operations of the heap plug-ins */
  private static final String[] HEAP_OPERATIONS = {"INSERT", "DELETE_MIN", "DELETE", "DECREASE_KEY"};

  /** the sub-operations of the heap plug-ins */
  private static final String[] HEAP_SUBOPERATIONS = {"SETKEY", "CUT", "MARK", "UNMARK",
    "NEWFHEAPMELD", "LINK", "UPDATEMIN", "REMOVE"};

  private SimpleExercise exercise;

  /** the analyser of the loaded plug-in */
  private Analysable analysable = null;

  public PlugInHandler(SimpleExercise exercise) {
    this.exercise = exercise;
  }

  /**
   * returns the id of the plug-in for an exercise type, or null if no plug-in handles the type
   */
  public String getPlugInID(String type) {
    // The id is the type name itself. Matching is case-sensitive, and a null type gives null.
    if ("FibHeap".equals(type) || "BinQueue".equals(type))
      return type;
    return null;
  }

  /**
   * loads the plug-in with the given id into the exercise; an unknown id changes nothing
   */
  public void load(String plugInID) {
    // This also covers a null id, so the equals calls below never see null.
    if (getPlugInID(plugInID) == null)
      return;

    // the data structure comes first: the mouse listener reads it in its constructor
    if (plugInID.equals("BinQueue"))
      exercise.setDSObject(new BinQueue());
    else
      exercise.setDSObject(new FibHeapExt());

    // Only a full Exercise gets the mouse listener and the formula evaluator; a plain
    // SimpleExercise gets only the data structure, the operations and the directory.
    if (exercise instanceof Exercise) {
      if (plugInID.equals("BinQueue"))
        Exercise.interactive = new BinQueueInteractive((Exercise) exercise);
      else
        Exercise.interactive = new FibHeapInteractive((Exercise) exercise);
      // Set on the class for both plug-ins, and always the Fibonacci heap evaluator.
      FeedbackGenerator.setKBFormulaEvaluator(new FibHeapKBFormulaEvaluator((Exercise) exercise));
    }

    // BinQueue has no executer of its own; templates are worked out on a Fibonacci heap copy
    OperationExecuter oe = new FibHeapOperationExecuter();
    Vector operations = new Vector(), subOperations = new Vector();
    for (int i = 0; i < HEAP_OPERATIONS.length; i++)
      operations.add(HEAP_OPERATIONS[i]);
    for (int i = 0; i < HEAP_SUBOPERATIONS.length; i++) {
      subOperations.add(HEAP_SUBOPERATIONS[i]);
      // Each sub-operation is worth 1 point.
      oe.getRatings().put(HEAP_SUBOPERATIONS[i], 1);
    }
    // Set through the class rather than this exercise, so each load replaces the executer set by
    // the previous load.
    SimpleExercise.setOperationExecuter(oe);
    if (plugInID.equals("BinQueue"))
      analysable = new BinQueueAnalyse();
    else
      analysable = new FibHeapAnalyse();
    exercise.setAvailableOperations(operations);
    exercise.setAvailableSubOperations(subOperations);

    // both heap plug-ins share the feedback knowledge base of the Fibonacci heap
    exercise.setDataDirectory(getDataDirectory("gallatra/plugin/fibheap/feedbackkb.txt"));

    // Recorded last, so it is only reached for a known id.
    exercise.getMetaData().setType(plugInID);
  }

  /**
   * returns the analyser of the loaded plug-in, null before a plug-in is loaded
   */
  public Analysable getAnalysable() {
    return analysable;
  }

  /**
   * returns the folder holding the given resource file as a file path ending in a separator, so
   * that files like feedbackkb.txt can be read beside the plug-in's classes (the file itself is
   * looked up, since a package folder of the same name may come first on the class path)
   */
  private static String getDataDirectory(String resourcePath) {
    URL url = PlugInHandler.class.getClassLoader().getResource(resourcePath);
    // Only a file: URL can become a folder path; a resource packed in a jar gives another protocol
    // and takes the fallback.
    if (url != null && url.getProtocol().equals("file")) {
      try {
        // For example, a file in .../gallatra/plugin/fibheap gives that folder plus a trailing
        // separator.
        return new File(url.toURI()).getParent() + File.separator;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // The fallback keeps everything up to and including the last '/', e.g.
    // "gallatra/plugin/fibheap/"; a path with no '/' gives "".
    return resourcePath.substring(0, resourcePath.lastIndexOf('/') + 1);
  }

}
