package core;

import java.awt.Point;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import ui.FilamentSensor;

/**
 * This class represents regions that are likely to be cells.
 * Each cell has a location, orientation and aspect ratio where orientation
 * and aspect ratio are defined as for a filament - aspect ratio is a measure of
 * elongation, with 1 meaning no elongation.
 * There is also a cell order parameter that measures the alignment
 * of the filaments within the cell, where 1 means total alignment and 0 means
 * no alignment.
 */
public class CellData implements Cloneable
{
    /**
     * Angles and ratios are fixed-point values scaled by Const.MF. Orientation is in degrees and
     * lies in [0, 180]. For example, 45.0° is stored as 45000000, and an aspect ratio of 2.0 as
     * 2000000.
     */
    private long m_orientation;
    private long m_aspect_ratio;
    private long m_order_parameter;
    private Point m_center;
    private int m_area;
    private boolean[][] m_binary_image;  // binary image of cell, for visualization

    /**
     * Constructor calculates the location, aspect ratio and orientation from the supplied image.
     */
    CellData(boolean[][] binary_image)
    {
        // smooth and remove small spots
        boolean[][] clear_image = Calc.close(binary_image, Calc.circleMask(20));
        // Closing comes first so that gaps inside the cell are filled before isolated spots are
        // judged. remove_spots edits clear_image in place and returns that same array.
        binary_image = CellData.remove_spots(clear_image, 15);

        // get the cell center
        int width = binary_image.length;
        int height = binary_image[0].length;
        double s, sx2, sxy, sy2, sx, sy;
        double a, d, big_ev, small_ev;
        s = sx2 = sxy = sy2 = sx = sy = 0;
        // Area, centre and moments come from the undilated image. The dilation applied to the
        // stored mask later does not change them.
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                if (binary_image[x][y])
                {
                    m_area++;
                    s++;
                    sx += x;
                    sy += y;
                    sx2 += x * x;
                    sxy += x * y;
                    sy2 += y * y;
                }
            }
        }
        // An empty region leaves s at 0, so every mean and moment is NaN. Math.round and the long
        // casts turn NaN into 0.
        int mean_x = (int) Math.round(sx / s);
        int mean_y = (int) Math.round(sy / s);

        // compute covariance matrix
        a = sx2 / s - sx * sx / (s * s);
        // a is the variance in x, b the variance in y, and d the xy covariance of the pixel
        // coordinates.
        d = sxy / s - sx * sy / (s * s);
        double b = sy2 / s - sy * sy / (s * s);

        // compute largest and smallest eigenvalue
        big_ev = (a + b) / 2 + Math.sqrt((a - b) * (a - b) / 4 + d * d);
        // Both eigenvalues of a covariance matrix are non-negative, and big_ev >= max(a, b).
        small_ev = (a + b) / 2 - Math.sqrt((a - b) * (a - b) / 4 + d * d);

        //  compute angle of largest eigenvector
        double phi = 180 - Math.atan2(big_ev - a, d) / Const.RAD;
        if (FilamentSensor.DEBUG)
        {
            System.out.println("Cell center: (" + mean_x + ", " + mean_y + ")");
            System.out.format("Covariance matrix: %n%.3f %.3f%n%.3f %.3f%n", a, d, d, b);
            System.out.format("Eigenvalues: %.3f %.3f%nAspect ratio: %.3f%nOrientation: %.3f%n",
                    big_ev, small_ev, Math.sqrt(big_ev / small_ev), phi);
        }
        // The eigenvector of big_ev is (d, big_ev - a). Since big_ev - a >= 0, atan2 lies in [0,
        // 180], and so does phi. A region spread along x (d = 0, a > b) gives atan2(0, 0) = 0, so
        // phi = 180.
        m_orientation = (long) (Const.MF * phi);
        // The ratio is the ratio of the standard deviations along the principal axes. For example,
        // eigenvalues 4 and 1 give sqrt(4) = 2, stored as 2000000. If small_ev is 0 the ratio is
        // infinite, and the cast saturates to Long.MAX_VALUE.
        m_aspect_ratio = (long) (Const.MF * Math.sqrt(big_ev / small_ev));
        m_center = new Point(mean_x, mean_y);
        // -1e9 lies far outside the reachable range [-MF, MF], so it marks a cell whose order
        // parameter has not been computed.
        m_order_parameter = -1000000000;      // filament order parameters have not yet been calculated

        // use radius 10 to rejoin elements that have been broken by shrinking.
        m_binary_image = Calc.dilate(binary_image, Calc.circleMask(10));
    }

    /**
     * Private clone constructor - does a deep copy of the binary image.
     */
    private CellData(long phi, long aspect_ratio, long order_parameter, int area, Point center, boolean[][] binary_image)
    {
        m_orientation = phi;
        m_aspect_ratio = aspect_ratio;
        m_order_parameter = order_parameter;
        m_area = area;
        // The Point is cloned so that the copy and the source never share a mutable centre.
        m_center = (Point) center.clone();
        // A null image comes from the XML constructor or from a cell after shutdown(), and the
        // copy then has no mask. Non-null images must have at least one column.
        if (binary_image != null)
        {
            int width = binary_image.length;
            int height = binary_image[0].length;
            m_binary_image = new boolean[width][height];
            for (int x = 0; x < width; x++)
                for (int y = 0; y < height; y++)
                    m_binary_image[x][y] = binary_image[x][y];
        }
    }

    /**
     * Constructor - reconstructs from XML node.
     * Binary image is not kept.
     */
    public CellData(Element element)
    {
        // A non-numeric attribute value makes the parse throw NumberFormatException. The XML form
        // holds no mask.
        this(Long.parseLong(element.getAttribute("orientation")),
                Long.parseLong(element.getAttribute("aspect_ratio")),
                Long.parseLong(element.getAttribute("order_parameter")),
                Integer.parseInt(element.getAttribute("area")),
                new Point(Integer.parseInt(element.getAttribute("center_x")),
                Integer.parseInt(element.getAttribute("center_y"))),
                null
        );
    }

    /**
     * Calculates the cell order parameter as the average of cos(2*theta),
     * weighted by filament length times width, where theta is the difference
     * between the orientation of the filament and the orientation of the cell.
     * The order parameter is passed back in multiples of MF so
     * 1.0 means that all filaments are in the cell orientation and -1.0 means they
     * are all perpendicular.
     */
    void calculateOrderParameter(List<FilamentChain> fils)
    {
        // cos(2θ) treats orientations that differ by 180° as equal. For example, a filament at 90°
        // in a cell at 0° adds -1 times its weight, and one at 180° adds +1.
        double numerator = 0, denominator = 0;
        for (Iterator<FilamentChain> it = fils.iterator(); it.hasNext();)
        {
            FilamentChain f = it.next();
            double weight = f.getLength() * f.getWidth();
            // Filament orientation is taken on the same MF-scaled degree scale as m_orientation,
            // so phi is in degrees.
            double phi = (f.getOrientation() - m_orientation) / Const.MF;
            numerator += weight * Math.cos(2 * phi * Const.RAD);
            denominator += weight;
        }
        // With an empty list or zero total weight this is 0/0 = NaN, which Math.round turns into
        // 0. That is indistinguishable from a real value of 0.
        m_order_parameter = Math.round(Const.MF * numerator / denominator);
    }

    /**
     * Deletes the stored binary image to return resources to the system.
     */
    void shutdown()
    {
        // After this, getMask() returns null, and clones carry no mask.
        m_binary_image = null;
    }

    public Point getCenter()
    {
        return m_center;
    }

    public long getOrientation()
    {
        return m_orientation;
    }

    public long getAspectRatio()
    {
        return m_aspect_ratio;
    }

    public long getOrderParameter()
    {
        return m_order_parameter;
    }

    public long getLongHalfAxis()
    {
        // For an ellipse, area = π·a·b and a/b = r, so a² = area·r/π. Using r·MF multiplied by MF
        // yields a·MF. For example, area 314 and ratio 4 (4000000) give about 20000000, a half
        // axis of 20 px. MF is a double, so m_area * MF cannot overflow an int.
        return (long) Math.sqrt(m_area * Const.MF * m_aspect_ratio / Math.PI);
    }

    public int getArea()
    {
        return m_area;
    }

    /**
     * Returns a copy of the cell mask for displaying in the GUI.
     * Cell mask is a 2D array of booleans that is true for points inside the cell.
     */
    boolean[][] getMask()
    {
        // There is no mask after shutdown() or reconstruction from XML.
        if (m_binary_image == null)
            return null;
        int width = m_binary_image.length;
        int height = m_binary_image[0].length;
        boolean[][]mask = new boolean[width][height];
        for (int x=0; x<width; x++)
            for (int y=0; y<height; y++)
                mask[x][y] = m_binary_image[x][y];
        return mask;
    }

    /**
     * This removes white spots that have no white neighbours at the specified
     * distance (threshold). A spot is kept if white pixels are found on the
     * lines at threshold distance around it.
     * Returns the modified binary image.
     */
    private static boolean[][] remove_spots(boolean[][]binary_image, int threshold)
    {
        // Works in place and returns its argument. Null or empty input returns null. A pixel
        // survives only if a set pixel lies exactly threshold away in Chebyshev distance. Any blob
        // narrower than threshold in both directions is therefore erased, for example a 10×10 blob
        // with threshold 15.
        if ((binary_image == null) || (binary_image.length == 0) || (binary_image[0].length == 0))
        {
            System.err.println("FilamentSensor CellData.remove_spots: Image must exist and have non-zero size.");
            return null;
        }

        int width = binary_image.length;
        int height = binary_image[0].length;

        // First handle the pixels near the top and bottom border.
        // Look for white pixels on the lines at threshold distance around
        // the source pixel. Basing the search on a square box alone would allow
        // an L structure with short arms to slip through the sieve.
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                // This pass visits only the bands y < threshold and y >= height - threshold, by
                // jumping over the interior. If height < 2·threshold, max keeps y at threshold and
                // every row is visited.
                if (y == threshold)
                    y = Math.max(y, height - threshold);
                if (!binary_image[x][y])   // pixel is not set
                    continue;
                // if it's got neighbors at threshold perpendicular separation
                // then it stays.
                if (((x >= threshold) && binary_image[x - threshold][y])
                        || ((x < width - threshold) && binary_image[x + threshold][y])
                        || ((y >= threshold) && binary_image[x][y - threshold])
                        || ((y < height - threshold) && binary_image[x][y + threshold]))
                    continue;
                // pixel has no neighbors directly threshold away
                // look for other white points some way from threshold.
                boolean neighbors = false;
                // Together with the four axis points, dx from 1 to threshold covers the whole
                // perimeter of the (2·threshold+1) square around (x, y), corners included. The
                // loop stops at the first set pixel.
                for (int dx = 1; dx <= threshold; dx++)
                {
                    // search along four lines passing through (x,y)
                    int[][] search_points =
                    {
                        {x - threshold, y - dx},
                        {x - threshold, y + dx},
                        {x - dx, y - threshold},
                        {x - dx, y + threshold},
                        {x + dx, y - threshold},
                        {x + dx, y + threshold},
                        {x + threshold, y - dx},
                        {x + threshold, y + dx}
                    };
                    for (int[] point : search_points)
                    {
                        // check that point is not out of range
                        if ((point[0] < 0) || (point[0] >= width)
                                || (point[1] < 0) || (point[1] >= height))
                            continue;
                        // if any neighbor found, break out of for-loop.
                        neighbors = neighbors || binary_image[point[0]][point[1]];
                    }
                    if (neighbors)
                        break;
                }
                // The block is cleared during the scan. Later pixels therefore see it as black, so
                // the result depends on the scan order.
                if (!neighbors)
                {
                    // no white points found within searching range so wipe out block.
                    int x_min = Math.max(0, x - threshold);
                    int x_max = Math.min(width, x + threshold + 1);
                    int y_min = Math.max(0, y - threshold);
                    int y_max = Math.min(height, y + threshold + 1);
                    for (int dx = x_min; dx < x_max; dx++)
                        for (int dy = y_min; dy < y_max; dy++)
                            binary_image[dx][dy] = false;   // set pixel to black
                }
            }
        }

        // now go the other way
        for (int x = 0; x < width; x++)
        {
            // This pass visits only the columns x < threshold and x >= width - threshold, for all
            // y. The same max rule applies when width < 2·threshold.
            if (x == threshold)
                x = Math.max(x, width - threshold);
            for (int y = 0; y < height; y++)
            {
                if (!binary_image[x][y])   // pixel is not set
                    continue;
                // if it's got neighbors at threshold perpendicular separation
                // then it stays.
                if (((x >= threshold) && binary_image[x - threshold][y])
                        || ((x < width - threshold) && binary_image[x + threshold][y])
                        || ((y >= threshold) && binary_image[x][y - threshold])
                        || ((y < height - threshold) && binary_image[x][y + threshold]))
                    continue;
                // pixel has no neighbors threshold away so look for other white points
                boolean neighbors = false;
                for (int dx = 1; dx <= threshold; dx++)
                {
                    // search along four lines passing through (x,y)
                    int[][] search_points =
                    {
                        {x - threshold, y - dx},
                        {x - threshold, y + dx},
                        {x - dx, y - threshold},
                        {x - dx, y + threshold},
                        {x + dx, y - threshold},
                        {x + dx, y + threshold},
                        {x + threshold, y - dx},
                        {x + threshold, y + dx}
                    };
                    for (int[] point : search_points)
                    {
                        // check that point is not out of range
                        if ((point[0] < 0) || (point[0] >= width)
                                || (point[1] < 0) || (point[1] >= height))
                            continue;
                        // if any neighbor found, break out of for-loop.
                        neighbors = neighbors || binary_image[point[0]][point[1]];
                    }
                    if (neighbors)
                        break;
                }
                if (!neighbors)
                {
                    // no neighbors found so set block of pixels to black
                    // (careful with pixels near the image perimeter)
                    int x_min = Math.max(0, x - threshold);
                    int x_max = Math.min(width, x + threshold + 1);
                    int y_min = Math.max(0, y - threshold);
                    int y_max = Math.min(height, y + threshold + 1);
                    for (int dx = x_min; dx < x_max; dx++)
                        for (int dy = y_min; dy < y_max; dy++)
                            binary_image[dx][dy] = false;   // set pixel to black
                }
            }
        }
        // Simpler pass over the image interior.
        // It cuts out white pixels surrounded by black points at threshold range.
        for (int x = threshold; x < width - threshold; x++)
            for (int y = threshold; y < height - threshold; y++)
                if (binary_image[x][y]      // point is set
                        && (!binary_image[x - threshold][y])
                        && (!binary_image[x + threshold][y])
                        && (!binary_image[x][y - threshold])
                        && (!binary_image[x][y + threshold]))
                {
                    // The loop bounds keep x ± threshold and y ± threshold inside the image, so no
                    // range checks are needed here.
                    boolean neighbors = false;
                    for (int dx = 1; dx <= threshold; dx++)
                    {
                        // search along four lines passing through (x,y)
                        int[][] search_points =
                        {
                            {x - threshold, y - dx},
                            {x - threshold, y + dx},
                            {x - dx, y - threshold},
                            {x - dx, y + threshold},
                            {x + dx, y - threshold},
                            {x + dx, y + threshold},
                            {x + threshold, y - dx},
                            {x + threshold, y + dx}
                        };
                        for (int[] point : search_points)
                        {
                            neighbors = neighbors || binary_image[point[0]][point[1]];
                        }
                        if (neighbors)
                            break;
                    }
                    if (!neighbors)
                    {
                        // no neighbors found at threshold distance so set block of pixels to black
                        for (int dx = x - threshold; dx < x + threshold; dx++)
                            for (int dy = y - threshold; dy < y + threshold; dy++)
                                binary_image[dx][dy] = false;   // set pixel to black
                    }
                }
        return binary_image;
    }

    @Override
    public Object clone()
    {
        // The copy shares no arrays or Point with this cell.
        return new CellData(m_orientation, m_aspect_ratio, m_order_parameter,
                m_area, m_center, m_binary_image);
    }
}
