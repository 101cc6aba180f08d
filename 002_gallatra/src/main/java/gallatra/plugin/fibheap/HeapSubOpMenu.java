package gallatra.plugin.fibheap;

import java.awt.Menu;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

/**
 * Popup menu with the sub-operations of the Fibonacci heap: on a node set key, link, cut, mark,
 * unmark, update min and remove, off a node meld a new one-node heap.
 */
public class HeapSubOpMenu extends PopupMenu {

  public HeapSubOpMenu(boolean onNode, FibHeapInteractive listener) {
    super();
    if (onNode)
      addOnNodeItems(this, listener);
    else
      addOffNodeItems(this, listener);
  }

  /** Sub-operations on the node the menu was opened on. */
  static void addOnNodeItems(Menu menu, ActionListener listener) {
    // Key menus reuse HeapOpMenu.keyMenu, so their keys also run from 1 to 99, e.g. "SetKey 17".
    menu.add(HeapOpMenu.keyMenu("Set key to", "SetKey", listener));
    // This command carries a key as well, e.g. "Link 42".
    menu.add(HeapOpMenu.keyMenu("Link with", "Link", listener));
    menu.add(HeapOpMenu.item("Cut", "CutNode", listener));
    menu.add(HeapOpMenu.item("Mark", "MarkNode", listener));
    menu.add(HeapOpMenu.item("Unmark", "UnmarkNode", listener));
    menu.add(HeapOpMenu.item("Update min", "UpdateMinNode", listener));
    menu.add(HeapOpMenu.item("Remove", "RemoveNode", listener));
  }

  /** Sub-operations on the whole heap. */
  static void addOffNodeItems(Menu menu, ActionListener listener) {
    // This is the only sub-operation offered off a node, and it also takes a key from 1 to 99.
    menu.add(HeapOpMenu.keyMenu("New heap meld", "NewFHeapMeld", listener));
  }
}
