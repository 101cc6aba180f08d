/*
 * Checks three things. Prop finds a text in the bundle of the asking object's class or of a
 * superclass, and returns the key when no bundle has it. FileLocation.genFilename names a file
 * that does not yet exist in the given directory. The image paths used by the feedback texts
 * resolve against the HTMLView document base.
 */
package gallatra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

import gallatra.Difficulties;

/**
 * Texts found through the asker's class and its superclasses; new file names are unused; the
 * pictures of the feedback texts are found.
 */
public class PropAndFileLocationTest {

    @Test
    public void textsComeFromTheBundleOfTheClassOrItsSuperclasses() {
        assertEquals("Hard", Difficulties.getGUIString(Difficulties.HARD));
        // An anonymous subclass has no bundle of its own, so the text comes from the bundle of
        // Difficulties.
        assertEquals("Easy", Prop.get(new Difficulties() { }, "Difficulty-Easy"));
        assertEquals("Exit", Prop.get(new MyWindowListener(null), "WindowClosingDialogTitle"));
        // A key found nowhere comes back unchanged.
        assertEquals("NoSuchKey", Prop.get(new Difficulties(), "NoSuchKey"));
    }

    @Test
    public void genFilenameGivesANameNoFileUsesYet() throws Exception {
        File dir = Files.createTempDirectory("fileloc").toFile();
        String first = FileLocation.genFilename(dir.getPath(), "completed_");
        assertFalse(new File(first).exists());
        // Creating the first file forces the second call to choose another name.
        assertTrue(new File(first).createNewFile());
        String second = FileLocation.genFilename(dir.getPath(), "completed_");
        assertFalse(second.equals(first));
        assertFalse(new File(second).exists());
        assertEquals(dir, new File(second).getParentFile());
        new File(first).delete();
        dir.delete();
    }

    @Test
    public void feedbackPicturesLoadFromTheClassPath() throws Exception {
        HTMLView view = new HTMLView(null);
        JEditorPane pane = (JEditorPane) ((JScrollPane) view.getPanel().getComponent(0)).getViewport().getView();
        // The document base is what relative image paths in the feedback HTML resolve against.
        URL base = ((HTMLDocument) pane.getDocument()).getBase();
        // the feedback texts show e.g. <img src='./images/lamp.gif'>
        new URL(base, "./images/lamp.gif").openStream().close();
    }
}
