package core;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Settings of an image's evaluation, in groups. XML holds each group as one element, named by
 * getName, with one attribute per key.
 */
public class DataParameters
{
    // the group of settings that the cell evaluation uses
    public final static int EVALUATION = 0;
    /**
     * Every group, as an index into KEYS, DEFAULTS and NAMES.
     */
    public final static int[] ALL = { EVALUATION };

    /**
     * The XML element name of each group, indexed by group.
     */
    private final static String[] NAMES = { "evaluation_settings" };

    /**
     * A key of any group. name() is its XML attribute.
     */
    public interface Any
    {
        String name();
    }

    public enum Evaluation implements Any
    {
        // the grey level, 0 to 255, above which a pixel belongs to the cell
        cell_grey_level
    }

    // the keys of each group, indexed by group, and their defaults in the same order
    private final static Any[][] KEYS = { Evaluation.values() };
    /**
     * DEFAULTS[type][i] belongs to KEYS[type][i], so both arrays change together.
     */
    private final static int[][] DEFAULTS = { { 30 } };

    private final Map<Any, Integer> m_values = new LinkedHashMap<Any, Integer>();

    /**
     * Every key at its default.
     */
    public DataParameters()
    {
        for (int type : ALL)
            for (int i = 0; i < KEYS[type].length; i++)
                m_values.put(KEYS[type][i], DEFAULTS[type][i]);
    }

    private DataParameters(Map<Any, Integer> values)
    {
        // Integer values cannot change, so this copy is independent of values.
        m_values.putAll(values);
    }

    DataParameters copy()
    {
        return new DataParameters(m_values);
    }

    public static String getName(int type)
    {
        return NAMES[type];
    }

    /**
     * Reads the attributes of the first element of each group in document, taking from defaults
     * what the document lacks. A non-numeric value throws NumberFormatException.
     */
    public static DataParameters fromXML(Document document, DataParameters defaults)
    {
        // Starts empty, so that completeFrom can tell which keys the document lacked.
        DataParameters parameters = new DataParameters(new LinkedHashMap<Any, Integer>());
        for (int type : ALL)
        {
            NodeList list = document.getElementsByTagName(getName(type));
            // A group missing from the document takes all of its keys from defaults.
            if (list.getLength() == 0)
                continue;
            Element element = (Element) list.item(0);
            for (Any key : KEYS[type])
                if (element.hasAttribute(key.name()))
                    parameters.m_values.put(key, Integer.parseInt(element.getAttribute(key.name())));
        }
        return parameters.completeFrom(defaults);
    }

    /**
     * Takes from other the keys that this lacks.
     * @return this
     */
    public DataParameters completeFrom(DataParameters other)
    {
        for (Map.Entry<Any, Integer> entry : other.m_values.entrySet())
            m_values.putIfAbsent(entry.getKey(), entry.getValue());
        return this;
    }

    /**
     * @return the keys of group type that this holds
     */
    public Set<Any> keySet(int type)
    {
        // The keys come in KEYS order, not in the map's order.
        Set<Any> keys = new LinkedHashSet<Any>(Arrays.asList(KEYS[type]));
        keys.retainAll(m_values.keySet());
        return keys;
    }

    public int getParameter(Any key)
    {
        // A key that this does not hold gives null, and unboxing it throws NullPointerException.
        return m_values.get(key);
    }

    public void setParameter(Any key, int value)
    {
        m_values.put(key, value);
    }

    @Override
    public boolean equals(Object other)
    {
        // Map equality ignores the order of the entries, and hashCode agrees with it.
        return (other instanceof DataParameters) && m_values.equals(((DataParameters) other).m_values);
    }

    @Override
    public int hashCode()
    {
        return m_values.hashCode();
    }
}
