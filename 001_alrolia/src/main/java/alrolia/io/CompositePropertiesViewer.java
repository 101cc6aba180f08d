/*
 * Shows the items of one composite's three layers in separate lists: queueBottom under KEEP_LOW,
 * queue under KEEP_HIGH and queueTop under ANNOTATION. Each list is paired with a Vector filled in
 * the same order, so a selected row index picks the matching Item. Double-clicking a row searches
 * prEntry for properties owned by that item and opens either a nested composite viewer or a plain
 * properties viewer, so the user can walk down through nested composites.
 */
package alrolia.io;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import alrolia.Composite;
import alrolia.CompositeProperties;
import alrolia.Item;
import alrolia.Recordable;

class CompositePropertiesViewer extends Frame
{
	CompositeProperties cp;
	/**
	 * The properties entry that items are looked up in when a row is opened; every nested viewer
	 * gets this same entry.
	 */
	PrListEntry prEntry;

    java.awt.List lsKeepLow;
    java.awt.List lsKeepHigh;
    java.awt.List lsAnnotation;
    
    /**
     * Parallel to the list widgets: element i of each Vector is the Item shown in row i of its
     * list.
     */
    Vector vKeepLow;
    Vector vKeepHigh;
    Vector vAnnotation;
    
	public CompositePropertiesViewer(PrListEntry prEntry, CompositeProperties cp)
	{
		super(cp.owner.getName());
		this.cp = cp;
		this.prEntry = prEntry;
		
		// The Vectors must exist before updateGUI runs, and initGUI must run first because
		// updateGUI fills the lists that initGUI creates.
		vKeepLow = new Vector();
	    vKeepHigh = new Vector();
	    vAnnotation = new Vector();
		
		initGUI();
		updateGUI();
		
		setVisible(true);
	}

    private void initGUI()
    {
        Panel pnLists = new Panel();
        pnLists.setLayout(new GridLayout(1,3));

        lsKeepLow = new java.awt.List()
                {
                    public Dimension getPreferredSize()
                    {
                        return new Dimension(200, 300);
                    }
                };

        lsKeepHigh = new java.awt.List()
        {
            public Dimension getPreferredSize()
            {
                return new Dimension(200, 300);
            }
        };

        lsAnnotation = new java.awt.List()
        {
            public Dimension getPreferredSize()
            {
                return new Dimension(200, 300);
            }
        };

        pnLists.add(lsKeepLow);
        pnLists.add(lsKeepHigh);
        pnLists.add(lsAnnotation);

        Panel pnLabels = new Panel();
        pnLabels.setLayout(new GridLayout(1,3));
        pnLabels.add(new Label("Layer KEEP_LOW"));
        pnLabels.add(new Label("Layer KEEP_HIGH"));
        pnLabels.add(new Label("Layer ANNOTATION"));

        setLayout(new BorderLayout());

        add(pnLabels, BorderLayout.NORTH);
        add(pnLists,  BorderLayout.CENTER);

        CompositeClicker cc = new CompositeClicker();
        lsKeepLow.addActionListener(cc);
        lsKeepHigh.addActionListener(cc);
        lsAnnotation.addActionListener(cc);

        addWindowListener(new WindowChecker(this));

        pack();
    }

    private void updateGUI()
    {
    	int i;
    	Item tmp;
    	i=0;
    	// Walks each layer with its firstItem/nextItem cursor until it returns null; the row
    	// number i restarts at 0 for each layer.
    	for (tmp=cp.queueBottom.firstItem(); tmp!=null; tmp=cp.queueBottom.nextItem())
    	{
			lsKeepLow.add("#"+i+": "+tmp.getName());
            vKeepLow.addElement(tmp);
            i++;
    	}
    	
    	i=0;
    	for (tmp=cp.queue.firstItem(); tmp!=null; tmp=cp.queue.nextItem())
    	{
    		lsKeepHigh.add("#"+i+": "+tmp.getName());
            vKeepHigh.addElement(tmp);
            i++;
    	}
    	
    	i=0;
    	for (tmp=cp.queueTop.firstItem(); tmp!=null; tmp=cp.queueTop.nextItem())
    	{
    		lsAnnotation.add("#"+i+": "+tmp.getName());
            vAnnotation.addElement(tmp);
            i++;
    	}
    }
    
    void openCompositeViewer(List source)
    {
    	// Does nothing without a selection; the matching Vector is chosen by comparing the source
    	// with each list by reference.
    	if (source.getSelectedIndex() != -1)
        {
            Vector vSrc = null;
            if (source == lsKeepLow)       vSrc = vKeepLow;
            if (source == lsKeepHigh)      vSrc = vKeepHigh;
            if (source == lsAnnotation)    vSrc = vAnnotation;
    		
            if (vSrc != null)
            {
            	Recordable tmp = (Recordable) vSrc.elementAt(source.getSelectedIndex());

            	// Owners are compared by reference, and the loop does not stop at the first match,
            	// so each properties object owned by the item opens its own window.
            	if (tmp instanceof Composite)
            	{
            		boolean found = false;
            		for (int i=0; i<prEntry.properties.length; i++)
            		{
            			if (prEntry.properties[i].owner == tmp)
            			{
            				found = true;
            				// Opens a new viewer on the nested composite, passing the same prEntry
            				// along.
            				new CompositePropertiesViewer(prEntry, (CompositeProperties) prEntry.properties[i]);
            			}
            		}

            		// A composite with no matching properties only logs to standard error.
            		if (!found)
            		{
            			System.err.println("Composite object not found!");
            		}
            	} else
            	{
            		// A non-composite item opens a PropertiesViewer; if nothing matches, nothing
            		// opens and nothing is logged.
            		for (int i=0; i<prEntry.properties.length; i++)
            		{
            			if (prEntry.properties[i].owner == tmp)
            			{
            				new PropertiesViewer(prEntry.properties[i]);
            			}
            		}
            	}
            } else
            {
            	System.err.println("Grmbppll fuck fuck!");
            }
        }
    }

    private static class WindowChecker extends WindowAdapter
    {
    	private final CompositePropertiesViewer viewer;

    	private WindowChecker(CompositePropertiesViewer viewer) {
    		this.viewer = viewer;
    	}

    	public void windowClosing(WindowEvent e)
        {
            // Closing only disposes this window; other viewers and the program keep running.
            viewer.dispose();
        }
    }
    
    private class CompositeClicker implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The event source is the list that was double-clicked, so one listener serves all
            // three lists.
            openCompositeViewer((List) e.getSource());
        }
    }
}
