/*
 * Converts relative coordinates in 0..1 to pixel positions on a drawing surface and back, using
 * the surface size, a zoom factor and a hot spot that is placed at the surface centre. The pixel
 * offsets origo and relOrigo are derived by calcOrigos, which reruns on every change of size, hot
 * spot or zoom, so the forward and inverse mappings stay in step.
 */
package alrolia;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.Serializable;

import alrolia.utils.Misc;

/**
 * Maps relative coordinates to pixel coordinates of a drawing surface,
 * taking hot spot and zoom factor into account.
 */
public class DrawAttr implements Serializable {

    static final long serialVersionUID = -4626003747384928712L;
	
    public transient Graphics graphics;

	Dimension size; // size of associated drawing surface
	/**
	 * The default (0.5,0.5) at zoom 1 gives origo (0,0), so relative 0..1 spans the whole surface.
	 */
	private DPair hotSpot = new DPair(0.5,0.5); 
	private double zoomFac = 1.0;
	private int origo[] = {0, 0};
	private DPair relOrigo = new DPair(0.0,0.0);

	/**
	 * void constructor
	 */
	public DrawAttr() {
		size = null;
		graphics = null;
	}
	
	/**
	 * constructor : is initialized
	 */
	public DrawAttr(Graphics graphics, Dimension size) {
        this.size = size;
        this.graphics = graphics;
        // Without this call origo would stay (0,0) and the hot spot would be ignored until the
        // next setter.
        calcOrigos();
	}

	void setGraphics(Graphics g) { graphics = g; }

	void setDimension(Dimension size) {
		this.size = size;
		calcOrigos();
	}
	
	public Dimension getDimension() {
		// A new Dimension is returned, so changing the result does not resize this DrawAttr.
		if (size!= null) return new Dimension(size.width, size.height);
		else return null;
	}

	public boolean isInitialised() {
		return size != null;
	}
  
	/**
	 * Needs size to be set. Example: width 200, zoom 2, hot spot x 0.5 gives origo[0] =
	 * (0.5-1.0)*200 = -100, so getPosX(0.5) = 200-100 = 100, the centre.
	 */
	public int getPosX(double value) {
	  return (int)(value*size.width*zoomFac) + origo[0];
	}
	
	public int getPosY(double value) {
	  return (int)(value*size.height*zoomFac) + origo[1];
	}
	
	public int getWidth(double value) {
	  return (int)(value*size.width*zoomFac);
	}

	public int getHeight(double value) {
	  return (int)(value*size.height*zoomFac);
	}

	/**
	 * Inverse of getPosX: with the numbers above, relOrigo x is -0.25, so getRelPosX(100) =
	 * 100/400+0.25 = 0.5.
	 */
	public double getRelPosX(int value) 
	{ return value/(zoomFac*size.width)-relOrigo.value[0]; }

	public double getRelPosY(int value) 
	{ return value/(zoomFac*size.height)-relOrigo.value[1]; }

	public double getRelWidth(int value) 
	{ return (double)value/size.width/zoomFac; }

	public double getRelHeight(int value) 
	{ return (double)value/size.height/zoomFac; }
 
	protected void setHotSpot(DPair newHotSpot) {
		hotSpot.set(newHotSpot);
		calcOrigos();
	}

	protected DPair getHotSpot() {
		return Misc.cloneDPair(hotSpot);
	}

	protected void setZoom(double newZoom) {
		zoomFac = newZoom;
		calcOrigos();
	}

	protected double getZoom() {
		return zoomFac;
	}

	/**
	 * Does nothing while size is null; the offsets are computed once a size arrives through the
	 * constructor or setDimension.
	 */
	private void calcOrigos() 
	{ if (size!=null)
		{ origo[0] = (int)((0.5 - hotSpot.value[0]*zoomFac)*size.width);
		  origo[1] = (int)((0.5 - hotSpot.value[1]*zoomFac)*size.height);
		  relOrigo.value[0] = (0.5 - hotSpot.value[0]*zoomFac)/zoomFac;
		  relOrigo.value[1] = (0.5 - hotSpot.value[1]*zoomFac)/zoomFac;
		}
	}

}
