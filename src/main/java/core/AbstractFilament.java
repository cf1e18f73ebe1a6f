package core;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * A filament as a line through pixels, with a width and a flag telling whether it is kept.
 * Lengths and widths are in pixels and orientations in degrees, all as fixed-point values scaled
 * by Const.MF.
 */
public abstract class AbstractFilament implements Cloneable
{
    /**
     * The list is held as given, not copied; Filament and FilamentChain each hand in a list of
     * their own.
     */
    protected List<Point> m_points;     // pixels along the filament, from one end to the other
    protected long m_width;
    protected boolean m_keep;

    protected AbstractFilament(List<Point> points, long width, boolean keep)
    {
        m_points = points;
        m_width = width;
        m_keep = keep;
    }

    public boolean getKeep()
    {
        return m_keep;
    }

    public void setKeep(boolean keep)
    {
        m_keep = keep;
    }

    public long getWidth()
    {
        return m_width;
    }

    public void setWidth(long width)
    {
        m_width = width;
    }

    public List<Point> getPoints()
    {
        // The list itself, not a copy, so a change through it changes this filament.
        return m_points;
    }

    /**
     * The centre of the filament's length, in tenths of a pixel. For example, a filament from (10,
     * 20) to (13, 16) has its centre at (115, 180).
     */
    public Point getCenter()
    {
        double length = 0, x = 0, y = 0;
        for (int i = 1; i < m_points.size(); i++)
        {
            Point a = m_points.get(i - 1);
            Point b = m_points.get(i);
            double l = a.distance(b);
            length += l;
            // Each segment counts with its midpoint, weighted by its length, so long segments pull
            // the centre more than short ones.
            x += l * (a.x + b.x) / 2;
            y += l * (a.y + b.y) / 2;
        }
        // A filament without length lies on its first point.
        if (length == 0)
            return new Point(10 * m_points.get(0).x, 10 * m_points.get(0).y);
        // At least one point is needed: with none, get(0) throws.
        return new Point((int) Math.round(10 * x / length), (int) Math.round(10 * y / length));
    }

    public long getLength()
    {
        double length = 0;
        for (int i = 1; i < m_points.size(); i++)
            length += m_points.get(i - 1).distance(m_points.get(i));
        // For example, one segment from (0, 0) to (3, 4) gives 5 pixels, returned as Math.round(5
        // * Const.MF).
        return Math.round(Const.MF * length);
    }

    /**
     * The direction from the first to the last point, in [0, 180), measured as CellData measures a
     * cell's: counter-clockwise on screen from the x axis. Image y points down, hence the -dy.
     */
    public long getOrientation()
    {
        Point a = m_points.get(0);
        Point b = m_points.get(m_points.size() - 1);
        // For example, from (0, 0) to (1, -1), up and to the right on screen, gives atan2(1, 1),
        // which is 45 degrees.
        double phi = Math.atan2(a.y - b.y, b.x - a.x) / Const.RAD;
        if (phi < 0)
            phi += 180;
        // atan2 gives 180 for a filament pointing along -x, the same line as 0.
        if (phi >= 180)
            phi -= 180;
        return Math.round(Const.MF * phi);
    }

    /**
     * Deep copy: the copy shares no Point with this filament.
     */
    @Override
    public Object clone()
    {
        try
        {
            // super.clone copies the reference to m_points, so the copy needs a list of its own.
            AbstractFilament copy = (AbstractFilament) super.clone();
            copy.m_points = new ArrayList<Point>();
            for (Point p : m_points)
                copy.m_points.add((Point) p.clone());
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e);
        }
    }
}
