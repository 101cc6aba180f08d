package alrolia;

/*********************************************************************

MessageOutput
-------------

This class gives uniform access to message output for
normal messages, warnings and errors.

*********************************************************************/

public class MessageOutput {

  /** Classname of the object. */
  private String classstr;
  /** Internally used mode. */
  protected int mode;
  
  /** Warning output mode. */
  public final static int WARN = 0;
  /** Non-recoverable error output mode. */
  public final static int ERR = 1;
  /** Normal output mode. */
  public final static int OUT = 2;

  /** Creates a new instance of MessageOutput.
      @param obj Object for which to generate the error. */
  public MessageOutput(Object obj) {
    // Defaults to OUT, which prints and never exits.
    this(obj, OUT);
  }

  /** Creates a new instance of MessageOutput. 
      @param obj Object for which to generate the error.
      @param mode Output mode (see also {@link #WARN}, {@link #ERR} and {@link #OUT}).*/
  public MessageOutput(Object obj, int mode) {
    // Uses the runtime class name, so subclasses report under their own name. obj must not be
    // null.
    this(obj.getClass().getName(), mode);
  }

  /** Creates a new instance of MessageOutput.
      @param classstr Classname of the generating object. */
  public MessageOutput(String classstr) {
    this(classstr, OUT);
  }

  /** Creates a new instance of MessageOutput. 
      @param classstr The name of the generating class.
      @param mode Output mode (see also {@link #WARN}, {@link #ERR} and {@link #OUT}).*/
  public MessageOutput(String classstr, int mode) {
    this.classstr = classstr;
    this.mode = mode;    
  }

  /** Prints the string in an appropiate manner. If mode 
      is ERR, the program is terminated. */
  public void pstr() {
    pstr(null, null);
  }

  /** Prints the string in an appropiate manner. If mode 
      is ERR, the program is terminated.
      @param loc Location string. */
  public void pstr(String loc) {
    pstr(loc, null);
  }

  /** Prints the string in an appropiate manner. If mode 
      is ERR, the program is terminated.
      @param loc Location string. 
      @param str The string to print. */
  public void pstr(String loc, String str) {
    // Null location and text are replaced, so a line is always printed. For example, classstr
    // "alrolia.Obj", loc "draw" and str "x" print alrolia.Obj::draw:x.
    String myloc = (loc != null) ? loc : "(unknown)";
    String mystr = (str != null) ? str : "(null)";
    // A mode other than WARN, ERR or OUT prints nothing and only flushes.
    switch (mode) {
    case ERR:
      System.out.println("Error:" + classstr + "::" + myloc + ":" + mystr);
      System.out.flush();
      // System.exit does not return normally, so no break follows.
      System.exit(0);
    case WARN:
      // WARN prints the same Error: prefix as ERR but carries on.
      System.out.println("Error:" + classstr + "::" + myloc + ":" + mystr);
      break;
    case OUT:
      System.out.println(classstr + "::" + myloc + ":" + mystr);
      break;
    }
    System.out.flush();
  }

  /** Prints a (String) Object.
      @param loc Location string. 
      @param name Name of the object. 
      @param obj The object to print. */
  public void pobj(String loc, String name, String obj) {
    // For example, name "x" and obj "3" give the message text x=3.
    String str = name + "=" + obj;
    pstr(loc, str);
  }

  /** Prints an object. This version uses toString().
      @param loc Location string. 
      @param name Name of the object. 
      @param obj The object to print. */
  public void pobj(String loc, String name, Object obj) {
    if (obj != null) {
      String str = obj.toString();
      pobj(loc, name, str);
    }
    else {
      // A null object prints as the text null instead of going through toString().
      pobj(loc, name, "null");
    }
  }

  /** Prints an integer object. Same as pobj(loc, name, (String). 
      @param loc Location string. 
      @param name Name of the object. 
      @param obj The object to print. */
  public void pobj(String loc, String name, int obj) {
    String str = "" + obj;
    pobj(loc, name, str);
  }
    
  /** Prints a real number.
      @param loc Location string. 
      @param name Name of the object. 
      @param obj The object to print. */
  public void pobj(String loc, String name, double obj) {
    String str = "" + obj;
    pobj(loc, name, str);
  }

  /** Prints a boolean.
      @param loc Location string. 
      @param name Name of the object. 
      @param obj The object to print. */
  public void pobj(String loc, String name, boolean obj) {
    String str = "" + obj;
    pobj(loc, name, str);
  }

}
