package gallatra.operation;

import java.util.StringTokenizer;

import gallatra.SimpleExercise;

/**
 * An Operation consisting of an id String, two int parameters, a rating and an effect.
 * It is either executed or treated as a template.
 */
public class Operation extends SimpleOperation implements Comparable {
    public static final int SORT_BY_RATING = 0;
    public static final int SORT_BY_NAME = 1;
    /**
     * The sort mode is static and shared by every Operation, so changing it reorders all later
     * sorts.
     */
    private static int sortmode = SORT_BY_RATING;

    private int rating, effect;
    /**
     * True means the operation runs directly; false means it is treated as a template.
     */
    private boolean execute = true;
    private SubOperationQueue subOperations;


    /**
     * Constructs an Operation.
     */
    public Operation() {
        // This constructor leaves the sub-operation queue null, so add() would fail until
        // setSubOperationQueue is called; load paths set it afterwards.
        super(null, NULL, NULL);
        rating = NULL;
        effect = NULL;
        execute = true;
    }


    /**
     * Constructs an Operation.
     *
     * @param id the id of the operation
     */
    public Operation(String id) {
        super(id, NULL, NULL);
        rating = NULL;
        effect = NULL;
        execute = true;
        subOperations = new SubOperationQueue();
    }

    /**
     * Constructs an Operation.
     *
     * @param id     the id of the operation
     * @param p1     the 1st parameter of the operation
     * @param p2     the 2nd parameter of the operation
     * @param rating the rating of the operation
     */
    public Operation(String id, int p1, int p2, int rating) {
        super(id, p1, p2);
        this.rating = rating;
        effect = NULL;
        execute = true;
        subOperations = new SubOperationQueue();
    }

    /**
     * Sets whether the operation is executed.
     *
     * @param execute whether the operation is to be executed
     */
    public void setExecution(boolean execute) {
        this.execute = execute;
    }

    /**
     * Returns whether the operation is to be executed.
     *
     * @return whether the operation is to be executed
     */
    public boolean isExecuted() {
        return execute;
    }

    /**
     * Sets the effect of the operation.
     *
     * @param effect the effect of the operation
     */
    public void setEffect(int effect) {
        this.effect = effect;
    }

    /**
     * Sets the sort of Operations.
     *
     * @param mode Operation sort order
     */
    public static void setSort(int mode) {
        sortmode = mode;
    }


    /**
     * @param o - the Object to be compared to this object
     * @returns 0 if this == o, negative number if this < o , positive number if this > o
     */
    public int compareTo(Object o) {
        // Rating order compares the two ratings directly, so a NULL rating
        // (Integer.MIN_VALUE) sorts before every other rating.
        if (sortmode == SORT_BY_RATING)
            return rating < ((Operation) o).getRating() ? -1 : (rating == ((Operation) o).getRating() ? 0 : 1);
        else if (sortmode == SORT_BY_NAME)
            return toString().compareTo(((Operation) o).toString());
        else return 0;


    }

    /**
     * Returns the rating of the operation
     */
    public int getRating() {
        return rating;
    }

    /**
     * Sets the operation rating
     */
    public void setRating(int r) {
        rating = r;
    }

    /**
     * Returns the SubOperationQueue containing the SubOperations of this Operation.
     *
     * @return the SubOperationQueue containing the SubOperations of this Operation
     */
    public SubOperationQueue getSubOperationQueue() {
        return subOperations;
    }

    /**
     * Sets the subOperations of this Operation
     *
     * @param so the subOperations of this Operation
     */
    public void setSubOperationQueue(SubOperationQueue so) {
        subOperations = so;
    }

    /**
     * Adds the SubOperation to the subOperations list of this Operation.
     *
     * @param so the SubOperation to add to the subOperationsQueue of this Operation
     */
    public void add(SubOperation so) {
        subOperations.add(so);
    }

    /**
     * Returns if the Objects are equal.
     *
     * @param o object to be compared
     * @return if the Objects are equal
     */
    public boolean equals(Object o) {
        // A SubOperation is compared only by id and parameters; comparing with an Operation also
        // requires the execute flag to match. Any object that is not a SimpleOperation throws
        // ClassCastException.
        SimpleOperation op = (SimpleOperation) o;
        if (op instanceof SubOperation) return super.equals(op);

        Operation operation = (Operation) op;
        if (operation.isExecuted() == execute)
            if (super.equals(op)) return true;

        return false;
    }

    /**
     * Executes the operation, or its template if it is not to be executed.
     *
     * @param da the object the operation has to be performed on
     */
    public void execute(Object da) {
        if (!execute)
            SimpleExercise.getOperationExecuter().executeTemplate(this, da);
        else
            SimpleExercise.getOperationExecuter().execute(this, da);

    }

    /**
     * Returns a clone of the Operation.
     *
     * @return a clone of the Operation
     */
    public Object clone() {
        // The sub-operation queue is cloned rather than shared, so edits to the copy do not change
        // the original.
        Operation op = new Operation(id, param1, param2, rating);
        op.setEffect(effect);
        op.setExecution(execute);
        if (subOperations != null)
            op.subOperations = (SubOperationQueue) subOperations.clone();
        else
            op.subOperations = null;
        return op;
    }

    /**
     * Returns a String containing all saveable information of the Operation:
     * the id, the parameters and whether it is executed or a template.
     *
     * @return a String containing all saveable information of the Operation
     */
    public String save() {
        String s = id;
        // NULL parameters are left out of the saved text. For example, id "INSERT" with param1 7
        // and param2 NULL saves as "INSERT 7 EXECUTE".
        if (param1 != NULL) s += " " + param1;
        if (param2 != NULL) s += " " + param2;
        if (execute) s += " EXECUTE";
        else s += " TEMPLATE";
        return s;
    }

    /**
     * Loads the saved information out of the String opString.
     *
     * @param opString String containing saved Operation information
     */
    public void load(String opString) {
        // Every field is reset first, so anything the text does not supply keeps its NULL or
        // default value; rating and effect are never restored from the text.
        id = null;
        param1 = NULL;
        param2 = NULL;
        effect = NULL;
        rating = NULL;
        execute = true;

        StringTokenizer st = new StringTokenizer(opString);
        // An empty or blank string throws NoSuchElementException here.
        String s = st.nextToken();
        id = s;
        if (st.hasMoreTokens()) {
            s = st.nextToken();
            // The mode keyword ends parsing wherever it appears, so "X TEMPLATE" loads with both
            // parameters NULL.
            if (s.equals("EXECUTE")) {
                execute = true;
                return;
            } else if (s.equals("TEMPLATE")) {
                execute = false;
                return;
            } else param1 = Integer.parseInt(s);
        }

        if (st.hasMoreTokens()) {
            s = st.nextToken();
            if (s.equals("EXECUTE")) {
                execute = true;
                return;
            } else if (s.equals("TEMPLATE")) {
                execute = false;
                return;
            } else param2 = Integer.parseInt(s);
        }

        if (st.hasMoreTokens()) {
            s = st.nextToken();
            if (s.equals("EXECUTE")) {
                execute = true;
                return;
            } else if (s.equals("TEMPLATE")) {
                execute = false;
                return;
            }
        }
    }

    /**
     * Returns a String describing the Operation.
     *
     * @return a String describing the Operation
     */
    public String toString() {
        // With every value NULL, only the id is printed, without the template marker or the
        // rating.
        if (param1 == NULL && param2 == NULL && effect == NULL && rating == NULL)
            return (id);
        String s = id;
        // Numbers below 10 get an extra space so that one- and two-digit values line up in lists.
        if (param1 != NULL) s += " " + (param1 < 10 ? " " : "") + param1;
        if (param2 != NULL) s += " " + (param2 < 10 ? " " : "") + param2;
        if (effect != NULL) s += " (" + (effect < 10 ? " " : "") + effect + ")";
        if (!execute) s += " (Template)";
        else s += " -> " + rating;
        return s;
    }

    /**
     * Returns a String describing the Operation without its rating.
     *
     * @return a String describing the Operation without its rating
     */
    public String out() {
        String s = id;
        if (param1 != NULL) s += " " + (param1 < 10 ? " " : "") + param1;
        if (param2 != NULL) s += " " + (param2 < 10 ? " " : "") + param2;
        return s;
    }
}
