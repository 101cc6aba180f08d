package alrolia.annotate;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import alrolia.CompObj;
import alrolia.CompPanel;
import alrolia.Composite;
import alrolia.DPair;
import alrolia.GraphItem;
import alrolia.Alrolia;
import alrolia.Obj;
import alrolia.Scheduler;
import alrolia.Trans;
import alrolia.ZoomScrollObj;

/**
 * Turns mouse and key events on the composition panel's draw panel into annotation items on one
 * layer. Event handlers share the busy flag, and repaint requests are gathered by a single
 * background thread, which has each repaint done on the event thread.
 */
class Annotator implements MouseListener, MouseMotionListener, KeyListener
{

    /**
     * Tool codes compared with annoFrame.getFunctionType(); TYPE is also the one getFunction()
     * value that every handler acts on.
     */
    private static final int BASE		= 1000;
    private static final int CLEAR		= BASE+ 1;
    private static final int REMOVE		= BASE+ 2;
    private static final int UNDO		= BASE+ 3;
    private static final int LINESTYLE	= BASE+ 4;
    private static final int FONTSIZE	= BASE+ 5;
    private static final int FILL		= BASE+ 6;
    private static final int CURSOR		= BASE+ 7;
    private static final int COLOR		= BASE+ 8;
    private static final int TEXT		= BASE+ 9;
    private static final int TYPE		= BASE+10;

    /**
     * Shape codes share the getFunctionType() space with the BASE codes; gaps such as 5, 6, 8 and
     * 9 are unused here.
     */
    private static final int NOBJECT	= 0;
    private static final int LINE	        = NOBJECT+1;
    private static final int RECT	        = NOBJECT+2;
    private static final int PLINE	= NOBJECT+3;
    private static final int OVAL	= NOBJECT+4;
    private static final int ARROW	= NOBJECT+7;
    private static final int ZOOM	= NOBJECT+10;
    private static final int HOTSPOT	= NOBJECT+11;

    private static final int MAXOBJECTS	= 7	;

    private Scheduler scheduler;

    private AnnotationPanel annoFrame;
    private CompPanel compPanel;

    private CompObj annoLayer;
    private AnnotationPointerObj pointer;
    private AnnotationTargetObj target;  // useful target hint for arrows

    // Item currently being created
    private AnnotationRectObj rect;
    private AnnotationLineObj arrow;
    private AnnotationPlineObj pline;
    private AnnotationLineObj line;
    private AnnotationOvalObj oval;
    private AnnotationTextObj text;

    private AnnotationItem dragItem;
    private double dragStartX;
    private double dragStartY;
    private double dragItemX;
    private double dragItemY;

    private boolean dragging = false;

    private boolean rightButtonActive = false;

    // data needed for CompPanel dragging
    private int panStartX;
    private int panStartY;
    private DPair hsPanStart;

    // One and only zoomer to be reused when scheduled
    private ZoomScrollObj zoomer = null;

    // for text placement
    private boolean inTextMode = false;

    /**
     * Plain, non-volatile flag: waitBusy polls it, so it must be reset on every exit path of a
     * handler or later press, release and enter events spin forever.
     */
    private boolean busy = false;

    // The update thread
    private UpdateThread updateThread;

    // -------------------------------------------------------------------------

    public Annotator(Scheduler scheduler, AnnotationPanel annoFrame, CompPanel compPanel)
    {
	this.compPanel = compPanel;
	this.annoFrame = annoFrame;
	this.scheduler = scheduler;

	// ADDME: add core functionality to panel here...
	compPanel.getDrawPanel().addMouseListener(this);
	// No key listener is added here; it is attached only while a text item is being typed and
	// removed again in finishTextEdit.
	compPanel.getDrawPanel().addMouseMotionListener(this);

	// layer 20 contains the annotations
	annoLayer = new CompObj();

	// create all objects
	pointer = new AnnotationPointerObj(new DPair(0.5, 0.5));
	// Hidden until the mouse enters the panel with the CURSOR tool active, see mouseEntered.
	pointer.setVisible(false);
	// The pointer lives in annoLayer, so clear() on that layer also reaches it; the comment in
	// clear assumes the layer keeps it.
	annoLayer.addItem(pointer, Composite.ANNOTATION);

	// put annoLayer in compPanel
	compPanel.addItem(annoLayer, Composite.ANNOTATION);

	// Started once per Annotator and never stopped; its run loop is endless.
	updateThread = new UpdateThread(this);
	updateThread.start();
    }

    // Update the display of all AlroLia
    protected void updatePanel()
    {
	// While a scheduler is running, the direct redraw is skipped; with no scheduler the display is
	// always redrawn.
	if (scheduler != null) {
	    if (!scheduler.isRunning()) Alrolia.updateDisplay();
	} else {
	    Alrolia.updateDisplay();
	}
    }

    // Clear all annotation items
    public void clear() {

        // Clear the annotation layer (except from the
        // pointer object of course).
        annoLayer.clear();

        // update
        updateThread.requestUpdate();
    }

    // ---------------------------------------------------------------------

    private void waitBusy() {
        // Busy-wait in 10 ms steps; interrupts are swallowed so the loop only ends when busy turns
        // false.
        while (busy) {
            try {
                Thread.currentThread().yield();
                Thread.currentThread().sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    public void mouseClicked(MouseEvent e) {

        // are we in the middle of doing something? What? Wait until we're done.
        if (busy) waitBusy();

        // we're busy now
        busy = true;

	// The event is given in GUI coordinates
	// we convert it to relative position in graph
	switch(annoFrame.getFunction()) {
	// Relative positions are computed here but only the TEXT branch uses them; FILL and REMOVE
	// hit-test in pixel coordinates.
	case TYPE:
	    double nx = annoLayer.getDrawAttr().getRelPosX(e.getX());
	    double ny = annoLayer.getDrawAttr().getRelPosY(e.getY());
	    switch(annoFrame.getFunctionType()) {
	    case FILL:
		fillObjectAt(e.getX(), e.getY());
                // busy must be cleared before each early return, or the next blocking handler
                // would wait forever.
                busy = false;
		return;
	    case REMOVE: // remove objects (only kill annotation items!)
		killObjectAt(e.getX(), e.getY());
                busy = false; // no anno layer? no update!
		return;
	    case TEXT: // text

    		// Are we already editing an item? In that case,
    		// finish it first
    		if (inTextMode) finishTextEdit();

    		// create and start editing of a new item.
    		text = new AnnotationTextObj(new DPair(nx, ny),
    					     annoFrame.getCurrentFontSize(),
    					     annoFrame.getCurrentAlignment(),
    					     annoFrame.getCurrentFontName(),
    					     annoFrame.getCurrentColor());
                // Layer 0 of annoLayer, below the pointer on layer 20.
                annoLayer.addItem(text, Composite.KEEP_LOW);
                if (Alrolia.DEBUGMODE) System.err.println("Annotator::Added TextObj@" + annoFrame.getCurrentFontSize()
                                                    + "pt, contents=`" + text.getText() + "'");

    		// now go to text entry mode
    		compPanel.getDrawPanel().addKeyListener(this);
    		// Focus is needed for keyTyped to receive characters.
    		compPanel.getDrawPanel().requestFocus();
    		inTextMode = true;
	        updateThread.requestUpdate();

                busy = false;
                return;
	    }
	}
        busy = false;
    }

    public void mousePressed(MouseEvent e) {

	// test for right button
	if (e.getButton() == MouseEvent.BUTTON3) {
	    // Right button only arms a cancel: a left release while this is set discards the item
	    // being drawn.
	    rightButtonActive = true;
	    return;
	}

        // are we in the middle of doing something? What? Wait until we're done.
        if (busy) waitBusy();

        // we're busy now
        busy = true;

	if (Alrolia.DEBUGMODE) System.err.println("Annotator::mousePressed()");

	// Pixel coordinates are kept for hit tests and panning; nx, ny are the same point in the
	// layer's relative coordinates.
	int mx = e.getX();
	int my = e.getY();
	double nx = annoLayer.getDrawAttr().getRelPosX(mx);
	double ny = annoLayer.getDrawAttr().getRelPosY(my);

	// if cursor function is active and there is a selected
	// draggable item that contains the mousepoint, set dragging = true
	switch(annoFrame.getFunction()) {

	     case TYPE:
		switch(annoFrame.getFunctionType()) {
		case LINE:	// line
		    // Add new line to our annotation layer.
		    if (Alrolia.DEBUGMODE) System.err.println("Annotator::Adding LineObj at ("+nx+","+ny+")");
		    line = new AnnotationLineObj(new DPair(nx, ny),
					         new DPair(nx, ny),
						 annoFrame.getCurrentColor(),
						 false);
		    annoLayer.addItem(line, Composite.KEEP_LOW);
		    updateThread.requestUpdate();
		    break;
		case RECT:	// rectangle

		    // Add new rectangle to our annotation layer.
    		    if (Alrolia.DEBUGMODE) System.err.println("Annotator::Adding RectObj at ("+nx+","+ny+")");
    		    rect = new AnnotationRectObj(new DPair(nx, ny),
    					         new DPair(0.0, 0.0),
    						 annoFrame.getCurrentColor());
    		    // Target marks the shape's centre and is later used by findTarget to choose the
    		    // owner object.
    		    target = new AnnotationTargetObj(new DPair(nx, ny));
    		    annoLayer.addItem(rect, Composite.KEEP_LOW);
    		    annoLayer.addItem(target, Composite.KEEP_LOW);
		    updateThread.requestUpdate();
		    break;
		case PLINE:   // polyline

		    // Add new polyline to our annotation layer.
		    if (Alrolia.DEBUGMODE) System.err.println("Annotator::Adding PlineObj at ("+nx+","+ny+")");
		    // Polyline is not repainted on press; it first shows up on the first drag.
		    pline = new AnnotationPlineObj(new DPair(nx, ny),
						    annoFrame.getCurrentColor());
		    annoLayer.addItem(pline, Composite.KEEP_LOW);
		    // no update, only if we're finished we update!
		    break;
		case OVAL:	// oval
		    // Add new oval to our annotation layer.
		    if (Alrolia.DEBUGMODE) System.err.println("Annotator::Adding OvalObj at ("+nx+","+ny+")");
		    oval = new AnnotationOvalObj(new DPair(nx, ny),
					         new DPair(0.0, 0.0),
						 annoFrame.getCurrentColor());
		    target = new AnnotationTargetObj(new DPair(nx, ny));
		    annoLayer.addItem(oval, Composite.KEEP_LOW);
		    annoLayer.addItem(target, Composite.KEEP_LOW);
		    updateThread.requestUpdate();
		    break;
		case ARROW:	// line w/ arrow
		    // Add new line to our annotation layer.
		    if (Alrolia.DEBUGMODE) System.err.println("Annotator::Adding LineObj at ("+nx+","+ny+")");
		    arrow = new AnnotationLineObj(new DPair(nx, ny),
					         new DPair(nx, ny),
						 annoFrame.getCurrentColor(),
						 true);
		    target = new AnnotationTargetObj(new DPair(nx, ny));
		    annoLayer.addItem(arrow, Composite.KEEP_LOW);
		    annoLayer.addItem(target, Composite.KEEP_LOW);
		    updateThread.requestUpdate();
		    break;
		case ZOOM:
		    // draw the zoom selection rectangle.
		    rect = new AnnotationRectObj(new DPair(nx,ny),
		    				 new DPair(0.0,0.0),
                                                 Color.red);
		    annoLayer.addItem(rect, Composite.KEEP_LOW);
		    updateThread.requestUpdate();
		    break;
		case HOTSPOT: // remember current point for pan movements
		    panStartX = mx;
		    panStartY = my;
		    // Hotspot at press time; mouseDragged offsets it by the total pixel movement since the
		    // press, not per event.
		    hsPanStart = compPanel.getHotSpot();
		    break;

		case CURSOR:	// cursor (drag)

		    // Topmost draggable annotation under the pixel, or null, in which case dragging stays
		    // false and drags do nothing.
		    dragItem = getDraggableItemAt(mx, my);
		    if (dragItem != null) {

			// save values for future moves (coords)
			// BTW, at this point, I see now that this imposes a restriction
			// on draggability: the items coordinates should be stored in cartesian
			// values and not in relative ones... well, just admit it, is there a
			// difference?

			// (dragStartX, dragStartY) is the initial position of the mouse,
			// (dragItemX, dragItemY) the initial position of the item...
                        dragStartX = nx;
			dragStartY = ny;
			dragItemX = dragItem.getPos().value[0];
			dragItemY = dragItem.getPos().value[1];
			dragging = true;

			// We set a special cursor
			compPanel.getDrawPanel().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    }
		    break;
		default: break;
		}
		break;

	    default: break;
	}

        busy = false;
    }

    /**
     * Unlike press and release, drags are dropped, not queued, when busy; skipping an intermediate
     * point only coarsens the motion.
     */
    public void mouseDragged(MouseEvent e) {

	// anno panel may only receive stuff related directly to it
	if (rightButtonActive) return;

        // are we in the middle of doing something? What? Return!
        if (busy) return;

        // we're busy now
        busy = true;

	int mx = e.getX();
	int my = e.getY();
	double nx = annoLayer.getDrawAttr().getRelPosX(mx);
	double ny = annoLayer.getDrawAttr().getRelPosY(my);

	// if we're dragging a cursor item, continue dragging
	// conversion from relative to absolute coordinates is done
	// in this place.
	switch(annoFrame.getFunction()) {

	     case TYPE:
		    switch(annoFrame.getFunctionType()) {
		    case LINE:	// line
		        // line can be dragged around all the time
			line.setEndPoint(nx, ny);
                        updateThread.requestUpdate();
			break;
		    case RECT:	// rect
			// extend rect by resizing
			double px = rect.getPos().value[0];
			double py = rect.getPos().value[1];
			rect.setSize(new DPair(nx-px, ny-py));
			target.setPos(new DPair(px + rect.getSize().value[0]/2.0,
						py + rect.getSize().value[1]/2.0));
                        updateThread.requestUpdate();
			break;
		    case PLINE:  // polyline
			// add new point -- do we want to set update thread off?
			pline.addPoint(new DPair(nx, ny));
                        updateThread.requestUpdate();
			break;
		    case OVAL:	// oval
			// extend bounding box with two points
			px = oval.getPos().value[0];
			py = oval.getPos().value[1];
			oval.setSize(new DPair(nx-px, ny-py));
			target.setPos(new DPair(px + oval.getSize().value[0]/2.0,
						py + oval.getSize().value[1]/2.0));
                        updateThread.requestUpdate();
			break;
		    case ARROW:	// arrow
			arrow.setEndPoint(nx, ny);

			// move target
			target.setPos(new DPair(nx, ny));
                        updateThread.requestUpdate();
			break;
		    case ZOOM:
			// resize the zoom selection rectangle.
			double rx = rect.getPos().value[0];
			double ry = rect.getPos().value[1];
			rect.setSize(new DPair(nx-rx, ny-ry));
                        updateThread.requestUpdate();
			break;
                    case HOTSPOT:
		    	// drag CompPanel around using the hotspot
  		    	double hsXd = compPanel.getDrawAttr().getRelWidth(mx - panStartX);
	    		double hsYd = compPanel.getDrawAttr().getRelHeight(my - panStartY);

	    		// set new hotspot (through Dpair interface),
	    		// compute from hotspot when we started and and the difference in relative coordinates)
	    		compPanel.setHotSpot(new DPair(hsPanStart.value[0] - hsXd,
	    					       hsPanStart.value[1] - hsYd));
                        updateThread.requestUpdate();
	    		break;
		    case CURSOR:	// drag
			if (dragging) {
	    		    double deltaX = nx - dragStartX;
	    		    double deltaY = ny - dragStartY;

	    		    // set new
	    		    dragItem.setPos(new DPair(dragItemX + deltaX, dragItemY + deltaY));
	    		    pointer.setPos(new DPair(nx, ny));
                            updateThread.requestUpdate();
			}
			break;
		    default: break;
		    }
		    break;
	     default: break;
	}

        busy = false;
    }

    public void mouseReleased(MouseEvent e) {

	// Test for left button
	if (e.getButton() == MouseEvent.BUTTON1 && rightButtonActive) {
	    switch(annoFrame.getFunction()) {
	    case TYPE:
		switch(annoFrame.getFunctionType()) {
		case LINE:
		    annoLayer.deleteItem(line);
		    line = null;
		    updateThread.requestUpdate();
		    break;
		case RECT:
		    annoLayer.deleteItem(rect);
		    rect = null;
		    annoLayer.deleteItem(target);
		    target = null;
		    updateThread.requestUpdate();
		    break;
		case PLINE:
		    annoLayer.deleteItem(pline);
		    pline = null;
		    updateThread.requestUpdate();
		    break;
		case OVAL:
		    annoLayer.deleteItem(oval);
		    oval = null;
		    annoLayer.deleteItem(target);
		    target = null;
		    updateThread.requestUpdate();
		    break;
		case ARROW:
		    annoLayer.deleteItem(arrow);
		    arrow = null;
		    annoLayer.deleteItem(target);
		    target = null;
		    updateThread.requestUpdate();
		    break;
		case ZOOM:
		    annoLayer.deleteItem(rect);
		    rect = null;
		    updateThread.requestUpdate();
		    break;
		case CURSOR:
		    dragging = false;
		    dragItem = null;
		    break;
		default: break;
		}
		break;
	    default:
		break;
	    }
	    return;
	} else if (e.getButton() == MouseEvent.BUTTON3) {
	    rightButtonActive = false;
	    return;
	}

        // are we in the middle of doing something? What? Wait until we're done.
        if (busy) waitBusy();

        // we're busy now
        busy = true;

	if (Alrolia.DEBUGMODE) System.err.println("Annotator::mouseReleased()");

	switch(annoFrame.getFunction()) {

	case TYPE:
	    switch(annoFrame.getFunctionType()) {
	    case LINE:	// line
		// finalize a move operation
		// check validity of line
		// ADDME: test with relpos?
		if (line.isValid()) {
		    annoFrame.registerAnnotation(this, annoLayer, line);
		} else {
		    annoLayer.deleteItem(line);
		}
		line = null;
		break;
	    case RECT:	// rect

		// test if rectangle is not zero in size
		// create owner relation from registered data
		// register in annotation panel
		if (rect.getSize().value[0] == 0.0 && rect.getSize().value[1] == 0.0) {
		    annoLayer.deleteItem(rect);
		} else {
		    // findTarget reads target, so this must run before the target is deleted below.
		    rect.setOwner(findTarget());
		    annoFrame.registerAnnotation(this, annoLayer, rect);
		}
		rect = null;

		// delete target hint
		annoLayer.deleteItem(target);
		target = null;
		updateThread.requestUpdate();
		break;
	    case PLINE:  // polyline
		// finalize
		// check validity
		if (!pline.isValid()) {
		    annoLayer.deleteItem(pline);
		} else {
		    annoFrame.registerAnnotation(this, annoLayer, pline);
		}
		pline = null;
		break;
	    case OVAL:	// oval
		// disabled movement of oval... instead we have to finalize
		// check validity of oval
		if (oval.isValid()) {
		    oval.setOwner(findTarget());
		    annoFrame.registerAnnotation(this, annoLayer, oval);
		} else {
		    annoLayer.deleteItem(oval);
		}
		oval = null;
		annoLayer.deleteItem(target);
		target = null;
		updateThread.requestUpdate();
		break;
	    case ARROW:	// line w/ arrow
		// finalize

		// check validity of line
		if (arrow.isValid()) {
		    arrow.setOwner(findTarget());
		    annoFrame.registerAnnotation(this, annoLayer, arrow);
		} else {
		    annoLayer.deleteItem(arrow);
		}
		arrow = null;

		// delete target hint
		annoLayer.deleteItem(target);
		target = null;
		updateThread.requestUpdate();
		break;
	    case ZOOM:
		// set new hotspot of compPanel and or zoom to selected part.
		// compute hotspot dp

		double hsX = rect.getPos().value[0]+(rect.getSize().value[0]/2);
		double hsY = rect.getPos().value[1]+(rect.getSize().value[1]/2);

		// calculate zoomfactor
		double zF = 1/Math.max(Math.abs(rect.getSize().value[0]),Math.abs(rect.getSize().value[1]));
		zF = (zF < 0.25) ? 0.25: (zF > 4.0 ) ? 4.0 : zF;

		// set new hotspot and zoom in one go
		// and pray for the best results...
		annoLayer.deleteItem(rect);
	        rect = null;

		// if running, do a zoom transaction
		Scheduler s = Alrolia.getScheduler();
	        if (s != null && s.isRunning()) {
	    	    // A single ZoomScrollObj is reused for every animated zoom.
	    	    if (zoomer == null) zoomer = new ZoomScrollObj(compPanel);
	    	    // Camera move and zoom are added together so they animate at the same time over
	    	    // ZOOM_TIME.
	    	    Trans[] t = new Trans[2];
	    	    t[0] = zoomer.createCameraDistance(compPanel.getHotSpot(), new DPair(hsX, hsY), AnnotationPanel.ZOOM_TIME);
	    	    t[1] = zoomer.createZoom(compPanel.getZoom(), zF, AnnotationPanel.ZOOM_TIME);
	    	    s.add(t);
	        } else {
		    compPanel.setZoom(zF);
		    compPanel.setHotSpot(new DPair(hsX, hsY));
	        }

		updateThread.requestUpdate();
	    	break;
	    case CURSOR:	// cursor

    		// cursor; finalize dragging an object (but only if we were dragging)
    		dragging = false;
    		dragItem = null;

    		compPanel.getDrawPanel().setCursor(Cursor.getDefaultCursor());
		break;
		default: break;
	    }
	    break;
	default: break;
	}

    busy = false;

    }

    public void mouseMoved(MouseEvent e) {

    // are we in the middle of doing something? Then skip this event.
    if (busy) return;

    // we're busy now
    busy = true;

	// the pointer has moved
	if (annoFrame.getFunction() == TYPE && annoFrame.getFunctionType() == CURSOR) {
	    // Catch covers a pointer that is not there yet; a missing draw attribute would also be
	    // swallowed.
	    try {
		pointer.setPos(new DPair(annoLayer.getDrawAttr().getRelPosX(e.getX()),
					 annoLayer.getDrawAttr().getRelPosY(e.getY())));
		updateThread.requestUpdate();
	    } catch (NullPointerException ne) {
	        // pointer may have not been created yet..
	    }
	}

	busy = false;
    }

    public void mouseEntered(MouseEvent e) {

        if (busy) waitBusy();

    // we're busy now
    busy = true;

	if (Alrolia.DEBUGMODE) System.err.println("Annotator::mouseEntered()");

	// material for mouse pointer
	if (annoFrame.getFunction() == TYPE && annoFrame.getFunctionType() == CURSOR && pointer != null) {
	    pointer.setVisible(true);
	    updateThread.requestUpdate();
	}

	busy = false;
    }

    public void mouseExited(MouseEvent e) {

    if (busy) waitBusy();

    // we're busy now
    busy = true;

	if (Alrolia.DEBUGMODE) System.err.println("Annotator::mouseExited()");

	// material for mouse pointer
	if (annoFrame.getFunction() == TYPE && annoFrame.getFunctionType() == CURSOR && pointer != null) {
	    pointer.setVisible(false);
	    updateThread.requestUpdate();
	}

	busy = false;
    }

    // --------------------------------------------------------------------------
    //  tool functions
    // --------------------------------------------------------------------------

    private Obj findTarget() {
	// first get all objects in compPanel
	Vector objList = compPanel.getAllRealObjects();

	// Target position converted to pixels because getIntBBox is in pixels.
	int tx = annoLayer.getDrawAttr().getPosX(target.getPos().value[0]);
	int ty = annoLayer.getDrawAttr().getPosY(target.getPos().value[1]);

	// then do backward transversal to find first object in list
	// with intBBox() containing point.
	Obj tmp = null;
	// Walks from the end of the list, so the last matching object wins, presumably the one drawn
	// on top; returns null when nothing is hit.
	for(int i = objList.size()-1; i >= 0; i--) {
	    if (((Obj)objList.elementAt(i)).getIntBBox().contains(tx, ty)) {
		tmp = (Obj)objList.elementAt(i);
		break;
	    }
	}

	// return result (may be null)
	if (Alrolia.DEBUGMODE && tmp != null) System.err.println("Annotator::findTarget(): Found " + tmp.toString());
	return tmp;
    }

    private void fillObjectAt(int x, int y) {
	// get all objects
	Vector objList = compPanel.getAllObjects();

	// then do backward transversal to find first object in list
	// with intBBox() containing point.
	GraphItem tmp = null;
	Obj tmp2 = null;
	for(int i = objList.size()-1; i >= 0; i--) {
	    tmp2 = (Obj)objList.elementAt(i);
	    // Only GraphItem objects can be filled; other objects under the point are skipped and the
	    // search continues.
	    if (tmp2.getIntBBox().contains(x,y) && tmp2 instanceof GraphItem) {
		tmp = (GraphItem)tmp2;
		break;
	    }
	}

	if (tmp != null) {

	    if (Alrolia.DEBUGMODE) System.err.println("Annotator::fillObjectAt(), found " + tmp.toString());

	    // change the fill color and filling behaviour
	    tmp.setFillColor(annoFrame.getCurrentColor());
	    tmp.setFilled(true);

	    // changed the content, a draw is needed
	    updateThread.requestUpdate();
	}
    }

    private void killObjectAt(int x, int y) {
	// get all objects
	Vector objList = compPanel.getAllObjects();

	// then do backward transversal to find first object in list
	// with intBBox() containing point.
	Obj tmp = null;
	for(int i = objList.size()-1; i >= 0; i--) {
	    tmp = (Obj)objList.elementAt(i);
	    if (tmp.getIntBBox().contains(x,y) && tmp instanceof AnnotationItem) {
	       // Deletion goes through annoFrame, not the layer, so the panel's annotation registry
	       // stays in step.
	       annoFrame.deleteAnnotation((AnnotationItem)tmp);
	       break;
	    }
	}
    }

    private AnnotationItem getDraggableItemAt(int x, int y) {
	// get all objects
	Vector objList = compPanel.getAllObjects();

	// then do backward transversal to find first object in list
	// with intBBox() containing point.
	Obj tmp = null;
	for(int i = objList.size()-1; i >= 0; i--) {
	    tmp = (Obj)objList.elementAt(i);
	    if (tmp.getIntBBox().contains(x,y) && tmp instanceof AnnotationItem &&
		((AnnotationItem)tmp).isDraggable()) {
		return (AnnotationItem)tmp;
	    }
	}
	return null;
    }

    private void finishTextEdit() {
	// Removes the trailing '|' caret that keyTyped keeps at the end of the text.
	text.setText(cutLast(text.getText(), 1)); //strip last |

	// test if new item is not empty...
	if (!(text.getText().equals(""))) {
	    annoFrame.registerAnnotation(this, annoLayer, text);
	} else { // or else remove it (finished)
	    annoLayer.deleteItem(text);
	}
	text = null; // finished with old item

	// autodelete updater here?
        compPanel.getDrawPanel().removeKeyListener(this);
        inTextMode = false;
        updateThread.requestUpdate();
    }

    /**
     * Strings of length 0 or 1 always become empty regardless of howMany, so a backspace on a lone
     * caret cannot throw.
     */
    private String cutLast(String cut, int howMany) {
	String tmp = cut;
	if (tmp.length() > 1) {
	    tmp = tmp.substring(0,tmp.length()-howMany); // cut last
	} else {
	    tmp = "";
	}
	return tmp;
    }

    /**
     * Switching tools commits any text being typed, so the key listener never stays attached.
     */
    protected void toolHasChanged() {
	if (inTextMode) finishTextEdit();
    }

    // -----------------------------------------------------------------
    // KeyListener interface implementation
    // -----------------------------------------------------------------

    public void keyTyped(KeyEvent e) {

	char c = e.getKeyChar();

	switch (c) {
	case '\b':  // backspace naar links
	    // Cuts the caret plus one character; on "x|" this leaves "" and then appends "|".
	    text.setText(cutLast(text.getText(), 2)+"|"); // add to end
            updateThread.requestUpdate();
	    break;
	case '\n':
	case '\r': // enter.

	    if (Alrolia.DEBUGMODE) System.err.println("Annotator:keyTyped(): Enter key detected!");

	    finishTextEdit();

	    break;
	case KeyEvent.CHAR_UNDEFINED: // ignore
	    break;
	default:
	    // Skips control characters; tab and other codes below 32 are not typed into the text.
	    if (c > 31) { // skip control characters
		text.setText(cutLast(text.getText(), 1)+c+"|"); // add to end
		updateThread.requestUpdate();
	    }
	    break;
	}
    }
    public void keyPressed(KeyEvent e) { }
    public void keyReleased(KeyEvent e) { }

    private static class UpdateThread extends Thread {

        private boolean newRequest;
        private final Annotator annotator;

        private UpdateThread(Annotator annotator) {
            this.annotator = annotator;
            newRequest = false;
        }

        public void run() {
            while(true) {
                // newRequest is read outside the lock. A request set between the check and wait()
                // may sleep until the next request; a flag set during a redraw causes one more.
                if (!newRequest) {
                    synchronized(this) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {}
                    }
                }
                // Cleared before redrawing, so a request that arrives during updatePanel triggers
                // another pass.
                newRequest = false;
                // The layers are walked with one shared cursor, so the repaint runs on the event
                // thread, where the handlers walk and change them.
                try {
                    EventQueue.invokeAndWait(new Runnable() {
                        public void run() { annotator.updatePanel(); }
                    });
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        public void requestUpdate() {
            newRequest = true;
            synchronized(this) {
                // notify, not notifyAll: only this thread waits on the object.
                this.notify();
            }
        }
    }
}
