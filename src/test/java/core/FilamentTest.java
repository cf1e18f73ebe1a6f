/*
 * Checks a Filament's derived centre, length and orientation for known segments, and that a
 * one-filament chain carries the same values and clones without sharing points.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.awt.Point;
import java.util.Arrays;

import org.junit.Test;

public class FilamentTest
{
    @Test
    public void aKnownSegment()
    {
        Filament filament = new Filament(new Point(10, 20), new Point(13, 16), 2000000, true);
        // (10,20)–(13,16) is a 3-4-5 triangle: the midpoint (11.5, 18) is held as (115, 180) and
        // the length 5 as 5000000.
        assertEquals(new Point(115, 180), filament.getCenter());
        assertEquals(5000000, filament.getLength());
        // counter-clockwise on screen, where y points down
        assertEquals(53.130, filament.getOrientation() / Const.MF, 0.001);
        // The same slope going downward gives 180 − 53.130 = 126.870.
        assertEquals(126.870, new Filament(new Point(10, 20), new Point(13, 24), 0, true).getOrientation() / Const.MF, 0.001);
        // A horizontal segment gives 0 even when it points left.
        assertEquals(0, new Filament(new Point(10, 20), new Point(0, 20), 0, true).getOrientation());

        // A chain of one filament has its values; a clone shares no point.
        FilamentChain chain = new DataFilaments(Arrays.asList(filament)).m_chains.get(0);
        assertEquals(filament.getPoints(), chain.getPoints());
        assertEquals(filament.getOrientation(), chain.getOrientation());
        AbstractFilament copy = (AbstractFilament) chain.clone();
        // Moving the clone's first point must leave the chain's first point at x = 10.
        copy.getPoints().get(0).x = 0;
        assertEquals(10, chain.getPoints().get(0).x);
        assertNotSame(chain, copy);
    }
}
