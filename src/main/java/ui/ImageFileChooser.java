package ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ImageFileChooser extends JFileChooser
{
   /**
    * Public constructor, installs a suitable file filter.
    */
   public ImageFileChooser()
   {
     ImageFileFilter filter = new ImageFileFilter();
     setAccessory(new ImagePreview(this));
     addChoosableFileFilter(filter);
     setFileFilter(filter);
   }

   /**
    * Helper function - read an image directly from a file. Works for images
    * which cannot be read directly via ImageIO.read(File).
    * @param file: The image file to be read.
    * @return A buffered image instance, or NULL if unsuccessful.
    */
   public static BufferedImage readImage(File file)
   {
       if(file == null) return null;

       BufferedImage img = null;
       // file might be in a format that ImageIO can't read directly.
       // First, try with default method:
       try {
           img = ImageIO.read(file);
       }
       catch (IOException e) {
           if (FilamentSensor.DEBUG)
               System.out.println("ImageIO.read failed: " + e + "\nTrying fallback method.");
       }
       // A negative width or height is treated as an unreadable image, as is a null result.
       if(img == null || (img.getWidth() < 0 || img.getHeight() < 0)) {
           img = null;
           File tmp_file = null;
           // If that fails, fork out convert(1) if it's available
           try {
               // The external convert tool writes a PNG to a temporary file, which is then read
               // with ImageIO. waitFor() blocks until the tool exits; a failed conversion shows up
               // only as a null image.
               tmp_file = File.createTempFile("filpicker", ".png");
               // Its output is discarded, so a full pipe cannot stall it.
               Process p = new ProcessBuilder("convert", file.getPath(), tmp_file.getPath())
                   .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
               p.getOutputStream().close();
               p.waitFor();
               img = ImageIO.read(tmp_file);
           }
           catch (Exception e) {
               if (FilamentSensor.DEBUG)
                   System.out.println("Fallback failed: " + e);
           }
           if(img != null) if(img.getWidth() < 0 || img.getHeight() < 0) img = null;
           // The temporary file is only scheduled for deletion at JVM exit, so each fallback read
           // leaves a file behind until then.
           try { tmp_file.deleteOnExit(); } catch (Exception ignored) { }
       }
       return img;
   }

   /**
    * A FileFilter class - displays only filenames matching a range of
    * image file extensions (PNG, TIFF, PGM, EPS, BMP, JPEG, GIF..)
    */
   private class ImageFileFilter extends FileFilter {

       public boolean accept(File f) {
           // Directories must pass so the user can navigate into them.
           if (f.isDirectory()) return true;

           String sfile = f.getName().toLowerCase();
           int i = sfile.lastIndexOf('.');
           // Only the text after the last dot counts, in lower case: "a.b.TIF" gives "tif". A name
           // without a dot never matches.
           String ext = (i < 0) ? "" : sfile.substring(i + 1, sfile.length());

           if (ext.equals("png")  || ext.equals("pgm")  || ext.equals("tif")  ||
               ext.equals("tiff") || ext.equals("bmp" ) || ext.equals("jpg")  ||
               ext.equals("jpeg") || ext.equals("gif" ) || ext.equals("eps") )
               return true;

           return false;
       }

       public String getDescription() {
           return "Image files";
       }
   }

   /**
    * A preview panel for the file chooser.
    */
   private class ImagePreview extends JComponent
       implements PropertyChangeListener  {

           private static final int PREFERRED_WIDTH = 200;
           private static final int PREFERRED_HEIGHT = 300;

           private BufferedImage thumb;
           private File file;

           private ImagePreview(JFileChooser fc) {
               // The extra 10 pixels of width match the minimum x offset of 10 used in
               // paintComponent.
               setPreferredSize(new Dimension(PREFERRED_WIDTH + 10,
                           PREFERRED_HEIGHT));
               fc.addPropertyChangeListener(this);
           }

           public void propertyChange(PropertyChangeEvent e) {
               boolean update = false;
               String prop = e.getPropertyName();

               if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop)) {
                   file = null;
                   update = true;
               }
               else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
                   file = (File)e.getNewValue();
                   update = true;
               }

               if(update) {
                   thumb = null;
                   // While the preview is hidden, nothing is read and thumb stays null until the
                   // next change. readImage may run an external tool and wait for it on the thread
                   // that delivers this event.
                   if(isShowing()) {
                       thumb = readImage(file);
                       repaint();
                   }
               }
           }

           protected void paintComponent(Graphics g) {
               if(thumb != null) {
                   int w = thumb.getWidth(), h = thumb.getHeight();
                   // Scales down to fit 200x300 but never scales up. Example: 400x300 gives a
                   // factor of min(200/400, 300/300) = 0.5, drawn at 200x150. A 100x50 image stays
                   // 100x50.
                   int w2 = Math.min(w, PREFERRED_WIDTH);
                   int h2 = Math.min(h, PREFERRED_HEIGHT);
                   double factor = Math.min((double)w2 / w, (double)h2 / h);
                   w2 = (int)Math.round(factor * w);
                   h2 = (int)Math.round(factor * h);
                   int x = getWidth()/2 - w2/2;
                   int y = getHeight()/2 - h2/2;
                   if(y < 0) y = 0;
                   // Hack to make sure AWT does not erase parts of the title bar:
                   if(x < 10) x = 10;
                   g.drawImage(thumb, x, y, x + w2, y + h2,
                           0, 0, w, h, this);
               }
           }
    }
}
