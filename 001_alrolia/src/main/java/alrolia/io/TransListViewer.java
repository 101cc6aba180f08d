/*
 * AWT window that lists the TransStub entries of one TrListEntry and, when a row is activated,
 * opens an AbsoluteTransViewer if that entry is absolute. The constructor builds the list, fills
 * it from the entry and shows the window; setTrListEntry swaps the entry and refills it. Row i
 * always holds Vector element i, and openTransViewer relies on that to find the selected stub.
 */
package alrolia.io;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import alrolia.TransStub;

class TransListViewer
   extends Frame {
   // members
   AlroliaAnimation alroliaAnim;
   TrListEntry trEntry;
   List lsTrans;
   // inner classes
   private class DoubleClicker implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         openTransViewer();
      }
   }

   // constructor
   public TransListViewer(AlroliaAnimation alroliaAnim, TrListEntry trEntry) {
      // calling super constructor
      super("TransAccessStreamEntry@" + trEntry.timeStamp);

      this.alroliaAnim = alroliaAnim;
      this.trEntry = trEntry;

      // initGUI must run before updateGUI because updateGUI writes into lsTrans, which initGUI
      // creates.
      initGUI();
      updateGUI();
      setVisible(true);
   }

   private void initGUI() {

      setLayout(new BorderLayout());
      lsTrans = new List() {
         public Dimension getPreferredSize() {
            return new Dimension(400, 300);
         }
      };
      // An AWT List fires an ActionEvent on a double-click or on Enter over an item, which is
      // routed to openTransViewer.
      lsTrans.addActionListener(new DoubleClicker());
      add(lsTrans, BorderLayout.CENTER);
      pack();
      addWindowListener(new WindowChecker(this));
   }

   public void setTrListEntry(TrListEntry trEntry) {
      this.trEntry = trEntry;
      updateGUI();
   }

   void updateGUI() {
      TransStub tmp;

      // Clearing first keeps row positions equal to Vector indices after each refill.
      lsTrans.removeAll();

      for (int i=0; i < trEntry.trans.size(); i++) {
         tmp = (TransStub)trEntry.trans.elementAt(i);
         // Absolute stubs are cast to AbsoluteTrans so their modifier label can be shown; other
         // stubs show only the recordable's name.
         if (tmp.isAbsolute()) {
            lsTrans.add(
               "#" + i + ": CompleteTrans "
               + "`" + AbsoluteTrans.getModifierString(
                    ((AbsoluteTrans)tmp).getModifier()) + "' "
               + "of " + tmp.getRecordable().getName());
         } else {
            lsTrans.add("#" + i + ": Trans of "
                      + tmp.getRecordable().getName());
         }
      }
   }

   void openTransViewer() {
      TransStub tempT;

      // -1 means no row is selected, and a selected stub that is not absolute opens nothing.
      if (lsTrans.getSelectedIndex() != -1) {
         tempT = (TransStub)trEntry.trans.elementAt(lsTrans.getSelectedIndex());
         if (tempT.isAbsolute()) {
            new AbsoluteTransViewer((AbsoluteTrans)tempT);
         }
      }
   }

	private static class WindowChecker extends WindowAdapter {
		private final TransListViewer viewer;

		private WindowChecker(TransListViewer viewer) {
			this.viewer = viewer;
		}

		public void windowClosing(WindowEvent e) {
			// Without this listener the AWT close button would leave the frame open.
			viewer.dispose();
		}
	}
 }
