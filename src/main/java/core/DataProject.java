package core;

import java.io.File;
import java.util.List;

/**
 * A project: its pairs of image and data files, the images opened since it was last saved and
 * the default evaluation settings.
 */
public class DataProject
{
    /**
     * The open project, shown in the thumbnail tab; set once a project has been created or loaded.
     */
    protected static DataProject m_open_project;

    protected List<Files> m_files;
    protected List<DataImage> m_processed_images;  // written to data files on the next save
    protected DataParameters m_default_parameters;
    protected boolean m_force_defaults;            // images use the defaults, not their own settings

    /**
     * @return the open project's default settings, or the program's defaults if none is open
     */
    public static DataParameters getDefaultParameters()
    {
        // Without an open project, each call gives a new object, so changing it has no effect;
        // with one, the project's own object is returned.
        return (m_open_project == null) ? new DataParameters() : m_open_project.m_default_parameters;
    }

    public static boolean getForce()
    {
        return (m_open_project != null) && m_open_project.m_force_defaults;
    }

    /**
     * Adds an image to those the open project writes on its next save, once.
     */
    public static void addProcessedImage(DataImage image)
    {
        // contains matches by identity, since DataImage does not override equals. With no open
        // project, this does nothing.
        if ((m_open_project != null) && !m_open_project.m_processed_images.contains(image))
            m_open_project.m_processed_images.add(image);
    }

    /**
     * An image file and its data file, which is null while the image has none. Pairs are ordered
     * by image file.
     */
    public static class Files implements Comparable<Files>
    {
        private final File m_image;
        /**
         * Not final: setData gives the image a data file once one is written.
         */
        private File m_data;

        public Files(File image, File data)
        {
            m_image = image;
            m_data = data;
        }

        public File image()
        {
            return m_image;
        }

        public File data()
        {
            return m_data;
        }

        public void setData(File data)
        {
            m_data = data;
        }

        public int compareTo(Files other)
        {
            // File.compareTo compares paths, ignoring case on Windows and respecting it elsewhere.
            return m_image.compareTo(other.m_image);
        }
    }
}
