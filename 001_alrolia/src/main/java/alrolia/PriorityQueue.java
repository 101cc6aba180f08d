/*
 * Declares a priority queue of Item objects ordered by int keys. Storage, deletion, key decrease
 * and a firstItem/nextItem cursor are left to subclasses. This class builds front and back
 * insertion, raise, lower and a debug dump on top of them. Here min and max change only through
 * their setters, so insertFirst and insertLast depend on subclasses keeping those two values
 * current.
 */
package alrolia;

import java.io.Serializable;

/** Abstract class for a priority queue.
 */
public abstract class PriorityQueue
    implements Cloneable, Serializable
{
    static final long serialVersionUID = -3232479496134080702L;

    int min=Integer.MAX_VALUE;
    int max=Integer.MIN_VALUE;
    
    public abstract void insert(Item item, int key);

    public void insertFirst(Item item)
    {
        // A non-empty queue gets a key 100 below the stored minimum, so min 40 gives key -60. An
        // empty queue starts at key 0.
        if(getSize() > 0)
            insert(item, min - 100);
        else
            insert(item, 0);
    }
    
    public void insertLast(Item item)
    {
        if(getSize() > 0)
            insert(item, max + 100);
        else
            insert(item, 0);
    }
    
    public abstract void delete(Item item);

    public abstract void decreaseKey(Item item, int key);

    /**
     * Reordering deletes the item and reinserts it with a fresh key instead of changing its key in
     * place.
     */
    public void raise(Item item)
    {
        delete(item);
        insertFirst(item);
    }

    public void lower(Item item)
    {
        delete(item);
        insertLast(item);
    }

    public abstract Item firstItem();

    public abstract Item nextItem();

    public abstract int getSize();

    /**
     * Walks the subclass cursor and numbers the items from 0 until nextItem returns null.
     */
    public void dumpItems()
    {
        Item tmp = firstItem();
        int i = 0;
        while(tmp != null) {
            System.err.println(i + ": " + tmp.toString());
            tmp = nextItem();
            i++;
        }
    }

    public void setMin(int newMin)
    {
        min = newMin;
    }

    public int getMin()
    {
        return min;
    }

    public void setMax(int newMax)
    {
        max = newMax;
    }

    public int getMax()
    {
        return max;
    }

    public abstract Object clone();
}
