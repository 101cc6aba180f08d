/*
 * Holds a GraphObj's fill colour and filled flag for getProperties and setProperties.
 */
package alrolia;

import java.awt.Color;

/**
 * nonsharable properties for GraphItems
 */
public class GraphItemProperties extends ItemProperties {

    static final long serialVersionUID = -3752230026865483162L;

    public Color fillColor;
    public boolean filled;
}
