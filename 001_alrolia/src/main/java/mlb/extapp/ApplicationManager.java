package mlb.extapp;

import java.awt.ScrollPane;

/**
 * Owner of the two fixed-size scroll panes ApplicationManager$1 and ApplicationManager$2.
 */
public class ApplicationManager {

   private ScrollPane leftPane;
   private ScrollPane rightPane;

   public ApplicationManager() {
      leftPane = new ApplicationManager$1(this, ScrollPane.SCROLLBARS_AS_NEEDED);
      rightPane = new ApplicationManager$2(this, ScrollPane.SCROLLBARS_AS_NEEDED);
   }
}
