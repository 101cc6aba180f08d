/*
 * Command-line lookup of fixed name/value pairs: with no argument or -h it prints every name, with
 * one name it prints that name's value, and more than one argument is rejected.
 */
package alrolia;

import java.util.Vector;

public class Const {
  private static Vector list = null;

  /**
   * Fills the static list, so main must call it on an instance before the loop reads list.
   */
  private void init() {
    list = new Vector();
    list.addElement(new Assoc("version", "201"));
    list.addElement(new Assoc("archive", "alrolia201.jar"));
    list.addElement(new Assoc("annotate", "alrolia201.jar"));
  }

  public static void main(String argv[]) {
	Const tmp = new Const();
    tmp.init();

	if (argv.length > 1) {
	  System.err.println("Only parameter per call");
	  return;
	}
	
    // without a name (or with -h) list all names, otherwise print the value
    for (int i=0; i<list.size(); i++) {
      Assoc assoc = (Assoc)list.elementAt(i);
	  if (argv.length == 0 || argv[0].equals("-h"))
		System.out.println(assoc.name); 
	  else
	    if (assoc.name.equals(argv[0])) {
		  System.out.println(assoc.value); 
		  return;
		}
	}
	if (argv.length > 0 && ! argv[0].equals("-h"))
	  System.err.println("'" + argv[0] + "' does not exist.");
  }
}
