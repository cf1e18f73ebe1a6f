package core;

import java.awt.Point;
import java.util.ArrayList;

/**
 * A straight filament between two pixels.
 */
public class Filament extends AbstractFilament
{
    /**
     * @param width in pixels times Const.MF
     */
    public Filament(Point start, Point end, long width, boolean keep)
    {
        super(new ArrayList<Point>(), width, keep);
        // Copies, so that later changes to the caller's points leave the filament as it is.
        m_points.add(new Point(start));
        m_points.add(new Point(end));
    }
}
