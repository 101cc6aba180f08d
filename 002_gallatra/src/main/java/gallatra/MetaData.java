package gallatra;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The data about an exercise that is saved with it: type, difficulty, mode, the ratings of the
 * init and todo operations, the editor's (student's) date and state and the evaluator's (tutor's)
 * name, date, state, score and recorded animation file.
 */
public class MetaData {

    /**
     * How inputDialog shows the fields: in mode 2 they are only shown, in any other mode the
     * evaluator's name, state and score can be edited.
     */
    private static int displayMode = 0;

    private String type;
    private int difficulty;
    private int mode;
    private int initRating;
    private int todoRating;
    private String editorDate;
    private String editorState;
    private String evaluatorName;
    private String evaluatorDate;
    private String evaluatorState;
    private String evaluatorScore;
    private String evaluatorJEAFilename;

    /**
     * Constructor for empty metadata: no type, EASY, NORMAL mode.
     */
    public MetaData() {
        // The date, state, name, score and file fields start as null. save writes them as null,
        // and the dialog shows them as empty.
        type = null;
        difficulty = Difficulties.EASY;
        mode = ExerciseMode.NORMAL;
        initRating = 0;
        todoRating = 0;
    }// MetaData

    /**
     * sets how inputDialog shows the fields (2: only showing)
     */
    public static void setDisplayMode(int m) {
        // The field is static, so the mode applies to the dialogs of every MetaData.
        displayMode = m;
    }// setDisplayMode

    public String getType() {
        return type;
    }// getType

    public void setType(String type) {
        this.type = type;
    }// setType

    public int getDifficulty() {
        return difficulty;
    }// getDifficulty

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }// setDifficulty

    public int getMode() {
        return mode;
    }// getMode

    public void setMode(int mode) {
        this.mode = mode;
    }// setMode

    public void setInitRating(int rating) {
        initRating = rating;
    }// setInitRating

    public void setTodoRating(int rating) {
        todoRating = rating;
    }// setTodoRating

    /**
     * sets the editor's date to now
     */
    public void actualizeEditorDate() {
        editorDate = now();
    }// actualizeEditorDate

    public void setEditorState(String state) {
        editorState = state;
    }// setEditorState

    public void setEvaluatorName(String name) {
        evaluatorName = name;
    }// setEvaluatorName

    /**
     * sets the evaluator's date to now
     */
    public void actualizeEvaluatorDate() {
        evaluatorDate = now();
    }// actualizeEvaluatorDate

    public void setEvaluatorState(String state) {
        evaluatorState = state;
    }// setEvaluatorState

    public void setEvaluatorScore(String score) {
        evaluatorScore = score;
    }// setEvaluatorScore

    public void setEvaluatorJEAFilename(String filename) {
        evaluatorJEAFilename = filename;
    }// setEvaluatorJEAFilename

    public String getEvaluatorJEAFilename() {
        return evaluatorJEAFilename;
    }// getEvaluatorJEAFilename

    private static String now() {
        // The pattern uses zero-padded fields and a 24-hour clock, so stamps from the same time
        // zone sort in time order as plain text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }// now

    // ---------------------- L O A D / S A V E ---------------------

    /**
     * Returns the metadata as a HashMap; difficulty and mode are kept as their names ("EASY",
     * "NORMAL").
     */
    public Object save() {
        HashMap hm = new HashMap();

        hm.put("Type", type);
        // Difficulty and mode are stored by name, not by id; load turns the names back with getID.
        hm.put("Difficulty", Difficulties.getString(difficulty));
        hm.put("Mode", ExerciseMode.getString(mode));
        // Ratings are stored as Integer objects, which XMLFileAccess can write and which intValue
        // expects on reading.
        hm.put("InitRating", new Integer(initRating));
        hm.put("TodoRating", new Integer(todoRating));
        hm.put("EditorDate", editorDate);
        hm.put("EditorState", editorState);
        hm.put("EvaluatorName", evaluatorName);
        hm.put("EvaluatorDate", evaluatorDate);
        hm.put("EvaluatorState", evaluatorState);
        hm.put("EvaluatorScore", evaluatorScore);
        hm.put("EvaluatorJEAFilename", evaluatorJEAFilename);
        return hm;
    }// save

    /**
     * Loads the metadata from a HashMap written by save().
     * 
     * @param o  the HashMap
     */
    public void load(Object o) {
        // o must be a HashMap; any missing key reads as null, so that field becomes null or its
        // rating 0.
        HashMap hm = (HashMap) o;
        // A missing difficulty becomes UNKNOWN. A missing mode, by contrast, is passed to getID as
        // null.
        String d = (String) hm.get("Difficulty");

        type = (String) hm.get("Type");
        difficulty = (d == null) ? Difficulties.UNKNOWN : Difficulties.getID(d);
        mode = ExerciseMode.getID((String) hm.get("Mode"));
        initRating = intValue(hm.get("InitRating"));
        todoRating = intValue(hm.get("TodoRating"));
        editorDate = (String) hm.get("EditorDate");
        editorState = (String) hm.get("EditorState");
        evaluatorName = (String) hm.get("EvaluatorName");
        evaluatorDate = (String) hm.get("EvaluatorDate");
        evaluatorState = (String) hm.get("EvaluatorState");
        evaluatorScore = (String) hm.get("EvaluatorScore");
        evaluatorJEAFilename = (String) hm.get("EvaluatorJEAFilename");
    }// load

    private static int intValue(Object o) {
        // A missing rating reads as 0; any value other than an Integer throws a
        // ClassCastException.
        return (o == null) ? 0 : ((Integer) o).intValue();
    }// intValue

    // ---------------------- D I A L O G ---------------------

    /**
     * Shows the metadata in a modal dialog. Unless the display mode is 2, the evaluator's name,
     * state and score can be edited there and are taken over with OK.
     */
    public void inputDialog() {
        // Fixed when the dialog opens; a later setDisplayMode does not change an open dialog.
        final boolean editable = (displayMode != 2);
        // The dialog is modal, so setVisible below blocks until OK or the window close disposes
        // it.
        final JDialog dialog = new JDialog(GALLATRA.getApplicationMainFrame(), "Meta-Data", true);
        // Zero rows with two columns means any number of label-and-field rows, shown in the order
        // addRow is called.
        JPanel fields = new JPanel(new GridLayout(0, 2, 8, 4));

        fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        addRow(fields, "Type:", type, false);
        addRow(fields, "Difficulty:", Difficulties.getGUIString(difficulty), false);
        addRow(fields, "Mode:", ExerciseMode.getGUIString(mode), false);
        addRow(fields, "Init rating:", String.valueOf(initRating), false);
        addRow(fields, "Todo rating:", String.valueOf(todoRating), false);
        addRow(fields, "Editor date:", editorDate, false);
        addRow(fields, "Editor state:", editorState, false);
        final JTextField name = addRow(fields, "Evaluator name:", evaluatorName, editable);
        addRow(fields, "Evaluator date:", evaluatorDate, false);
        final JTextField state = addRow(fields, "Evaluator state:", evaluatorState, editable);
        final JTextField score = addRow(fields, "Evaluator score:", evaluatorScore, editable);
        addRow(fields, "Animation file:", evaluatorJEAFilename, false);

        JButton ok = new JButton("OK");

        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Values are taken over only on OK, and only in an editable mode; closing the
                // window drops the edits. An empty field is stored as "" rather than null.
                if (editable) {
                    evaluatorName = name.getText();
                    evaluatorState = state.getText();
                    evaluatorScore = score.getText();
                }// if
                dialog.dispose();
            }// actionPerformed
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        buttons.add(ok);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(fields, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter anywhere in the dialog triggers OK.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        // pack runs first so the width and height passed in are the packed size.
        dialog.setBounds(GALLATRA.getRelativeBounds(dialog.getWidth(), dialog.getHeight()));
        dialog.setVisible(true);
    }// inputDialog

    /**
     * adds a label and a text field showing the value (empty for null)
     */
    private static JTextField addRow(JPanel panel, String label, String value, boolean editable) {
        // 20 columns sets the preferred width of every field; null is shown as empty text.
        JTextField tf = new JTextField(value == null ? "" : value, 20);

        tf.setEditable(editable);
        panel.add(new JLabel(label));
        panel.add(tf);
        return tf;
    }// addRow

}// class MetaData
