package alrolia;

/**
 * Recorded sample of a TextObj, adding its text (a replay that jumps must show the text of that
 * time).
 */
public class TextObjProperties
    extends GraphItemProperties
{
    static final long serialVersionUID = 5283169467017732164L;

    public String text;
}
