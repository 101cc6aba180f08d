package alrolia;

import java.util.Vector;

/**
 * Recorded sample of a PlineObj, adding its points (position and size
 * alone cannot give back the shape of the line).
 */
public class PlineObjProperties
    extends GraphItemProperties
{
    /**
     * Fixed so that samples serialized earlier stay readable after the class changes.
     */
    static final long serialVersionUID = 3417723521084470912L;

    /** Copies of the points (DPairs). */
    public Vector points;
}
