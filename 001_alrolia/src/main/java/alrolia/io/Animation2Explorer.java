/*
 * Loads a deflate-compressed, Java-serialized Alrolia2Animation from the single command-line path
 * and browses it through a tree of AWT windows. The main window shows two lists side by side: the
 * transition access stream and the property access stream, each key frame followed by its indented
 * delta frames. Parallel Vectors map each list row back to its frame object. Activating a row
 * opens a nested viewer: transitions lead to AbsoluteTransViewer and then PropertiesViewer, while
 * property entries lead to PropertiesViewer or CompositePropertiesViewer, which can recurse into
 * child items. At startup a CompositePropertiesViewer also opens for every CompPanel in the
 * animation's recordable table.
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
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import alrolia.CompPanel;
import alrolia.Composite;
import alrolia.CompositeProperties;
import alrolia.Item;
import alrolia.Properties;
import alrolia.Recordable;

/**
 * The Alrolia v201 animation explorer gui.
 * Usage: java alrolia.io.Animation2Explorer <animation.jea>
 */

public class Animation2Explorer extends Frame {
    
    /**
     * Animation read in main; initGui, initTasList and initPasList read its recordableTable,
     * transitionAccessStream and propertyAccessStream.
     */
    private Alrolia2Animation alrolia2Animation_;
    private List tasList_;
    private List pasList_;
    
    /**
     * Every row added to a list gets its element added here in the same step, so list row i and
     * vector index i always name the same frame. Any new row must be added to both, in the same
     * order, or clicks will open the wrong frame.
     */
    private Vector tasVector_; // to convert List index -> entry object
    private Vector pasVector_;
    
    /**
     * Accepts exactly one argument; any other count prints the usage line and exits with status 0.
     */
    public static void main(String[] args){
        if(args.length != 1){
            System.out.println("Usage: java alrolia.io.Animation2Explorer <animation.jea>");
            System.exit(0);
        }
        try{
            System.out.println("Animation2Explorer: Loading '"+args[0]+"'...");
            // The file is read through an InflaterInputStream, so it must be
            // zlib/deflate-compressed serialized data. Its first object must be an
            // Alrolia2Animation; a wrong type fails at the cast and, like any I/O error, ends in a
            // stack trace and exit status 1.
            ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(new FileInputStream(args[0])));
            Object o = in.readObject();
            System.out.println("Launching window...");
            // The constructor builds and shows the window itself, so no reference needs to be kept
            // here.
            new Animation2Explorer((Alrolia2Animation)o);
        }catch(Exception e){
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    /**
     * Stores the animation before initGui, because initGui reads it right away.
     */
    public Animation2Explorer(Alrolia2Animation alrolia2Animation){
        super("Alrolia v201 Animation Explorer");
        alrolia2Animation_ = alrolia2Animation;
        initGui();
    }
    
    
    /**
     * initializes the gui for displaying an alrolia v201 animation.
     */
    private void initGui(){
        setLayout(new BorderLayout());
        
        // open a viewer for every composite panel of the animation
        Enumeration enumeration = alrolia2Animation_.recordableTable.elements();
        // Only CompPanel values are used; their properties are cast to CompositeProperties, so a
        // CompPanel whose getProperties returns any other type throws here. These viewers open
        // before the main window is packed and shown.
        while(enumeration.hasMoreElements()){
            Object o = enumeration.nextElement();
            if(o instanceof CompPanel){
                CompositeProperties cp = (CompositeProperties)((CompPanel)o).getProperties();
                new CompositePropertiesViewer(this, cp);
            }
        }
        
        // 1. setup panel
        Panel listPanel = new Panel();
        // One row, two columns: the transition list on the left and the property list on the
        // right.
        listPanel.setLayout(new GridLayout(1,2));
        
        // 2. setup lists
        tasList_ = new List(){
            public Dimension getPreferredSize(){
                return new Dimension(400,500);
            }
        };
        // AWT List fires an ActionEvent when a row is double-clicked or Enter is pressed, so
        // activating a row opens its viewer.
        tasList_.addActionListener(new TasListChecker());
        pasList_ = new List(){
            public Dimension getPreferredSize(){
                return new Dimension(400,500);
            }
        };
        pasList_.addActionListener(new PasListChecker());
        
        // Must be created before initTasList and initPasList, which append to them.
        tasVector_ = new Vector();
        pasVector_ = new Vector();
        
        // fill those lists up!
        initTasList();
        initPasList();
        
        // 3. add all components
        listPanel.add(tasList_);
        listPanel.add(pasList_);
        add(listPanel, BorderLayout.CENTER);
        
        // 4. finally window closing behaviour and show window
        this.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                dispose();
            }
        });
        // Each list prefers 400x500, so pack sizes the window to about 800x500 plus borders before
        // it is shown.
        pack();
        setVisible(true);
    }
    
    private class TasListChecker implements ActionListener{
        public void actionPerformed(ActionEvent e){
            openTasEntryViewer();
        }
    }
    private class PasListChecker implements ActionListener{
        public void actionPerformed(ActionEvent e){
            openPasEntryViewer();
        }
    }
    
    /**
     * Writes one row per key frame, then one indented row per delta frame of that key frame. For
     * example, with a key frame holding two deltas, rows 0, 1 and 2 are key, delta, delta, and the
     * next key frame lands on row 3; tasVector_ gets the same order.
     */
    private void initTasList(){
        Vector tas = alrolia2Animation_.transitionAccessStream;
        for(int i=0;i<tas.size();i++){
            TasKeyFrame tasKeyFrame = (TasKeyFrame)tas.elementAt(i);
            tasList_.add("["+tasKeyFrame.timeStamp+"] KEYFRAME, "+
                    tasKeyFrame.trans.length+" Transitions");
            tasVector_.addElement(tasKeyFrame);
            
            for(int j=0;j<tasKeyFrame.deltaFrames.size();j++){
                TasDeltaFrame tasDeltaFrame = (TasDeltaFrame)tasKeyFrame.deltaFrames.elementAt(j);
                tasList_.add("     ["+tasDeltaFrame.timeStamp+"] DELTAFRAME, "+
                        tasDeltaFrame.addTrans.length+" added, "+
                        tasDeltaFrame.removeTrans.length+" removed.");
                tasVector_.addElement(tasDeltaFrame);
            }
        }
    }
    
    /**
     * Same layout as initTasList, but for property frames; the counts shown come from each frame's
     * properties array.
     */
    private void initPasList(){
        Vector pas = alrolia2Animation_.propertyAccessStream;
        for(int i=0;i<pas.size();i++){
            PasKeyFrame pasKeyFrame = (PasKeyFrame)pas.elementAt(i);
            pasList_.add("["+pasKeyFrame.timeStamp+"] KEYFRAME, "+
                    pasKeyFrame.properties.length+" properties");
            pasVector_.addElement(pasKeyFrame);
            
            for(int j=0;j<pasKeyFrame.deltaFrames.size();j++){
                PasDeltaFrame pasDeltaFrame = (PasDeltaFrame)pasKeyFrame.deltaFrames.elementAt(j);
                pasList_.add("     ["+pasDeltaFrame.timeStamp+"] DELTAFRAME, "+
                        pasDeltaFrame.properties.length+" new properties.");
                pasVector_.addElement(pasDeltaFrame);
            }
        }
    }
    
    /**
     * getSelectedIndex gives -1 when no row is selected, and then nothing opens. The vector holds
     * both key and delta frames, so both must be TasFrame subtypes for the cast.
     */
    private void openTasEntryViewer(){
        int entry = tasList_.getSelectedIndex();
        if(entry!=-1)
            new TasEntryViewer(this, (TasFrame)tasVector_.elementAt(entry));
    }
    
    private void openPasEntryViewer(){
        int entry = pasList_.getSelectedIndex();
        if(entry!=-1)
            new PasEntryViewer(this, (PasFrame)pasVector_.elementAt(entry));
    }
    
    
    
    /**
     * Window listing the transitions of one TAS frame. The window listener is added after
     * setVisible, so it only takes effect from then on.
     */
    static class TasEntryViewer extends Frame {
        
        List tasEntryList_;
        TasFrame tasFrame_;
        private final Animation2Explorer explorer;
        
        public TasEntryViewer(Animation2Explorer explorer, TasFrame tasFrame){
            super("TasEntryViewer@"+tasFrame.timeStamp);
            this.explorer = explorer;
            tasFrame_ = tasFrame;
            setLayout(new BorderLayout());
            tasEntryList_ = new List(){
                public Dimension getPreferredSize(){ return new Dimension(400,600); }
            };
            initList();
            this.add(tasEntryList_, BorderLayout.CENTER);
            tasEntryList_.addActionListener(new TasFrameListListener());
            this.pack();
            setVisible(true);
            addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e){ dispose(); }
            });
        }
        
        // only key frames list their transitions
        private void initList(){
            if(tasFrame_ instanceof TasKeyFrame){
                TasKeyFrame tkf = (TasKeyFrame)tasFrame_;
                // Row i is written for trans[i] with nothing skipped, which lets checkForAbsTrans
                // use the selected row as an index into trans.
                for(int i=0;i<tkf.trans.length;i++){
                    if(tkf.trans[i].isAbsolute()){
                        // Absolute transitions show their modifier text and recordable; all others
                        // are labelled continuous.
                        tasEntryList_.add("Complete Trans ["+
                                AbsoluteTrans.getModifierString(((AbsoluteTrans)tkf.trans[i]).getModifier())+
                                "] of "+tkf.trans[i].getRecordable());
                    }
                    else{
                        tasEntryList_.add("Continuous Trans of "+
                                tkf.trans[i].getRecordable());
                    }
                }
            }
        }
        
        /**
         * Only a selected absolute transition in a key frame opens an AbsoluteTransViewer;
         * continuous transitions and delta frames do nothing when clicked.
         */
        private void checkForAbsTrans(){
            int index = tasEntryList_.getSelectedIndex();
            if(index!=-1 && (tasFrame_ instanceof TasKeyFrame)){
                TasKeyFrame tkf = (TasKeyFrame)tasFrame_;
                if(tkf.trans[index].isAbsolute()){
                    AbsoluteTrans at = (AbsoluteTrans)tkf.trans[index];
                    new AbsoluteTransViewer(explorer, at);
                }
            }
        }
        
        private class TasFrameListListener implements ActionListener{
            public void actionPerformed(ActionEvent e){
                checkForAbsTrans();
            }
        }
    }
    
    /**
     * Window listing the timed attribute values of one absolute transition; a Properties value can
     * be opened further.
     */
    static class AbsoluteTransViewer extends Frame {
        
        AbsoluteTrans absTrans;
        List lsAttrs;
        private final Animation2Explorer explorer;
        
        public AbsoluteTransViewer(Animation2Explorer explorer, AbsoluteTrans absTrans){
            super("Complete Trans `"+ AbsoluteTrans.getModifierString(absTrans.getModifier())+
                    "' ("+absTrans.getRecordable()+")");
            this.explorer = explorer;
            this.absTrans = absTrans;
            initGUI();
            updateGUI();
            setVisible(true);
        }
        
        /**
         * Builds the list and listeners and packs; updateGUI fills the rows afterwards, and the
         * constructor then shows the window.
         */
        private void initGUI(){
            setLayout(new BorderLayout());
            lsAttrs = new List(){
                public Dimension getPreferredSize(){ return new Dimension(300,600); }
            };
            
            add(lsAttrs, BorderLayout.CENTER);
            addWindowListener(new WindowChecker(this));
            lsAttrs.addActionListener(new PropertiesDoubleClick());
            pack();
        }
        
        /**
         * Row i is attribute i of the list, shown as "#i [time]: {value}", or "(null)" when the
         * value is null.
         */
        private void updateGUI(){
            Vector attrList = absTrans.getAttributeList();
            for(int i=0;i<attrList.size();i++){
                Attribute attr = (Attribute)attrList.elementAt(i);
                if(attr.value != null)
                    lsAttrs.add("#"+i+" ["+ attr.time +"]: {"+attr.value+"}");
                else
                    lsAttrs.add("#"+i+" ["+ attr.time +"]: (null)");
            }
        }
        
        /**
         * Fetches the attribute list again and indexes it by the selected row, so it relies on the
         * list being unchanged since updateGUI filled the rows. Only Properties values open a
         * viewer; other values are ignored.
         */
        void checkForProperties(){
            if(lsAttrs.getSelectedIndex() != -1){
                Vector attrList = absTrans.getAttributeList();
                Attribute attr = (Attribute)attrList.elementAt(lsAttrs.getSelectedIndex());
                if(attr.value instanceof Properties)
                    new PropertiesViewer(explorer, (Properties)attr.value);
            }
        }
        
        private class PropertiesDoubleClick implements ActionListener{
            public void actionPerformed(ActionEvent e){
                checkForProperties();
            }
        }
        
        /**
         * Static, so it holds the viewer in a field and disposes that viewer when the window
         * closes.
         */
        private static class WindowChecker extends WindowAdapter{
            private final AbsoluteTransViewer viewer;
            private WindowChecker(AbsoluteTransViewer viewer){
                this.viewer = viewer;
            }
            public void windowClosing(WindowEvent e){
                viewer.dispose();
            }
        }
    }
    
    /**
     * Window showing the public fields of one Properties object. The window title is the owner's
     * name.
     */
    static class PropertiesViewer extends Frame {
        Properties props;
        List lsProps;
        
        public PropertiesViewer(Animation2Explorer explorer, Properties props){
            super(props.owner.getName());
            this.props = props;
            initGUI();
            updateGUI();
            setVisible(true);
        }
        
        private void initGUI(){
            setLayout(new BorderLayout());
            lsProps = new List(){
                public Dimension getPreferredSize(){
                    return new Dimension(400,400);
                }
            };
            add(lsProps, BorderLayout.CENTER);
            addWindowListener(new WindowChecker(this));
            pack();
        }
        
        private void updateGUI(){
            // getFields returns every public field, inherited ones included, of the runtime class.
            // Subclass fields therefore appear too, each tagged with the class that declares it.
            Field[] fs = props.getClass().getFields();
            
            for(int i=0;i<fs.length;i++){
                try{
                    lsProps.add(fs[i].getName()+" = "+fs[i].get(props)+" ["+fs[i].getDeclaringClass().getName()+"]");
                }catch(Exception e){
                    lsProps.add(fs[i].getName()+" = <error: "+e.toString()+">");
                }
            }
        }
        
        private static class WindowChecker extends WindowAdapter{
            private final PropertiesViewer viewer;
            private WindowChecker(PropertiesViewer viewer){
                this.viewer = viewer;
            }
            public void windowClosing(WindowEvent e){
                viewer.dispose();
            }
        }
    }
    
    /**
     * Window listing the Properties entries of one PAS frame. Key and delta frames are both
     * handled, since both carry a properties array.
     */
    static class PasEntryViewer extends Frame {
        
        PasFrame prEntry;
        
        List lsProps;
        private final Animation2Explorer explorer;
        
        public PasEntryViewer(Animation2Explorer explorer, PasFrame prEntry){
            super("PropertiesAccessStreamEntry@"+prEntry.timeStamp);
            this.explorer = explorer;
            this.prEntry = prEntry;
            initGUI();
            updateGUI();
            setVisible(true);
        }
        
        private void initGUI(){
            setLayout(new BorderLayout());
            lsProps = new List(){
                public Dimension getPreferredSize(){
                    return new Dimension(300,600);
                }
            };
            add(lsProps, BorderLayout.CENTER);
            addWindowListener(new WindowChecker(this));
            lsProps.addActionListener(new RecordableClicker());
            pack();
        }
        
        /**
         * Row i shows the owner name of properties[i], so the selected row indexes that array
         * directly.
         */
        private void updateGUI(){
            for(int i=0;i<prEntry.properties.length;i++){
                lsProps.add("#"+i+": "+prEntry.properties[i].owner.getName());
            }
        }
        
        /**
         * Dispatches on the owner's type: a Composite owner needs CompositeProperties for the cast
         * and opens the three-layer viewer; any other owner opens the plain field viewer.
         */
        void openCompositeViewer(){
            if(lsProps.getSelectedIndex() != -1){
                
                Properties p = prEntry.properties[lsProps.getSelectedIndex()];
                if(p.owner instanceof Composite){
                    System.out.println("CompositePropertiesViewer()");
                    new CompositePropertiesViewer(explorer, (CompositeProperties)p);
                }else{
                    new PropertiesViewer(explorer, p);
                }
            }
        }
        
        private static class WindowChecker extends WindowAdapter{
            private final PasEntryViewer viewer;
            private WindowChecker(PasEntryViewer viewer){
                this.viewer = viewer;
            }
            public void windowClosing(WindowEvent e){
                viewer.dispose();
            }
        }
        private class RecordableClicker implements ActionListener{
            public void actionPerformed(ActionEvent e){
                openCompositeViewer();
            }
        }
    }
    
    /**
     * Window showing the items of a composite in three layers: queueBottom as KEEP_LOW, queue as
     * KEEP_HIGH, and queueTop as ANNOTATION. Clicking an item opens its properties, recursing for
     * nested composites.
     */
    static class CompositePropertiesViewer extends Frame {
        
        CompositeProperties cp;
        List lsKeepLow;
        List lsKeepHigh;
        List lsAnnotation;
        
        /**
         * Parallel to the three lists in the same way as tasVector_ and pasVector_: row i of a
         * list is element i of its vector.
         */
        Vector vKeepLow;
        Vector vKeepHigh;
        Vector vAnnotation;
        private final Animation2Explorer explorer;
        
        public CompositePropertiesViewer(Animation2Explorer explorer, CompositeProperties cp){
            super(cp.owner.getName());
            this.explorer = explorer;
            this.cp = cp;
            vKeepLow = new Vector();
            vKeepHigh = new Vector();
            vAnnotation = new Vector();
            initGUI();
            updateGUI();
            setVisible(true);
        }
        
        private void initGUI(){
            // 1. setup panel
            Panel pnLists = new Panel();
            // The labels panel uses the same 1x3 grid, so each label sits above its list.
            pnLists.setLayout(new GridLayout(1,3));
            
            // 2. setup lists
            lsKeepLow = new List(){
                public Dimension getPreferredSize(){ return new Dimension(200,300); }
            };
            lsKeepHigh = new List(){
                public Dimension getPreferredSize(){ return new Dimension(200,300); }
            };
            lsAnnotation = new List(){
                public Dimension getPreferredSize(){ return new Dimension(200,300); }
            };
            
            // 3. add all components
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
            add(pnLists, BorderLayout.CENTER);
            
            // 4. finally click and window closing behaviour
            CompositeClicker cc = new CompositeClicker();
            lsKeepLow.addActionListener(cc);
            lsKeepHigh.addActionListener(cc);
            lsAnnotation.addActionListener(cc);
            
            addWindowListener(new WindowChecker(this));
            pack();
        }
        
        /**
         * Each queue is walked with firstItem/nextItem until null, so the walk depends on the
         * queue's own cursor state. Numbering restarts at 0 for each layer, matching the index in
         * that layer's vector.
         */
        private void updateGUI(){
            int i=0;
            Item tmp;
            
            for(tmp=cp.queueBottom.firstItem(); tmp!=null; tmp=cp.queueBottom.nextItem()){
                lsKeepLow.add("#"+i+": "+tmp.getName());
                vKeepLow.addElement(tmp);
                i++;
            }
            
            i = 0;
            for(tmp=cp.queue.firstItem(); tmp!=null; tmp=cp.queue.nextItem()){
                lsKeepHigh.add("#"+i+": "+tmp.getName());
                vKeepHigh.addElement(tmp);
                i++;
            }
            
            i = 0;
            for(tmp=cp.queueTop.firstItem(); tmp!=null; tmp=cp.queueTop.nextItem()){
                lsAnnotation.add("#"+i+": "+tmp.getName());
                vAnnotation.addElement(tmp);
                i++;
            }
        }
        
        /**
         * The source is matched by reference to one of the three lists to pick the vector, and the
         * selected row indexes that vector.
         */
        void openCompositeViewer(List source){
            if(source.getSelectedIndex() != -1){
                Vector vSrc = null;
                if(source==lsKeepLow) vSrc = vKeepLow;
                if(source==lsKeepHigh) vSrc= vKeepHigh;
                if(source==lsAnnotation) vSrc = vAnnotation;
                if(vSrc!=null){
                    Recordable tmp = (Recordable)vSrc.elementAt(source.getSelectedIndex());
                    System.out.println("found "+tmp.getName());
                    // A Composite item's properties are cast to CompositeProperties and shown in a
                    // new viewer of this class, so nested composites can be opened level by level;
                    // other items get the field viewer.
                    if(tmp instanceof Composite){
                        
                        new CompositePropertiesViewer(explorer, (CompositeProperties)tmp.getProperties());
                    }else{
                        
                        new PropertiesViewer(explorer, tmp.getProperties());
                    }
                }else System.err.println("Grmbppll fuck fuck!");
            }
        }
        
        private static class WindowChecker extends WindowAdapter{
            private final CompositePropertiesViewer viewer;
            private WindowChecker(CompositePropertiesViewer viewer){
                this.viewer = viewer;
            }
            public void windowClosing(WindowEvent e){
                viewer.dispose();
            }
        }
        /**
         * The event source is cast to List, which holds because this listener is attached only to
         * the three lists.
         */
        private class CompositeClicker implements ActionListener{
            public void actionPerformed(ActionEvent e){
                openCompositeViewer((List)e.getSource());
            }
        }
    }
}
