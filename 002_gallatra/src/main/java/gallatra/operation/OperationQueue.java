package gallatra.operation;

import java.util.Enumeration;
import java.util.Vector;

import gallatra.SimpleExercise;

/**
 * The queue-structure used by the operation-applet
 */
public class OperationQueue implements Comparable {

    private Vector operations; // represents the queue
    /**
     * This is a running sum of the operation ratings, kept current by add, set and remove.
     * add(String) does not add to it, and addAll uses the other queue's stored rating.
     */
    private int rating;
    private int permCounter;
    /**
     * This is scratch state for getPermutations and is overwritten on each call.
     */
    private OperationQueue[] permOQ;


    /**
     * Constructs an empty OperationQueue.
     *
     */
    public OperationQueue() {
        operations = new Vector();
        rating = 0;
    }


    /**
     * Adds a new Operation with the given id to this queue.
     *
     * @param id the id of the operation to add to this queue
     */
    public void add(String id) {
        operations.add(new Operation(id));
    }

    /**
     * Adds an operation to this queue.
     *
     * @param op the operation to add to this queue
     */
    public void add(Operation op) {
        operations.add(op);
        rating += op.getRating();
    }


    /**
     * Adds an OperationQueue to this queue.
     *
     * @param o the OperationQueue to add to this queue
     */
    public void addAll(OperationQueue o) {
        // Operation objects are shared with the other queue, not copied.
        operations.addAll(o.operations);
        rating += o.getRating();
    }


    /**
     * Returns the operation at the specified position in this queue.
     *
     * @param index index of element to return
     */
    public Operation get(int index) {
        return (Operation) operations.elementAt(index);
    }


    /**
     * Sets the operation at the specified position in this queue to the given operation.
     *
     * @param index index of element to replace
     * @param op    element to be stored at the specified position
     */
    public void set(int index, Operation op) {
        rating -= ((Operation) operations.elementAt(index)).getRating();
        operations.setElementAt(op, index);
        rating += op.getRating();
    }


    /**
     * Removes the operation at the specified position in this queue.
     *
     * @param index the index of the element to removed
     */
    public void remove(int index) {
        rating -= ((Operation) operations.elementAt(index)).getRating();
        operations.removeElementAt(index);
    }


    /**
     * Shuffles the operations in this queue.
     */
    public void shuffle() {
        int l = operations.size();
        // Only ten random swaps are made, so long queues are only partly mixed and an element may
        // stay in place.
        for (int i = 0; i < 10; i++) {
            //Get two random indexes
            int index1 = (int) (Math.random() * l);
            int index2 = (int) (Math.random() * l);
            //These indexes are used for swapping two operations in the queue.
            if (index1 != index2) {
                Object temp = operations.elementAt(index1);
                operations.setElementAt(operations.elementAt(index2), index1);
                operations.setElementAt(temp, index2);
            }
        }
    }

    /**
     * Shuffles the operations in this queue. (Version only for the Heap). The last DELETE_MIN will be one of the last 4 Operations.
     */
    public void shuffleDelmin() {
        shuffle();

        //Not all the queues contain the operation DELETE_MIN
        int l = operations.size();
        Operation op;
        int delminIndex = -1;

        // Queues of four or fewer are left as shuffled, since any position is already within the
        // last four.
        if (l > 4) {
            //Search the DELETE_MIN
            for (int i = l - 1; i >= 0; i--) {
                op = (Operation) operations.elementAt(i);
                if (op.getID().equals("DELETE_MIN")) {
                    delminIndex = i;
                    break;
                }
            }
            //DELETE_MIN must be one of the last 4 operations
            if (delminIndex >= 0 && delminIndex < l - 4) {
                //Swap
                Object temp = operations.elementAt(l - 4);
                operations.setElementAt(operations.elementAt(delminIndex), l - 4);
                operations.setElementAt(temp, delminIndex);
            }
        }
    }


    /**
     * Returns all permutations of this OperationQueue.
     *
     * @return all permutations of this OperationQueue
     */
    public OperationQueue[] getPermutations() {
        int permSize = 1;
        // The array size is length!, so an int overflows past 12 operations. An empty queue gives
        // size 1, but permut then calls get(0) and throws.
        for (int i = 2; i <= length(); i++)
            permSize *= i;
        permOQ = new OperationQueue[permSize];
        permCounter = 0;
        permut(0, length() - 1);
        return permOQ;
    }


    /**
     * Auxiliary method for {@link OperationQueue#getPermutations getPermutations}.
     *
     * @param d specifies the depth
     * @param n specifies the last index
     */
    private void permut(int d, int n) {
        // Elements are swapped in place and swapped back at each level, so this queue ends in its
        // original order. Because set is used, the rating returns to its old value.
        Operation h = get(d);
        for (int i = d; i <= n; i++) {
            set(d, get(i));
            set(i, h);
            if (d >= n) {
                OperationQueue oq = new OperationQueue();
                // At the deepest level i equals n, so all elements are copied. The new queues
                // share Operation objects with this queue.
                for (int j = 0; j <= i; j++)
                    oq.add(get(j));
                permOQ[permCounter] = oq;
                permCounter++;
            } else permut(d + 1, n);
            set(i, get(d));
        }
        set(d, h);
    }


    /**
     * Returns an Operation-array containing all of the operations in this queue.
     *
     * @return an Operation-array containing all of the operations in this queue
     */
    public Operation[] toArray() {
        Operation[] ops = new Operation[length()];
        operations.toArray(ops);
        return ops;
    }


    /**
     * Returns the Vector that holds all of the Operations in this queue.
     *
     * @return the Vector that holds all of the Operations in this queue
     */
    public Vector toVector() {
        // The live backing Vector is returned, so changes made through it skip the rating
        // bookkeeping.
        return operations;
    }


    /**
     * Returns the number of operations in this queue.
     *
     * @return the number of operations in this queue
     */
    public int length() {
        return operations.size();
    }


    /**
     * Returns the OperationQueue rating.
     *
     * @return the OperationQueue rating
     */
    public int getRating() {
        return rating;
    }


    /**
     * Sets the OperationQueue rating.
     *
     * @param rating the OperationQueue rating
     */
    public void setRating(int rating) {
        this.rating = rating;
    }


    /**
     * @param o - the Object to be compared to this object
     * @return 0 if this == o, negative number if this < o , positive number if this > o
     */
    public int compareTo(Object o) {
        // The ratings are compared directly, as a subtraction can overflow if they are far apart.
        return rating < ((OperationQueue) o).getRating() ? -1 : (rating == ((OperationQueue) o).getRating() ? 0 : 1);
    }


    /**
     * Returns a clone of this OperationQueue.
     *
     * @return a clone of this OperationQueue
     */
    public Object clone() {
        OperationQueue oq = new OperationQueue();
        Operation op;
        for (Enumeration en = operations.elements(); en.hasMoreElements(); ) {
            op = (Operation) en.nextElement();
            // The clone's rating is built by add and then overwritten with this queue's stored
            // total.
            oq.add((Operation) op.clone());
        }
        oq.setRating(rating);
        return oq;
    }


    /**
     * Returns a String representing the OperationQueue.
     *
     * @return a String representing the OperationQueue
     */
    public String toString() {
        String s = "";
        Operation op;
        for (Enumeration en = operations.elements(); en.hasMoreElements(); ) {
            op = (Operation) en.nextElement();
            s += op + " | ";
        }
        s += " Rating = " + rating;
        return s;
    }

    public void execute(Object da) {
        for (Enumeration en = operations.elements(); en.hasMoreElements(); ) {
            Operation op = (Operation) en.nextElement();
            op.execute(da);
        }
    }

    public Vector save() {
        Vector vector = new Vector();
        for (Enumeration en = toVector().elements(); en.hasMoreElements(); ) {
            Operation op = (Operation) en.nextElement();
            Vector v = new Vector();
            v.add(op.save());
            // This assumes every operation has a sub-operation queue; one built with the
            // no-argument constructor and never given a queue throws here.
            v.add(op.getSubOperationQueue().save());
            vector.add(v);
        }
        return vector;
    }

    /**
     * Each element must be a Vector holding the operation string followed by the sub-operation
     * Vector, as written by save. Each loaded operation is rated as the executer rates it: the
     * sum of the ratings of its saved sub-operations.
     */
    public void load(Vector vector) {
        operations = new Vector();
        rating = 0;

        for (Enumeration en = vector.elements(); en.hasMoreElements(); ) {
            Vector v = (Vector) en.nextElement();
            String s = (String) v.elementAt(0);
            Operation op = new Operation();
            op.load(s);
            SubOperationQueue soq = new SubOperationQueue();
            soq.load((Vector) v.elementAt(1));
            op.setSubOperationQueue(soq);
            int r = 0;
            for (int i = 0; i < soq.length(); i++)
                r += ((Integer) SimpleExercise.getOperationExecuter().getRatings().get(soq.get(i).getID())).intValue();
            op.setRating(r);
            add(op);
        }
    }
}
