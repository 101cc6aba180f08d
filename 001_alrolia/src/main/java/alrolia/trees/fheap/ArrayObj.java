/*
 * Draws a two-row strip of `length` cells, each with its index 0..length-1 written in the top row,
 * as one composite of lines and text. The constructor centres the strip horizontally, and
 * `getPosition` maps an index to a point inside that cell relative to the strip's current
 * position.
 */
package alrolia.trees.fheap;

import java.awt.Color;

import alrolia.CompObj;
import alrolia.DPair;
import alrolia.LineObj;
import alrolia.TextObj;

public class ArrayObj extends CompObj {
  private int length;
  private LineObj top;
  private LineObj middle;
  private LineObj bottom;
  private LineObj[] vertical;
  private TextObj[] number;

  private static double SIZE = 0.045;
  private static double TEXTSIZE = SIZE * 0.75;

  private static double TextPosX = SIZE * 0.5;
  private static double TextPosY = (SIZE+TEXTSIZE) * 0.5;
  private static double CenterY = SIZE*1.5;

  public ArrayObj(int length) {
    this.length = length;
    // One more vertical line than cells, because n cells have n+1 boundaries.
    vertical = new LineObj[length+1];
    number = new TextObj[length];

    for (int i = 0; i < length+1; i++) {

      if (i < length) {
        number[i] = new TextObj(i+"", new DPair(i*SIZE + TextPosX,TextPosY),TEXTSIZE);
        addItem(number[i]);
      }

      vertical[i] = new LineObj(new DPair(i*SIZE,0.0),new DPair(i*SIZE,2*SIZE),Color.black);
      addItem(vertical[i]);
    }

    top = new LineObj(new DPair(0.0,0.0),new DPair(length*SIZE,0.0),Color.black);
    middle = new LineObj(new DPair(0.0,SIZE),new DPair(length*SIZE,SIZE),Color.black);
    bottom = new LineObj(new DPair(0.0,2*SIZE),new DPair(length*SIZE,2*SIZE),Color.black);

    addItem(top);
    addItem(middle);
    addItem(bottom);

    // Centres the strip in unit width: length 4 gives width 0.18 and left edge 0.41.
    setPos(new DPair(0.5*(1.0-SIZE*length),SIZE*0.5));
  }

  public DPair getPosition(int label) {
    // Out-of-range labels return null, so callers must check.
    if (label < 0 || label >= length)
      return null;
    // Gives the x of the cell's centre and a y of 1.5*SIZE, which is the middle of the lower row.
    return new DPair(getPos().get(0)+label*SIZE+TextPosX,getPos().get(1)+CenterY);
  }
}
