/*
 * Builds a tool bar of text buttons that send the same action commands as the menu bar to the
 * shared MenuToolBarListener, so Open, Meta-Data, Help and About act alike from either place.
 */
package milebex;

import javax.swing.JButton;
import javax.swing.JToolBar;

/** The tool bar of MileBex: open a file, show the metadata, help and about. */
public class TopToolBar extends JToolBar {

   public TopToolBar(MenuToolBarListener listener) {
      // The bar stays fixed in the window and cannot be dragged out.
      setFloatable(false);
      addButton("Open",ActionCommands.openFile,"Open an evaluated exercise",listener);
      addButton("Meta-Data",ActionCommands.meta,"Show the data of the exercise",listener);
      addSeparator();
      addButton("Help",ActionCommands.showHelp,"How to use MileBex",listener);
      addButton("About",ActionCommands.showAbout,"About MileBex",listener);
   }

   private void addButton(String text,String command,String tip,MenuToolBarListener listener) {
      JButton button=new JButton(text);
      button.setActionCommand(command);
      button.setToolTipText(tip);
      button.addActionListener(listener);
      add(button);
   }
}
