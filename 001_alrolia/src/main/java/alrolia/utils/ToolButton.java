package alrolia.utils;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import alrolia.Alrolia;

/**
 * This class represents a single button in the toolbar.
 */
public class ToolButton extends Panel {

  /**
   * This is true if this button has the focus.
   */
  private boolean hasfocus = false;

  /**
   * This is true if this button is selected.
   */
  private boolean selected = false;

  /**
   * If true this button will be selected when clicked,
   * else this button cannot be selected.
   */
  private boolean toggle = true;

  /**
   * The toolbar.
   */
  private Toolbar toolbar = null;

  /**
   * The image for this button.
   */
  private Image   image = null;

  /**
   * The image of this button while it's disabled.
   */
  private Image   disabledImage = null;

  /**
   * The size of this button.
   */
  private Dimension dim = null;

  /**
   * The caption for this button.
   */
  private String caption = null;

  /**
   * Subtag for this button.
   */
  private int subTag = 0;

  /**
   * The background color of this button.
   */
  private Color backColor = Alrolia.DEFAULT_BGCOLOR;

  /**
   * The font used for the caption of this button.
   */
  private Font font = new Font("SansSerif", Font.PLAIN, 12);

  /**
   * Creates a new ToolButton
   *
   * @param toolbar   the toolbar this button belongs to
   * @param pos       the position of this button
   * @param dim       the size of this button
   * @param imagePath the path of the image
   * @param caption   the caption
   * @param subTag    the subtag
   * @param toggle    whether this button can be selected
   * @param listener  the mouse listener
   */
  public ToolButton(Toolbar toolbar, Dimension pos, Dimension dim, 
                    String imagePath, String caption, int subTag, boolean toggle,
                    MouseAdapter listener) {

    // Shared setup runs first, so the button is registered with the toolbar before its caption,
    // toggle and image are set.
    this(toolbar, dim, subTag, listener);
    this.caption = caption;
    this.toggle  = toggle;
    // The toolbar selects its first button before the toggle flag is known.
    if (!toggle) deselect();

    if (imagePath != null) {
      try {
        ImageLoader il = new ImageLoader();  
        image = il.getImage(imagePath, Toolkit.getDefaultToolkit());
      }
      catch (Exception e) { }

      MediaTracker mt = new MediaTracker(this);
      mt.addImage(image, 0);
      try {
        // Blocks until the image is loaded so getPreferredSize below can use its real width and
        // height. Interrupts are ignored.
        mt.waitForAll();
      } catch (InterruptedException ie) { }

      if (image == null)
        System.err.println("Image not found: " + imagePath);
    }

    // pos is read as a point: its width is x and its height is y.
    if (pos != null) {
      setBounds(pos.getSize().width, pos.getSize().height, getPreferredSize().width, 
                getPreferredSize().height);
    }

  } // ToolButton() 2


  /**
   * Creates a new ToolButton.
   *
   * @param toolbar   the toolbar this button belongs to
   * @param backColor the background color of this button
   * @param dim       the size of this button
   * @param listener  the mouse listener
   */
  public ToolButton(Toolbar toolbar, Color backColor, Dimension dim,
                    MouseAdapter listener) {
    // For a color button the subtag is the packed ARGB value; for example, Color.red gives
    // 0xFFFF0000, which is -65536.
    this(toolbar, dim, backColor.getRGB(), listener);
    this.backColor = backColor;
  } // ToolButton() 3


  /**
   * This is the common part of all ToolButton constructors.
   *
   * @param toolbar   the toolbar this button belongs to
   * @param dim       the size of this button
   * @param subTag    the subtag
   * @param listener  the mouse listener
   */
  public ToolButton(Toolbar toolbar, Dimension dim, int subTag,
                    MouseAdapter listener) {

    // processMouseEvent is overridden, and it runs only for enabled mouse event types.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    addMouseListener(listener);
    this.subTag = subTag;
    this.dim = dim;
    this.toolbar = toolbar;
    // eventually no image version available
    disabledImage = null;
    // The toolbar may be null for a standalone button, in which case getTag falls back to subTag.
    if (toolbar != null) toolbar.addElement(this);

  } //ToolButton() 4


  /**
   * Sets the image this button should use while it's disabled.
   *
   * @param imagePath the path of the image.
   */
  public void setDisabledImage(String imagePath) {

    if (imagePath != null) {

      ImageLoader il = new ImageLoader();  
      disabledImage = il.getImage(imagePath, Toolkit.getDefaultToolkit());

      MediaTracker mt = new MediaTracker(this);
      mt.addImage(disabledImage, 0);
      try {
        mt.waitForAll();
      } catch (InterruptedException ie) { }

      if (disabledImage == null)
        System.err.println("Image not found: " + imagePath);
    }

  } // setDisabledImage


  public void setEnabled(boolean b) {
    if (Alrolia.DEBUGMODE)
    	System.out.println("ToolButton::setEnabled("+b+")");
    // Images are swapped only when both exist and the enabled state actually changes, so image
    // always holds the one to paint. This reads the old state, so it must run before
    // super.setEnabled.
    if ((disabledImage != null) && (image != null)) {
 	    // switch images 
      if ((isEnabled() && (!b)) || (!isEnabled() && b))  {
        Image tmp = disabledImage;
        disabledImage = image;
        image = tmp;
        repaint();
      }
      if (isEnabled() && (!b)) {
        hasfocus = false;
      }
      
    }
    
    super.setEnabled(b);
  } // setEnabled

  /**
   * This returns the tag of the toolbar this button belongs to,
   * or the subtag if there is no toolbar.
   *
   * @return the toolbars tag.
   */
  public int getTag() {
    if (toolbar == null) return subTag;
    else                 return toolbar.getTag();
  } // getTag


  /**
   * This returns the subtag of this button.
   *
   * @return the subtag.
   */
  public int getSubTag() {
    return subTag;
  } // getSubTag


  /**
   * This returns the preferred size of this button.
   *
   * @return the preferred size.
   */
  public Dimension getPreferredSize() {

    // A fixed size given at construction overrides the computed one. Otherwise, for example, a
    // 16x16 image with a 40-pixel caption gives (6+16+10+40, 6+16) = (72, 22).
    if (dim != null) return dim;

    int x = 6, y = 6;
    if (image != null) {
      x += image.getWidth(this);
      y += image.getHeight(this);
    }

    if (caption != null)
      x += (10 + getFontMetrics(font).stringWidth(caption));

    return new Dimension(x, y);

  } // getPreferredSize


  /**
   * This returns the minimumsize of this button.
   *
   * @return the minimum size.
   */
  public Dimension getMinimumSize() { return getPreferredSize(); }


  public boolean isFocusTraversable() { return true; }


  /**
   * Selects this button.
   */
  public void select() { if (toggle) selected = true; }


  /**
   * Deselects this button.
   */
  public void deselect() { selected = false; repaint(); }


  /**
   * This draws this button.
   *
   * @param g the 'canvas' to draw on
   */
  private void drawButton(Graphics g, int x, int y) {
    if (image != null)
      g.drawImage(image, x, y, this);
    if (caption != null) {
      // The caption is right-aligned with a 10-pixel margin, and its baseline sits at 3/5 of the
      // height below y.
      x = 10 + getFontMetrics(font).stringWidth(caption);
      g.setColor(Color.black);
      g.setFont(font);
      g.drawString(caption, getSize().width-x, y+(3*getSize().height/5));
    }
  } //drawButton
  

  public void paint(Graphics g) {

    g.setColor(backColor);
    g.fillRect(2, 2, getSize().width-4, getSize().height-4);

    // Selected buttons draw sunken with the content shifted to 4,4. Hovered ones draw raised at
    // 2,2, and others flat at 3,3. darkGray is set only when hovered and enabled, and affects only
    // the border.
    if (selected) {
    	if (hasfocus && isEnabled())
        	g.setColor(Color.darkGray);
      	g.draw3DRect(1, 1, getSize().width-2, getSize().height-2, false);
      	drawButton(g, 4, 4);
    }
    else if (hasfocus && (isEnabled())) {
    	g.draw3DRect(1, 1, getSize().width-2, getSize().height-2, true);
    	drawButton(g, 2, 2);
    }
    else drawButton(g, 3, 3);

  } // paint


  protected void processMouseEvent(MouseEvent event) {

    switch (event.getID()) {
      // With a toolbar, selection goes through the toolbar rather than this button's own select.
      case MouseEvent.MOUSE_PRESSED: if (toolbar != null) toolbar.select(this);
                                     else                 select();
                                     hasfocus = false;
                                     break;
      case MouseEvent.MOUSE_ENTERED: hasfocus = true; break;
      case MouseEvent.MOUSE_EXITED:  hasfocus = false; break;
    } //switch

    repaint();
    // Called after the state update so that registered mouse listeners still receive the event.
    super.processMouseEvent(event);

  } // processMouseEvent


} // class ToolButton
