package alrolia;

/**
* This class saves the drawing properties of a <CODE>Composite</CODE>.
* The properties are computed by using the properties of its parent
* and the position and size given. Thereby, this class provides methods for
* the conversion of relative data points and for computing relative spatial informations.
* The given position and size data are interpreded relative to the parents properties,
* having values dimensionless inside the parents scale from 0 to 1.0.
* 
* @see DrawAttr
* @see Composite
*/

public class CompDrawAttr extends DrawAttr{

    // for Serializable
    static final long serialVersionUID = -1624039362932604116L;


    /**
     * Position and size are fractions of the parent's space. iscale always holds the reciprocal of
     * scale.
     */
    DrawAttr parent;
    DPair size;
    DPair position;
    DPair scale;
    DPair iscale;
    DPair scaleCenter;


    /**
    * Creates a <code>CompDrawAttr</code> without parent at position (0,0) with size (1,1).
    */

    public CompDrawAttr(){
        this(null, new DPair(0,0), new DPair(1.0,1.0));
    }


    /**
    * Creates a new <CODE>CompDrawAttr</CODE> using the given <CODE>DrawAttr</CODE> of the parent.
    * The new <CODE>CompDrawAttr</CODE> will use position and size to calculate the coordinates relative to
    * the one of the parent <CODE>DrawAttr</CODE>. The scale and its inverse start at (1,1).
    */

    public CompDrawAttr(DrawAttr parent, DPair position, DPair size){
        this.parent   = parent;
        // position and size are kept by reference, so the set calls in setPos and setSize change
        // the caller's pairs.
        this.position = position;
        this.size     = size;

        // Graphics is copied only here; setParent does not refresh it.
        if(parent != null){
          this.graphics = parent.graphics;
        }

        this.scale = new DPair(1.0, 1.0);
        this.iscale = new DPair(1.0, 1.0);
        this.scaleCenter   = new DPair(0.5,0.5);
    }

    /**
    * Checks if this <CODE>CompDrawAttr</CODE> is already initialised by checking if the parent <CODE>DrawAttr</CODE> is:
    * if the parent is null it returns false, otherwise the initialisation state of parent will be returned.
    * 
    * @see DrawAttr#isInitialised()
    */

    public boolean isInitialised(){
      if(parent != null){
        return parent.isInitialised();
      }
      // Without a parent this is never initialised, so CompObj.draw skips its contents.
      return false;
    }

    /**
    * Sets the parent of this draw attributes. So composites can pass the
    * draw attributes from the root <code>CompPanel</code> downwards.
    */

    public void setParent(DrawAttr parent){
      this.parent = parent;
    }

    /**
    * Returns the draw attributes of the calling instances parent.
    */

    public DrawAttr getParent(){
      return parent;
    }

    /**
    * Changes the absolut size of the calling coordinate system, i.e. the size relative to its parents dimensions in percent (1.0 = 100%).
    */

    public void setSize(DPair size){
      // Throws if size is null, unlike the double overload, which creates the pair.
      this.size.set(size);
    }

    /**
    * Changes the absolut size of the calling coordinate system, i.e. the size relative to its parents dimensions in percent (1.0 = 100%).
    */

    public void setSize(double sz_x, double sz_y){
      if(this.size == null){
          this.size = new DPair();
      }
      this.size.value[0] = sz_x;
      this.size.value[1] = sz_y;
    }

    /**
    * Gets the absolut size of the calling coordinate system, i.e. the size relative to its parents dimensions in percent (1.0 = 100%).
    * 
    * @return A <code>DPair</code> that contains the size (width, height).
    */

    public DPair getSize(){
      return (DPair) size.clone();
    }

    /**
    * Sets the absolut position of the calling coordinate system by its upper left corner relative to its parent in percent.
    */

    public void setPos(DPair position){
      this.position.set(position);
    }

    /**
    * Sets the absolut position of the calling coordinate system by its upper left corner relative to its parent in percent.
    */

    public void setPos(double p_x, double p_y){
      if(this.position == null){
        this.position = new DPair();
      }
      this.position.value[0] = p_x;
      this.position.value[1] = p_y;
    }

    /**
    * Gets the absolut position of the calling coordinate system that is relative to its parent as <code>DPair</code>.
    */

    public DPair getPos(){
      return (DPair) position.clone();
    }

    /**
    * Sets the scale of this <CODE>CompDrawAttr</CODE>, both in x and y direction.
    * The scaleCenter is not changed.
    */

    public void setScale(DPair scale){
      // scale is kept by reference. A zero component makes the matching iscale infinite.
      this.scale = scale;
      this.iscale.value[0] = 1.0/scale.value[0];
      this.iscale.value[1] = 1.0/scale.value[1];
    }

    /**
    * Sets the scale center of this <CODE>CompDrawAttr</CODE>.
    * @see #setScale(DPair)
    */

    public void setScaleCenter(DPair scaleCenter){
      this.scaleCenter = scaleCenter;
    }


    /**
    * Converts the given absolute value of the x-position, so that it lies inside the parents space.
    */

    public int getPosX(double value){
      // Maps into the parent and recurses to the root. For position 0.25, size 0.5 and value 0.5,
      // the parent receives 0.5. A null parent throws.
      return parent.getPosX(this.position.value[0]+(value*this.size.value[0]));
    }

    /**
    * Converts the given absolute value of the y-position, so that it lies inside the parents space.
    */

    public int getPosY(double value){
      return parent.getPosY(this.position.value[1]+(value*this.size.value[1]));
    }

    /**
    * Converts the given absolute value if the width, so that it lies inside the parents width.
    */

    public int getWidth(double value){
      return parent.getWidth(value*this.size.value[0]);
    }

    /**
    * Converts the given absolute value if the height, so that it lies inside the parents height.
    */

    public int getHeight(double value){
      return parent.getHeight(value*this.size.value[1]);
    }

    /**
    * Converts the given value of the x-position to a relative one in percent (normalized),
    * using the parent <CODE>DrawAttr</CODE> and removing the own position and size.
    */

    public double getRelPosX(int value){
      double tmp_x = parent.getRelPosX(value);
      // This is the inverse of getPosX: a parent value of 0.5 with position 0.25 and size 0.5
      // gives 0.5. A zero size gives Infinity or NaN.
      return (tmp_x - position.value[0])/size.value[0];
    }

    /**
    * Converts the given value of the y-position to a relative one in percent (normalized),
    * using the parent <CODE>DrawAttr</CODE> and removing the own position and size.
    */

    public double getRelPosY(int value){
      double tmp_y = parent.getRelPosY(value);
      return (tmp_y - position.value[1])/size.value[1];
    }

    /**
    * Converts the given value of a width to a relative one in percent (normalized)
    * using the parents width for mapping back.
    */

    public double getRelWidth(int value){
      // Widths are lengths, not positions, so only the size applies and the position is ignored.
      return (parent.getRelWidth(value))/size.value[0];
    }

    /**
    * Converts the given value of a height to a relative one in percent (normalized)
    * using the parents height for mapping back.
    */

    public double getRelHeight(int value){
      return (parent.getRelHeight(value))/size.value[1];
    }
}
