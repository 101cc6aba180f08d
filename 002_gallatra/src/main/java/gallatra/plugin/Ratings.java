package gallatra.plugin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 The ratings of an exercise type: the points (an Integer) each sub-operation id is worth.
 */
public class Ratings {
  /**
   * sub-operation id (String) -> rating (Integer)
   */
  private Hashtable ratings = new Hashtable();

  /**
   * returns the rating of the sub-operation id as an Integer, or null if the id has none
   */
  public Object get(String id) {
    return ratings.get(id);
  }

  /**
   * sets the rating of the sub-operation id
   */
  public void put(String id, int rating) {
    // Stored as an Integer, which is what get returns.
    ratings.put(id, new Integer(rating));
  }

  /**
   * returns the ratings as a Vector of Strings "ID rating"
   */
  public Vector save() {
    Vector v = new Vector();
    // Hashtable order is unspecified, so the saved order varies; load does not depend on it.
    for (Enumeration en = ratings.keys(); en.hasMoreElements();) {
      String id = (String) en.nextElement();
      // The id and the rating are separated by a space, so an id with whitespace would not load
      // back.
      v.add(id + " " + ratings.get(id));
    }
    return v;
  }

  /**
   * loads ratings saved by save(); ids not in the Vector keep their rating
   */
  public void load(Vector v) {
    for (Enumeration en = v.elements(); en.hasMoreElements();) {
      StringTokenizer st = new StringTokenizer((String) en.nextElement());
      // A line with fewer than two tokens throws NoSuchElementException, a non-number throws
      // NumberFormatException, and extra tokens are ignored.
      String id = st.nextToken();
      put(id, Integer.parseInt(st.nextToken()));
    }
  }

}
