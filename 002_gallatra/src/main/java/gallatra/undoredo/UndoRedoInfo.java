/*
 * Logs edits to a caller's list as units of delete and append elements, and undoes or redoes them
 * by performing inverted or stored units on that same list. The units vector is the log, and
 * position marks the unit the next undo will invert. Undo appends the inverse it performs to the
 * log rather than cutting it off.
 */
package gallatra.undoredo;

import java.util.Vector;

public class UndoRedoInfo
{
    public boolean DEBUG = false;

    private int position;

    private Vector units;
    public UndoRedoInfo()
    {
        position = -1;
        units = new Vector();
    }

    public void storeChange(int p, Vector v, Object obj)
    {
        UndoRedoUnit unit = new UndoRedoUnit();
        // Removal runs from the end down to p so each index stays valid; e.g. size 4 and p 2 logs
        // deletes of 3 and then 2, followed by the append at 2.
        for(int i = v.size() - 1; i >= p; i--)
        {
            Object o = v.elementAt(i);
            UndoRedoElement ie = new UndoRedoElement(i, o, UndoRedoElement.DELETE);
            unit.addElement(ie);
            v.removeElementAt(i);
        }
        UndoRedoElement ie = new UndoRedoElement(p, obj, UndoRedoElement.APPEND);
        unit.addElement(ie);
        v.add(obj);
        addUnit(unit);
        if(DEBUG)
        {
            System.out.println("UndoRedoInfo.storeChange(..): LOGGED: (units.size()=" + units.size() + ")");
            System.out.println(unit);
        }
    }

    public void addUnit(UndoRedoUnit uru)
    {
        units.add(uru);
        // Adding any unit makes the end of the log the next undo point.
        position = units.size() - 1;
    }

    public UndoRedoUnit undo(Vector v)
    {
        if(DEBUG) System.out.println("UndoRedoInfo.undo(..): position=" + position);
        UndoRedoUnit toInvert = (UndoRedoUnit) units.elementAt(position);
        position--;
        UndoRedoUnit unit = toInvert.invert();
        unit.perform(v);
        units.add(unit);
        return unit;
    }

    public UndoRedoUnit redo(Vector v)
    {
        if(DEBUG) System.out.println("UndoRedoInfo.redo(..): position=" + position);
        boolean addUnit = true;
        // When position is not at the end of the log, the last logged unit is removed before the
        // unit after position is performed again; otherwise the performed unit is appended once
        // more.
        if(position == units.size() - 1)
        {
            addUnit = true;
        } else
        {
            addUnit = false;
            units.removeElementAt(units.size() - 1);
        }
        position++;
        UndoRedoUnit unit = (UndoRedoUnit) units.elementAt(position);
        unit.perform(v);
        if(addUnit) units.add(unit);
        return unit;
    }

    public int getUndoJumpPosition()
    {
        // The highest index the inverse of the next undo unit appends at.
        UndoRedoUnit toInvert = (UndoRedoUnit) units.elementAt(position);
        UndoRedoUnit unit = toInvert.invert();
        return unit.getMaxAppendPos();
    }

    public int getRedoJumpPosition()
    {
        UndoRedoUnit toInvert = (UndoRedoUnit) units.elementAt(position + 1);
        return toInvert.getMaxAppendPos() + 1;
    }

    public boolean canUndo()
    {
        // Position must exceed 0, so the unit at index 0 is never undone, and a null unit left by
        // clear also refuses undo.
        if(units.size() > 0 && position > 0 && units.elementAt(position) != null)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public boolean canRedo()
    {
        if(position + 1 < units.size()) return true;
        return false;
    }

    public void clear(Vector fill)
    {
        // The log is rebuilt as one append unit per kept entry, with null entries kept as null
        // units; two entries give position 1.
        position = -1 + fill.size();
        units.removeAllElements();
        for(int i = 0; i < fill.size(); i++)
        {
            if(fill.elementAt(i) != null)
            {
                UndoRedoUnit unit = new UndoRedoUnit();
                unit.addElement(new UndoRedoElement(i, fill.elementAt(i), UndoRedoElement.APPEND));
                units.add(unit);
            } else
            {
                units.add(null);
            }
        }
    }

    public void clearFollowing(int p, Vector v)
    {
        UndoRedoUnit unit = new UndoRedoUnit();
        // Same tail removal as storeChange but without an append, so undoing it only restores the
        // removed entries.
        for(int i = v.size() - 1; i >= p; i--)
        {
            Object o = v.elementAt(i);
            UndoRedoElement ie = new UndoRedoElement(i, o, UndoRedoElement.DELETE);
            unit.addElement(ie);
            v.removeElementAt(i);
        }
        addUnit(unit);
    }

}
