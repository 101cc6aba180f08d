package alrolia.utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.Vector;

import alrolia.Alrolia;

/** This panel holds several ToolButtons and can release them according to their order.
 * It only provides basic functionality by itself. Further functionality can only be
 * achieved when derived classes have been written.
 *
 * see ToolButton for an example how to check the selection than. */

public class Toolbar extends Panel {

	/** Vector to hold the ToolButtons */
	protected Vector toolButtons;
	
	/** The ToolButton that is currently selected. */
	protected ToolButton selected;
	
	/** The number of columns in which the ToolButtons can be arranged. */
	protected int cols = 1;
	
	/** The space between the buttons in all directions. */
	protected final int dist = 3;

	private int tag = 0;
	
	public int getTag() {
		return tag;
	}
	
	public Toolbar(int x, int y, int cols, int tag) {

		setBounds(x,y,0,0);
		this.cols = cols;
		this.tag = tag;

		// A cols value of 0 means effectively one row: 100 columns before the first wrap.
		if ( cols == 0 ) 
			this.cols = 100;
				
		this.toolButtons = new Vector();
		setLayout(null);
		setBackground(Alrolia.DEFAULT_BGCOLOR);
	}
	
	/** Adds a ToolButton to the panel.
	 * @param toolButton The ToolButton to be added. */
	
	public void addElement(ToolButton toolButton){
							
		add(toolButton);
		toolButtons.addElement(toolButton);
				
		int w = toolButton.getPreferredSize().width;
		int h = toolButton.getPreferredSize().height;
		
		int n = toolButtons.size();
		// The first button added becomes the selection, so getSelected() is non-null once any
		// button exists.
		if(n==1) select(toolButton);
        
		// Buttons fill row by row; with cols=3 and a 20x20 button, the fifth lands at x=1*23+3=26,
		// y=1*23+3=26.
		int currentXPos = ((n-1) % cols) * (w + dist) + dist;
	  	int currentYPos = ((n-1) / cols) * (h + dist) + dist;
	  	toolButton.setBounds(currentXPos, currentYPos, w, h);

	  	// The panel height counts every started row, so with cols=3 and n=4 it holds two
	  	// rows.
	  	setBounds(
	  		getBounds().x,
	  		getBounds().y,
	  		(w+dist)*cols + 2*dist,
	  		(h+dist)*((n+cols-1)/cols) + 2*dist
		);
	  	
	 }
	 
	 public void select(ToolButton toolButton){
	 	// Deselects the previous button first so at most one button shows as selected; null clears
	 	// the selection.
	 	if(this.selected != null) this.selected.deselect();
	 	this.selected = toolButton;
	 	if(this.selected != null) this.selected.select();
	 }
	 
	 public ToolButton getSelected(){
	 	return this.selected;
	 }
	 
	 /**
	  * Draws only the raised white border; the buttons paint themselves as child components.
	  */
	 public void paint(java.awt.Graphics g){
	 	g.setColor(Color.white);
	 	g.draw3DRect(0,0, getSize().width-2, getSize().height-2, true);
	 }
	 
	 
}
