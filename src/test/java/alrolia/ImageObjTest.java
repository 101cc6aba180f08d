/*
 * Writes a small solid-colour PNG to a temporary file, adds it as an ImageObj to a frame's
 * CompPanel, and paints the draw panel into an off-screen image to check its pixels. A second test
 * checks that the constructor throws for a missing file.
 */
package alrolia;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;

import javax.imageio.ImageIO;

import org.junit.Test;

/** ImageObj shows an image file in a CompPanel. */
public class ImageObjTest {

  @Test
  public void anImageFileIsShownAtItsPosition() throws Exception {
    BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = img.getGraphics();
    g.setColor(new Color(0, 128, 255));
    g.fillRect(0, 0, 40, 30);
    File file = File.createTempFile("image", ".png");
    file.deleteOnExit();
    ImageIO.write(img, "png", file);

    AnimFrame frame = new AnimFrame("image", new Dimension(400, 400));
    try {
      frame.getCompPanel().addItem(new ImageObj(file.getPath(), new DPair(0.25, 0.25)));
      Thread.sleep(500);
      Panel p = frame.getCompPanel().getDrawPanel();
      BufferedImage shot = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
      p.paint(shot.getGraphics());
      // The image sits at (0.25, 0.25), so its top left corner is a quarter of the panel's width
      // and height in. (x+20, y+15) is the centre of the 40 × 30 image, and x+45 lies 5 pixels
      // past its right edge, where the background is white.
      int x = p.getWidth() / 4, y = p.getHeight() / 4;
      assertEquals(0x0080ff, shot.getRGB(x + 20, y + 15) & 0xffffff);
      assertEquals(0xffffff, shot.getRGB(x + 45, y + 15) & 0xffffff);
    } finally {
      frame.dispose();
    }
  }

  @Test(expected = FileNotFoundException.class)
  public void aMissingFileIsRefused() throws Exception {
    new ImageObj("no-such-image.png", new DPair(0, 0));
  }
}
