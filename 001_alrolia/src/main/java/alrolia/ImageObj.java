package alrolia;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 *  Loads an image from a file and displays it on a canvas.
 *  By default the image is drawn in original size at its position;
 *  in draw mode it is drawn scaled to its size attribute.
 */

public class ImageObj extends Obj {
    /**
     * One toolkit is shared by all instances.
     */
    protected static transient Toolkit toolkit = Toolkit.getDefaultToolkit();
    protected transient MediaTracker mediaTracker = null;
    protected transient Component awtComponent; 

    private transient Image origImage_;
    /**
     * Holds the encoded file bytes, not decoded pixels. It is the only image data that survives
     * serialization.
     */
    private byte[] pixels_ =  null;
    private int imgHeight_, imgWidth_;
    private transient boolean arePixelsGrabbed_ = false;
    private transient int actWidth_, actHeight_;
    private transient boolean upToDate_ = false; //should actimg be up 
                                                 //to date?
    private boolean drawMode_ = false;           //draw scaled to size

    /**
     * Constructor. Loads Image from <imageFileName> and initializes
     * size to relative (1.0,1.0).
     */
    public ImageObj(String imageFileName, DPair pos) throws IOException {
        this(imageFileName,pos,new DPair(1.0,1.0),false);
    }
    
    public ImageObj(String imageFileName, DPair pos, DPair size,
             boolean compatibilityMode) throws IOException {
        super(pos,size) ;
        // true draws the image scaled to its size; false draws it at its natural pixel size.
        drawMode_ = compatibilityMode;
        loadImage(imageFileName);
    }

    private void loadImage (String fileName ) throws IOException {
        File imgFile = new File (fileName);
        if (!imgFile.exists())
            throw new FileNotFoundException("File not found: "+fileName);
        long imgSize  = imgFile.length();
        // The whole file is read into memory; its length is cast to int.
        pixels_ = new byte[(int)imgSize];
        InputStream imgIn = new FileInputStream (imgFile);
        try {
            long totalRead = 0, bytesRead;
            // read() may return fewer bytes than asked for, so the loop continues until the full
            // length is read; -1 before that is an error.
            while (totalRead < imgSize) {
                bytesRead = (long) imgIn.read (pixels_, (int)totalRead, 
                                           (int)(imgSize-totalRead));
                if (bytesRead == -1 )
                    throw new IOException ("Premature end of image file: "+
                                           fileName);
                totalRead += bytesRead;
            }
        } finally {
            // The stream is closed even when reading fails.
            imgIn.close();
        }
        // The image is made from pixels_ on the first draw (instanciateImage), which waits until
        // it is decoded: the panel renders into a buffer, so an image still loading would stay
        // missing from it.
    }
    
    /*
     * Calls super.updateDrawAttr(), gets AWT component, and creates
     * the media tracker if necessary.
     */
    public void updateDrawAttr(DrawAttr drawAttr) {
        super.updateDrawAttr(drawAttr);
        awtComponent = getCompPanel().getDrawPanel();
        if (mediaTracker == null)
            mediaTracker = new MediaTracker(awtComponent);
        // Scaled drawing depends on the surface size, so any change of draw attributes invalidates
        // it.
        if (drawMode_)
            upToDate_ = false;
    }
    private boolean instanciateImage() {
        origImage_ = awtComponent.getToolkit().createImage(pixels_);
        if (mediaTracker == null)
            mediaTracker = new MediaTracker(awtComponent);
         try {
            mediaTracker.addImage(origImage_, (int)getID());
            // Blocks until the image is decoded. If interrupted, false is returned and draw()
            // skips this frame.
            mediaTracker.waitForAll();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        upToDate_ = false; // call for scaling necessary
        return true;
    }

    private void updateScaledImage () {;}

    public void  draw() {
        if (drawAttr== null)
            drawAttr = getParent().getDrawAttr();
        if (drawAttr == null) {
            System.err.println(getName()+"::draw() drawAttr is null");
            return;
        }
        if (awtComponent == null)
            awtComponent = getCompPanel().getDrawPanel(); 
        if (awtComponent == null) {
            System.err.println(getName()+"::draw() awtComponent is null");
            return;
        }
        // origImage_ is transient and not made by the constructor, so it is built from pixels_
        // on the first draw (also after deserialization).
        if (origImage_ == null && pixels_ != null)
            if (!instanciateImage()) {
                System.err.println(getName()+"::draw() instanciateImage() failed!");
                return;
            }
        Graphics g = drawAttr.graphics;
        if (g == null)
            return;
        if (!drawMode_) {
            // original size
            DPair pos = getPos();
            int x = drawAttr.getPosX(pos.value[0]);
            int y = drawAttr.getPosY(pos.value[1]);
            g.drawImage(origImage_, x, y, awtComponent);
        } else {
            // scaled to size
            DPair pos = getPos();
            int x = drawAttr.getPosX(pos.value[0]);
            int y = drawAttr.getPosY(pos.value[1]);
            DPair size = getSize();
            int w = drawAttr.getWidth(size.value[0]);
            int h = drawAttr.getHeight(size.value[1]);
            g.drawImage(origImage_,x,y,w,h,awtComponent);
        }
        // The superclass drawing comes after the image and so ends up on top of it.
        super.draw();
    }

}
