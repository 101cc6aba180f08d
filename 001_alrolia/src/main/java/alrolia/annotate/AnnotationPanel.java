/*
 * An AWT tool palette for annotation drawing. It holds the current tool, colour, font size, font
 * name and alignment, and the getters expose them to one Annotator kept for each registered
 * CompPanel. Toolbar buttons share one mouse adapter, which acts on release only if the pointer is
 * still inside the pressed button. It then switches on the button's tag to change that state, undo
 * or clear. registerAnnotation pushes each item, with its Annotator and layer, onto an undo list.
 * Undo removes the newest entry, deleteAnnotation removes a given item, and clear empties the list
 * and asks every Annotator to clear.
 */
package alrolia.annotate;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import alrolia.CompObj;
import alrolia.CompPanel;
import alrolia.Alrolia;
import alrolia.Scheduler;
import alrolia.utils.Misc;
import alrolia.utils.ToolButton;
import alrolia.utils.Toolbar;


public class AnnotationPanel extends Panel implements ItemListener
{
   public static int   ZOOM_TIME = 1000;
   
   /**
    * Origin offsets that every toolbar, choice and button position in initGUI is measured from.
    */
   private final int x0 = 2;
   private final int y0 = 2;
   
   /**
    * itemStateChanged parses the chosen entry with Integer.parseInt, so every entry must be a
    * plain integer string.
    */
   private static final String[] FONTSIZES = {"10", "12", "14", "16", "18", "24", "30", "36", "48"};
 
   /**
    * Action tags start above 1000 so they never clash with the tool codes below. CURSOR, TEXT,
    * FILL and REMOVE are also used as tool codes on the TYPE toolbar.
    */
   protected static final int BASE           = 1000;
   public    static final int CLEAR          = BASE + 1;
   public    static final int REMOVE         = BASE + 2;
   public    static final int UNDO           = BASE + 3;
   public    static final int LINESTYLE      = BASE + 4;
   public    static final int FONTSIZE       = BASE + 5;
   public    static final int FILL           = BASE + 6;
   public    static final int CURSOR         = BASE + 7;
   public    static final int COLOR          = BASE + 8;
   public    static final int TEXT           = BASE + 9;
   public    static final int TYPE           = BASE + 10;
   public    static final int ALIGNMENT      = BASE + 11;
   
   /**
    * Tool codes carried as sub-tags by TYPE buttons. The values are not contiguous, so code must
    * compare against these constants rather than assume a range.
    */
   public    static final int NOBJECT        = 0;
   public    static final int LINE           = 1;
   public    static final int RECT           = 2;
   public    static final int PLINE          = 3;
   public    static final int OVAL           = 4;
   public    static final int ARROW          = 7;
   
   public    static final int ZOOM           = 10;
   public    static final int HOTSPOT        = 11;
   
   private final   int MAXOBJECTS = 7;
   
   
   /**
    * Starts with the cursor tool selected.
    */
   private int  	selectedFunction    = AnnotationPanel.TYPE;
   private int    selectedSubFunction = AnnotationPanel.CURSOR;
   
   
   private Color current_color      = Color.black;
   private int   current_fontsize   = 12;
   private String current_font_name = "SansSerif";
   // alignment codes: 0 = center, 1 = left, 2 = right
   private int   current_alignment  = 0;
   
   /**
    * Parallel arrays: anno_list[i] is the Annotator for cp_list[i]. registerCompPanels and
    * addCompPanel always replace both together, so the lengths stay equal.
    */
   private CompPanel[]  cp_list;
   private Annotator[]  anno_list;
   
   /**
    * Holds ItemAndLayer entries in creation order, with the newest last; undoAnnotation relies on
    * that order.
    */
   private Vector annotation_undo = new Vector();

   private Choice   ch_fontsize;
   private Choice   ch_fontname;

   /**
    * setLayout(null) means every child is placed by the explicit coordinates in initGUI. Each
    * public constructor runs this first, so the GUI exists before any Annotator is created.
    */
   private AnnotationPanel()
   {
      setLayout(null);
      initGUI();
   }
   
   public AnnotationPanel(CompPanel a) 
   {
      this(Alrolia.getScheduler(), a);
   }
   
   /**
    * Wraps the single panel in a one-element array so the same registration path serves both
    * cases.
    */
   public AnnotationPanel(Scheduler the_scheduler, CompPanel a) 
   {
      this();
      CompPanel[] cplist = new CompPanel[1];
      cplist[0] = a;
      registerCompPanels(the_scheduler, cplist);
   }
   
   public AnnotationPanel(CompPanel[] cpl) 
   {
      this(Alrolia.getScheduler(), cpl);
   }

   public AnnotationPanel(Scheduler the_scheduler, CompPanel[] cpl)
   {
      this();
      registerCompPanels(the_scheduler, cpl);
   }
   
   /**
    * Stores the caller's array itself and builds one Annotator per entry. A null array fails on
    * cpl.length.
    */
   private void registerCompPanels(Scheduler the_scheduler, CompPanel[] cpl)
   {
      cp_list = cpl;
      anno_list = new Annotator[cp_list.length];
      
      for (int i = 0; i < cpl.length; i++)
         anno_list[i] = new Annotator(the_scheduler, this, cpl[i]);
   }

   /**
    * Grows both arrays by one and appends, e.g. with 2 panels registered the new panel and its
    * Annotator land at index 2 of arrays of length 3.
    */
   public synchronized void addCompPanel(Scheduler the_scheduler, CompPanel cp)
   {
      CompPanel[] oldCpList = cp_list;
      Annotator[] oldAnnoList = anno_list;
      
      cp_list = new CompPanel[oldCpList.length + 1];
      anno_list = new Annotator[oldAnnoList.length + 1];
      
      for (int i = 0; i < oldCpList.length; i++)
      {
         cp_list[i] = oldCpList[i];
         anno_list[i] = oldAnnoList[i];
      }
      
      cp_list[cp_list.length - 1] = cp;
      anno_list[anno_list.length - 1] = new Annotator(the_scheduler, this, 
                                                      cp_list[cp_list.length - 1]);
   }
   
   
   private void initGUI()
   {
      setBackground(Alrolia.DEFAULT_BGCOLOR);
      
      MyMouseAdapter ml = new MyMouseAdapter(this);
      // x offset, in pixels, of the second column holding the colour grid, alignment buttons and
      // font choices.
      final int second_row = 39;
      
      
      String path = "images/";
      Dimension dim = new Dimension(25, 25);
      // The toolbar is built with the TYPE tag and each button with a tool code. realMouseClicked
      // switches on TYPE and stores the button's sub-tag as the selected tool.
      Toolbar t = new Toolbar(x0+2, y0+2, 1, AnnotationPanel.TYPE);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_cursor.gif").toString(),      null, 
                     AnnotationPanel.CURSOR,   true, ml);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_rectangles.gif").toString(),  null, 
                     AnnotationPanel.RECT,     true, ml);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_arrow.gif").toString(),       null, 
                     AnnotationPanel.ARROW,    true, ml);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_freehand.gif").toString(),    null, 
                     AnnotationPanel.PLINE,    true, ml);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_lines.gif").toString(),       null, 
                     AnnotationPanel.LINE,     true, ml);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_circles.gif").toString(),     null, 
                     AnnotationPanel.OVAL,     true, ml);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_font.gif").toString(),        null, 
                     AnnotationPanel.TEXT,     true, ml);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_fill.gif").toString(),        null, 
                     AnnotationPanel.FILL,     true, ml);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_remove.gif").toString(),      null, 
                     AnnotationPanel.REMOVE,   true, ml);
      
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_zoom.gif").toString(),        null, 
                     AnnotationPanel.ZOOM,     true, ml);
      new ToolButton(t, null,  dim, new StringBuffer().append(path).append("n_hotspot.gif").toString(),    null, 
                     AnnotationPanel.HOTSPOT,  true, ml);
      add(t);
     
      dim = new Dimension(22, 22);
      // realMouseClicked turns the clicked button's sub-tag into a colour with new Color(sub_tag),
      // which reads it as a packed opaque 0xRRGGBB value.
      t = new Toolbar(x0+second_row, y0+1, 3, AnnotationPanel.COLOR);
      new ToolButton(t, Color.black,   dim,  ml);
      new ToolButton(t, Color.white,  dim,  ml);
      new ToolButton(t, Color.gray,  dim,  ml);
      new ToolButton(t, Color.darkGray,  dim,  ml);
      new ToolButton(t, Color.red,     dim,  ml);
      new ToolButton(t, Color.blue,    dim,  ml);
      new ToolButton(t, Color.green,   dim,  ml);
      new ToolButton(t, Color.yellow,  dim,  ml);
      new ToolButton(t, Color.magenta, dim,  ml);
      new ToolButton(t, Color.cyan,    dim,  ml);
      new ToolButton(t, Color.orange,  dim,  ml);
      new ToolButton(t, Color.pink,    dim,  ml);
      add(t);
      
      dim = new Dimension(21, 21);
      // The buttons carry sub-tags 1, 0 and 2, matching the alignment codes listed on
      // current_alignment.
      t = new Toolbar(x0+second_row, y0+116, 3, AnnotationPanel.ALIGNMENT);
      new ToolButton(t, null,  dim, 
                     new StringBuffer().append(path).append("alignleft.gif").toString(),
                     null, 1,  true, ml);
      new ToolButton(t, null,  dim, 
                     new StringBuffer().append(path).append("aligncenter.gif").toString(),
                     null, 0,  true, ml);
      new ToolButton(t, null,  dim, 
                     new StringBuffer().append(path).append("alignright.gif").toString(),
                     null, 2,  true, ml);
      add(t);
      // Overrides the field's initial 0, so text starts left-aligned.
      current_alignment = 1;
               
      ch_fontsize = new Choice();
      ch_fontsize.setLocation(new Point(x0+second_row-1, y0+149));
      ch_fontsize.setSize(86, 25);

      for (int i = 0; i < FONTSIZES.length; i++)
         ch_fontsize.add(FONTSIZES[i]);

      ch_fontsize.addItemListener(this);
      // A programmatic select in AWT raises no ItemEvent, so current_fontsize is set by hand to
      // match the displayed choice.
      ch_fontsize.select("14");
      ch_fontsize.setBackground(Alrolia.DEFAULT_BGCOLOR);
      current_fontsize = 14;

      add(ch_fontsize);
      
      int i;
      ch_fontname = new Choice();
      ch_fontname.setLocation(new Point(x0+second_row-1, y0+179));
      ch_fontname.setSize(86, 25);
      
      String[] FONTNAMES;

      // Querying installed font families can fail with an Error or an exception. Both are caught,
      // and the list from Misc.getFontNames is used instead.
      try {
         GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
         FONTNAMES = ge.getAvailableFontFamilyNames();
      }
      catch (java.lang.Error e) {
         FONTNAMES = Misc.getFontNames();
      }
      catch (Exception e) {
         FONTNAMES = Misc.getFontNames();
      }

      for (i = 0; i < FONTNAMES.length; i++)
         ch_fontname.add(FONTNAMES[i]);

      ch_fontname.select("SansSerif");
      // Set directly, so the stored name is SansSerif even if that family is missing from the list
      // and the choice shows another entry.
      current_font_name = "SansSerif";
      ch_fontname.addItemListener(this);
      ch_fontname.setBackground(Alrolia.DEFAULT_BGCOLOR);

      add(ch_fontname);
      
      // UNDO and CLEAR act once per click in realMouseClicked and never become the selected function.
      dim = new Dimension(second_row+2, 245);
      // Undo and Clear are stand-alone buttons added straight to the panel, not to a Toolbar.
      ToolButton tb = new ToolButton(null, dim, null,
                                     new StringBuffer().append(path).append("undo.gif").toString(),
                                     "Undo",  AnnotationPanel.UNDO, false, ml);
      add(tb);
            
      dim = new Dimension(second_row+2, 275);
      tb = new ToolButton(null, dim, null,
                          new StringBuffer().append(path).append("clear.gif").toString(),
                          "Clear", AnnotationPanel.CLEAR,  false, ml);
      add(tb);
 }

  
  /**
   * Only ever TYPE, since that is both its initial value and the only value realMouseClicked
   * assigns.
   */
  public int getFunction()
  {
     return selectedFunction;
  }
  
  /**
   * Returns the tool code of the last TYPE button released, CURSOR until one is.
   */
  public int getFunctionType()
  {
     return selectedSubFunction;
  }
  
  public Color getCurrentColor()
  {
     return current_color;
  }
  
  public int getCurrentFontSize()
  {
     return current_fontsize;
  }
  
  public String getCurrentFontName()
  {
     return current_font_name;
  }

  public int getCurrentAlignment()
  {
     return current_alignment;
  }
   
  
  /**
   * Keeping the Annotator and layer with the item lets undo and delete remove the item from its
   * layer and refresh the right panel.
   */
  protected void registerAnnotation(Annotator annotator, CompObj layer, AnnotationItem item)
  {
     annotation_undo.addElement(new ItemAndLayer(annotator, layer, item));
  }

  /**
   * Linear search by identity through ItemAndLayer.equals(AnnotationItem). Only the first match is
   * deleted from its layer and the list. An item that is not listed leaves everything unchanged.
   */
  protected void deleteAnnotation(AnnotationItem anno_comp)
  {
     for (int i = 0; i < annotation_undo.size(); i++)
     {
        ItemAndLayer tmp = (ItemAndLayer) annotation_undo.elementAt(i);
        
        if (tmp.equals(anno_comp))
        {
           tmp.deleteItem();  
           annotation_undo.removeElementAt(i);   
           break;  
        }
     }
  }
  
  /**
   * Undoes the newest annotation. An empty list does nothing, so repeated clicks past the first
   * annotation are harmless.
   */
  private void undoAnnotation()
  {
     if (annotation_undo.size() > 0)
     {
        ((ItemAndLayer) annotation_undo.elementAt(annotation_undo.size() - 1)).deleteItem();
        annotation_undo.removeElementAt(annotation_undo.size() - 1);
     } 
  } 
  
  /**
   * The list is emptied without calling deleteItem on each entry. Removal of the drawn items is
   * left to each Annotator's clear.
   */
  private void clearAllAnnotations()
  {
     annotation_undo.removeAllElements();
     
     for (int i = 0; i < anno_list.length; i++)
        anno_list[i].clear();
  }
  
  private void notifyAnnotators()
  {
     for (int i = 0; i < anno_list.length; i++)
        anno_list[i].toolHasChanged();
  }
  
  
  /**
   * Fixed size that fits the absolutely placed controls of initGUI.
   */
  public Dimension getPreferredSize()
  {
     return new Dimension(125, 319);
  }


  /**
   * Only the two Choices register this listener, so the cast holds. Choosing "24" sets
   * current_fontsize to 24.
   */
  public void itemStateChanged(ItemEvent e)
  {
     Choice c = (Choice) e.getSource();

     if (c == ch_fontsize)
     {
        String tmp = c.getSelectedItem();
        current_fontsize = Integer.parseInt(tmp);
     }
     else if (c == ch_fontname)
        current_font_name = c.getSelectedItem();
  }


  /**
   * Emulates a click as a press followed by a release inside the same button. The state is kept in
   * pressedButton_ and isInButton_.
   */
  private static class MyMouseAdapter extends MouseAdapter 
  {
    private ToolButton     pressedButton_;
    private boolean        isInButton_; 
    private final AnnotationPanel panel;

    
    private MyMouseAdapter(AnnotationPanel panel) 
    {
      this.panel = panel;
      pressedButton_ = null; 
      isInButton_ = false;
    }
    
    /**
     * Clicks are handled on release (realMouseClicked), so AWT's own click event is ignored;
     * otherwise Undo would remove two annotations per click.
     */
    public void mouseClicked(MouseEvent e) 
    {
    }

    /**
     * The tag picks the action; the sub-tag carries the tool code, packed colour or alignment
     * code.
     */
    public void realMouseClicked(MouseEvent e) 
    {
       int tag     = ((ToolButton) e.getSource()).getTag();
       int sub_tag = ((ToolButton) e.getSource()).getSubTag();

       switch (tag)
       {
          case AnnotationPanel.COLOR:
          {
             if (Alrolia.DEBUGMODE)
             {
                System.err.println(new StringBuffer().append("AnnotationPanel::Color=")
                                   .append(sub_tag).toString());
             }

             panel.current_color = new Color(sub_tag);
             break;
          }
          case AnnotationPanel.TYPE:
          {

             // toolHasChanged runs before selectedSubFunction is updated, so during that call
             // getFunctionType still returns the previous tool. Reselecting the current tool
             // notifies no one.
             panel.selectedFunction = tag;
             if (panel.selectedSubFunction != sub_tag)
                panel.notifyAnnotators();
             panel.selectedSubFunction = sub_tag;
   
             break;
          }
           // One-shot actions that never change the selected tool.
           case AnnotationPanel.UNDO:
              panel.undoAnnotation();
              break; 
          
          case AnnotationPanel.CLEAR:
             panel.clearAllAnnotations();
             break;
          
          case AnnotationPanel.ALIGNMENT:
             panel.current_alignment = sub_tag;
             break;
       }
    }

    /**
     * Arms a click for this button; the matching release decides whether it fires.
     */
    public void mousePressed(MouseEvent e) 
    {
      pressedButton_ = (ToolButton) e.getSource(); 
      isInButton_ = true;
    }
    
    /**
     * Fires only if the pointer did not leave the button, or came back before release. Dragging
     * off a button and releasing cancels the click.
     */
    public void mouseReleased(MouseEvent e) 
    {
      if ( isInButton_ ) 
      {
         realMouseClicked( e );
      }  
      pressedButton_ = null;
    }
    
    /**
     * Re-arms the click when the pointer returns to the button still held down. Enter and exit
     * events on other buttons are ignored.
     */
    public void mouseEntered(MouseEvent e) 
    {
      if ( pressedButton_ != null
           && (ToolButton) e.getSource() == pressedButton_ ) 
      {
         isInButton_ = true;
      } 
    }
    
    public void mouseExited(MouseEvent e) 
    {
      if ( pressedButton_ != null
           && (ToolButton) e.getSource() == pressedButton_ ) 
      {
         isInButton_ = false;
      } 
    }
  }

  
  /**
   * One undo entry, tying an annotation to the layer that holds it and the Annotator whose panel
   * must be refreshed.
   */
  private class ItemAndLayer
  {
     CompObj         layer;
     AnnotationItem  item;
     Annotator       annotator;

     public ItemAndLayer(Annotator annotator, CompObj layer, AnnotationItem item)
     {
         this.annotator = annotator;
         this.layer     = layer;
         this.item      = item;
     }

     /**
      * Removes the item from its layer first, then asks the Annotator to update its panel so the
      * change is shown.
      */
     public void deleteItem()
     {
        layer.deleteItem(item);
        annotator.updatePanel();
     }

     /**
      * An overload, not an override of Object.equals, so it compares by reference and only works
      * when called with an AnnotationItem. That is why deleteAnnotation loops instead of using
      * Vector's search methods.
      */
     public boolean equals(AnnotationItem anno_comp)
     {
        return (anno_comp == item);
     }
  }
  
}
