/*
 * Records a short animation once, saving it both compressed and uncompressed, and then checks it
 * through the file reader, the player, the Time Control window, Speed and both explorers. record()
 * moves a rectangle, slopes a line and changes a text at t1, moves the rectangle again at t2, and
 * then colours it. The tests jump or scrub to 250 ms around those times. Between tests, player
 * mode is turned off and every frame is disposed, so findFrame cannot pick up a window left by an
 * earlier test.
 */
package alrolia.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.List;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import alrolia.Alrolia;
import alrolia.CompPanel;
import alrolia.Composite;
import alrolia.DPair;
import alrolia.Item;
import alrolia.LineObj;
import alrolia.PlineObj;
import alrolia.TextObj;
import alrolia.Properties;
import alrolia.RectObj;
import alrolia.Scheduler;

/**
 * Records a rectangle set to 0.3 at t1 and to 0.6 at t2 (and a horizontal line made sloped at
 * t1), then reads the .jea back with the player and the explorers.
 */
public class RecordReplayTest {

    static File jea, plain;
    static long t1, t2;
    /**
     * Used to pick the recorded panel out of all the panels the player rebuilds.
     */
    static String panelName;
    static Hashtable registered;

    @BeforeClass
    public static void record() throws Exception {
        // The copy is put back in cleanUp, so the Speed and panels of this recording do not stay
        // registered.
        registered = (Hashtable)Alrolia.getRecordableTable().clone();
        jea = File.createTempFile("record", ".jea");
        plain = File.createTempFile("record-plain", ".jea");
        final Scheduler s = new Scheduler();
        CompPanel panel = new CompPanel();
        RectObj rect = new RectObj(new DPair(0.1, 0.1), new DPair(0.1, 0.1));
        panel.addItem(rect);
        LineObj line = new LineObj(new DPair(0.1, 0.8), new DPair(0.9, 0.8));
        panel.addItem(line);
        TextObj text = new TextObj("hello", new DPair(0.5, 0.1), 0.05);
        panel.addItem(text);
        panelName = panel.getName();
        Thread frames = new Thread() {
            public void run() { s.loop(); }
        };
        frames.start();
        Recorder.setFileName(jea.getPath());
        assertTrue(Alrolia.setRecording(true));
        // The 500 ms pauses put t1 - 250 before the first changes and t1 + 250 before the move at
        // t2, so each jump target falls on one known state.
        Thread.sleep(500);
        rect.setPos(0.3, 0.3);
        Vector sloped = new Vector();
        sloped.addElement(new DPair(0.1, 0.2));
        sloped.addElement(new DPair(0.9, 0.7));
        // The line goes from flat at y 0.8 to a slope from y 0.2 to y 0.7.
        line.setPoints(sloped);
        text.setText("changed");
        // t1 is read after all three changes, and t2 after the second move.
        t1 = Alrolia.getRecordTime();
        Thread.sleep(500);
        rect.setPos(0.6, 0.6);
        t2 = Alrolia.getRecordTime();
        Thread.sleep(500);
        // The colour change comes after t2 and is checked only at the end of the animation.
        rect.setColor(java.awt.Color.blue);
        Thread.sleep(100);
        assertTrue(Alrolia.setRecording(false));
        Recorder rec = Recorder.getInstance();
        rec.performSaveAnimation();
        // A second save writes the same recording uncompressed; the flag is set back to true
        // afterwards, since it is a global setting.
        Recorder.setFileName(plain.getPath());
        Alrolia.COMPRESS_OUTPUT = false;
        rec.performSaveAnimation();
        Alrolia.COMPRESS_OUTPUT = true;
        Recorder.setFileName(Recorder.FILENAME);
        frames.interrupt();
        disposeFrames();
    }

    @AfterClass
    public static void cleanUp() {
        // leaves no Speed or panel of these recordings and replays to later recordings
        Alrolia.getRecordableTable().clear();
        Alrolia.getRecordableTable().putAll(registered);
        jea.delete();
        plain.delete();
    }

    @After
    public void closeWindows() {
        Alrolia.setPlayerMode(false);
        disposeFrames();
    }

    static void disposeFrames() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            frames[i].dispose();
    }

    /**
     * Returns the first frame that is still displayable and whose title starts with the prefix, or
     * null; disposed frames are skipped.
     */
    static Frame findFrame(String titleStart) {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (frames[i].isDisplayable() && frames[i].getTitle().startsWith(titleStart))
                return frames[i];
        return null;
    }

    /**
     * Collects matches depth-first into found and returns that same vector, so callers can chain
     * the call.
     */
    static Vector find(Container c, Class type, Vector found) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (type.isInstance(cs[i])) found.addElement(cs[i]);
            if (cs[i] instanceof Container) find((Container)cs[i], type, found);
        }
        return found;
    }

    /** the recorded rectangle (other tests' panels may be in the recordable table too) */
    static Item rect(AlroliaPlayer player) {
        Vector panels = player.getCompPanels();
        for (int i = 0; i < panels.size(); i++)
            if (((CompPanel)panels.elementAt(i)).getName().equals(panelName))
                return ((CompPanel)panels.elementAt(i)).getFirstItem();
        return null;
    }

    static double x(Item item) {
        return item.getPos().value[0];
    }

    @Test
    public void recordedFileHoldsTheFramesAndClockCompressedOrNot() throws Exception {
        Alrolia2Animation anim = AlroliaPlayer.readAnimation(jea.getPath());
        assertEquals("201", anim.alroliaVersion);
        assertTrue(anim.animLength > t2);
        // Both streams must open with a key frame at time 0.
        assertEquals(0, ((PasKeyFrame)anim.propertyAccessStream.firstElement()).timeStamp);
        assertEquals(0, ((TasKeyFrame)anim.transitionAccessStream.firstElement()).timeStamp);
        boolean speed = false, panel = false;
        // The recordable table must contain a Speed and the panel recorded here.
        for (Enumeration e = anim.recordableTable.elements(); e.hasMoreElements();) {
            Object o = e.nextElement();
            speed |= o instanceof Speed;
            panel |= o instanceof CompPanel && ((CompPanel)o).getName().equals(panelName);
        }
        assertTrue(speed && panel);
        // no frame of the scheduler is recorded after the stop
        TasKeyFrame tas = (TasKeyFrame)anim.transitionAccessStream.lastElement();
        PasKeyFrame pas = (PasKeyFrame)anim.propertyAccessStream.lastElement();
        // The last frame is the last delta frame of the last key frame, or the key frame itself
        // when it has no delta frames.
        TasFrame lastTas = tas.deltaFrames.isEmpty() ? tas : (TasFrame)tas.deltaFrames.lastElement();
        PasFrame lastPas = pas.deltaFrames.isEmpty() ? pas : (PasFrame)pas.deltaFrames.lastElement();
        assertTrue(lastTas.timeStamp <= anim.animLength && lastPas.timeStamp <= anim.animLength);
        // The uncompressed copy must read back with the same length as the compressed one.
        assertEquals(anim.animLength, AlroliaPlayer.readAnimation(plain.getPath()).animLength);
    }

    @Test
    public void jumpShowsThePositionsRecordedAtThatTime() {
        AlroliaPlayer player = new AlroliaPlayer(jea.getPath(), false);
        assertSame(player, AlroliaPlayer.getInstance());
        PlayerScheduler ps = player.getPlayerScheduler();
        Item rect = rect(player);
        // Jumps go forward and then back: 0.1 before t1, 0.6 after t2, then 0.3 between them
        // again.
        ps.jumpToTime(t1 - 250);
        assertEquals(0.1, x(rect), 1e-9);
        ps.jumpToTime(t2 + 250);
        assertEquals(0.6, x(rect), 1e-9);
        ps.jumpToTime(t1 + 250);
        assertEquals(0.3, x(rect), 1e-9);
        // the line keeps its recorded slope, though its size had no height to scale
        Item line = rect, text = rect;
        Composite parent = rect.getParent();
        // Walks the rectangle's siblings with getFirstItem and getNextItem, keeping the last
        // PlineObj and the last TextObj found.
        for (Item i = parent.getFirstItem(); i != null; i = parent.getNextItem())
            if (i instanceof PlineObj) line = i;
            else if (i instanceof TextObj) text = i;
        assertEquals(0.7, ((DPair)((PlineObj)line).getPoints().lastElement()).value[1], 1e-9);
        assertEquals("changed", ((TextObj)text).getText());
        ps.jumpToTime(t1 - 250);
        // Jumping back before t1 restores the original text.
        assertEquals("hello", ((TextObj)text).getText());
        // the end holds Speed's QUIT_ANIM, which stops the player
        ps.jumpToTime(player.getAlroliaAnimation().animLength);
        assertEquals(0.6, x(rect), 1e-9);
        assertEquals(java.awt.Color.blue, ((alrolia.Obj)rect).getColor());
    }

    @Test
    public void gallatrasPlayerIsThePlayerOfTheReplay() {
        gallatra.jedasnew.AlroliaPlayer player = new gallatra.jedasnew.AlroliaPlayer(jea.getPath(), false);
        assertSame(player, gallatra.jedasnew.AlroliaPlayer.getInstance());
        assertSame(player, AlroliaPlayer.getInstance());
        // Opened with false, this player shows no Time Control window; the later test passes true
        // to get one.
        assertEquals(null, findFrame("Time Control"));
        player.getPlayerScheduler().jumpToTime(player.getAlroliaAnimation().animLength);
    }

    @Test
    public void timeControlScrubsAndPlaysToTheEnd() throws Exception {
        AlroliaPlayer player = new AlroliaPlayer(jea.getPath(), true);
        long end = player.getAlroliaAnimation().animLength;
        Item rect = rect(player);
        PlayerControlPanel pcp = (PlayerControlPanel)findFrame("Time Control").getComponent(0);
        Scrollbar slider = (Scrollbar)find(pcp, Scrollbar.class, new Vector()).firstElement();
        Vector buttons = find(pcp, Button.class, new Vector());
        Button play = (Button)buttons.elementAt(0), stop = (Button)buttons.elementAt(1);

        // Scrollbar.setValue fires no AdjustmentEvent, so the event is handed to the panel
        // directly.
        slider.setValue((int)(t1 + 250));
        pcp.adjustmentValueChanged(new AdjustmentEvent(slider, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                AdjustmentEvent.TRACK, slider.getValue()));
        assertEquals(0.3, x(rect), 1e-9);

        pcp.actionPerformed(new ActionEvent(play, ActionEvent.ACTION_PERFORMED, "Play"));
        assertTrue(stop.isEnabled());
        // Waits at most 100 × 50 ms = 5 s for Play to be enabled again, which marks the end of
        // playback.
        for (int i = 0; i < 100 && !play.isEnabled(); i++)
            Thread.sleep(50);
        assertTrue(play.isEnabled());
        assertEquals(end, slider.getValue());
        assertEquals(0.6, x(rect), 1e-9);
        player.close();
    }

    @Test
    public void speedAppliesTheSuspendAndResumeOfAttribute() {
        Speed speed = new Speed(100);
        speed.setAttribute(Attribute.RESUME, new Attribute(1000, new Long(500)));
        assertFalse(speed.isSuspended());
        // After RESUME at 1000 carrying 500, a time of 1200 syncs to 1200 - 500 = 700.
        assertEquals(700, speed.getTimeSync(1200));
        speed.setAttribute(Attribute.SUSPEND, new Attribute(2000, new Long(1500)));
        assertTrue(speed.isSuspended());
        // After SUSPEND carrying 1500, the synced time stays at 1500 although 3000 is asked for.
        assertEquals(1500, speed.getTimeSync(3000));
    }

    @Test
    public void animation2ExplorerListsTheRecordedFrames() throws Exception {
        Alrolia2Animation anim = AlroliaPlayer.readAnimation(jea.getPath());
        new Animation2Explorer(anim);
        Frame explorer = findFrame("Alrolia v201 Animation Explorer");
        Vector lists = find(explorer, List.class, new Vector());
        // Both lists, transitions and properties, start with the key frame at time 0.
        assertTrue(((List)lists.elementAt(0)).getItem(0).startsWith("[0] KEYFRAME, "));
        assertTrue(((List)lists.elementAt(1)).getItem(0).startsWith("[0] KEYFRAME, "));
        // The explorer also opens a window titled with the panel's class name.
        assertTrue(findFrame("alrolia.CompPanel") != null);
    }

    @Test
    public void animationExplorerReadsTheOldFormatOnly() throws Exception {
        RectObj rect = new RectObj(new DPair(0.1, 0.1), new DPair(0.1, 0.1));
        // Builds a format "100" animation by hand, with one property entry and one transition
        // entry that share time 0.
        PrListEntry pr = new PrListEntry();
        pr.timeStamp = 0;
        pr.properties = new Properties[] {rect.getProperties()};
        AbsoluteTrans move = new AbsoluteTrans(rect, Attribute.POSITION);
        move.addAttribute(new Attribute(200, new DPair(0.5, 0.5)));
        TrListEntry tr = new TrListEntry();
        tr.prEntry = pr;
        tr.trans = new Vector();
        tr.trans.addElement(move);
        AlroliaAnimation old = new AlroliaAnimation();
        old.alroliaVersion = "100";
        old.prList = new Vector();
        old.prList.addElement(pr);
        old.trList = new Vector();
        old.trList.addElement(tr);
        old.itemList = new Hashtable();
        old.animLength = 1000;
        File f = File.createTempFile("old", ".anim");
        // Written compressed through DeflaterOutputStream, the form the explorer reads.
        ObjectOutputStream out = new ObjectOutputStream(new DeflaterOutputStream(new FileOutputStream(f)));
        out.writeObject(old);
        out.close();
        try {
            AnimationExplorer explorer = new AnimationExplorer(f.getPath());
            assertTrue(explorer.isVisible());
            Vector lists = find(explorer, List.class, new Vector());
            assertEquals("Entry #0: t=0, 1 transitions", ((List)lists.elementAt(0)).getItem(0));
            assertEquals("Entry #0: t=0, 1 Item properties", ((List)lists.elementAt(1)).getItem(0));

            // a .jea is refused with a message naming its explorer
            AnimationExplorer refused = new AnimationExplorer(jea.getPath());
            // A refused file leaves the explorer hidden and opens a dialog whose title starts with
            // the recording's version.
            assertFalse(refused.isVisible());
            Frame dialog = findFrame("Alrolia v201");
            String text = ((TextArea)find(dialog, TextArea.class, new Vector()).firstElement()).getText();
            assertTrue(text, text.indexOf("Animation2Explorer") >= 0);
        } finally {
            // Deletes the temp file even when an assertion fails.
            f.delete();
        }
    }
}
