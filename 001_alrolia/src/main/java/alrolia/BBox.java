package alrolia;

import java.io.Serializable;

import alrolia.utils.Misc;

/**
* This class defines a bounding box for GraphObjects.
* Since it saves the position (<code>pos</code>) and
* size (<code>size</code>) as a <code>DPair</code>
* it is well suited to use it directly to define the
* size and position of a <code>GraphObjects</code>.
*
*/

public class BBox implements Serializable{

  /**
   * These transient fields are not restored by deserialization and are null afterwards.
   */
  private transient LibMsgOutput out = new LibMsgOutput(this);
  private transient LibMsgOutput err = new LibMsgOutput(this, 1);

  public DPair pos;
  public DPair size;

  public BBox(){
    this(null,null);
  }

  public BBox(DPair position, DPair size){
    this.pos  = Misc.cloneDPair(position);
    this.size = Misc.cloneDPair(size);
  }

  public void setPos(DPair pos){
    // The first call creates the pair. Later calls update the existing pair through set.
    if(this.pos == null){
      this.pos = Misc.cloneDPair(pos);
    }
    else{
      this.pos.set(pos);
    }
  }

  public void setSize(DPair size){
    if(this.size == null){
      this.size = Misc.cloneDPair(size);
    }
    else{
      this.size.set(size);
    }
  }

  public void setPos(double x, double y){
    if(pos == null){
      pos = new DPair(x,y);
    }
    else{
      pos.value[0] = x;
      pos.value[1] = y;
    }
  }

  public void setSize(double xs, double ys){
    if(size == null){
      size = new DPair(xs,ys);
    }
    else{
      size.value[0] = xs;
      size.value[1] = ys;
    }
  }

  /**
   * Throws NullPointerException if the size was never set.
   */
  public void scale(DPair factor){
    size.value[0] *= factor.value[0];
    size.value[1] *= factor.value[1];
  }

  public DPair getPos(){
    return Misc.cloneDPair(pos);
  }

  public DPair getSize(){
    return Misc.cloneDPair(size);
  }

  /**
   * Checks if two bounding boxes are equal.
   * The two box's are assumed to be ok,
   * it checks only if the position and size
   * elements are equal.
   *
   * @param compare The BBox to compare with
   * @return <code>true</code> if the position and size of both
   *   boxes are equal, <code>false</code> otherwise
   */
   public boolean equals(BBox compare){
     // This overloads equals(Object) and does not override it, so collections never call it. A
     // null pos or size throws.
     return pos.equals(compare.pos) && size.equals(compare.size);
  }

  /**
   * Checks wether a point is inside of a bounding box.
   * @param point point to test.
   */
   public boolean contains(DPair point){
    if(point == null){
      System.err.println("BBox::contains() empty point given!");
      return false;
    }

    // Edges count as inside. A box with a negative size component contains no point.
    if(       point.value[0] >= pos.value[0]
      && point.value[0] <= pos.value[0] + size.value[0]
      && point.value[1] >= pos.value[1]
      && point.value[1] <= pos.value[1] + size.value[1]){
      return true;
    }
    return false;
  }
}
