/*
 * Adds the 3D rectangle's raised flag to the recorded graphic item properties.
 */
package alrolia;

public class Rect3DObjProperties
    extends GraphItemProperties
{
    static final long serialVersionUID = 8608497954570826064L;

    public boolean raised;
}
