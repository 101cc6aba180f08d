/*
 * Defines five protected string constants naming actions such as opening a file, exiting and
 * showing help.
 */
package milebex;

public class ActionCommands {

  protected static final String openFile=     "OpenFile";
  protected static final String exit=         "Exit";
  protected static final String meta=         "Meta";
  protected static final String showAbout=    "ShowAbout";
  protected static final String showHelp=     "ShowHelp";

}
