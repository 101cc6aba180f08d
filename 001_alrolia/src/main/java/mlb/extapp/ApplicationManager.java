/*
 * Creates and keeps two scroll panes that show scrollbars only when needed and report a fixed
 * preferred size of 180 by 300 pixels, whatever they contain.
 */
package mlb.extapp;

import java.awt.Dimension;
import java.awt.ScrollPane;

/**
 * Owner of two fixed-size scroll panes.
 */
public class ApplicationManager {

   private ScrollPane leftPane;
   private ScrollPane rightPane;

   public ApplicationManager() {
      leftPane = new FixedScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
      rightPane = new FixedScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
   }

   private class FixedScrollPane extends ScrollPane {

      FixedScrollPane(int scrollbarDisplayPolicy) {
         super(scrollbarDisplayPolicy);
      }

      /**
       * A layout that uses preferred sizes gives each pane this size, so larger content scrolls
       * inside it rather than growing the pane.
       */
      public Dimension getPreferredSize() {
         return new Dimension(180, 300);
      }
   }
}
