package alrolia;

import java.io.Serializable;

/**
 * This class is used as superclass for "double tuples" of dimension <code>dim</code>, that is 
 * <code> DTriple </code> and <code> DPair </code>, rspectv., for <code> dim = 3 </code> and 
 * <code> dim = 2 </code>.
 *
 * @see alrolia.DTriple
 * @see alrolia.DPair 
 */
public class DTuple implements  Cloneable, Serializable {

    static final long serialVersionUID = 3834845822590403902L;

    public int dim;     // dimension of value
    public double[] value;  // value : length = getDim()
    
    /**
     * used by methods to determinate the uninitialized state
     */
    public DTuple() {
        // Leaves value null, so only setDim() makes the tuple usable.
        dim = -1;
    }
    
    /**
     * Constructor. Creates a per element double precision tupel 
     * of dimension <code>dim</code>.
     */
    public DTuple (int dim) {
        this.dim = dim;
        value = new double[dim];
    }
   
    /**
     * Constructor. Creates a per element double precision tupel with value 
     * <code>value</code>.
     */
    public DTuple(double[] value) {
        // The array is copied, so later changes to the caller's array do not reach this tuple.
        this.dim = value.length;
        this.value = new double[dim];
        System.arraycopy (value, 0, this.value, 0, dim );
    }
    
    public boolean equals(Object obj) {
        // obj must be a non-null DTuple. Components are compared exactly, without any epsilon.
        if ( ((DTuple)obj).dim != dim )  return false;
        for ( int i = 0; i<dim; i++)
            if ( ((DTuple)obj).value[i] != value[i] ) return false;
        return true;
    }

    public Object clone () {
        return new DTuple(value);
    }

    /**
     * Gets <code> i </code>-th component of object that called this method.
     * The first component index is 0. 
     */
    public double get (int i) { //get value of ith Component of this DTuple
        // Bad indices are logged and yield 0.0 instead of throwing.
        if (i<0) { 
		System.err.println("DTuple::get() Invalid dimension. Tuple not initialized.");
		return 0.0; }
        if (i >= dim) { 
		System.err.println("DTuple::get() Index "+ i +" out of range: "+
			   dim);
		return 0.0; }
        return this.value[i];
    }
    
    /**
     * must be called explicitly if dimension should be known
     */
    public int getDim() {
        return dim;
    }
    
    /**
     * Sets <code> i </code>-th component of this DTuple. The first component 
     * index is 0. 
     */
    public void set ( int i, double value ) { 
	if (i<0) {
		System.err.println("DTuple::set(int,double) Invalid dimenstion. Tuple not initialized.");
		return; }
	// An out-of-range index is logged and the write is dropped.
	if (i >= dim) { System.err.println("DTuple::set(int,double) Index " + i + " out of range: " + dim); return; }
    this.value[i] = value;
    }

    /**
     * can be used to determinate the dimension after declaring a DTuple
     */
    public void setDim(int dim) {
        double []tmp = new double[dim];
        // Keeps the first min(old, new) components and zero-fills the rest: (1,2,3) becomes (1,2)
        // at dim 2 and (1,2,3,0) at dim 4.
        for (int i=0; i<(dim<this.dim?dim:this.dim); i++)
            tmp[i] = this.value[i];
        this.dim = dim;
        this.value = tmp;
    }
    
/**
 * Returns object state in String: object name and its components. 
 * The format is: <code>name(value0,value1,...)</code>
 */

    public String toString() {
        // Starts with Object.toString(), that is the class name and hash code.
        String str = super.toString();
        str += "(";
        for (int i=0; i<dim -1; i++)
            str += ""+value[i]+",";
        str += ""+value[dim-1]+")";
        return str;
    }
}  /* DTuple */
