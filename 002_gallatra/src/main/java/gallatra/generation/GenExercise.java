package gallatra.generation;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import gallatra.Exercise;
import gallatra.ExerciseMode;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.GALLATRA;
import gallatra.feedback.select.DifficultySelector;
import gallatra.feedback.select.ModeSelector;
import gallatra.operation.Operation;
import gallatra.operation.OperationQueue;
import gallatra.operation.SubOperationQueue;
import gallatra.plugin.Analysable;
import gallatra.treeoperationview.TreeOperationView;
import gallatra.utils.MyWindowListener;

/**
 * Exercise for generation of new Operations
 */
public class GenExercise extends Exercise implements ExerciseUpdateListener {
    /**
     * The exercise types (plug-in ids) an exercise can be generated for: those whose analyser
     * generates operations.
     */
    public static final String[] TYPES = {"FibHeap"};

    /**
     * The problem sets handed to the analyser, as operation ids. The init and scramble sets build
     * the data structure the exercise starts with, the todo set gives the operations to do.
     */
    private static final String[] INIT_SET = {"INSERT", "INSERT", "INSERT", "INSERT", "INSERT",
        "INSERT", "INSERT", "INSERT", "INSERT", "INSERT", "DELETE_MIN"};
    private static final String[] SCRAMBLE_SET = {"INSERT", "INSERT", "DECREASE_KEY", "DELETE",
        "DELETE_MIN"};
    private static final String[] TODO_SET = {"INSERT", "DECREASE_KEY", "DELETE_MIN", "DELETE",
        "DECREASE_KEY", "DELETE_MIN"};

    private TreeOperationView treeOperationView;

    public GenExercise(String s) {
        super(s);
        // The display mode is static, so setting it here affects every TreeOperationView, and it
        // must be set before the view below is constructed.
        TreeOperationView.DISPLAY_MODE = 1;
        treeOperationView = new TreeOperationView(this);
        // The view is registered as a listener before it is configured, so it receives every
        // update this exercise sends from now on.
        this.addExerciseUpdateListener(treeOperationView);
        treeOperationView.noFinishedLoadingMessage();
        treeOperationView.enableJumping();
        treeOperationView.enableStop();
        addExerciseUpdateListener(this);
    }

    /**
     * Returns the TreeOperationView for the exercise
     *
     * @return the TreeOperationView for the exercise
     */
    public TreeOperationView getTreeOperationView() {
        return treeOperationView;
    }

    /**
     * After each animation the init operations are shown apart from the todo operations. The
     * animation waits while the event thread does it, so that the tree lays out the changed nodes
     * with its renderer undisturbed.
     */
    public void exerciseUpdate(ExerciseUpdateEvent e) {
        if (e.getID() != ExerciseUpdateEvent.END_OF_EXECUTION)
            return;
        Runnable mark = new Runnable() {
            public void run() {
                treeOperationView.markTodoPosition();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            mark.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(mark);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Makes a new exercise of the type: the analyser of the type generates the init and todo
     * operations for the difficulty, and they are performed and shown. In normal mode the todo
     * operations are performed as they are; in fault mode each one is a template followed by its
     * sub-operations, so that the author can turn one of them into the failure the mode needs.
     * The author may add operations and sub-operations with the pop-up menus of the drawing.
     */
    public void generate(String type, int difficulty, int mode) {
        switchTo(type);
        setDifficulty(difficulty);
        setMode(mode);
        setInteractiveMode(BOTHOPERATION);

        // The analyser generates correct operations only (none for the fault mode), so they are
        // asked for in normal mode.
        Analysable analyser = getPlugInHandler().getAnalysable();
        OperationQueue[] oqs = analyser.fullAutomatic(getDSObject(), problemSet(INIT_SET),
                problemSet(SCRAMBLE_SET), problemSet(TODO_SET), difficulty, ExerciseMode.NORMAL);

        // the exercise is built without transitions
        Vector v = new Vector();
        v.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.DSOBJECT_HIDE));
        for (int i = 0; i < oqs[0].length(); i++)
            v.add(oqs[0].get(i).clone());
        ExerciseUpdateEvent eue = new ExerciseUpdateEvent(this, ExerciseUpdateEvent.SPECIAL);
        eue.setMessage("GO_IN_TODO-MODE");
        v.add(eue);
        for (int i = 0; i < oqs[1].length(); i++) {
            Operation op = (Operation) oqs[1].get(i).clone();
            if (mode == ExerciseMode.FAULT) {
                op.setExecution(false);
                v.add(op);
                v.addAll(((SubOperationQueue) op.getSubOperationQueue().clone()).toVector());
            } else {
                v.add(op);
            }
        }
        v.add(new ExerciseUpdateEvent(this, ExerciseUpdateEvent.DSOBJECT_SHOW));
        commit(v);
    }

    private static OperationQueue problemSet(String[] ids) {
        OperationQueue oq = new OperationQueue();
        for (int i = 0; i < ids.length; i++)
            oq.add(ids[i]);
        return oq;
    }

    /**
     * Saves the exercise if it is ready to be saved (see Exercise.isReadyToSave).
     *
     * @return "OK", or the message why the exercise is not saved
     */
    public String saveExercise(String filename) {
        String ready = isReadyToSave();
        if (ready.equals("OK")) {
            save(filename);
            setFilename(filename);
        }
        return ready;
    }

    /**
     * The generation job: the type, difficulty and mode are chosen, the exercise is generated and
     * shown with its operation tree (with ratings); "Save..." writes the exercise file the
     * exercise program opens, "Generate..." makes another one.
     *
     * @param filename the file name proposed for saving, or null
     */
    public static GenExercise startGenerate(String filename) {
        final TypeSelector typeSelector = new TypeSelector(TYPES);
        final DifficultySelector difficultySelector = new DifficultySelector();
        final ModeSelector modeSelector = new ModeSelector();
        final JPanel choice = new JPanel(new GridLayout(1, 3, 10, 0));
        choice.add(typeSelector);
        choice.add(difficultySelector);
        choice.add(modeSelector);
        if (!choose(choice)) {
            System.exit(0);
        }

        final JFrame frame = new JFrame("GALLATRA - Generation");
        GALLATRA.setApplicationMainFrame(frame);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        final GenExercise exercise = new GenExercise(typeSelector.getType());
        frame.addWindowListener(new MyWindowListener(exercise));
        final File[] saveFile = {new File(filename != null ? filename : exercise.getDefaultFilename())};

        JButton generateButton = new JButton("Generate...");
        generateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (exercise.actionsAllowed() && choose(choice)) {
                    exercise.generateShown(typeSelector.getType(),
                            difficultySelector.getDifficulty(), modeSelector.getMode());
                }
            }
        });
        JButton saveButton = new JButton("Save...");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!exercise.actionsAllowed()) {
                    return;
                }
                String ready = exercise.isReadyToSave();
                if (!ready.equals("OK")) {
                    JOptionPane.showMessageDialog(frame, ready, "Exercise not saved",
                            JOptionPane.WARNING_MESSAGE);
                    return;
                }
                JFileChooser chooser = new JFileChooser();
                chooser.setSelectedFile(saveFile[0].getAbsoluteFile());
                if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                saveFile[0] = chooser.getSelectedFile();
                exercise.saveExercise(saveFile[0].getPath());
                frame.setTitle(saveFile[0].getName() + " - GALLATRA - Generation");
            }
        });

        JPanel buttons = new JPanel(new GridLayout(1, 2));
        buttons.add(generateButton);
        buttons.add(saveButton);
        JPanel right = new JPanel(new BorderLayout());
        right.add(exercise.getTreeOperationView().getPanel(), BorderLayout.CENTER);
        right.add(buttons, BorderLayout.SOUTH);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, exercise.alroliaPanel, right);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        frame.setBounds(0, 0, 1000, 700);
        split.setDividerLocation(640);
        alrolia.Alrolia.setApplicationMainFrame(frame);
        frame.setVisible(true);

        exercise.generateShown(typeSelector.getType(), difficultySelector.getDifficulty(),
                modeSelector.getMode());
        return exercise;
    }

    private static boolean choose(JPanel choice) {
        return JOptionPane.showConfirmDialog(GALLATRA.getApplicationMainFrame(), choice,
                "GALLATRA - Generation", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    private void generateShown(String type, int difficulty, int mode) {
        GALLATRA.getApplicationMainFrame().setTitle("GALLATRA - Generation");
        generate(type, difficulty, mode);
    }
}
