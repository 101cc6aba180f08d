/*
 * Records one animation in recordAndExport, then exports it with AlroliaSvg and AlroliaVml, and
 * the tests check the resulting documents. The recorded scene has a rectangle moving along a 400
 * ms path, a text, an annotation that is resized, and a rectangle that is added, refilled and
 * moved later. Static fields carry the temp files, the item ids and the record-time windows read
 * around each change from one test to the next. An id is an item's name with dots replaced by
 * underscores, the form the exporters write into id attributes. The recordable table is copied
 * before recording, cleared so that no other test's panel is recorded, and restored afterwards.
 */
package alrolia.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import alrolia.Alrolia;
import alrolia.CompPanel;
import alrolia.DPair;
import alrolia.Path;
import alrolia.RectObj;
import alrolia.Scheduler;
import alrolia.TextObj;
import alrolia.Trans;
import alrolia.annotate.AnnotationRectObj;

/**
 * Records a moving rectangle, a text, an annotation present from the start and later resized, and
 * a rectangle added and moved later, then exports the recording to SVG and to a VML page.
 */
public class ExportTest {

    static File jea, svg, vml;
    /**
     * Each From/To pair is read from Alrolia.getRecordTime() just before and just after a change,
     * so the exported begin time of that change must lie between them.
     */
    static long moveFrom, moveTo, addFrom, addTo, setPosAt;
    static String panelId, titleId, rectId, noteId, lateId, fontFamily;
    static Hashtable registered;

    @BeforeClass
    public static void recordAndExport() throws Exception {
        registered = (Hashtable)Alrolia.getRecordableTable().clone();
        Alrolia.getRecordableTable().clear(); // no panel of earlier tests in this recording
        jea = File.createTempFile("export", ".jea");
        svg = File.createTempFile("export", ".svg");
        vml = File.createTempFile("export", ".html");
        final Scheduler s = new Scheduler();
        CompPanel panel = new CompPanel();
        // Dots become underscores here because that is how the ids appear in the exported
        // documents.
        panelId = panel.getName().replace('.', '_');
        TextObj title = new TextObj("Title", new DPair(0.5, 0.1), 0.05);
        // The expected font family comes from the SVG exporter's own conversion of the title's
        // font name.
        fontFamily = new AlroliaSvg(null, 1, 1).convertFontName(title.getFontName());
        RectObj rect = new RectObj(new DPair(0.1, 0.2), new DPair(0.2, 0.2), Color.black, Color.red, true);
        AnnotationRectObj note = new AnnotationRectObj(new DPair(0.6, 0.6), new DPair(0.1, 0.1), Color.magenta);
        titleId = title.getName().replace('.', '_');
        rectId = rect.getName().replace('.', '_');
        noteId = note.getName().replace('.', '_');
        panel.addItem(title);
        panel.addItem(rect);
        panel.addItem(note);
        // The scheduler's loop produces frames on its own thread during recording and is
        // interrupted once the file is saved.
        Thread frames = new Thread() {
            public void run() { s.loop(); }
        };
        frames.start();
        Recorder.setFileName(jea.getPath());
        // The assertion requires that switching recording on reports true; the 100 ms pause then
        // separates the first change from the start of recording.
        assertTrue(Alrolia.setRecording(true));
        Thread.sleep(100);
        Path p = new Path();
        // A path from the rectangle's position to (0.5, 0.2) lasting 400 ms, which the SVG checks
        // as a translate animation with dur 400ms.
        p.createDistance(rect.getPos(), new DPair(0.5, 0.2), 400);
        moveFrom = Alrolia.getRecordTime();
        s.add(new Trans(rect, p, Trans.MOVE));
        s.start();
        moveTo = Alrolia.getRecordTime();
        // resized, added and filled in one frame
        note.setSize(new DPair(0.2, 0.15));
        RectObj late = new RectObj(new DPair(0.4, 0.45), new DPair(0.1, 0.1), Color.black, Color.orange, true);
        lateId = late.getName().replace('.', '_');
        // addFrom and addTo bracket both the addition and the fill change, and the SVG expects
        // both animations to begin inside that window.
        addFrom = Alrolia.getRecordTime();
        panel.addItem(late);
        late.setFillColor(Color.green);
        addTo = Alrolia.getRecordTime();
        Thread.sleep(100);
        // The move comes 100 ms after the addition, so its animation must begin after addTo.
        late.setPos(0.45, 0.5);
        Thread.sleep(200);
        assertTrue(Alrolia.setRecording(false));
        // Saves the .jea, then sets the file name back to the default so later recordings do not
        // write to this temp file.
        Recorder.getInstance().performSaveAnimation();
        Recorder.setFileName(Recorder.FILENAME);
        frames.interrupt();
        Frame[] fs = Frame.getFrames();
        for (int i = 0; i < fs.length; i++)
            fs[i].dispose();
        // Each exporter's main takes the recording path and then the output path.
        AlroliaSvg.main(new String[] {jea.getPath(), svg.getPath()});
        AlroliaVml.main(new String[] {jea.getPath(), vml.getPath()});
    }

    @AfterClass
    public static void cleanUp() {
        // Leaves player mode off and puts back the recordable table saved before recording.
        Alrolia.setPlayerMode(false);
        Alrolia.getRecordableTable().clear();
        Alrolia.getRecordableTable().putAll(registered);
        jea.delete();
        svg.delete();
        vml.delete();
    }

    /**
     * Scans every element in document order and returns the first whose id attribute matches, or
     * null.
     */
    static Element byId(Document doc, String id) {
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
            if (((Element)all.item(i)).getAttribute("id").equals(id))
                return (Element)all.item(i);
        return null;
    }

    /**
     * getElementsByTagName matches descendants at any depth, not only direct children.
     */
    static Vector children(Element e, String tag) {
        Vector v = new Vector();
        NodeList l = e.getElementsByTagName(tag);
        for (int i = 0; i < l.getLength(); i++)
            v.addElement(l.item(i));
        return v;
    }

    /**
     * Parses a value such as "400ms" into 400; a value without the "ms" suffix fails the test and
     * shows the value.
     */
    static long ms(Element anim, String attr) {
        String v = anim.getAttribute(attr);
        assertTrue(v, v.endsWith("ms"));
        return Long.parseLong(v.substring(0, v.length() - 2));
    }

    @Test
    public void svgHoldsTheShapesAndTheirTimedAnimations() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svg);
        Element root = doc.getDocumentElement();
        assertEquals("svg", root.getTagName());
        assertEquals(panelId, root.getAttribute("id"));

        Element text = byId(doc, titleId);
        assertEquals("Title", text.getFirstChild().getNodeValue());
        // Needing the family between semicolons, after position 0, rules out a match at the start
        // of the style or inside a longer name.
        assertTrue(text.getAttribute("style"), text.getAttribute("style").indexOf(";font-family:" + fontFamily + ";") > 0);

        // the move: 400 ms sampled every 40 ms, 0.4 of 400 px in the 0.2-sized unit box
        Element move = (Element)children(byId(doc, rectId), "animateTransform").firstElement();
        assertEquals("translate", move.getAttribute("type"));
        assertEquals(400, ms(move, "dur"));
        assertTrue(ms(move, "begin") >= moveFrom && ms(move, "begin") <= moveTo);
        String[] steps = move.getAttribute("values").split(" ; ");
        // 400 ms sampled every 40 ms gives 10 intervals and so 11 values.
        assertEquals(11, steps.length);
        assertEquals("0,0", steps[0]);
        // The move of 0.4 is 160 pixels of 400, and in a box sized 0.2 that becomes 800 units.
        assertEquals("800,0", steps[10]);

        // present from the start, then resized
        Element note = byId(doc, noteId);
        Element scale = (Element)children(note, "animateTransform").firstElement();
        assertEquals("scale", scale.getAttribute("type"));
        assertEquals("2.000000,1.500000", scale.getAttribute("values"));

        // added later: hidden until its addition, drawn where it was added, filled, then moved
        Element late = byId(doc, lateId);
        assertTrue(late.getAttribute("style").startsWith("visibility:hidden"));
        // The position (0.4, 0.45) times 400 gives (160, 180), the place where the rectangle was
        // added.
        assertTrue(late.getAttribute("transform").startsWith("translate(160.0,180.0)"));
        Vector anims = children(late, "animate");
        // The first animate makes the rectangle visible at its addition, and the second changes
        // its fill to green.
        Element show = (Element)anims.elementAt(0), fill = (Element)anims.elementAt(1);
        assertEquals("visibility", show.getAttribute("attributeName"));
        assertTrue(ms(show, "begin") >= addFrom && ms(show, "begin") <= addTo);
        assertEquals("fill", fill.getAttribute("attributeName"));
        assertEquals("rgb(0,255,0)", fill.getAttribute("values"));
        Element setPos = (Element)children(late, "animateTransform").firstElement();
        assertEquals("200.000000,200.000000", setPos.getAttribute("values"));
        assertTrue(ms(setPos, "begin") > addTo);
    }

    @Test
    public void theItemsOfAnAdditionAreAnimatedWhateverTheOrderOfTheFrame() throws Exception {
        // the frames list their transitions in no fixed order: reverse them all
        Alrolia2Animation anim = AlroliaPlayer.readAnimation(jea.getPath());
        // Arrays.asList is backed by the array, so Collections.reverse reorders each trans and
        // addTrans array in place before the animation is written again.
        for (int i = 0; i < anim.transitionAccessStream.size(); i++) {
            TasKeyFrame key = (TasKeyFrame)anim.transitionAccessStream.elementAt(i);
            Collections.reverse(Arrays.asList(key.trans));
            for (int j = 0; j < key.deltaFrames.size(); j++)
                Collections.reverse(Arrays.asList(((TasDeltaFrame)key.deltaFrames.elementAt(j)).addTrans));
        }
        File reversed = File.createTempFile("reversed", ".jea");
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(reversed));
        out.writeObject(anim);
        out.close();
        AlroliaSvg.main(new String[] {reversed.getPath(), reversed.getPath() + ".svg"});
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(reversed.getPath() + ".svg");
        reversed.delete();
        new File(reversed.getPath() + ".svg").delete();
        Vector anims = children(byId(doc, lateId), "animate");
        // Even with the order reversed, the rectangle still gets its visibility animation first
        // and its fill change second.
        assertEquals(2, anims.size());
        assertEquals("fill", ((Element)anims.elementAt(1)).getAttribute("attributeName"));
    }

    @Test
    public void vmlPageHoldsTheShapesTheirAnimationsAndTheScriptOnTheRoot() throws Exception {
        String page = new String(Files.readAllBytes(vml.toPath()), "UTF-8");
        assertTrue(page.startsWith("<!DOCTYPE HTML"));
        assertTrue(page.trim().endsWith("</HTML>"));
        // The page may contain neither comments nor a leftover <root> wrapper element.
        assertTrue(page.indexOf("<!--") < 0 && page.indexOf("<root>") < 0);
        assertTrue(page.indexOf("<v:group id=\"" + panelId + "\"") > 0);
        assertTrue(page.indexOf("document.all(\"" + panelId + "\")") > 0);
        // the shapes and their timed animations are well-formed XML between BODY and the script panel
        String shapes = page.substring(page.indexOf("<BODY>") + 6, page.indexOf("<v:group id='jedasscriptpanel'"));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new java.io.ByteArrayInputStream(shapes.getBytes("UTF-8")));
        Element motion = (Element)children(byId(doc, rectId), "t:animateMotion").firstElement();
        assertEquals(400, ms(motion, "dur"));
        assertTrue(ms(motion, "begin") >= moveFrom && ms(motion, "begin") <= moveTo);
        assertTrue(motion.getAttribute("values"), motion.getAttribute("values").endsWith(" ; 500,200"));
        Element note = byId(doc, noteId);
        assertEquals("200.0", ((Element)children(note, "t:animate").firstElement()).getAttribute("values"));
    }

    @Test
    public void pathsOfSeveralSegmentsAreSampledStepByStep() {
        // Two paths, each made of two 80 ms segments, running from x = 10i to 10i + 1 and then to
        // 10i + 2.
        Path[] paths = new Path[2];
        for (int i = 0; i < 2; i++) {
            paths[i] = new Path();
            paths[i].createDistance(new DPair(10 * i, 0), new DPair(10 * i + 1, 0), 80);
            paths[i].createDistance(new DPair(10 * i + 1, 0), new DPair(10 * i + 2, 0), 80);
        }
        Vector samples = new AchievePath(paths).getAttributeList();
        // Twelve samples are 6 steps for each of the 2 paths, interleaved step by step.
        assertEquals(12, samples.size());
        // step k holds sample k of path 0, then sample k of path 1
        for (int k = 0; k < 6; k++) {
            double x0 = ((DPair)samples.elementAt(2 * k)).get(0), x1 = ((DPair)samples.elementAt(2 * k + 1)).get(0);
            assertEquals(10, x1 - x0, 1e-9);
            // Each segment gives three samples, with the point where the segments meet repeated,
            // so path 0 reads 0, 0.5, 1, 1, 1.5, 2.
            assertEquals(k < 3 ? k / 2.0 : 1 + (k - 3) / 2.0, x0, 1e-9);
        }
    }

    @Test
    public void svgNumbersUseAPointWhateverTheLocale() throws Exception {
        java.util.Locale def = java.util.Locale.getDefault();
        // The German locale writes decimal commas; the default is restored in finally so that a
        // failed export does not change the locale for other tests.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        File de = File.createTempFile("export-de", ".svg");
        try {
            AlroliaSvg.main(new String[] {jea.getPath(), de.getPath()});
        } finally {
            java.util.Locale.setDefault(def);
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(de);
        de.delete();
        Element scale = (Element)children(byId(doc, noteId), "animateTransform").firstElement();
        assertEquals("2.000000,1.500000", scale.getAttribute("values"));
    }

    @Test
    public void vmlArcAnglesRunClockwiseFromTwelveOClock() throws Exception {
        // An empty DOM document serves only to create the elements that createArc builds.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("root");
        Element arc = new AlroliaVml(doc, 1, 1).createArc("a", "red", "black", "false", "",
                new DPair(Math.PI / 2, Math.PI / 2), 0, null, root); // 12 to 9 o'clock, counterclockwise
        // The arc given in radians as π/2 and π/2 must come out in VML as start angle -90 and end
        // angle 0 degrees.
        assertEquals(-90.0, Double.parseDouble(arc.getAttribute("startangle")), 1e-9);
        assertEquals(0.0, Double.parseDouble(arc.getAttribute("endangle")), 1e-9);
    }
}
