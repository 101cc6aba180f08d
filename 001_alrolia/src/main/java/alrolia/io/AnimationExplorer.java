/*
 * Opens a compressed, serialized AlroliaAnimation and lists its two streams side by side, with
 * transition entries on the left and properties entries on the right. Row i of each list is
 * element i of alroliaAnim.trList or prList, and selection, the viewers and the stats export all
 * use that to find the entry behind a row. Selecting a transition row highlights the properties
 * entry it refers to. Double-clicking a row, or pressing View, opens a viewer window for it.
 * quitOnQuit decides whether Quit and closing the window end the whole program or only dispose
 * this frame.
 */
package alrolia.io;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.util.zip.InflaterInputStream;

import alrolia.utils.UserDialog;

public class AnimationExplorer extends Frame
{
    static final String BT_VIEW = "View";
    static final String BT_QUIT = "Quit";
    static final String BT_TR_STATS = "TransStream stats";

    private AlroliaAnimation alroliaAnim = null;
    /**
     * Set only by the file-name constructor; then Quit and closing the window call System.exit
     * instead of just disposing the frame.
     */
    private boolean quitOnQuit = false;

    private List lsTrList;
    private List lsPrList;

    public static void main(String[] args)
    {
        if (args.length < 1)
        {
            System.out.println("Usage: java alrolia.io.AnimationExplorer <alrolia anim file>");
            System.exit(0);
        }

        new AnimationExplorer(args[0]);
    }

    public AnimationExplorer(String fileName)
    {
        super("Animation Explorer v201");
        quitOnQuit = true;

        // On failure the error dialog stays up; its OK button ends the program.
        if (!readAnimation(fileName))
            return;

        // initGUI must run before initLists, because initLists fills the list widgets that initGUI
        // creates.
        initGUI();
        initLists();
        setVisible(true);
    }

    public AnimationExplorer(AlroliaAnimation alroliaAnim)
    {
        super("Animation Explorer v201");
        // For embedded use quitOnQuit stays false, so closing this window leaves the host program
        // running.
        this.alroliaAnim = alroliaAnim;

        initGUI();
        initLists();
        setVisible(true);
    }

    private void initGUI()
    {
        setLayout(new BorderLayout());

        // Both lists report a fixed preferred size of 400x500, so pack() sizes the window from
        // them rather than from their contents.
        lsTrList = new List()
                {
                  public Dimension getPreferredSize()
                  {
                      return new Dimension(400, 500);
                  }
                };

        lsTrList.addItemListener(new TrListChecker());
        // An AWT List fires an ActionEvent on double-click, so a double-clicked row opens its
        // viewer while a single click only syncs the other list.
        lsTrList.addActionListener(new TrListDoubleClickChecker());

        lsPrList = new List()
                {
                  public Dimension getPreferredSize()
                  {
                      return new Dimension(400, 500);
                  }
                };

        lsPrList.addActionListener(new PrListDoubleClickChecker());

        Panel pnLists = new Panel();
        pnLists.setLayout(new GridLayout(1,2));

        pnLists.add(lsTrList);
        pnLists.add(lsPrList);

        Panel pnButtons = new Panel();
        pnButtons.setLayout(new FlowLayout());

        ButtonListener btListener = new ButtonListener();

        Button bt;
        bt = new Button(BT_VIEW);   bt.addActionListener(btListener);   pnButtons.add(bt);
        bt = new Button(BT_QUIT);   bt.addActionListener(btListener);   pnButtons.add(bt);
        bt = new Button(BT_TR_STATS); bt.addActionListener(btListener); pnButtons.add(bt);

        Panel pnLabels = new Panel();
        pnLabels.setLayout(new GridLayout(1, 2));
        pnLabels.add(new Label("TransAccessStream"));
        pnLabels.add(new Label("PropertiesAccessStream"));

        add(pnLabels, BorderLayout.NORTH);
        add(pnLists, BorderLayout.CENTER);
        add(pnButtons, BorderLayout.SOUTH);

        pack();

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension sSize = tk.getScreenSize();
        // Centers the packed frame: a 1280x1024 screen and an 820x560 frame give (230, 232). If
        // the frame is larger than the screen in either direction, an offset goes negative and the
        // frame is sized to the screen instead.
        int px = (sSize.width-getSize().width)/2;
        int py = (sSize.height-getSize().height)/2;

        if ((px >= 0) && (py >= 0))
            setLocation(px, py);
        else
            setSize(sSize);

        addWindowListener(new WindowChecker(this));
    }

    private void initLists()
    {
        // Rows are added in vector order, which keeps list row i tied to trList element i.
        for (int i=0; i<alroliaAnim.trList.size(); i++)
        {
            TrListEntry trE = (TrListEntry) alroliaAnim.trList.elementAt(i);

            lsTrList.add("Entry #"+i+": t="+trE.timeStamp+", "+trE.trans.size()+" transitions");
        }

        for (int i=0; i<alroliaAnim.prList.size(); i++)
        {
            PrListEntry prE = (PrListEntry) alroliaAnim.prList.elementAt(i);

            lsPrList.add("Entry #"+i+": t="+prE.timeStamp+", "+prE.properties.length+" Item properties");
        }
    }

    private void findCorrespondingPrListEntry()
    {
        if (lsTrList.getSelectedIndex() != -1)
        {
            TrListEntry trE = (TrListEntry) alroliaAnim.trList.elementAt(lsTrList.getSelectedIndex());
            // Finds the properties entry this transition entry refers to by its position in
            // prList, where indexOf compares with equals, and selects that row; indexOf gives -1
            // when the entry is absent.
            int prIndex = alroliaAnim.prList.indexOf(trE.prEntry);

            lsPrList.select(prIndex);
        }
    }

    private void openTransViewer()
    {
        if (lsTrList.getSelectedIndex() != -1)
        {
            TrListEntry trE = (TrListEntry) alroliaAnim.trList.elementAt(lsTrList.getSelectedIndex());
            // Nothing happens without a selection; the viewer receives the whole animation as well
            // as the entry.
            new TransListViewer(alroliaAnim, trE);
        }
    }

    private void openPrListViewer()
    {
        if (lsPrList.getSelectedIndex() != -1)
        {
            PrListEntry prE = (PrListEntry) alroliaAnim.prList.elementAt(lsPrList.getSelectedIndex());
            new PrListViewer(prE);
        }
    }

    private void saveTrListStats()
    {
        FileDialog fd = new FileDialog(this, "Save TransStream stats", FileDialog.SAVE);
        // The save dialog is modal, so show() returns only after the user picks a file or cancels;
        // a cancel leaves getFile() null.
        fd.show();

        String fName = fd.getFile();
        if (fName == null)      return;
        if (fName.equals(""))   return;

        fName = fd.getDirectory() + fd.getFile();
        
        try
        {
            System.out.println("Opening file for output: "+fName);
            PrintWriter out = new PrintWriter(new FileOutputStream(fName));

            TrListEntry trE = null;
            for (int i=0; i<alroliaAnim.trList.size(); i++)
            {
                trE = (TrListEntry) alroliaAnim.trList.elementAt(i);
                // One line per entry: the time stamp and the transition count separated by a
                // space, such as "1500 3".
                out.println(trE.timeStamp+" "+trE.trans.size());
            }

            out.close();

        } catch (Exception e)
        {
            // Failures, such as an unwritable file, are only reported on standard error; no dialog
            // is shown.
            System.err.println("Error while saving TransStream stats.");
            System.err.println(e.toString());
        }
    }

    private boolean readAnimation(String fileName)
    {
        boolean back = true;

        // The wait window is disposed after the try block, so it closes whether reading succeeds
        // or fails.
        PleaseWaitFrame pwf = new PleaseWaitFrame("Reading animation...");
        pwf.repaint();

        try
        {
            // The file must be a zlib-compressed Java serialization stream whose first object is
            // the animation.
            ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(new FileInputStream(fileName)));
            Object o = in.readObject();
            // Newer v201 animations are rejected with an AlroliaIOException that points to the
            // other explorer; the catch shows that message as is instead of the exception's
            // toString.
            if (o instanceof Alrolia2Animation)
                throw new AlroliaIOException("It is an Alrolia v201 animation: open it with alrolia.io.Animation2Explorer.");
            alroliaAnim = (AlroliaAnimation) o;

        } catch (Exception e)
        {
            String[] text = {"Cannot open '"+fileName+"' as an old-format Alrolia animation (AlroliaAnimation, v1):",
                             "", (e instanceof AlroliaIOException) ? e.getMessage() : e.toString()};
            String[] bts = {"OK"};

            // Its OK button exits with status 1; only the file-name constructor reaches this path.
            new UserDialog(text, bts, new ActionListener() {
                public void actionPerformed(ActionEvent ev) { System.exit(1); }
            });

            e.printStackTrace();
            back = false;
        }

        pwf.dispose();
        return back;
    }

    private class ButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String cmd = e.getActionCommand();

            // Actions are told apart by the button label, which AWT uses as the action command by
            // default.
            if (cmd.equals(BT_QUIT))
            {
                if (!quitOnQuit)    AnimationExplorer.this.dispose();
                else                System.exit(0);
            } else if (cmd.equals(BT_VIEW))
            {
                // View opens only the selected transition entry; properties rows are opened by
                // double-click.
                openTransViewer();
            } else  if (cmd.equals(BT_TR_STATS))
            {
                saveTrListStats();
            }
        }
    }

    /**
     * Static, so it reads quitOnQuit through the explorer passed in rather than through an
     * enclosing instance.
     */
    private static class WindowChecker extends WindowAdapter
    {
    	private final AnimationExplorer explorer;

    	private WindowChecker(AnimationExplorer explorer) {
    		this.explorer = explorer;
    	}

    	public void windowClosing(WindowEvent e)
        {
            if (!explorer.quitOnQuit)    explorer.dispose();
            else                System.exit(0);
        }
    }

    private class TrListChecker implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Deselection events are ignored; only a newly selected row moves the properties
            // selection.
            if (e.getStateChange() == ItemEvent.SELECTED)
                findCorrespondingPrListEntry();
        }
    }

    private class TrListDoubleClickChecker implements  ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            openTransViewer();
        }
    }

    private class PrListDoubleClickChecker implements  ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            openPrListViewer();
        }
    }
}
