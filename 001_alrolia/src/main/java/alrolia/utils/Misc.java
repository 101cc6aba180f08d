package alrolia.utils;

import java.awt.Color;
import java.awt.Toolkit;

import alrolia.DPair;

/**
 * A class with various small utility methods.
 */
public class Misc {

  /**
   * Returns a cloned color.
   *
   * @param c  the color to clone
   * @return   the cloned color
   */
  public static Color cloneColor(Color c) {

    // Only red, green and blue are copied, so the copy is always opaque whatever the alpha of the
    // source.
    if (c != null)
      return new Color(c.getRed(), c.getGreen(), c.getBlue());
    else
      return null;
  }

  /**
   * Returns a cloned DPair.
   *
   * @return a new DPair containing the data of the original
   */
  public static DPair cloneDPair(DPair pair) {
    if (pair==null) return null;

	return (DPair)pair.clone();
  }

  /**
   * Returns an array of cloned DPairs.
   *
   * @return an array of DPair containing the data of the original
   */
  public static DPair[] cloneDPairs(DPair[] pairs) {
    if (pairs == null) return null;
    DPair[] np = new DPair[pairs.length];

    for (int i = 0; i < pairs.length; i++) {
	// Each element is cloned separately; a null element throws NullPointerException.
	np[i] = (DPair)pairs[i].clone();
    }

    return np;
  }

  /**
   * Returns all available fonts.
   *
   * @return all available fonts
   */
  public static String[] getFontNames() {

    Toolkit defTk = Toolkit.getDefaultToolkit();
    String[] fonts = defTk.getFontList();
    return fonts;
  }

  /** XFig colors, used by getXFigColor */
  private static int[] colors = {
         0x000000, 0x0000ff, 0x00ff00, 0x00ffff,
         0xff0000, 0xff00ff, 0xffff00, 0xffffff,
         0x000096, 0x0000b6, 0x0000d7, 0x86cfff,
         0x009200, 0x00b200, 0x00d300, 0x009296,
         0x00b2b6, 0x00d3d7, 0x960000, 0xb60000,
         0xd70000, 0x960096, 0xb600b6, 0xd700d7,
         0x863000, 0xa64100, 0xc76100, 0xff8286,
         0xffa2a6, 0xffc3c7, 0xffe3e7, 0xffd700};
  /** XFig masks used by getXFigColor */
  private static int RED_MASK = 0xff0000;
  private static int GREEN_MASK = 0x00ff00;
  private static int BLUE_MASK = 0x0000ff;

  /**
   * Translates a Color to the nearest XFig color.
   *
   * @param color the Color to be translated
   * @return the number of the XFig color
   */
  public static int getXFigColor(Color color) {
    // A null color maps to -1, which is not a valid index into the table.
    if (color == null) return -1;
    int cred = color.getRed();
    int cgreen = color.getGreen();
    int cblue = color.getBlue();

    int xfig_color = 0;
    // Manhattan distance in RGB space, starting from the largest int so the first entry always
    // wins. Ties keep the lower index. Example: gray (100,100,100) against 0x009296 = (0,146,150)
    // scores 100+46+50 = 196.
    int xfig_best_color = Integer.MAX_VALUE;
    for ( int i=0; i < colors.length; i++) {
       int xred = (colors[i] & RED_MASK) >> 16;
       int xgreen = (colors[i] & GREEN_MASK) >> 8;
       int xblue = colors[i] & BLUE_MASK;
       int cscore = Math.abs(xred-cred)+Math.abs(xgreen-cgreen)+Math.abs(xblue-cblue);
       if (cscore < xfig_best_color) {
         xfig_best_color = cscore;
         // The returned number is the position in the colors table.
         xfig_color = i;
       }
    }

    return xfig_color;
  }

  /**
   * Sorts a String[] using Selection Sort.
   *
   * @param stringArray  the array to be sorted
   */
  public static void sortStrings(String[] stringArray) {

    // In-place selection sort by String.compareTo, so the order is case-sensitive. Equal strings
    // may change relative order, and a null element throws NullPointerException.
    for (int i = 0; i < stringArray.length; i++) {
      String smallest = stringArray[i];
      int smallestIndex = i;

      for (int j = i + 1; j < stringArray.length; j++) {
        if (smallest.compareTo(stringArray[j]) > 0) {
          smallest = stringArray[j];
          smallestIndex = j;
        }
      }

      if (smallestIndex != i) {
        String temp = stringArray[i];
        stringArray[i] = stringArray[smallestIndex];
        stringArray[smallestIndex] = temp;
      }

    }

  }

} // class Misc
