package gallatra;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JOptionPane;

import gallatra.operation.OperationQueue;
import gallatra.operation.SimpleOperation;
import gallatra.plugin.OperationExecuter;
import gallatra.plugin.PlugInHandler;

/**
 * Holds one exercise: its filename, metadata, mode, difficulty, data structure object and
 * operation recorder, and forwards update events to registered listeners in list order. The
 * operation executer and the operation lists are static, so every instance shares them.
 */
public class SimpleExercise {

    /**
     * default filename. Used for testing and fast loads.
     */
    private final String defaultFilename = "untitled.xml";
    /**
     * Filename of the exercisefile
     */
    private String filename;
    /**
     * Vector of all ExerciseUpdateObjects
     */
    private Vector updateObjects;
    /**
     * Datastructure object for the actual DS
     */
    private Object dsObject;
    /**
     * The by the exercise used operationexecuter (switching at runtime is
     * possible)
     */
    public static OperationExecuter operationExecuter;
    /**
     * The operationRecoder of this exercise
     */
    private OperationRecorder operationRecorder = null;
    /**
     * the PlugInHandler to load new Exercisetypes
     */
    private PlugInHandler plugInHandler;
    /**
     * A Vector of the availableOperations
     */
    public static Vector availableOperations;
    /**
     * A Vector of the availableSubOperations
     */
    public static Vector availableSubOperations;
    /**
     * the location where the datas are located
     */
    protected String dataDirectory;
    /**
     * The actual mode of the exercise. The Exercise has to set the mode by
     * itself.
     */
    protected int mode;
    /**
     * the exercises metadata
     */
    protected MetaData metaData;
    /**
     * the difficulty of the loaded/created exercise
     */
    protected int difficulty;

    /**
     * Constructor for an empty exercise
     */
    public SimpleExercise() {
        updateObjects = new Vector();
        plugInHandler = new PlugInHandler(this);

        // init() must run after the listener vector exists, because it registers the operation
        // recorder as a listener.
        init();
    }// SimpleExercise

    // ---------------------- B A S E ---------------------

    /**
     * initialize the exercise
     */
    public void init() {
        filename = defaultFilename;
        mode = 0;
        difficulty = 0;
        dsObject = null;

        metaData = new MetaData();
        metaData.setDifficulty(difficulty);

        dataDirectory = null;

        // On a second init() the old recorder is unregistered first, so only one recorder ever
        // stays in the listener list.
        if (operationRecorder != null) {
            removeExerciseUpdateListener(operationRecorder);
        }
        operationRecorder = new OperationRecorder();

        // The recorder starts with a null entry before any real operation is added.
        operationRecorder.add(null);

        // The recorder goes to the front of the list so it sees each event before the views do.
        addExerciseUpdateListenerFirst(operationRecorder);
    }// init

    /**
     * switching the exercise to another "type" (i.e plugin the new
     * operationexecuter and datastructure) Overridden in derived classes
     * 
     * @param plugin  the plugin for the type the exercise is to switch to
     */
    public void switchTo(String plugin) {
        // only creating a simpleExercise is possible in SimpleGALLATRA
    }

    /**
     * returns the <code>PlugInHandler</code> of this exercise.
     */
    public PlugInHandler getPlugInHandler() {
        return plugInHandler;
    }// getPlugInHandler

    /*
     * sets the PlugInHandler to the <code>PlugInHandler</code> given.
     */
    public void setPlugInHandler(PlugInHandler pih) {
        plugInHandler = pih;
    }// setPlugInHandler

    /**
     * add an ExerciseUpdateListener that gets informed about changes in the
     * exercise loading a new exercise, changing the availableOperations etc.
     */
    public void addExerciseUpdateListener(ExerciseUpdateListener eul) {
        updateObjects.add(eul);
    }// addExerciseUpdateListener

    /**
     * add an ExerciseUpdateListener that gets the first informed about changes
     * in the exercise loading a new exercise, changing the availableOperations
     * etc.
     */
    public void addExerciseUpdateListenerFirst(ExerciseUpdateListener eul) {
        // Index 0 puts this listener ahead of all earlier ones, so it is notified first.
        updateObjects.add(0, eul);
    }// addExerciseUpdateListenerFirst

    /**
     * remove an ExerciseUpdateListener that gets informed about changes in the
     * exercise loading a new exercise, changing the availableOperations etc.
     */
    public void removeExerciseUpdateListener(ExerciseUpdateListener eul) {
        updateObjects.remove(eul);
    }// removeExerciseUpdateListener

    /**
     * delegate the event to all ExerciseUpdateListeners
     */
    public void sendExerciseUpdateMessages(ExerciseUpdateEvent event) {
        // -- test if for a redo event the redo action is possible

        if (event.getID() == ExerciseUpdateEvent.CLEAR_FOLLOWING) {
            // CLEAR_FOLLOWING events are dropped when the recorder has no next operation, so no
            // listener is told of a redo that cannot happen.
            if (getOperationRecorder().getNextOperation() == null) {
                return;
            }// if
        }// if

        // Listeners are notified in vector order; anything added with
        // addExerciseUpdateListenerFirst comes before the rest.
        Enumeration en = updateObjects.elements();

        while (en.hasMoreElements()) {
            ((ExerciseUpdateListener) en.nextElement()).exerciseUpdate(event);
        }// while
    }// sendExerciseUpdateMessages

    /**
     * get the filename of the exercise.
     */
    public String getFilename() {
        return filename;
    }// getFilename

    /**
     * get the default filename for workspace. This is the name of the
     * file/exercise that can be loaded and saved without an extra dialog.
     */
    public String getDefaultFilename() {
        return defaultFilename;
    }// getDefaultFilename

    /**
     * set the filename of the exercise
     */
    public void setFilename(String fn) {
        filename = fn;
        // Event FILENAME_CHANGED tells every listener that the filename changed.
        ExerciseUpdateEvent event = new ExerciseUpdateEvent(this,
                ExerciseUpdateEvent.FILENAME_CHANGED);
        sendExerciseUpdateMessages(event);
    }// setFilename

    /**
     * set the filename of the exercise to the default filename
     */
    public void setDefaultFilename() {
        setFilename(getDefaultFilename());
    }// setDefaultFilename

    /**
     * set the data directory for the exercise
     */
    public void setDataDirectory(String directory) {
        dataDirectory = directory;
    }// setDataDirectory

    /**
     * get the data directory for this exercise
     */
    public String getDataDirectory() {
        return dataDirectory;
    }// getDataDirectory

    /**
     * set the available operations for the exercise
     */
    public void setAvailableOperations(Vector v) {
        // This sets the static field, so the change affects every exercise instance.
        availableOperations = v;
    }// setAvailableOperations

    /**
     * get the available operations for the exercise
     */
    public Vector getAvailableOperations() {
        return availableOperations;
    }// getAvailableOperations

    /**
     * set the available sub operations for the exercise
     */
    public void setAvailableSubOperations(Vector v) {
        availableSubOperations = v;
    }// setAvailableSubOperations

    /**
     * get the available sub operations for the exercise
     */
    public Vector getAvailableSubOperations() {
        return availableSubOperations;
    }// getAvailableSubOperations

    /**
     * sets a new operation executer
     */
    public static void setOperationExecuter(OperationExecuter oe) {
        // Static: switching the executer affects every exercise, and getRatings() in loadConfig
        // and save goes through it.
        operationExecuter = oe;
    }// setOperationExecuter

    /**
     * get the used operation executer
     */
    public static OperationExecuter getOperationExecuter() {
        return operationExecuter;
    }// getOperationExecuter

    /**
     * get the meta-data
     */
    public MetaData getMetaData() {
        return metaData;
    }// getMetaData

    /**
     * set new the meta-data
     */
    public void setMetaData(MetaData meta) {
        metaData = meta;
    }// setMetaData

    /**
     * updates the init and todo ratings of the metadata saved.
     */
    public void updateMetaDataInitTodoRating() {
        getMetaData().setInitRating(
                getOperationRecorder().getAllInitOperationQueue().getRating());
        getMetaData().setTodoRating(
                getOperationRecorder().getAllTodoOperationQueue().getRating());
    }// updateMetaDataInitTodoRating

    /**
     * sets the actual mode of the exercise
     */
    public void setMode(int mode) {
        this.mode = mode;
        // The mode is kept both here and in the metadata, so the two stay in step.
        metaData.setMode(mode);
    }// setMode

    /**
     * returns the actual mode of the exercise
     */
    public int getMode() {
        return mode;
    }// getMode

    /**
     * sets the difficulty of the exercise
     */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
        // The difficulty is kept both here and in the metadata, so the two stay in step.
        metaData.setDifficulty(difficulty);
    }// setDifficulty

    /**
     * returns the difficulty of the exercise
     */
    public int getDifficulty() {
        return difficulty;
    }// getDifficulty

    /**
     * Set the dataStructure of the exercise
     */
    public void setDSObject(Object o) {
        dsObject = o;
    }// setDSObject

    /**
     * Returns the datastructure of the exercise
     * 
     * @return dsObject the actuel datastructeobject of the exercise
     */
    public Object getDSObject() {
        return dsObject;
    }// getDSObject

    /**
     * get the operation recorder to go through the operations
     */
    public OperationRecorder getOperationRecorder() {
        return operationRecorder;
    }// getOperationRecorder

    /**
     * informs all ExerciseUpdateListeners about the executed operation, if
     * the given object is an operation
     * 
     * @param obj  the executed object
     */
    public void operationExecuted(Object obj) {
        // Objects that are not SimpleOperation are ignored and no event is sent.
        if (obj instanceof SimpleOperation) {
            // Event OPERATION_EXECUTED carries the executed operation to the listeners.
            ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this,
                    ExerciseUpdateEvent.OPERATION_EXECUTED);

            eue.setOperation((SimpleOperation) obj);
            sendExerciseUpdateMessages(eue);
        }// if
    }// operationExecuted

    // ---------------------- L O A D I N G . ---------------------

    /**
     * loads this exercise
     * 
     * @param filename  the xml-file to load
     */
    public HashMap load(String filename) {
        // Returns null if the file cannot be read or the config is rejected; otherwise returns the
        // first map in the file. Operations are not loaded here; load(HashMap) does that.
        Vector v = XMLFileAccess.load(filename);

        if (v == null) {
            return null;
        }// if

        HashMap ht = (HashMap) v.firstElement();

        boolean ok = loadConfig(ht);

        if (!ok) {
            return null;
        }// if
        else {
            return ht;
        }// else
    }// load

    /**
     * loads given config
     * 
     * @param ht  the config
     */
    public boolean loadConfig(HashMap ht) {
        // The type is read from a scratch MetaData first, so the plugin can be switched before the
        // real metadata is overwritten.
        String oldType = metaData.getType(), newType;

        // -- 1. prepare / switch to right exercise type

        // -- 2. switch to new metadata version
        MetaData m = new MetaData();

        m.load(ht.get("Meta-Data"));
        newType = m.getType();

        if (!newType.equals(oldType)) {
            // -- load new plugin by type
            String plugInID = getPlugInHandler().getPlugInID(newType);

            // An unknown type shows a dialog and returns false, leaving the current metadata as it
            // was.
            if (plugInID == null) {
                JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(),
                        "Error: Unknown type. Cant load PlugIn!");
                return false;
            }// if
            switchTo(plugInID);
        }// if

        // --- 3. load config
        metaData.load(ht.get("Meta-Data"));
        difficulty = metaData.getDifficulty();
        // setDifficulty and setMode write the values back into metaData and keep the fields in
        // step with it.
        setDifficulty(difficulty);
        setMode(metaData.getMode());

        // -- 4. load ratings
        if (ht.containsKey("Ratings")) {
            // Ratings are optional in the file and are only loaded when that key is present.
            getOperationExecuter().getRatings().load(
                    (Vector) ht.get("Ratings"));
        }// if
        return true;
    }// loadConfig

    /**
     * loads given operations into this exercise
     * 
     * @param ht  the operations
     */
    public boolean load(HashMap ht) {
        // -- 1. load operations
        OperationQueue initOps = new OperationQueue(), todoOps = new OperationQueue();

        initOps.load((Vector) ht.get("InitOperations"));
        todoOps.load((Vector) ht.get("TodoOperations"));

        // -- 2. transfer operations to exercise
        operationRecorder.clear();

        // first some to init
        operationRecorder.addOperations(initOps.toVector());
        // then something to todo
        operationRecorder.goInTodoMode();
        operationRecorder.addOperations(todoOps.toVector());

        return true;
    }// load

    // ---------------------- S A V I N G . ---------------------

    /**
     * saves this exercise
     * 
     * @param filename  the xml-file to create
     */
    public HashMap save(String filename) {
        // The map keys here must match the keys that load, loadConfig and EvalExercise read.
        HashMap ht = new HashMap();
        OperationQueue initOps = operationRecorder.getAllInitOperationQueue();
        OperationQueue todoOps = operationRecorder.getAllTodoOperationQueue();

        // The ratings are worked out fresh from the recorder queues so the saved metadata matches
        // the saved operations.
        metaData.setInitRating(initOps.getRating());
        metaData.setTodoRating(todoOps.getRating());

        ht.put("Meta-Data", metaData.save());
        ht.put("InitOperations", initOps.save());
        ht.put("TodoOperations", todoOps.save());

        ht.put("Ratings", getOperationExecuter().getRatings().save());

        // With a null filename the map is only built and returned, and nothing is written to disk.
        if (filename != null) {
            Vector v = new Vector();

            v.add(ht);

            boolean result = XMLFileAccess.save(filename, v);

            if (!result) {
                // On a write failure the user sees a dialog, but the map is still returned.
                JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(),
                        "Cant save file: '" + filename + "' !" + "\n\n"
                                + "--> File not saved!");
            }// if
        }// if

        return ht;
    }// save

}// class SimpleExercise
