package gallatra.images;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Handles the Image IO for gallatra
 */
public class ImageHandler {
    /**
     * Holds the class looked up on first use; it stays null until createImageIcon runs once.
     */
    static Class cachedClass;

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     *
     * @param path path of the image
     * @return the image
     */
    public static ImageIcon createImageIcon(String path) {
        Class cls = cachedClass;

        // Look up and cache the class on first use.
        if (cls == null) {
            try {
                cls = Class.forName("gallatra.images.ImageHandler");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = cls;
        }

        // The path is resolved by Class.getResource, so a relative path is taken from this package
        // and a leading slash starts at the classpath root.
        URL imgURL = cls.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            // Callers must handle null; a missing image only prints a message and does not throw.
            return null;
        }
    }
}
