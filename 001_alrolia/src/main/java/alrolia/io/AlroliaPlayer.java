package alrolia.io;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import alrolia.Alrolia;
import alrolia.AlroliaError;
import alrolia.CompPanel;

/**
 * The player of recorded Alrolia v201 animations (.jea files written by the Recorder).
 * Usage: java alrolia.io.AlroliaPlayer <animation.jea>, or with the <document>_alrolia.ini that
 * the Recorder writes in AOF mode to list its replay events.
 */
public class AlroliaPlayer {

    private static AlroliaPlayer instance = null;

    private Alrolia2Animation alroliaAnimation;
    private PlayerScheduler playerScheduler;
    private PlayerControlFrame controlFrame = null;
    private Vector compPanels;
    private Vector frames = new Vector();

    public static void main(String[] args){
        if(args.length != 1){
            System.out.println("Usage: java alrolia.io.AlroliaPlayer <animation.jea | document_alrolia.ini>");
            System.exit(0);
        }
        try{
            if(args[0].endsWith("_alrolia.ini"))
                showAofEvents(args[0]);
            else
                new AlroliaPlayer(args[0], true);
        }catch(AlroliaError e){
            System.err.println(e.getMessage());
            System.exit(1);
        }catch(IOException e){
            System.err.println(e.toString());
            System.exit(1);
        }
    }

    /**
     * Lists the replay events (jea_file, description, start_time, length) that the Recorder
     * appends in AOF mode to <document>_alrolia.ini; a click on one replays it.
     */
    static void showAofEvents(String iniFile) throws IOException {
        final AOFAlroliaReplayEvent[] events = readAofEvents(iniFile);
        AofHelperPanel panel = new AofHelperPanel(events);
        Component[] buttons = panel.getComponents();
        for(int i=0;i<buttons.length;i++){
            final String jeaFile = events[i].jeaFile;
            ((AbstractButton)buttons[i]).addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    if(instance != null)
                        instance.close();
                    try{
                        new AlroliaPlayer(jeaFile, true);
                    }catch(AlroliaError err){
                        System.err.println(err.getMessage());
                    }
                }
            });
        }
        JFrame f = new JFrame("AOF replay events: "+new File(iniFile).getName());
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.getContentPane().add(panel);
        f.pack();
        f.setVisible(true);
    }

    static AOFAlroliaReplayEvent[] readAofEvents(String iniFile) throws IOException {
        Vector events = new Vector();
        AOFAlroliaReplayEvent ev = null;
        BufferedReader in = new BufferedReader(new FileReader(iniFile));
        String line;
        while((line = in.readLine()) != null){
            String value = line.substring(line.indexOf('=')+1);
            if(line.startsWith("jea_file=")){
                ev = new AOFAlroliaReplayEvent();
                ev.jeaFile = value;
                events.addElement(ev);
            }else if(ev == null){
                continue;
            }else if(line.startsWith("description=")){
                ev.name = value;
            }else if(line.startsWith("start_time=")){
                ev.startTime = Long.parseLong(value.trim());
            }else if(line.startsWith("length=")){
                ev.duration = Long.parseLong(value.trim());
            }
        }
        in.close();
        AOFAlroliaReplayEvent[] back = new AOFAlroliaReplayEvent[events.size()];
        events.copyInto(back);
        return back;
    }

    /**
     * Loads the animation and shows it at time 0.
     * @param fileName the .jea file
     * @param ownWindows open a frame for each recorded CompPanel and the "Time Control" window
     */
    public AlroliaPlayer(String fileName, boolean ownWindows){
        this(fileName, ownWindows, ownWindows);
    }

    protected AlroliaPlayer(String fileName, boolean showPanels, boolean timeControl){
        try{
            alroliaAnimation = readAnimation(fileName);
        }catch(Exception e){
            throw new AlroliaError("AlroliaPlayer: cannot read the animation '"+fileName+"': "+
                ((e instanceof AlroliaIOException) ? e.getMessage() : e.toString()));
        }
        instance = this;
        Alrolia.setPlayerMode(true);

        compPanels = new Vector();
        Enumeration e = alroliaAnimation.recordableTable.elements();
        while(e.hasMoreElements()){
            Object o = e.nextElement();
            if(o instanceof CompPanel)
                compPanels.addElement(o);
        }

        PlayerVisualizer visualizer;
        if(timeControl){
            controlFrame = new PlayerControlFrame(alroliaAnimation.animLength);
            controlFrame.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent we){
                    playerScheduler.quitNotify();
                    controlFrame.dispose();
                }
            });
            visualizer = controlFrame.pcp;
        }else
            visualizer = new PlayerControlPanel(alroliaAnimation.animLength);

        playerScheduler = new PlayerScheduler(alroliaAnimation, visualizer);
        playerScheduler.jump();

        if(showPanels){
            String title = new File(fileName).getName();
            for(int i=0;i<compPanels.size();i++)
                showCompPanel((CompPanel)compPanels.elementAt(i), title, i);
        }
        playerScheduler.updatePanels();
    }

    /**
     * Reads a Recorder file: deflated, or a plain object stream (starting with 0xACED) when it was
     * saved with Alrolia.COMPRESS_OUTPUT off.
     */
    static Alrolia2Animation readAnimation(String fileName)
        throws IOException, ClassNotFoundException, AlroliaIOException {
        InputStream in = new BufferedInputStream(new FileInputStream(fileName));
        in.mark(2);
        boolean plain = in.read() == 0xAC && in.read() == 0xED;
        in.reset();
        ObjectInputStream oin = new ObjectInputStream(plain ? in : new InflaterInputStream(in));
        try{
            Object o = oin.readObject();
            if(!(o instanceof Alrolia2Animation))
                throw new AlroliaIOException("it holds a "+o.getClass().getName()+", not an Alrolia v201 animation");
            return (Alrolia2Animation)o;
        }finally{
            oin.close();
        }
    }

    private void showCompPanel(CompPanel cp, String title, int i){
        final Frame f = new Frame(title+" - "+cp.getName());
        f.add(cp.getDrawPanel());
        f.setSize(new Dimension(400, 400));
        // beside the Time Control window
        int x = (controlFrame != null) ? controlFrame.getX()+controlFrame.getWidth()+10 : 20;
        f.setLocation(x+30*i, 20+30*i);
        f.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent we){
                f.dispose();
            }
        });
        frames.addElement(f);
        f.setVisible(true);
    }

    /** Stops playing and closes the player's windows. */
    public void close(){
        playerScheduler.quitNotify();
        if(controlFrame != null)
            controlFrame.dispose();
        for(int i=0;i<frames.size();i++)
            ((Frame)frames.elementAt(i)).dispose();
    }

    /** @return the player last created, or null */
    public static AlroliaPlayer getInstance(){
        return instance;
    }

    public PlayerScheduler getPlayerScheduler(){
        return playerScheduler;
    }

    /** @return the recorded CompPanels */
    public Vector getCompPanels(){
        return compPanels;
    }

    public Alrolia2Animation getAlroliaAnimation(){
        return alroliaAnimation;
    }
}
