/*
 * Checks that a CompPanel holding a text, a filled rectangle, a filled oval and a line is written
 * as an XFig file through the settings popup's export window. It then checks that XFigObj reads it
 * back with the same kinds, colours and proportions, and that XFigObj drops or skips figures it
 * does not read. setUp gives each test a new temporary directory and a new frame, which tearDown
 * disposes. The popup test drives the AWT window by walking its component tree and dispatching
 * action events on the test thread, while a helper thread answers the file dialog that Export
 * opens. The other tests write small FIG files by hand and count what XFigObj reads.
 */
package alrolia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import alrolia.AnimFrame;
import alrolia.CompPanel;
import alrolia.DPair;
import alrolia.Item;
import alrolia.LineObj;
import alrolia.OvalObj;
import alrolia.PlineObj;
import alrolia.RectObj;
import alrolia.TextObj;
import alrolia.XFigObj;

/**
 * Export to XFig from the settings popup (XFigExportFrame: list, Export, Rescan, Close),
 * and XFigObj reading the file back.
 */
public class XFigExportTest {
  AnimFrame frame;
  CompPanel panel;
  File dir;

  @Before
  public void setUp() throws Exception {
    dir = Files.createTempDirectory("xfig").toFile();
    frame = new AnimFrame("xfig", new java.awt.Dimension(400, 400));
    panel = frame.getCompPanel();
    panel.addItem(new TextObj("Alrolia example", new DPair(0.5, 0.08), 0.05));
    panel.addItem(new RectObj(new DPair(0.1, 0.2), new DPair(0.15, 0.15),
                              Color.black, Color.red, true));
    OvalObj oval = new OvalObj(new DPair(0.1, 0.6), new DPair(0.15, 0.15),
                               Color.black, Color.blue);
    oval.setFilled(true);
    panel.addItem(oval);
    panel.addItem(new LineObj(new DPair(0.1, 0.9), new DPair(0.3, 0.9), Color.black));
    Thread.sleep(500);
    panel.updateDisplay();
  }

  @After
  public void tearDown() {
    frame.dispose();
  }

  /**
   * Depth-first search for the first component of the given type; when a label is given the match
   * is cast to Button, so a label lookup only works for Button types.
   */
  private static Component find(Container c, Class type, String label) {
    Component[] cs = c.getComponents();
    for (int i = 0; i < cs.length; i++) {
      if (type.isInstance(cs[i])
          && (label == null || label.equals(((Button)cs[i]).getLabel())))
        return cs[i];
      if (cs[i] instanceof Container) {
        Component r = find((Container)cs[i], type, label);
        if (r != null) return r;
      }
    }
    return null;
  }

  /**
   * dispatchEvent runs the button's action listeners right away on the calling thread, so the test
   * can check the effect of the press on its next line.
   */
  private static void press(Button b) {
    b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
  }

  /** answers the next file dialog with the given file, as a user typing its name */
  private static void answerFileDialog(final File file) {
    // The answer has to come from another thread because Export shows the dialog from the test
    // thread. It polls every 100 ms at most 100 times, about ten seconds; if no dialog shows in
    // that time it gives up silently, and the test then fails when it reads the file.
    new Thread() {
      public void run() {
        try {
          for (int n = 0; n < 100; n++) {
            Thread.sleep(100);
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++)
              if (ws[i] instanceof FileDialog && ws[i].isShowing()) {
                FileDialog fd = (FileDialog)ws[i];
                // The directory gets a trailing separator before the name is set; hiding the
                // dialog afterwards closes it with this choice.
                fd.setDirectory(file.getParent() + File.separator);
                fd.setFile(file.getName());
                Thread.sleep(300);
                fd.setVisible(false);
                return;
              }
          }
        } catch (InterruptedException e) {
        }
      }
    }.start();
  }

  private static Frame exportFrame() {
    Frame[] fs = Frame.getFrames();
    // Searches from the end and skips frames that are no longer displayable, so a window already
    // disposed by a close is not returned.
    for (int i = fs.length - 1; i >= 0; i--)
      if (fs[i] instanceof XFigExportFrame && fs[i].isDisplayable())
        return fs[i];
    return null;
  }

  private static Vector items(XFigObj fig) {
    Vector v = new Vector();
    // getFirstItem restarts the walk, and getNextItem returns null after the last item.
    for (Item i = fig.getFirstItem(); i != null; i = fig.getNextItem())
      v.addElement(i);
    return v;
  }

  private static Object ofType(Vector v, Class type) {
    Object found = null;
    for (int i = 0; i < v.size(); i++)
      if (v.elementAt(i).getClass() == type) {
        assertNull("one " + type.getName(), found);
        found = v.elementAt(i);
      }
    assertTrue("a " + type.getName(), found != null);
    return found;
  }

  @Test
  public void exportFromThePopupThenImportGivesTheSameObjects() throws Exception {
    SettingsPopup popup = new SettingsPopup();
    MenuItem item = null;
    for (int i = 0; i < popup.getItemCount(); i++)
      if (SettingsPopup.XFIG_EXP.equals(popup.getItem(i).getLabel())) item = popup.getItem(i);
    item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
    Frame f = exportFrame();

    // the list shows the panel; Rescan fills it again
    List list = (List)find(f, List.class, null);
    // Rescan runs before the list is read, and the entry is matched on the panel's name; with
    // several equal names the last one wins.
    press((Button)find(f, Button.class, "Rescan CompPanels"));
    int index = -1;
    for (int i = 0; i < list.getItemCount(); i++)
      if (list.getItem(i).equals(panel.getName())) index = i;
    assertTrue(index >= 0);
    list.select(index);

    File file = new File(dir, "panel.fig");
    answerFileDialog(file);
    press((Button)find(f, Button.class, "Export"));
    // The file can be read at once because the Export press returned only after the dialog was
    // answered and the file was written.
    String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
    assertTrue(text.startsWith("#FIG 3.2"));

    press((Button)find(f, Button.class, "Close window"));
    // Close window disposes the frame, so exportFrame would no longer find it.
    assertFalse(f.isDisplayable());

    Vector v = items(new XFigObj(file.getPath()));
    // The four items set up come back as four, with the line read as a PlineObj.
    assertEquals(4, v.size());
    TextObj t = (TextObj)ofType(v, TextObj.class);
    assertEquals("Alrolia example", t.getText());
    assertEquals(TextObj.CENTER, t.getAlign());
    RectObj r = (RectObj)ofType(v, RectObj.class);
    assertTrue(r.isFilled());
    assertEquals(Color.red, r.getFillColor());
    OvalObj o = (OvalObj)ofType(v, OvalObj.class);
    assertTrue(o.isFilled());
    assertEquals(Color.blue, o.getFillColor());
    PlineObj l = (PlineObj)ofType(v, PlineObj.class);
    assertEquals(Color.black, l.getColor());
    // the file is scaled as a whole: distances keep their ratios (0.4 down from the rectangle
    // to the oval, 0.2 the line's length, 0.15 the oval's width)
    double unit = l.getSize().value[0] / 0.2;
    // For example, if the line reads back 0.5 long, unit is 0.5 / 0.2 = 2.5, and the rectangle at
    // y 0.2 and the oval at y 0.6 must then be 1.0 apart, since 1.0 / 2.5 = 0.4.
    assertEquals(0.4, (o.getPos().value[1] - r.getPos().value[1]) / unit, 0.01);
    assertEquals(0.15, o.getSize().value[0] / unit, 0.01);
    assertEquals(0.15, r.getSize().value[1] / unit, 0.01);
  }

  /**
   * Writes a FIG 3.2 header with mode on the page line and 1200 units per inch, then the given
   * objects, always to the same in.fig, so each call overwrites the last one.
   */
  private File fig(String mode, String objects) throws Exception {
    File file = new File(dir, "in.fig");
    FileWriter w = new FileWriter(file);
    w.write("#FIG 3.2\nLandscape\nCenter\nMetric\nA4\n100.0\n" + mode + "\n-2\n1200 2\n"
            + objects);
    w.close();
    return file;
  }

  /**
   * A box polyline with area fill, closed by five points whose last repeats the first, 1200 by 600
   * units.
   */
  private static final String BOX =
      "2 2 0 1 0 4 50 -1 20 0.0 0 0 -1 0 0 5\n 0 0 1200 0 1200 600 0 600 0 0\n";

  @Test
  public void unsupportedFiguresAreRefused() throws Exception {
    assertEquals(1, items(new XFigObj(fig("Single", BOX).getPath())).size());
    // a spline is an unknown object type: nothing of the file is loaded
    String spline = "3 0 0 1 0 7 50 -1 -1 0.0 0 0 0 2\n 0 0 600 600\n 0.0 0.0\n";
    // One unknown object rejects the whole file, including the box that precedes it.
    assertEquals(0, items(new XFigObj(fig("Single", BOX + spline).getPath())).size());
    // only single page files are read
    assertEquals(0, items(new XFigObj(fig("Multiple", BOX).getPath())).size());
    // an arc-box is skipped, the rest is loaded
    String arcBox = "2 4 0 1 0 7 50 -1 -1 0.0 0 0 7 0 0 5\n 0 0 600 0 600 600 0 600 0 0\n";
    // The arc-box comes first here, showing that skipping it still reads the box after it.
    assertEquals(1, items(new XFigObj(fig("Single", arcBox + BOX).getPath())).size());
  }

  @Test
  public void anEmptyPolygonLeavesTheRestOfTheExport() {
    // A polygon built without points, exported together with the rest of the panel.
    panel.addItem(new alrolia.PolygonObj());
    java.io.StringWriter s = new java.io.StringWriter();
    panel.writeXFigObject(new java.io.PrintWriter(s));
    // The text must still appear in the output after the empty polygon has been written.
    assertTrue(s.toString().indexOf("Alrolia example") > 0);
  }

  @Test
  public void picturesDefaultFillAndTextsWithSlashesAreRead() throws Exception {
    // A picture polyline whose file line names a path containing a space; it is not among the
    // items read.
    String picture = "2 5 0 1 0 -1 50 -1 -1 0.0 0 0 -1 0 0 5\n\t0 /tmp/a b.png\n 0 0 600 0 600 600 0 600 0 0\n";
    // In the file the text ends with the \001 terminator, which the reader must strip while
    // keeping the slash, hash and both quotes.
    String text = "4 0 0 50 -1 0 12 0.0000 4 135 450 0 0 a/b #c 'd\" e\\001\n";
    // A box with area fill 20 but fill colour -1, the default colour.
    String box = "2 2 0 1 0 -1 50 -1 20 0.0 0 0 -1 0 0 5\n 0 0 1200 0 1200 600 0 600 0 0\n";
    Vector v = items(new XFigObj(fig("Single", picture + text + box).getPath()));
    assertEquals(2, v.size());
    assertEquals("a/b #c 'd\" e", ((TextObj)ofType(v, TextObj.class)).getText());
    // The default fill colour is read back as black.
    assertEquals(Color.black, ((RectObj)ofType(v, RectObj.class)).getFillColor());
  }
}
