package gallatra.generation;

import gallatra.Exercise;
import gallatra.treeoperationview.TreeOperationView;

/**
 * Exercise for generation of new Operations
 */
public class GenExercise extends Exercise {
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
    }

    /**
     * Returns the TreeOperationView for the exercise
     *
     * @return the TreeOperationView for the exercise
     */
    public TreeOperationView getTreeOperationView() {
        return treeOperationView;
    }
}
