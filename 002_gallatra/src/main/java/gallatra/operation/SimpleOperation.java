package gallatra.operation;

import java.util.Comparator;

/**
 * The skeleton of an Operation
 * <p/>
 * An Operation consists of an id String and two int parameters.
 * <p/>
 * All Gallatra Operations should extend this class.
 */
public class SimpleOperation implements Comparator {

    protected String id;
    protected int param1, param2;

    /**
     * This sentinel marks an absent parameter. A real value of Integer.MIN_VALUE cannot be told
     * apart from it.
     */
    public static final int NULL = Integer.MIN_VALUE;


    /**
     * Constructs an Operation.
     *
     * @param o  the id of the operation
     * @param p1 the 1st parameter of the operation
     * @param p2 the 2nd parameter of the operation
     */
    public SimpleOperation(String o, int p1, int p2) {
        id = o;
        param1 = p1;
        param2 = p2;
    }


    /**
     * Returns the id of the operation.
     *
     * @return the id of the operation
     */
    public String getID() {
        return id;
    }


    /**
     * Returns the 1st parameter of the operation.
     *
     * @return the 1st parameter of the operation
     */
    public int getParameter1() {
        return param1;
    }


    /**
     * Returns the 2nd parameter of the operation.
     *
     * @return the 2nd parameter of the operation
     */
    public int getParameter2() {
        return param2;
    }

    /**
     * Returns if the Objects are equal.
     *
     * @param o object to be compared
     * @return if the Objects are equal
     */
    public boolean equals(Object o) {
        SimpleOperation op = (SimpleOperation) o;
        // A null id throws NullPointerException here, and a non-SimpleOperation argument throws
        // ClassCastException.
        if (id.equals(op.getID()))
            if (param1 == op.getParameter1()) // also true if param1 == NULL for both operations
                if (param2 == op.getParameter2()) // also true if param2 == NULL for both operations
                    return true;
        return false;
    }


    /**
     * @param o1 first object to compare
     * @param o2 second object to compare
     * @return always 0
     */
    public int compare(Object o1, Object o2) {
        return 0;
    }

    /**
     * Executes the operation.
     *
     * @param da the object the operation has to be performed on
     */
    public void execute(Object da) {
    }


    /**
     * Returns a clone of the Operation.
     *
     * @return a clone of the Operation
     */
    public Object clone() {
        // The base class gives no copy; subclasses must override this to clone.
        return null;
    }

    /**
     * Returns a String describing the Operation.
     *
     * @return a String describing the Operation
     */
    public String toString() {
        return ("Op=" + id + " | param1=" + param1 + " | param2=" + param2);
    }

    /**
     * Returns a String describing the Operation
     *
     * @return a String describing the Operation
     */
    public String out() {
        String s = id;
        // NULL is negative, so it would receive padding if printed, which is why it is skipped
        // first.
        if (param1 != NULL) s += " " + (param1 < 10 ? " " : "") + param1;
        if (param2 != NULL) s += " " + (param2 < 10 ? " " : "") + param2;
        return s;
    }

    /**
     * Returns a String containing all saveable information of the Operation.
     *
     * @return a String containing all saveable information of the Operation
     */
    public String save() {
        // The base class saves nothing and load ignores its input; subclasses provide the format.
        return ("");
    }

    /**
     * Loads the saved information out of the String opString.
     *
     * @param opString String containing saved Operation information
     */
    public void load(String opString) {
    }
}
