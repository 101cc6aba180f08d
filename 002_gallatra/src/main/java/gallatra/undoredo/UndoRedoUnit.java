package gallatra.undoredo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One undoable change: the UndoRedoElements that are performed on a Vector one after the other.
 */
public class UndoRedoUnit
{
    private Vector elements;

    public UndoRedoUnit()
    {
        elements = new Vector();
    }

    public void addElement(UndoRedoElement ure)
    {
        elements.add(ure);
    }

    public Vector getElements()
    {
        // Returns the live Vector, not a copy.
        return elements;
    }

    /**
     * The unit that takes this change back: the elements in reverse order, each one inverted.
     */
    public UndoRedoUnit invert()
    {
        UndoRedoUnit unit = new UndoRedoUnit();
        // Reverse order makes each inverted element meet the Vector as it was right after the step
        // it takes back.
        for(int i = elements.size() - 1; i >= 0; i--)
        {
            unit.addElement(((UndoRedoElement) elements.elementAt(i)).invert());
        }
        return unit;
    }

    /**
     * DELETE removes the entry at its position; APPEND adds its object at the end, as
     * UndoRedoInfo.storeChange does, so appends must come in increasing position order.
     */
    public void perform(Vector v)
    {
        Enumeration en = elements.elements();
        while(en.hasMoreElements())
        {
            UndoRedoElement ure = (UndoRedoElement) en.nextElement();
            if(ure.getID() == UndoRedoElement.DELETE)
            {
                // Each position refers to the Vector as earlier elements left it: an earlier
                // DELETE shifts later entries down by one. A position past the end throws
                // ArrayIndexOutOfBoundsException.
                v.removeElementAt(ure.getPos());
            } else if(ure.getID() == UndoRedoElement.APPEND)
            {
                // The element's position is not used here; the object always goes to the end.
                v.add(ure.getObj());
            }
        }
    }

    /**
     * The highest position an APPEND of this unit fills. A unit without APPEND gives the position
     * before its lowest DELETE, the last entry it leaves; an empty unit gives -1.
     */
    public int getMaxAppendPos()
    {
        int max = -1;
        int minDelete = Integer.MAX_VALUE;
        Enumeration en = elements.elements();
        while(en.hasMoreElements())
        {
            UndoRedoElement ure = (UndoRedoElement) en.nextElement();
            if(ure.getID() == UndoRedoElement.APPEND)
            {
                if(ure.getPos() > max) max = ure.getPos();
            } else if(ure.getPos() < minDelete)
            {
                minDelete = ure.getPos();
            }
        }
        // For example, DELETEs at 4 and 6 and no APPEND give 3.
        if(max < 0 && minDelete != Integer.MAX_VALUE) max = minDelete - 1;
        return max;
    }

    public String toString()
    {
        String text = "URUnit:";
        Enumeration en = elements.elements();
        while(en.hasMoreElements())
        {
            text += "\n  " + en.nextElement();
        }
        return text;
    }

}
