package alrolia;

/*********************************************************************

LibMsgOutput
------------

Message output of the library classes. Unlike MessageOutput, the
ERR mode does not end the program: the library reports the error
and carries on, since its callers leave the object unchanged.
Normal output (OUT) is only printed in Alrolia.DEBUGMODE.

*********************************************************************/

public class LibMsgOutput extends MessageOutput {

  /** Classname of the object, as printed by MessageOutput. */
  private String classstr;

  /** Creates a new instance of LibMsgOutput in OUT mode.
      @param obj Object for which to generate the messages. */
  public LibMsgOutput(Object obj) {
    // Without a mode, messages are normal output and are shown only in debug mode.
    this(obj, OUT);
  }

  /** Creates a new instance of LibMsgOutput. 
      @param obj Object for which to generate the messages.
      @param mode Output mode (see also {@link #WARN}, {@link #ERR} and {@link #OUT}).*/
  public LibMsgOutput(Object obj, int mode) {
    super(obj, mode);
    // The full class name, printed in the ERR line.
    classstr = obj.getClass().getName();
  }

  /** Prints the string. OUT is printed only in debug mode, ERR is 
      printed like WARN and does not terminate the program.
      @param loc Location string. 
      @param str The string to print. */
  public void pstr(String loc, String str) {
    switch (mode) {
    case OUT:
      if (!Alrolia.DEBUGMODE) return;
      super.pstr(loc, str);
      break;
    case ERR:
      // Nulls are replaced so the error line is always complete.
      String myloc = (loc != null) ? loc : "(unknown)";
      String mystr = (str != null) ? str : "(null)";
      // Goes to System.out and returns normally, e.g. "Error:alrolia.PlineObj::draw:text".
      System.out.println("Error:" + classstr + "::" + myloc + ":" + mystr);
      System.out.flush();
      break;
    default:
      // WARN and other modes are printed by MessageOutput.
      super.pstr(loc, str);
      break;
    }
  }
}
