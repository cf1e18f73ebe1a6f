package core;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ui.ImageFileChooser;

/**
 * One image with its cell data, its own evaluation settings and its filament chains. The table of
 * the picking tab shows one row per chain.
 */
public class DataImage
{
    private File m_file;
    private BufferedImage m_image;
    private CellData m_cell_data;
    private DataParameters m_parameters;
    private DataFilaments m_filaments;
    // set when the chains change, so that the order parameter is computed again
    private boolean m_chains_changed;

    /**
     * The image alone, without filaments; its cell is evaluated.
     */
    public DataImage(File file, DataParameters parameters)
    {
        // An empty list, so that filaments can be added later.
        this(file, null, parameters, new DataFilaments(new ArrayList<Filament>()));
    }

    /**
     * @param cell_data null evaluates the cell from the image
     */
    public DataImage(File file, CellData cell_data, DataParameters parameters, DataFilaments filaments)
    {
        m_file = file;
        m_image = ImageFileChooser.readImage(file);
        m_cell_data = cell_data;
        // A copy, so that the image's own settings never change the object it was handed.
        m_parameters = parameters.copy();
        m_filaments = filaments;
        // Cell data handed in is used as it is; m_chains_changed stays false, so its order
        // parameter is not computed again until the chains change.
        if (m_cell_data == null)
            evaluateCell();
    }

    /**
     * The pixels brighter than the grey-level setting form the cell's binary image.
     */
    private void evaluateCell()
    {
        int width = m_image.getWidth();
        int height = m_image.getHeight();
        int grey_level = getParameter(DataParameters.Evaluation.cell_grey_level);
        // A grey image is read from its samples, scaled to 8 bits, since getRGB changes their
        // gamma. Other images give the mean of red, green and blue.
        ColorModel model = m_image.getColorModel();
        boolean grey_image = model.getColorSpace().getType() == ColorSpace.TYPE_GRAY;
        // For a 16-bit grey image the shift is 8, so a sample of 4660 becomes 18; an 8-bit image
        // has a shift of 0.
        int shift = model.getComponentSize(0) - 8;
        Raster raster = m_image.getRaster();
        boolean[][] binary_image = new boolean[width][height];
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                int grey;
                if (grey_image)
                    grey = raster.getSample(x, y, 0) >> shift;
                else
                {
                    int rgb = m_image.getRGB(x, y);
                    // Integer division truncates: red 1, green 1 and blue 2 give 1.
                    grey = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
                }
                // Strictly above: at the default level 30, a pixel of grey 30 lies outside the
                // cell.
                binary_image[x][y] = grey > grey_level;
            }
        }
        m_cell_data = new CellData(binary_image);
        // New cell data has no order parameter yet.
        m_chains_changed = true;
    }

    public String getImageName()
    {
        return m_file.getName();
    }

    public File getFile()
    {
        return m_file;
    }

    public BufferedImage getImage()
    {
        return m_image;
    }

    /**
     * @return the image's size in pixels, as WIDTHxHEIGHT
     */
    public String getResolution()
    {
        return m_image.getWidth() + "x" + m_image.getHeight();
    }

    /**
     * The order parameter is computed from the kept chains whenever they have changed.
     */
    public CellData getCellData()
    {
        if (m_chains_changed)
        {
            List<FilamentChain> kept = new ArrayList<FilamentChain>();
            // Only kept chains count towards the order parameter.
            for (FilamentChain chain : m_filaments.m_chains)
                if (chain.getKeep())
                    kept.add(chain);
            m_cell_data.calculateOrderParameter(kept);
            m_chains_changed = false;
        }
        return m_cell_data;
    }

    /**
     * @return the cell mask, or null for cell data read from a data file
     */
    public boolean[][] getMask()
    {
        return m_cell_data.getMask();
    }

    /**
     * @return true while this image's settings equal the open project's defaults
     */
    public boolean usesDefaultParameters()
    {
        // Compares every key and value, so a single changed setting makes this false.
        return m_parameters.equals(DataProject.getDefaultParameters());
    }

    public Set<DataParameters.Any> keySet(int type)
    {
        return m_parameters.keySet(type);
    }

    public int getParameter(DataParameters.Any key)
    {
        return m_parameters.getParameter(key);
    }

    /**
     * Changes one of this image's settings and evaluates the cell again.
     */
    public void setParameter(DataParameters.Any key, int value)
    {
        m_parameters.setParameter(key, value);
        // This replaces cell data read from a file with cell data evaluated from the image.
        evaluateCell();
    }

    public int countChains()
    {
        return m_filaments.m_chains.size();
    }

    public FilamentChain getFilamentChain(int i)
    {
        return m_filaments.m_chains.get(i);
    }

    /**
     * @return the number of straight pieces in all chains
     */
    public int countFilaments()
    {
        int count = 0;
        for (FilamentChain chain : m_filaments.m_chains)
            count += chain.getPoints().size() - 1;
        return count;
    }

    public int countRows()
    {
        return countChains();
    }

    /**
     * @return the chain shown in row, or null if there is none
     */
    public AbstractFilament getEntryInRow(int row)
    {
        return (row < 0 || row >= countChains()) ? null : getFilamentChain(row);
    }

    /**
     * The chain shown in row, for the caller to change.
     */
    public AbstractFilament changeEntryInRow(int row)
    {
        // The flag is set before the caller changes the chain, since the change happens after this
        // returns.
        m_chains_changed = true;
        return getEntryInRow(row);
    }

    /**
     * Replaces the chain before with after, a changed copy of it.
     */
    public void modifyAbstractFilament(AbstractFilament before, AbstractFilament after)
    {
        // indexOf matches by identity, since the filament classes do not override equals.
        int i = m_filaments.m_chains.indexOf(before);
        // A chain that is no longer in the list leaves everything as it was.
        if (i < 0)
            return;
        // after must be a FilamentChain, or the cast throws ClassCastException.
        m_filaments.m_chains.set(i, (FilamentChain) after);
        m_chains_changed = true;
    }

    /**
     * Adds each filament as a chain after the others.
     */
    public void addFilaments(List<Filament> filaments)
    {
        // The filaments go through DataFilaments so that each becomes a FilamentChain on its own
        // copy of the points.
        m_filaments.m_chains.addAll(new DataFilaments(filaments).m_chains);
        m_chains_changed = true;
    }
}
