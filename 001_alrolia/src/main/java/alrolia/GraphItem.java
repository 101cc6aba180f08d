package alrolia;

import java.awt.Color;

/**
 * Interface for graphical items that can be filled.
 */
public interface GraphItem extends Item {

    /**
     * @serial
     */
    long serialVersionUID = -7062793853561732097L;

    void setFillColor(Color c);
    /**
     * In GraphObj the Trans variants change the value without queueing an attribute.
     */
    void setFillColorTrans(Color c);
    void setFilled(boolean f);
    void setFilledTrans(boolean f);
    boolean isFilled();
}
