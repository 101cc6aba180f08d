/*
 * Shows one AbsoluteTrans in an AWT window. The title names the modifier through
 * AbsoluteTrans.getModifierString and adds the recordable. The list holds one line per attribute
 * and is filled once, at construction. A double-click on a line opens a PropertiesViewer when that
 * attribute's value is a Properties instance, and closing the window disposes it.
 */
package alrolia.io;

import java.awt.BorderLayout;

import alrolia.Properties;

/**
 * Simple viewer for our absoluteTrans.
 */
class AbsoluteTransViewer extends java.awt.Frame
{
    AbsoluteTrans              absTrans;
    java.awt.List              lsAttrs;

    // =====================================================================
    // Constructor
    // =====================================================================
    public AbsoluteTransViewer(AbsoluteTrans absTrans)
    {
        super("Complete Trans `" + AbsoluteTrans.getModifierString(absTrans.getModifier()) + "' ("
                + absTrans.getRecordable() + ")");
        this.absTrans = absTrans;
        // initGUI must run first because updateGUI fills the list that initGUI creates, and the
        // pack call in initGUI sizes the frame before it is shown.
        initGUI();
        updateGUI();
        setVisible(true);
    }

    private void initGUI()
    {
        setLayout(new BorderLayout());
        lsAttrs = new java.awt.List()
        {
            @Override
            public java.awt.Dimension getPreferredSize()
            {
                // pack uses this preferred size, so the frame opens around a 300 by 600 list.
                return new java.awt.Dimension(300, 600);
            }
        };
        add(lsAttrs, BorderLayout.CENTER);

        // A Frame ignores its close button unless a listener handles windowClosing.
        addWindowListener(new WindowChecker(this));
        // A java.awt.List sends an action event when an item is double-clicked.
        lsAttrs.addActionListener(new PropertiesDoubleClick());

        pack();
    }

    /**
     * Makes the list from attrs.
     */
    private void updateGUI()
    {
        java.util.Vector attrList = absTrans.getAttributeList();
        Attribute attr;
        for (int i = 0; i < attrList.size(); i++)
        {
            attr = (Attribute) attrList.elementAt(i);
            // Lines read #index [time]: {value}, and a null value gets the separate form (null).
            if (attr.value != null)
            {
                lsAttrs.add("#" + i + " [" + attr.time + "]: {"
                        + attr.value + "}");
            }
            else
            {
                lsAttrs.add("#" + i + " [" + attr.time + "]: (null)");
            }
        }
    }

    /**
     * Just holds the DoubleClick listener<br>
     */
    private class PropertiesDoubleClick implements java.awt.event.ActionListener
    {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
            checkForProperties();
        }
    } // PropertiesDoubleClick

    /**
     * Opens a properties viewer if the selected attribute holds Properties.<br>
     */
    void checkForProperties()
    {
        // getSelectedIndex is -1 when no line is selected.
        if (lsAttrs.getSelectedIndex() != -1)
        {
            java.util.Vector attrList = absTrans.getAttributeList();
            // List positions equal attribute indexes because updateGUI appended the lines in
            // attribute order.
            Attribute attr = (Attribute) attrList.elementAt(lsAttrs.getSelectedIndex());
            if (attr.value instanceof Properties)
            {
                new PropertiesViewer((Properties) attr.value);
            }
        }
    } // checkForProperties()

    /**
     * Closes the window <br>
     */
    private static class WindowChecker extends java.awt.event.WindowAdapter
    {
        /**
         * The viewer thats closed here
         */
        private final AbsoluteTransViewer viewer;
        // ==================================================================
        // Constructor
        // ==================================================================

        private WindowChecker(AbsoluteTransViewer viewer)
        {
            this.viewer = viewer;
        }

        /**
         * java.awt.event.WindowListener callback
         * @param e window event
         */
        @Override
        public void windowClosing(java.awt.event.WindowEvent e)
        {
            viewer.dispose();
        }
    } // WindowChecker
} // class
