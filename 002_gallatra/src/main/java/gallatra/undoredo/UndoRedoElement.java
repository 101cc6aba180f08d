/*
 * Records one change to a snapshot list: the object, its index and whether it was deleted or
 * appended. Units group these elements, and invert swaps the kind so the change can be reversed.
 */
package gallatra.undoredo;

public class UndoRedoElement
{
    public static final int UNDEFINED = -1;

    public static final int DELETE = 0;

    public static final int APPEND = 1;
    private int pos;

    private Object obj;

    private int id;
    public UndoRedoElement()
    {
        pos = UNDEFINED;
        obj = null;
        id = UNDEFINED;
    }

    public UndoRedoElement(int p, Object o, int i)
    {
        pos = p;
        obj = o;
        id = i;
    }

    public int getPos()
    {
        return pos;
    }

    public Object getObj()
    {
        return obj;
    }

    public int getID()
    {
        return id;
    }

    public UndoRedoElement invert()
    {
        // Anything other than DELETE, UNDEFINED included, becomes DELETE; only DELETE turns into
        // APPEND.
        int newid = DELETE;
        if(id == DELETE) newid = APPEND;
        return new UndoRedoElement(pos, obj, newid);
    }

    public String toString()
    {
        String text = "URElement:  '" + pos + "'  '" + obj + "'  '";
        switch(id){
			case UNDEFINED: text += "UNDEFINED"; break;
			case DELETE:    text += "DELETE"; break;
			case APPEND:    text += "APPEND"; break;
        }	    
        text += "'";
        return text;
    }


}
