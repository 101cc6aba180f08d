package mlb.extapp;

import java.awt.Dimension;
import java.awt.ScrollPane;

/**
 * Scroll pane with a fixed preferred size, so the layout never sizes it to its content.
 */
class ApplicationManager$1 extends ScrollPane {

   private final ApplicationManager manager;


   ApplicationManager$1(ApplicationManager manager, int scrollbarDisplayPolicy) {
      super(scrollbarDisplayPolicy);
      this.manager = manager;
   }

   public Dimension getPreferredSize() {
      // Fixed 180 by 300 regardless of the scrolled child.
      return new Dimension(180, 300);
   }
}
