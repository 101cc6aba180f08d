package gallatra.plugin.fibheap;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

/**
 * Popup menu with the operations of the Fibonacci heap: on a node decrease key and delete, off
 * a node insert and delete min. The action commands are the ones FibHeapInteractive parses.
 */
public class HeapOpMenu extends PopupMenu {

  /**
   * The add methods are static so HeapAllOpMenu can put both sets into one menu.
   */
  public HeapOpMenu(boolean onNode, FibHeapInteractive listener) {
    super();
    if (onNode)
      addOnNodeItems(this, listener);
    else
      addOffNodeItems(this, listener);
  }

  /** Operations on the node the menu was opened on. */
  static void addOnNodeItems(Menu menu, ActionListener listener) {
    menu.add(keyMenu("Decrease key to", "DecreaseKeyNode", listener));
    menu.add(item("Decrease key (random)", "RandomDecreaseKeyNode", listener));
    menu.add(item("Delete", "DeleteNode", listener));
  }

  /** Operations on the whole heap. */
  static void addOffNodeItems(Menu menu, ActionListener listener) {
    menu.add(keyMenu("Insert", "Insert", listener));
    menu.add(item("Insert (random)", "RandomInsert", listener));
    menu.add(item("Delete min", "DeleteMin", listener));
  }

  /**
   * All items share one listener, which tells them apart by the command, not by the label.
   */
  static MenuItem item(String label, String command, ActionListener listener) {
    MenuItem item = new MenuItem(label);
    item.setActionCommand(command);
    item.addActionListener(listener);
    return item;
  }

  /**
   * A menu choosing a key from 1 to 99 in groups of ten; each item's command is the command
   * followed by the key, e.g. "Insert 17".
   */
  static Menu keyMenu(String label, String command, ActionListener listener) {
    Menu menu = new Menu(label);
    for (int tens = 0; tens < 100; tens += 10) {
      // There is no key 0: the first group is "1 - 9", and the last one, for tens 90, is "90 -
      // 99". That makes ten groups and 99 keys.
      int from = (tens == 0) ? 1 : tens;
      Menu group = new Menu(from + " - " + (tens + 9));
      for (int k = from; k <= tens + 9; k++)
        group.add(item(String.valueOf(k), command + " " + k, listener));
      menu.add(group);
    }
    return menu;
  }
}
