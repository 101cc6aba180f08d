package gallatra.plugin.fibheap;

import java.awt.PopupMenu;

/**
 * Popup menu with both the operations and the sub-operations of the Fibonacci heap.
 */
public class HeapAllOpMenu extends PopupMenu {

  public HeapAllOpMenu(boolean onNode, FibHeapInteractive listener) {
    super();
    if (onNode) {
      HeapOpMenu.addOnNodeItems(this, listener);
      // One listener receives the commands of both the operations and the sub-operations.
      addSeparator();
      HeapSubOpMenu.addOnNodeItems(this, listener);
    }
    else {
      HeapOpMenu.addOffNodeItems(this, listener);
      addSeparator();
      HeapSubOpMenu.addOffNodeItems(this, listener);
    }
  }
}
