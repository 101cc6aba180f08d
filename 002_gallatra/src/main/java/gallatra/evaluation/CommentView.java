package gallatra.evaluation;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import gallatra.Exercise;
import gallatra.ExerciseUpdateEvent;
import gallatra.ExerciseUpdateListener;
import gallatra.operation.SimpleOperation;

/**
 * The CommentView shows an editable comment for each step of the exercise
 */
public class CommentView implements ExerciseUpdateListener {

    /** The corresponding exercise */
    private Exercise exercise;
    /** whether loading of the exercise has finished */
    private boolean finishedLoading;
    /** The comments, one per step */
    private Vector commentObjects;
    /** The actual step position */
    private int position;

    /** The panel of this view */
    private JPanel panel;
    /** The text pane for the comments */
    private JTextPane editorPane;

    /**
     * constructor for CommentView
     * @param exercise the corresponding exercise for this view
     */
    public CommentView(Exercise exercise) {
        this.exercise = exercise;
        this.finishedLoading = false;

        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        editorPane = new JTextPane();
        editorPane.setEditable(true);
        WrapPanel wrapPanel = new WrapPanel(editorPane,true);
        // The wrap panel around the editor sits inside the scroll pane.
        JScrollPane sp = new JScrollPane(wrapPanel);
        panel.add(sp, BorderLayout.CENTER);

        commentObjects = new Vector();
        // Position -1 means the opening entry; the comment for position p is stored at index p +
        // 1.
        position = -1;
        initComments();
    }//constructor
    
    /**
     * notifies this ExerciseUpdateListener of new events.
     * @param e the notified event
     */
    public void exerciseUpdate(ExerciseUpdateEvent e) {
        // WATCH-OUT: do no more actualizings if load has started until loading ends!
        if (e.getID() == ExerciseUpdateEvent.FINISHED_LOADING) {
            // Event FINISHED_LOADING ends the loading phase; until then, all other events are
            // ignored so that replaying a load does not move the position.
            finishedLoading = true;
            showComment();
            return;
        }//if
        if (!finishedLoading) {
            return;
        }//if
        // Event START_OF_EXECUTION moves to the next step even if the data structure did not
        // change. It does not return, so the dsChanged handling below can run for the same event.
        if (e.getID() == ExerciseUpdateEvent.START_OF_EXECUTION) { // add comment cause accumulated ops
            storeActualComment();
            position++;
            showComment();
        }//if

        if (!e.dsChanged()) {
            return;
        }//if

        // normal loading from here:
        storeActualComment();
        switch (e.getID()) {
            case ExerciseUpdateEvent.OPERATION_EXECUTED: {
                interactiveEvent(e.getOperation());
                break;
            }//case
            case ExerciseUpdateEvent.BACK: {
                position--;
                showComment();
                break;
            }//case
            case ExerciseUpdateEvent.FORWARD: {
                position++;
                showComment();
                break;
            }//case
            case ExerciseUpdateEvent.RESET: {
                // Event RESET goes back to the loading state and resets the comments to just the
                // opening entry.
                finishedLoading = false;
                position = -1;
                initComments();
                break;
            }//case
            case ExerciseUpdateEvent.JUMP: {
                // Event JUMP moves by a relative step count; e.g. position 2 with value -3 gives
                // -1, the opening comment.
                position += e.getValue();
                showComment();
                break;
            }//case
        }//switch
    }//exerciseUpdate
    
    // ------------------ G U I   M A N I P U L A T E R S . --------------------

    /** 
     * initialize the comments 
     */
    private void initComments() {
        commentObjects.removeAllElements();
        Vector newv = new Vector();

        newv.add("Beginning of Exercise\n\n");

        commentObjects.addAll(newv);

        showComment();
    }//initComments


    /** 
     * registers the operation given 
     */
    private void interactiveEvent(SimpleOperation so) {
        // A comment is added only when the current step has none yet, so stepping over known steps
        // keeps their text.
        if (position + 1 >= commentObjects.size()) {
            commentObjects.add("Comment for: " + so.out() + "\n\n");
        }//if
        showComment();
    }//interactiveEvent
    
    /**
     * shows the comment for the actual position.
     */
    private void showComment() {
        // Positions below -1 or past the stored comments change nothing in the editor.
        if (position < -1) {
            return;
        }//if
        // add because comment array index is always one higher (to store "beginning of exercise")
        if (position + 1 >= commentObjects.size()) {
            return;
        }//if
        
        String comment = (String) commentObjects.elementAt(position + 1);
        
        editorPane.setText(comment);
    }//showComment

    
    /**
     * stores the actual comment at the correct continue position
     */
    private void storeActualComment() {
        if (position < -1) {
            return;
        }//if
        // add because comment array index is always one higher (to store "beginning of exercise")
        if (position + 1 >= commentObjects.size()) {
            return;
        }//if

        String comment = editorPane.getText();
        
        commentObjects.setElementAt(comment, position + 1);
    }//storeActualComment
    
    
    // ------------------ G E T T E R   and   S E T T E R . --------------------
    
    /**
     * returns the panel of this view.
     */
    public JPanel getPanel() {
        return panel;
    }//getPanel
    
    
    /* stores the actual comment and returns a copy of all comments.
     */
    public Vector save() {
        storeActualComment();

        // A shallow clone is returned, so adding or removing entries later does not change the
        // saved vector.
        return (Vector) commentObjects.clone();
    }//save

    /**
     * loads the given comments.
     * @param v the comments to load
     */
    public void load(Vector v) {
        // -- load comments
        this.commentObjects = (Vector) v.clone();
    }//load


}//class CommentView
