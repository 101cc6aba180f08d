/*
 * Builds the AWT menu bar whose File and Help menus send action commands to one shared
 * MenuToolBarListener, so each menu entry runs the same code as the matching tool bar button. One
 * helper makes every item and sets its command, its optional shortcut and the listener.
 */
package milebex;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.KeyEvent;

/** The (AWT) menu bar of MileBex: File (open, metadata, exit) and Help (help, about). */
public class MileBexMenu extends MenuBar {

   public MileBexMenu(MenuToolBarListener listener) {
      Menu file=new Menu("File");
      file.add(createItem("Open ...",ActionCommands.openFile,KeyEvent.VK_O,listener));
      file.add(createItem("Meta-Data ...",ActionCommands.meta,KeyEvent.VK_M,listener));
      file.addSeparator();
      file.add(createItem("Exit",ActionCommands.exit,KeyEvent.VK_Q,listener));
      add(file);

      Menu help=new Menu("Help");
      help.add(createItem("Help ...",ActionCommands.showHelp,KeyEvent.VK_H,listener));
      // A key of 0 means no shortcut, so About gets a plain item without one.
      help.add(createItem("About ...",ActionCommands.showAbout,0,listener));
      add(help);
      setHelpMenu(help);
   }

   private MenuItem createItem(String label,String command,int key,MenuToolBarListener listener) {
      MenuItem item=(key!=0) ? new MenuItem(label,new MenuShortcut(key)) : new MenuItem(label);
      item.setActionCommand(command);
      item.addActionListener(listener);
      return item;
   }
}
