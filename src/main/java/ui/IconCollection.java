package ui;

import java.net.URL;

import javax.swing.ImageIcon;

abstract class IconCollection {

    /**
     * A collection of all icons used in menus etc.
     */

    // Class path prefixes under which the icons are looked up.
    // Must be initialized before the icons below are read.
    private static final String m_image_paths[] = { "imgs/" };

    public final static ImageIcon CLOSE16    = readIcon("close16.png");
    public final static ImageIcon ZOOMIN16   = readIcon("zoomin16.png");
    public final static ImageIcon ZOOMOUT16  = readIcon("zoomout16.png");
    public final static ImageIcon ZOOMORG16  = readIcon("zoomorg16.png");
    public final static ImageIcon TABICON    = readIcon("tab-icon.png");
    public final static ImageIcon THUMBNAIL  = readIcon("thumbnails.png");

    public final static ImageIcon ZOOMMOVE = readIcon("zoommove.png");
    public final static ImageIcon ZOOMORG  = readIcon("zoomorg.png");
    public final static ImageIcon EDIT     = readIcon("edit.png");
    public final static ImageIcon HIDE     = readIcon("filaments.png");

    /**
     * Tries each class path prefix in order and returns the first match. A missing icon is
     * reported and gives null, so code using these constants must allow for null.
     */
    private static ImageIcon readIcon(String file) {
        URL url;

        for (String path : m_image_paths)
            if ((url = IconCollection.class.getClassLoader().getResource(path + file)) != null)
                return new ImageIcon(url);
        System.err.println("Icon " + file + " not found!");
        return null;
    }
}
