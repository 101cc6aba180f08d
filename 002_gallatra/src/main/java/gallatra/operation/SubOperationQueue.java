package gallatra.operation;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The list of the SubOperations that make up one Operation, in the order they are performed.
 */
public class SubOperationQueue {

    /**
     * Holds SubOperation objects, in the order they are performed.
     */
    private Vector subOperations; // represents the queue


    /**
     * Constructs an empty SubOperationQueue.
     */
    public SubOperationQueue() {
        subOperations = new Vector();
    }


    /**
     * Adds a SubOperation to the end of this queue.
     *
     * @param so the SubOperation to add to this queue
     */
    public void add(SubOperation so) {
        subOperations.add(so);
    }


    /**
     * Returns the SubOperation at the specified position in this queue.
     *
     * @param index index of element to return
     */
    public SubOperation get(int index) {
        // Throws ArrayIndexOutOfBoundsException outside 0 to length() - 1.
        return (SubOperation) subOperations.elementAt(index);
    }


    /**
     * Returns the number of SubOperations in this queue.
     *
     * @return the number of SubOperations in this queue
     */
    public int length() {
        return subOperations.size();
    }


    /**
     * Removes all SubOperations from this queue.
     */
    public void clear() {
        subOperations.removeAllElements();
    }


    /**
     * Returns the Vector that holds all of the SubOperations in this queue.
     *
     * @return the Vector that holds all of the SubOperations in this queue
     */
    public Vector toVector() {
        // Returns the live Vector, not a copy, so changes to it change this queue.
        return subOperations;
    }


    /**
     * Returns a clone of this SubOperationQueue; every SubOperation is cloned as well.
     *
     * @return a clone of this SubOperationQueue
     */
    public Object clone() {
        SubOperationQueue soq = new SubOperationQueue();
        // A new queue is built rather than calling super.clone, and each element is cloned in turn
        // instead of being shared.
        for (Enumeration en = subOperations.elements(); en.hasMoreElements(); ) {
            soq.add((SubOperation) ((SubOperation) en.nextElement()).clone());
        }
        return soq;
    }


    /**
     * Returns a Vector holding the saved String of each SubOperation.
     *
     * @return a Vector of Strings as written by SubOperation.save
     */
    public Vector save() {
        // The Strings keep the queue order, so load restores the same sequence.
        Vector vector = new Vector();
        for (Enumeration en = subOperations.elements(); en.hasMoreElements(); ) {
            vector.add(((SubOperation) en.nextElement()).save());
        }
        return vector;
    }


    /**
     * Loads the SubOperations from a Vector of Strings as written by save.
     *
     * @param vector the saved SubOperations
     */
    public void load(Vector vector) {
        // A new Vector replaces the old one, so a Vector obtained earlier from toVector keeps the
        // old entries.
        subOperations = new Vector();
        for (Enumeration en = vector.elements(); en.hasMoreElements(); ) {
            SubOperation so = new SubOperation();
            // Every entry must be a String, or the cast throws ClassCastException.
            so.load((String) en.nextElement());
            subOperations.add(so);
        }
    }
}
