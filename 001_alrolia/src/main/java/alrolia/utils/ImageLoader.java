package alrolia.utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;

import alrolia.Alrolia;

/**
 * Loads the GUI images from the class path, the applet's code base or the file system.
 */
public class ImageLoader {

  public ImageLoader() {
  }

  /**
   * Returns the image at the given path, looked up first as a class path
   * resource, then relative to the code base (applet mode), then as a file.
   * @return the image, or null if it cannot be found
   */
  public Image getImage(String path, Toolkit tk) {
    URL url = ImageLoader.class.getClassLoader().getResource(path);
    if (url == null && Alrolia.getCodeBase() != null) {
      // The code base is only set in applet mode. A path that cannot form a URL falls through to
      // the file lookup.
      try {
        url = new URL(Alrolia.getCodeBase(), path);
      } catch (Exception e) {
        url = null;
      }
    }
    // A URL found here is used as it is; the file system is then not tried.
    if (url != null)
      return tk.getImage(url);
    // A relative path is resolved against the working directory.
    if (new File(path).exists())
      return tk.getImage(path);
    return null;
  }
}
