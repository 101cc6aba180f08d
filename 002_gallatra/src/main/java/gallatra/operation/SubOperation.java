package gallatra.operation;

import java.util.StringTokenizer;

import gallatra.SimpleExercise;

/**
 * A SubOperation is an operation that is a part of another operation.
 *
 */
public class SubOperation extends SimpleOperation
{
    /**
     * Constructor.
     */
    public SubOperation()
    {
        super(null, NULL, NULL);
    }

    /**
     * Constructor.
     *
     * @param id the id of the SubOperation
     */
    public SubOperation(String id)
    {
        super(id, NULL, NULL);
    }

    /**
     * Constructor.
     *
     * @param id the id of the SubOperation
     * @param p1 the first parameter of the SubOperation
     */
    public SubOperation(String id, int p1)
    {
        // The second parameter is NULL, so it is left out of save and display.
        super(id, p1, NULL);
    }

    /**
     * Constructor.
     *
     * @param id the id of the SubOperation
     * @param p1 the first parameter of the SubOperation
     * @param p2 the second parameter of the SubOperation
     */
    public SubOperation(String id, int p1, int p2)
    {
        super(id, p1, p2);
    }

    /**
     * Executes the SubOperation.
     *
     * @param da Object the Operation has to be performed on
     */
    public void execute(Object da)
    {
        SimpleExercise.getOperationExecuter().execute(this, da);
    }

    /**
     * Clones the SubOperation.
     *
     * @return The copied SubOperation
     */
    public Object clone()
    {
        return (new SubOperation(id, param1, param2));
    }

    /**
     * Loads the SubOperation's information from a String.
     *
     * @param opString The information in a String
     */
    public void load(String opString)
    {
        id = null;
        param1 = NULL;
        param2 = NULL;

        // The format is the id followed by up to two integers; any tokens after those are ignored.
        StringTokenizer st = new StringTokenizer(opString);
        String s = st.nextToken();
        id = s;
        // A non-numeric token throws NumberFormatException, and an empty string fails earlier at
        // nextToken.
        if (st.hasMoreTokens()) param1 = Integer.parseInt(st.nextToken());
        if (st.hasMoreTokens()) param2 = Integer.parseInt(st.nextToken());
    }

    /**
     * Saves all information in a String.
     *
     * @return The information in a String
     */
    public String save()
    {
        String s = id;
        if (param1 != NULL) s += " " + param1;
        if (param2 != NULL) s += " " + param2;
        return (s);
    }

    /**
     * Returns a String describing the SubOperation.
     *
     * @return a String describing the SubOperation
     */
    public String toString()
    {
        // The id is shown in lower case, which sets sub-operations apart from Operations in
        // listings. A null id throws here.
        String s = id.toLowerCase();
        if (param1 != NULL) s += " " + (param1 < 10 ? " " : "") + param1;
        if (param2 != NULL) s += " " + (param2 < 10 ? " " : "") + param2;
        return s;
    }

    /**
     * Returns a String describing the SubOperation
     *
     * @return a String describing the SubOperation
     */
    public String out()
    {
        return toString();
    }
}
