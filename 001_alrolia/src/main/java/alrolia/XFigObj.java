package alrolia;

import java.awt.Color;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Hashtable;
import java.util.Vector;

import alrolia.utils.Misc;

/** Class for reading & displaying objects coming from XFig.
 *
 * Supported objects: ellipses, polylines, boxes, polygons and text; colours including user-defined colours.
 * This class is able to read XFig figure files (and is of course able to display those objects).
 * @see RecordObject
 */
public class XFigObj extends CompObj {
  static final long serialVersionUID = 861632682235499626L;

  /**
   * Standard XFig colours, indexed by colour numbers 0 to 31. Higher numbers refer to user colours
   * defined in the file.
   */
  private static int[] colors = { 0x000000, 0x0000FF, 0x00FF00, 0x00FFFF, 0xFF0000,
                                  0xFF00FF, 0xFFFF00, 0xFFFFFF, 0x00007F, 0x0000A0,
                                  0x0000D0, 0xA0A0FF, 0x007F00, 0x00A000, 0x00D000,
                                  0x007F7F, 0x00A0A0, 0x00D0D0, 0x7F0000, 0xA00000,
                                  0xD00000, 0x7F0070, 0xA000A0, 0xD000D0, 0x7F3F00,
                                  0xA04000, 0xC06000, 0xF87F7F, 0xF8A0A0, 0xF8C0C0,
                                  0xC0E0E0, 0x787C78 };
  
  private long xFigRes = 1200L;

   private Hashtable userColors;

  /** Creates a XFigObj from a file.
   * @param xFigFile the name of the xfig-file which will get displayed, with a scale of 1.0.
   */
  public XFigObj(String xFigFile) {
    this(xFigFile, 1.0);
  }

  /** Creates a XFigObj form a file.
   * @param xFigFile the name of the xfig-file which will get displayed.
   * @param scale the factor which to resize the widget.
   */
  public XFigObj(String xFigFile, double scale) {
    this(xFigFile, new DPair(0.0, 0.0), scale);
  }

  /** Creates a XFigObj from a file and specifies the destination position.
   * @param xFigFile The name of the xfig-file which will get displayed.
   * @param pos Where to position the XFigObj in the internal coordinate system.
   * @param scale The factor which to resize the widget.
   */
  public XFigObj(String xFigFile, DPair pos, double scale) {
    setPos(pos);
    // The items are normalised into a box of about 1.0 by readXFigFile, so this size is the
    // displayed scale in both directions.
    setSize(new DPair(scale, scale));
    userColors = new Hashtable();
    readXFigFile(xFigFile);
  }

  private void readXFigFile(String file) {
    PriorityQueue allItems = new ListQueue();
    StreamTokenizer in;

    try {
      // Files cannot be opened in applet mode, so the object stays empty.
      if (Alrolia.isApplet()) {
        System.err.println("XFigObj::Can't read from file in Applet mode!");
        return;
      }
      in = new StreamTokenizer(new FileReader(file));
    }
    catch(IOException e) {
      System.err.println("*** Exception: "+e);
      return;
    }
    
    try {
      in.parseNumbers();

      in.eolIsSignificant(false);

      in.commentChar('#');
      
      // Read header:
      in.nextToken();
      if (Alrolia.DEBUGMODE)
        System.out.println(in.sval);
      in.nextToken();
      if (Alrolia.DEBUGMODE)
        System.out.println(in.sval);
      in.nextToken();
      if (Alrolia.DEBUGMODE)
        System.out.println(in.sval);
      in.nextToken();
      if (Alrolia.DEBUGMODE)
        System.out.println(in.sval);
      in.nextToken();
      if (Alrolia.DEBUGMODE)
        System.out.println(in.nval);
      in.nextToken();
      if (Alrolia.DEBUGMODE)
        System.out.println(in.sval);

      // Header tokens are read strictly by position. The sixth token must be the word Single,
      // otherwise the method returns before any object is read and no items are added.
      if (!in.sval.equals("Single")) {
        System.err.println("XFigObj::Other modes than `Single' not supported!");
        return;
      }
      
      in.nextToken();
      if (Alrolia.DEBUGMODE)
        System.out.println(in.nval);
      in.nextToken();
      if (Alrolia.DEBUGMODE)
        System.out.println("Resolution: "+in.nval);
      // Replaces the default of 1200 with the resolution taken from the header.
      xFigRes = (long)in.nval;
      in.nextToken();
      if (Alrolia.DEBUGMODE)
        System.out.println(in.nval);
      
      
      // Read XFig objects:
      if (Alrolia.DEBUGMODE) {
        System.out.println("Reading XFig objects...");
      }

      int objType = -1;
      while (true) {
        in.nextToken();
        if (in.ttype==StreamTokenizer.TT_EOF)
          break;
        objType = (int)in.nval;

        switch (objType) {
                  case 0: { // color definition
		  in.nextToken();
		  int colNr = (int)in.nval;
		  // A user colour is written as '#' followed by hex digits. '#' is normally the comment
		  // character, so it is made a word character for this one token; otherwise the value
		  // would be dropped as a comment. ordinaryChar must come first because it clears the
		  // comment attribute.
		  in.ordinaryChar('#');
		  in.wordChars('#', '#');
		  in.nextToken();
		  // Drops the leading '#' and parses the rest as hex, e.g. "#FF8000" gives 0xFF8000.
		  int newCol = Integer.parseInt(in.sval.substring(1), 16);
		  userColors.put(new Integer(colNr), new Color(newCol));
		  // Restores '#' as the comment character before the next object is read.
		  in.ordinaryChar('#');
		  in.commentChar('#');
		  break;
	  }
          case 6: { // COMPOUND
                  if (Alrolia.DEBUGMODE) {
                    System.out.println("XFigObj::COMPOUND object found, ignoring");
                  }
                  // Skips the four bounding-box coordinates. The member objects follow as ordinary
                  // objects and are loaded flat.
                  for (int i=0; i<4; i++)
                    in.nextToken();
                  break;
                }
          // The end marker carries no further fields.
          case -6: { // end of COMPOUND -> Ignore
                  if (Alrolia.DEBUGMODE) {
                    System.out.println("XFigObj::COMPOUND end");
                  }
                  break;
                }
          case 1: { // ELLIPSE
                  if (Alrolia.DEBUGMODE) {
                    System.out.println("XFigObj::Found ELLIPSE object");
                  }

                  OvalObj oval = new OvalObj();
                  // Every field must be consumed in file order. One missing or extra nextToken
                  // shifts every later field, including the next object's type.
                  in.nextToken();
                  in.nextToken();
                  in.nextToken(); // ignore sub type, line style and thickness
                  in.nextToken();
                  int pen_color = (int)in.nval;
                  in.nextToken();
                  int fill_color = (int)in.nval;
                  in.nextToken();
                  int depth = (int)in.nval;
                  in.nextToken(); // ignore pen_style
                  in.nextToken();
                  int area_fill = (int)in.nval;
                  // XFig color data is handled here.
                  calcColors(oval, pen_color, fill_color, area_fill);

                  in.nextToken(); // ignore style value, direction and angle (3 items)
                  in.nextToken();
                  in.nextToken();
                  in.nextToken();
                  int c_x = (int)in.nval;
                  in.nextToken();
                  int c_y = (int)in.nval;
                  in.nextToken();
                  int r_x = (int)in.nval;
                  in.nextToken();
                  int r_y = (int)in.nval;
                  in.nextToken(); // ignore last four values (start and end point)
                  in.nextToken();
                  in.nextToken();
                  in.nextToken();
                  // Set size and position according to XFig values, no matter what resolution:
                  oval.setPos(new DPair((double)(c_x-r_x), (double)(c_y-r_y)));
                  oval.setSize(new DPair((double)(2*r_x), (double)(2*r_y)));
                  // Draw via priority queue:
                  allItems.insert(oval, 10000-depth);
                  break;
                }
          case 4: { // TEXT
                  if (Alrolia.DEBUGMODE) {
                    System.out.println("XFigObj::TEXT object found");
                  }

                  in.nextToken();
                  int sub_type = (int)in.nval;
                  in.nextToken();
                  int color = (int)in.nval;
                  in.nextToken();
                  int depth = (int)in.nval;
                  in.nextToken(); // ignore pen_style
                  in.nextToken();
                  int font = (int)in.nval;
                  in.nextToken();
                  int font_size = (int)in.nval;
                  in.nextToken(); // ignore angle
                  in.nextToken();
                  int font_flags = (int)in.nval;
                  in.nextToken(); // ignore height and length
                  in.nextToken();
                  in.nextToken();
                  int x = (int)in.nval;
                  in.nextToken();
                  int y = (int)in.nval;
                  // Reads the text after the coordinates up to the \001 terminator. The tokenizer
                  // is switched back to numeric parsing afterwards.
                  String string = readFigString(in);

                  // Interpret sub_type:
                  int align = 0;
                  switch (sub_type) {
                    case 0: align = 1;
                            break;
                    case 1: align = 0;
                            break;
                    case 2: align = 2;
                            break;
                  }
                 
                  TextObj text = new TextObj(string, new DPair(x,y), font_size, align);
                  allItems.insert(text, 10000-depth);
                  break;
                }
          case 2: { // POLYLINE
                  if (Alrolia.DEBUGMODE) {
                    System.out.println("XFigObj::Found POLYLINE object");
                  }

                  in.nextToken();
                  int sub_type = (int)in.nval;

                  in.nextToken(); // ignore line style and thickness
                  in.nextToken();
                  in.nextToken();
                  int pen_color = (int)in.nval;
                  in.nextToken();
                  int fill_color = (int)in.nval;
                  in.nextToken();
                  int depth = (int)in.nval;
                  in.nextToken(); // ignore pen_style
                  in.nextToken();
                  int area_fill = (int)in.nval;

                  in.nextToken(); // ignore styleVal, join, cap, radius
                  in.nextToken();
                  in.nextToken();
                  in.nextToken();
                  in.nextToken();
                  int forward_arrow = (int)in.nval;
                  in.nextToken();
                  int backward_arrow = (int)in.nval;
                  in.nextToken();
                  int npoints = (int)in.nval;

                  // It might have arrow settings:
                  int arrow_type = 0;
                  int arrow_style = 0;
                  // Arrow parameters sit between the header fields and the points, so they must be
                  // consumed first. When both arrows exist, the backward values overwrite the
                  // forward ones.
                  if (forward_arrow==1) {
                    in.nextToken(); arrow_type = (int)in.nval;
                    in.nextToken(); arrow_style = (int)in.nval;
                    for (int i=0; i<3; i++)
                      in.nextToken(); // ignore thickness, width, height
                  }
                  if (backward_arrow==1) {
                    in.nextToken(); arrow_type = (int)in.nval;
                    in.nextToken(); arrow_style = (int)in.nval;
                    for (int i=0; i<3; i++)
                      in.nextToken(); // ignore thickness, width, height
                  }

                  if (sub_type == 5) { // Picture: flipped flag and file name precede the points
                    in.nextToken(); // ignore flipped
                    // The file name runs to the end of its line and is discarded.
                    in.eolIsSignificant(true);
                    do {
                      in.nextToken();
                    } while (in.ttype != StreamTokenizer.TT_EOL && in.ttype != StreamTokenizer.TT_EOF);
                    in.eolIsSignificant(false);
                  }

                  Vector points = new Vector();

                  int xp, yp;
                  for (int i=0; i<npoints; i++) {
                    in.nextToken();
                    xp = (int)in.nval;
                    in.nextToken();
                    yp = (int)in.nval;
                    points.addElement(new DPair(xp, yp));
                  }

                  // Create the item depending on subtype:
                  switch (sub_type) {
                    case 1: { // Polyline
                            if (Alrolia.DEBUGMODE)
                              System.out.println("XFigObj::It is a PlineObj");
                            PlineObj pline = new PlineObj();
                            pline.setPoints(points);
                            // XFig color data is handled here.
                            calcColors(pline, pen_color, fill_color, area_fill);
                            // Arrow handling (backward = 1, forward = 2, both = 3)
                            pline.setArrowMode(1*backward_arrow | 2*forward_arrow);
                            if ((forward_arrow + backward_arrow) > 0) { // arrow exists
                              if (arrow_type == 0) {
                                pline.setArrowStyle(0);
                              }
                              else { // arrow_type == 1
                                if (arrow_style == 0) {
                                  pline.setArrowStyle(2);
                                }
                                else { // arrow_style == 1
                                  pline.setArrowStyle(1);
                                }
                              }
                            }
                            // Draw via priority queue:
                            allItems.insert(pline, 10000-depth);
                            break;
                          }
                    case 2: { // Box
                            if (Alrolia.DEBUGMODE)
                              System.out.println("XFigObj::It is a RectObj");
                            // Points 0 and 2 are taken as opposite corners, so at least three
                            // points are needed. The swaps below change those DPairs in place so
                            // that pos is the smaller corner. For example, (300,50) and (100,200)
                            // give pos (100,50) and size (200,150).
                            DPair pos = (DPair)points.elementAt(0);
                            DPair pos2 = (DPair)points.elementAt(2);
                            if (pos.value[0] > pos2.value[0]) {
                              double t = pos.value[0];
                              pos.value[0] = pos2.value[0];
                              pos2.value[0] = t;
                            }
                              if (pos.value[1] > pos2.value[1]) {
                                double t = pos.value[1];
                                pos.value[1] = pos2.value[1];
                                pos2.value[1] = t;
                                }
                            DPair size = new DPair(pos2.value[0]-pos.value[0], pos2.value[1]-pos.value[1]);
                            RectObj rect = new RectObj(pos, size);
                            // XFig color data is handled here.
                            calcColors(rect, pen_color, fill_color, area_fill);
                            // Draw via priority queue:
                            allItems.insert(rect, 10000-depth);
                            break;
                          }
                    case 3: { // Polygon
                            if (Alrolia.DEBUGMODE)
                              System.out.println("XFigObj::It is a PolygonObj");
                            // First point is listed twice(?), delete one:
                            points.removeElementAt(points.size()-1);
                            PolygonObj polygon = new PolygonObj();
                            polygon.setPoints(points);
                            // XFig color data is handled here.
                            calcColors(polygon, pen_color, fill_color, area_fill);
                            // Draw via priority queue:
                            allItems.insert(polygon, 10000-depth);
                            break;
                          }
                    case 4: { // ArcBox (rounded edges box)
                            System.err.println("XFigObj::Arc-box not supported!");
                            break;
                          }
                    case 5: { // Picture
                            System.err.println("XFigObj::Imported Pictures not supported!");
                            // The flipped flag and file name were consumed before the points.
                            break;
                          }
                  }
                  break;
                }
           // Items are added to this object only after the loop ends. Returning here, or on an
           // IOException, discards everything parsed so far.
           default: { // Unknown type -> fatal error
                  System.err.println("XFigObj::Unknown figure type: "+objType);
                  System.err.println("         Cannot ignore, no objects loaded!");
                  return;
                }
        }
      }
    }
    catch (IOException e) {
    System.err.println("XFigObj:: *** Exception: "+e);
    return;
    }

    // Now we have sorted out all objects and can add them to this object:
    for (Item tmp=allItems.firstItem(); tmp!=null; tmp=allItems.nextItem())
      addItem(tmp);
    // Fix the right position and size of all objects:
    double min_x = Double.MAX_VALUE;
    double min_y = Double.MAX_VALUE;
    double max_x = Double.MIN_VALUE;
    double max_y = Double.MIN_VALUE;
    Item tmp;
    if ((tmp=getFirstItem())==null) {
      System.err.println("XFigObj::No XFig objects found!");
      return;
    }
    for (; tmp!=null; tmp=getNextItem()) {
      BBox bb = tmp.getBBox();
      double x1 = bb.getPos().value[0];
      double y1 = bb.getPos().value[1];
      double x2 = x1 + bb.getSize().value[0];
      double y2 = y1 + bb.getSize().value[1];
      // Check which is min and which is max:
      if (x2 < x1) {
        double t = x1;
        x1 = x2;
        x2 = t;
      }
      if (y2 < y1) {
        double t = y1;
        y1 = y2;
        y2 = t;
      }
      // Now check if they are smaller/greater than our values:
      if (x1 < min_x)
        min_x = x1;
      if (y1 < min_y)
        min_y = y1;
      if (x2 > max_x)
        max_x = x2;
      if (y2 > max_y)
        max_y = y2;
    }
    if (Alrolia.DEBUGMODE) {
      System.out.println("XFigObj::min x value="+min_x);
      System.out.println("XFigObj::min y value="+min_y);
      System.out.println("XFigObj::max x value="+max_x);
      System.out.println("XFigObj::max y value="+max_y);
    }
    // And now move and scale the objects to the right place:
   // Determine the scale:
   double scale;
   // Both axes use the smaller factor, so the longer side maps to 1.0 and the aspect ratio is
   // kept. A width of 2400 and a height of 1200 give scale 1/2400, so the result spans 1.0 by 0.5.
   double scale_x = 1.0 / (max_x - min_x);
   double scale_y = 1.0 / (max_y - min_y);
   if (scale_y < scale_x) {
     scale = scale_y;
   }
   else {
     scale = scale_x;
   }
   for (tmp=getFirstItem(); tmp!=null; tmp=getNextItem()) {
     // Shifts every item so the common top-left corner becomes the origin, then scales it.
     tmp.setPos((tmp.getPos().value[0]-min_x)*scale, (tmp.getPos().value[1]-min_y)*scale);
     tmp.setSize(tmp.getSize().value[0]*scale, tmp.getSize().value[1]*scale);
   }
   if (Alrolia.DEBUGMODE) {
     System.out.println("XFigObj::Fixed bounding boxes!");
     for (tmp=getFirstItem(); tmp!=null; tmp=getNextItem()) {
       tmp.show();
       System.out.println("Item: "+tmp.getPos()+", Size "+tmp.getSize());
     }
     printItems();
   }
 }

  /** Extracts color information for an item (standard XFig colors and user-defined colors). */
   private void calcColors(GraphItem item, int pen_color, int fill_color, int area_fill) {
      // Pen colour -1 and numbers above 31 are looked up among the user colours. A number with no
      // definition falls back to black.
      if(pen_color != -1 && pen_color <= 31){
	 item.setColor(new Color(colors[pen_color]));
      }
      else {
	 Color uc = (Color)userColors.get(new Integer(pen_color));
	 if(uc != null)
	   item.setColor(Misc.cloneColor(uc));
	 else
	   item.setColor(Color.black);
      }

      // area_fill -1 means the item is not filled, and then fill_color is not used.
      if (area_fill != -1) { // item is filled
         if (Alrolia.DEBUGMODE) {
            System.out.println("XFigObj::==> Note: `Tints' and `Shades' not yet supported");
         }

         item.setFilled(true);
         // Fill colours above 31 and -1 come from the user colours, with black when the number is
         // undefined.
         if (fill_color > 31 || fill_color == -1) {
            Color uc = (Color)userColors.get(new Integer(fill_color));
               if(uc !=null)              
              item.setFillColor(Misc.cloneColor(uc));
            else
      	    item.setFillColor(Color.black);
         }
         else {
            item.setFillColor(new Color(colors[fill_color]));
         }
      }
      if (Alrolia.DEBUGMODE) {
         System.out.println("XFigObj::Color(s) set for "+item.toString());
      }
   }

   // Read the xfig string (Strings behave different from normal strings in XFig).
   private String readFigString(StreamTokenizer in) throws IOException {
      // Digits, '-', '.' and '\\' become single-character tokens and space becomes a word
      // character. Text is then read verbatim instead of being parsed as numbers or split at
      // spaces.
      in.ordinaryChars('0', '9');
      in.ordinaryChars('-', '.');
      in.ordinaryChar(' ');
      in.ordinaryChar('\\');
      in.ordinaryChar('/');
      in.ordinaryChar('#');
      in.ordinaryChar('\'');
      in.ordinaryChar('"');
      in.wordChars(' ',' ');
      boolean ready = false;
      String rueck = "";
      
      while (!ready) {
         in.nextToken();
         // Reading stops at end of file even if no terminator was found.
         if (in.ttype == StreamTokenizer.TT_EOF)
            break;
         if (in.ttype == StreamTokenizer.TT_WORD)
            rueck += in.sval;
         else if (in.ttype == '\\') { // handle escaped characters:
            // An escape is three octal digits, e.g. \101 gives 64+0+1 = 65. The value 1 marks the
            // end of the string.
            int c = 0;
            in.nextToken();
            c += 64*(in.ttype - '0');
            in.nextToken();
            c += 8*(in.ttype - '0');
            in.nextToken();
            c += (in.ttype - '0');
            if (c == 1) // This is the end flag
               break;
            rueck += (char)c;
         }
         else if (in.ttype >= 0x20) { // Standard characters (filter unprintable chars)
            rueck += (char)in.ttype;
         }
      }
      // The one blank between the y coordinate and the text separates them; it is no part of
      // the text.
      if (rueck.startsWith(" "))
         rueck = rueck.substring(1);
      // Restores numeric parsing and space as whitespace. The following numeric fields depend on
      // both.
      in.parseNumbers();
      in.whitespaceChars(' ',' ');
      in.commentChar('/');
      in.commentChar('#');
      in.quoteChar('\'');
      in.quoteChar('"');
      if (Alrolia.DEBUGMODE) {
         System.out.println("XFigObj::Read XFig string: `"+rueck+"'");
      }
      return rueck;
   }
}
