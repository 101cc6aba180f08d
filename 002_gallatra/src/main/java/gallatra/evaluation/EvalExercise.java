package gallatra.evaluation;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;

import alrolia.Alrolia;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.GALLATRA;
import gallatra.OperationRecorder;
import gallatra.SimpleExercise;
import gallatra.XMLFileAccess;
import gallatra.jedasnew.RecordFrame;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SubOperationQueue;
import gallatra.treeoperationview.TreeOperationView;
import gallatra.utils.FileLocation;
import gallatra.utils.MyWindowListener;

/** 
 * The EvalExercise is a exercise for evaluation of executed and recorded exercises 
 */
public class EvalExercise extends Exercise implements ExerciseUpdateListener {

    /** The tree for the actual operations */
    private TreeOperationView treeOperationView;
    /** the commentview for the comments about what happens */
    private CommentView commentView;

    private TimeStampRecorder timeStampRecorder;

    private javax.swing.Timer modifiedTimer;

    /**
     * Constructor for an empty exercise
     */
    public EvalExercise(String type) {
        // Listeners are notified in the order added: tree view, comments, time stamps, then this
        // exercise itself.
        super(type);
        treeOperationView = new TreeOperationView(this);
        addExerciseUpdateListener(treeOperationView);
        commentView = new CommentView(this);
        addExerciseUpdateListener(commentView);
        timeStampRecorder = new TimeStampRecorder(this);
        addExerciseUpdateListener(timeStampRecorder);
        addExerciseUpdateListener(this);

        modifiedTimer = null;
    }//constructor

    /**
     * returns the treeOperationView of this exercise.
     */
    public TreeOperationView getTreeOperationView() {
        return treeOperationView;
    }//getTreeOperationView

    /**
     * returns the commentView of this exercise.
     */
    public CommentView getCommentView() {
        return commentView;
    }//getCommentView

    // ---------------------- L O A D I N G . ---------------------

    /**
     * loads given config
     * @param ht the config
     */
    public boolean loadCompleted(HashMap ht) {
        // A timer left over from an earlier evaluation is stopped so it cannot mark the newly
        // loaded exercise as modified.
        if (modifiedTimer != null) {
            modifiedTimer.stop();
        }//if

        // -- 1. delete JEA file, if exists
        File file = new File(FileLocation.alroliaRecordingFilename);
        // An old recording file is removed so that saveEvaluated only finds a recording made after
        // this load.
        if (file.exists()) {
            file.delete();
        }//if
        
        // -- 1. prepare / switch to right exercise type
        reset();
        
        // --- 3. load config
        metaData.load(ht.get("Meta-Data"));
        difficulty = metaData.getDifficulty();
        setDifficulty(difficulty);
        setMode(metaData.getMode());

        // -- 4. load ratings
        if (ht.containsKey("Ratings")) {
            SimpleExercise.getOperationExecuter().getRatings().load((Vector) ht.get("Ratings"));
        }//if

        // -- 2. load stuff
        OperationQueue init = new OperationQueue(), todo = new OperationQueue(), acco = new OperationQueue();

        // A key missing from the map is passed on as null to OperationQueue.load.
        init.load((Vector) ht.get("InitOperations"));
        todo.load((Vector) ht.get("TodoOperations"));
        acco.load((Vector) ht.get("AccomplishedOperations"));
        // the task is rated as its loaded operations are, so that a file with unset ratings is
        // saved with the right ones
        metaData.setInitRating(init.getRating());
        metaData.setTodoRating(todo.getRating());


        // -- 3. make new exercise recipe with all operations and commit it
        Vector exOps = new Vector();

        // The replay script is: event DSOBJECT_HIDE, the init operations, a GO_IN_TODO-MODE marker
        // (SPECIAL), events CLEAR_PRECEDING and FINISHED_LOADING, each accomplished operation
        // followed by its sub-operations (if it is not executed), then event DSOBJECT_SHOW. Event
        // FINISHED_LOADING is what ends the loading phase in CommentView.
        exOps.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.DSOBJECT_HIDE));

        exOps.addAll((Vector) init.toVector().clone());
        
        // first separating operation
        ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this, ExerciseUpdateEvent.SPECIAL);
        eue.setMessage("GO_IN_TODO-MODE");
        exOps.add(eue);

        exOps.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.CLEAR_PRECEDING));
        exOps.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.FINISHED_LOADING));

        // then only the accomplished operations
        for (int i = 0; i < acco.length(); i++) {
            Operation op = acco.get(i);
            exOps.add(op);
            if (op.isExecuted()) continue; // recorded without its steps, as in OperationRecorder

            SubOperationQueue soq = op.getSubOperationQueue();
            for (int j = 0; j < soq.length(); j++) {
                exOps.add(soq.get(j));
            }//for
        }//for
        exOps.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.DSOBJECT_SHOW));

        // addFullLoadedMessage adds to the script and returns the vector that gets committed.
        exOps = addFullLoadedMessage(exOps);

        // Undo/redo and the recorder are cleared before commit, so the replay starts from an empty
        // state.
        getUndoRedo().clear();
        setDSObject(getUndoRedo().getDSObject());
        getOperationRecorder().clear();
        // -------------------- try adding all successive operations
        commit(exOps);
        
        metaData.setEvaluatorName("<Please enter your name!>");
        metaData.actualizeEvaluatorDate();
        metaData.setEvaluatorState("in process");
        metaData.setEvaluatorScore("<?> of 100");

        return true;
    }//loadCompleted

    // ---------------------- E X E R C I S E - U P D A T E - L I S T E N E R . ---------------------

    /**
     * notifies this ExerciseUpdateListener of new events.
     * @param e the notified event
     */
    public void exerciseUpdate(ExerciseUpdateEvent e) {
        // Event FULL_LOADED starts the review: it jumps to the beginning, enables navigation, and
        // starts a one-second poll that marks the exercise modified once a Alrolia recording runs.
        if (e.getID() == ExerciseUpdateEvent.FULL_LOADED) {
            // first guess of correctness: if there are checks that this exercise is correct for operations replace this
            treeOperationView.markCorrectness(false,true);

            jumpToBeginning();
            treeOperationView.enableJumping();
            treeOperationView.enableStop();
            // mark the exercise as modified as soon as a Alrolia recording runs
            final Exercise ex = this;

            modifiedTimer = new javax.swing.Timer(1000, new ActionListener() { // 1 second
                public void actionPerformed(ActionEvent e) {
                    if (Alrolia.isRecording()) {
                        // The timer stops itself after the first hit, so modified is set only
                        // once.
                        ex.setModified(true);
                        ((javax.swing.Timer) e.getSource()).stop();
                    }//if
                }//actionPerformed
            });
            modifiedTimer.start();

        }//if

    }//exerciseUpdate

    // ---------------------- S A V I N G . ---------------------

    /**
     * saves this exercise-movie
     * @param filename the xml-file to create
     */
    public void saveEvaluated(String filename) {
        String jeaFilename = FileLocation.alroliaRecordingFilename;
        File jeaFile = new File(jeaFilename);
        // Nothing is saved without a recording; the user only gets a dialog.
        if (!jeaFile.exists()) {
            JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(), "No Alrolia-Recording performed!");
            return;
        }//if
        // The recording is copied to filename + ".jea", replacing any file already there.
        File newFile = new File(filename + ".jea");
        if (newFile.exists()) {
            newFile.delete();
        }//if
        boolean ok = copyFile(jeaFile, newFile);
        if (!ok) {
        	JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(), "Cant rename Alrolia-Animation-File");
            return;
        }//if
        jeaFilename = newFile.getAbsolutePath();

        metaData.setEvaluatorState("evaluated");
        // Only the bare file name is kept. Backslashes are turned into slashes first, so e.g.
        // "C:\a\x.xml.jea" becomes "x.xml.jea".
        jeaFilename = jeaFilename.replace('\\', '/');
        jeaFilename = jeaFilename.substring(jeaFilename.lastIndexOf("/") + 1);
        metaData.setEvaluatorJEAFilename(jeaFilename);
        metaData.inputDialog();

        HashMap ht = new HashMap();
        ht.put("Meta-Data", metaData.save());
        
        OperationRecorder or = getOperationRecorder();

        OperationQueue acco = or.getAllTodoOperationQueue();
        ht.put("AccomplishedOperations", acco.save());

        ht.put("Comments", commentView.save());

        ht.put("TimeStamps", timeStampRecorder.save());

        // ------------save everything:
        Vector v = new Vector();

        v.add(ht);

        boolean result = XMLFileAccess.save(filename, v);

        if (!result) {
            JOptionPane.showMessageDialog(GALLATRA.getApplicationMainFrame(), "Cant save file: '" + filename + "' !" + "\n\n" + "--> File not saved!");
        }//if
        else {
            // The modified flag is cleared only after a successful write.
            setModified(false);
        }//else
    }//saveEvaluated

    // ---------------------- S T A R T . ---------------------

    /**
     * The evaluator's job: a completed exercise (a file dialog asks if filename is null) in the
     * exercise window with its operation tree and comment view, and the RecordFrame that records
     * the animation into FileLocation.alroliaRecordingFilename. "Save evaluated exercise" saves it
     * with the recording beside it in FileLocation.evaluatedPath.
     */
    public static EvalExercise startEvaluator(String filename) {
        FileLocation.config();
        if (filename == null) {
            JFileChooser chooser = new JFileChooser(new File(FileLocation.completedPath).isDirectory() ? FileLocation.completedPath : ".");
            chooser.setDialogTitle("Open completed exercise");
            if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
                System.exit(0);
            }//if
            filename = chooser.getSelectedFile().getPath();
        }//if

        final JFrame frame = new JFrame("GALLATRA - Evaluation");
        GALLATRA.setApplicationMainFrame(frame);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        final EvalExercise exercise = new EvalExercise("FibHeap");
        exercise.setInteractiveMode(NOPOPUP);
        frame.addWindowListener(new MyWindowListener(exercise));

        JMenu menu = new JMenu("File");
        JMenuItem save = new JMenuItem("Save evaluated exercise");
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String fn = FileLocation.genFilename(FileLocation.evaluatedPath, FileLocation.evaluatedPrefix);
                exercise.saveEvaluated(fn);
                if (new File(fn).exists()) {
                    JOptionPane.showMessageDialog(frame, "Saved: " + fn + "\nAnimation: " + fn + ".jea");
                }//if
            }//actionPerformed
        });
        menu.add(save);
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }//actionPerformed
        });
        menu.add(exit);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        frame.setJMenuBar(menuBar);

        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                exercise.getTreeOperationView().getPanel(), exercise.getCommentView().getPanel());
        right.setDividerLocation(350);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, exercise.alroliaPanel, right);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        // beside the RecordFrame, which sits at the top left corner
        frame.setBounds(140, 0, 1000, 700);
        split.setDividerLocation(640);
        Alrolia.setApplicationMainFrame(frame);
        frame.setVisible(true);
        new RecordFrame().setExercise(exercise);

        HashMap ht = exercise.load(filename);
        if (ht == null) {
            JOptionPane.showMessageDialog(frame, "Cant load exercise: '" + filename + "' !");
            System.exit(1);
        }//if
        exercise.setFilename(filename);
        exercise.loadCompleted(ht);
        exercise.setModified(false);
        frame.setTitle("GALLATRA - Evaluation - " + new File(filename).getName());
        return exercise;
    }//startEvaluator

    private boolean copyFile(File src, File dest) {
        BufferedInputStream srcIn = null;
        BufferedOutputStream destOut = null;
        boolean ok = true;

        try {
            srcIn = new BufferedInputStream(new FileInputStream(src));

            // The buffer size comes from available() and a single read() fills it; on any
            // exception the method returns false.
            byte[] b = new byte[srcIn.available()];

            srcIn.read(b);
            srcIn.close();

            destOut = new BufferedOutputStream(new FileOutputStream(dest));

            destOut.write(b);
            destOut.close();
        } catch (Exception ex) {
            ok = false;
        }//try
        // On failure either stream may still be open or may be null; any error from closing is
        // ignored.
        if (!ok) {
            try {
                srcIn.close();
            } catch (Exception e) {
                ;
            }//try
            try {
                destOut.close();
            } catch (Exception e) {
                ;
            }//try
        }//if
        return ok;
    }//copyFile
}//class EvalExercise
