package core;

import java.awt.Point;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A chain of points with a width and a keep flag, as an image's data file holds it.
 */
public class FilamentChain extends AbstractFilament
{
    /**
     * A chain made of one filament, with its points, width and keep flag.
     */
    FilamentChain(AbstractFilament filament)
    {
        // The clone gives the chain its own Points; the width and keep flag are taken as they are.
        super(((AbstractFilament) filament.clone()).m_points, filament.m_width, filament.m_keep);
    }

    /**
     * Reads a chain back from the element that toXML writes. A non-numeric attribute value throws
     * NumberFormatException.
     */
    public FilamentChain(Node node)
    {
        super(new ArrayList<Point>(), Long.parseLong(((Element) node).getAttribute("width")),
                ((Element) node).getAttribute("keep").equals("yes"));
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Skips the whitespace text and comments between the point elements.
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            // Every child element is read as a point, whatever its name.
            Element point = (Element) n;
            m_points.add(new Point(Integer.parseInt(point.getAttribute("x")),
                    Integer.parseInt(point.getAttribute("y"))));
        }
    }

    /**
     * @param number the chain's number in its image
     * @param frame the frame of a series of images that the chain belongs to, 0 for one image
     * @return a chain element with one point element per point
     */
    public Element toXML(Document document, int number, int frame)
    {
        Element element = document.createElement("chain");
        element.setAttribute("number", "" + number);
        element.setAttribute("frame", "" + frame);
        // The length is written for readers of the file; the constructor does not read it, since
        // getLength derives it from the points.
        element.setAttribute("length", "" + getLength());
        element.setAttribute("width", "" + m_width);
        element.setAttribute("keep", m_keep ? "yes" : "no");
        for (Point p : m_points)
        {
            Element point = document.createElement("point");
            point.setAttribute("x", "" + p.x);
            point.setAttribute("y", "" + p.y);
            element.appendChild(point);
        }
        return element;
    }
}
