package alrolia.io;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * The time control of the AlroliaPlayer: a time slider (moving it shows the animation at that time),
 * Play, Stop, Jump and Benchmark. It is the PlayerScheduler's visualizer and benchmark display.
 */
public class PlayerControlPanel extends Panel
    implements PlayerVisualizer, BenchmarkDisplay, ActionListener, AdjustmentListener {

    static final String BT_PLAY = "Play";
    static final String BT_STOP = "Stop";
    static final String BT_JUMP = "Jump";
    static final String BT_BENCH = "Benchmark";

    private long animLength;
    private Scrollbar slider;
    private Label lbTime, lbAnimTime, lbBench, lbBenchTimes;
    private TextArea taNotes;
    private Button btPlay, btStop, btJump, btBench;

    /** set when the user moves the slider while playing: the player restarts from there */
    private volatile boolean timeMoved = false;
    private volatile boolean playing = false, stopRequest = false;
    private Thread worker = null;

    public PlayerControlPanel(long animLength){
        this.animLength = animLength;
        setLayout(new BorderLayout());

        slider = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, (int)animLength+1);
        slider.setBlockIncrement(Math.max(1, (int)animLength/20));
        slider.setUnitIncrement(40);
        slider.addAdjustmentListener(this);

        Panel pnTop = new Panel(new GridLayout(0,1));
        pnTop.add(slider);
        lbTime = new Label();
        lbAnimTime = new Label("Animation time: 0 ms");
        pnTop.add(lbTime);
        pnTop.add(lbAnimTime);
        add(pnTop, BorderLayout.NORTH);

        Panel pnButtons = new Panel(new FlowLayout());
        btPlay = addButton(pnButtons, BT_PLAY);
        btStop = addButton(pnButtons, BT_STOP);
        btJump = addButton(pnButtons, BT_JUMP);
        btBench = addButton(pnButtons, BT_BENCH);
        btStop.setEnabled(false);

        Panel pnBench = new Panel(new BorderLayout());
        lbBench = new Label("Benchmark: -");
        lbBenchTimes = new Label("");
        Panel pnBenchLabels = new Panel(new GridLayout(0,1));
        pnBenchLabels.add(lbBench);
        pnBenchLabels.add(lbBenchTimes);
        pnBench.add(pnBenchLabels, BorderLayout.NORTH);
        taNotes = new TextArea("", 6, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
        taNotes.setEditable(false);
        pnBench.add(taNotes, BorderLayout.CENTER);

        Panel pnCenter = new Panel(new BorderLayout());
        pnCenter.add(pnButtons, BorderLayout.NORTH);
        pnCenter.add(pnBench, BorderLayout.CENTER);
        add(pnCenter, BorderLayout.CENTER);
        showTime(0);
    }

    private Button addButton(Panel p, String label){
        Button bt = new Button(label);
        bt.addActionListener(this);
        p.add(bt);
        return bt;
    }

    private PlayerScheduler getScheduler(){
        AlroliaPlayer player = AlroliaPlayer.getInstance();
        return player == null ? null : player.getPlayerScheduler();
    }

    private void showTime(long t){
        lbTime.setText("Time: "+t+" ms of "+animLength+" ms");
    }

    private void setRunning(boolean running){
        btPlay.setEnabled(!running);
        btStop.setEnabled(running);
        btJump.setEnabled(!running);
        btBench.setEnabled(!running);
    }

    public void actionPerformed(ActionEvent e){
        final PlayerScheduler ps = getScheduler();
        String cmd = e.getActionCommand();
        if(ps == null)
            return;
        if(cmd.equals(BT_PLAY)){
            // at the end, Play starts again from the beginning
            if(slider.getValue() >= animLength)
                setTime(0);
            playing = true;
            startWorker(new Runnable(){
                public void run(){
                    // a slider move while playing ends start() (isTimeOK); it then restarts there
                    do{
                        timeMoved = false;
                        ps.start();
                    }while(timeMoved && !stopRequest);
                }
            });
        }else if(cmd.equals(BT_STOP)){
            stopRequest = true;
            ps.quitNotify();
        }else if(cmd.equals(BT_JUMP)){
            ps.jump();
            ps.updatePanels();
        }else if(cmd.equals(BT_BENCH)){
            taNotes.setText("");
            startWorker(new Runnable(){
                public void run(){
                    ps.benchMark(PlayerControlPanel.this);
                }
            });
        }
    }

    private void startWorker(final Runnable job){
        stopRequest = false;
        setRunning(true);
        worker = new Thread("AlroliaPlayer"){
            public void run(){
                try{
                    job.run();
                }finally{
                    playing = false;
                    timeMoved = false;
                    setRunning(false);
                }
            }
        };
        worker.start();
    }

    public void adjustmentValueChanged(AdjustmentEvent e){
        showTime(slider.getValue());
        if(playing){
            timeMoved = true;
        }else if(worker == null || !worker.isAlive()){
            PlayerScheduler ps = getScheduler();
            if(ps != null){
                ps.jump();
                ps.updatePanels();
            }
        }
    }

    // PlayerVisualizer

    public long getVisualizedTime(){
        return slider.getValue();
    }

    public void setTime(long newTime){
        // keeps the position the user has just chosen until the player restarts there
        if(timeMoved)
            return;
        newTime = Math.min(newTime, animLength);
        slider.setValue((int)newTime);
        showTime(newTime);
    }

    public void setAnimTime(long newTime){
        lbAnimTime.setText("Animation time: "+newTime+" ms");
    }

    public boolean isTimeOK(long playSync){
        return !timeMoved;
    }

    // BenchmarkDisplay

    public void setMaxBenchCount(int max){
        lbBench.setText("Benchmark: 0 of "+max+" seeks");
    }

    public void setBenchCount(int count){
        lbBench.setText("Benchmark: "+count+" of "+PlayerScheduler.NR_BENCH+" seeks");
    }

    /** PlayerScheduler.benchMark passes (last seek time, average, minimum, maximum) in ms. */
    public void displayTimes(int seekTime, double avgTime, int minTime, int maxTime){
        lbBenchTimes.setText("last "+seekTime+" ms, avg "+Math.round(avgTime*10)/10.0+
                " ms, min "+minTime+" ms, max "+maxTime+" ms");
    }

    public void displayNote(String text){
        taNotes.append(text+"\n");
    }
}
