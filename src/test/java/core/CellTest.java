/*
 * Tests the cell evaluation: the morphology helpers on small boolean masks, then the centre,
 * orientation, aspect ratio and order parameter of a drawn ellipse, and an empty cell when the
 * grey threshold leaves no pixel. Each blob test writes its own PNG into a temporary folder and
 * reads it as a DataImage with default parameters, so tests share no image.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CellTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a width by height mask indexed [x][y], true only in the half-open rectangle x0 ≤ x <
     * x1, y0 ≤ y < y1; for example image(9, 9, 4, 4, 5, 5) sets only [4][4].
     */
    private static boolean[][] image(int width, int height, int x0, int y0, int x1, int y1)
    {
        boolean[][] image = new boolean[width][height];
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                image[x][y] = true;
        return image;
    }

    @Test
    public void calcRules()
    {
        // circleMask(2) has side 2·2+1 = 5; the centre, the edge midpoints and [1][1] (distance √2
        // ≤ 2) are inside, while [0][0] (√8) and [0][1] (√5) fall outside.
        boolean[][] disc = Calc.circleMask(2);
        assertEquals(5, disc.length);
        assertTrue(disc[2][2] && disc[0][2] && disc[2][4] && disc[1][1]);
        assertFalse(disc[0][0] || disc[0][1] || disc[1][0]);

        // One pixel dilates into the disc around it.
        boolean[][] pixel = image(9, 9, 4, 4, 5, 5);
        boolean[][] dilated = Calc.dilate(pixel, disc);
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 9; y++)
                assertEquals(x + "," + y, (x - 4) * (x - 4) + (y - 4) * (y - 4) <= 4, dilated[x][y]);
        // dilate must leave its input mask unchanged.
        assertArrayEquals(image(9, 9, 4, 4, 5, 5), pixel);

        // Closing fills a gap narrower than the disc and does not grow the outline.
        boolean[][] gap = image(30, 20, 5, 5, 25, 15);
        // Clears columns 14 and 15 of the 20 by 10 block, a gap two pixels wide and so narrower
        // than the five-pixel disc.
        for (int y = 5; y < 15; y++)
            gap[14][y] = gap[15][y] = false;
        boolean[][] closed = Calc.close(gap, disc);
        assertTrue(closed[14][10] && closed[15][10] && closed[5][5] && closed[24][14]);
        // Pixels just outside each side of the original rectangle stay false, so closing did not
        // enlarge it.
        assertFalse(closed[4][10] || closed[25][10] || closed[10][4] || closed[10][15]);
        // close must not modify its input either.
        assertFalse(gap[14][10]);

        // A region at the border is not eroded there.
        assertArrayEquals(image(30, 20, 0, 0, 10, 20), Calc.close(image(30, 20, 0, 0, 10, 20), disc));
    }

    /**
     * A bright ellipse, 120 by 30 pixels, along the diagonal that rises to the right on screen.
     */
    private DataImage blob() throws Exception
    {
        // A black 200 by 200 grey image; the filled ellipse centred at (100,100) is its only
        // bright region.
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        // Rotating by −π/4 about the centre turns the horizontal ellipse so its long axis rises to
        // the right on screen, where y grows downward.
        g.fill(AffineTransform.getRotateInstance(-Math.PI / 4, 100, 100)
                .createTransformedShape(new Ellipse2D.Double(40, 85, 120, 30)));
        g.dispose();
        File file = tmp.newFile("blob.png");
        ImageIO.write(image, "png", file);
        return new DataImage(file, new DataParameters());
    }

    @Test
    public void aDiagonalBlobAndTheOrderOfItsChains() throws Exception
    {
        DataImage data = blob();
        CellData cell = data.getCellData();
        // Centre values are checked to within one pixel; orientation and aspect ratio come scaled
        // by Const.MF, so dividing gives about 45 and a ratio above 2.
        assertEquals(100, cell.getCenter().x, 1);
        assertEquals(100, cell.getCenter().y, 1);
        assertEquals(45, cell.getOrientation() / Const.MF, 1);
        assertTrue(cell.getAspectRatio() > 2 * Const.MF);
        assertTrue(data.getMask()[100][100]);

        // along the cell and across it; only kept chains count
        data.addFilaments(Arrays.asList(new Filament(new Point(60, 140), new Point(140, 60), 1000000, true),
                new Filament(new Point(60, 60), new Point(140, 140), 1000000, false)));
        // Only the first filament is kept and it runs along the long axis, so the order parameter
        // is 1.
        assertEquals(1, data.getCellData().getOrderParameter() / Const.MF, 0.01);
        // changeEntryInRow(1) returns the second, crossing chain; getCellData is called again so
        // the order parameter reflects the edit.
        data.changeEntryInRow(1).setKeep(true);
        // Keeping both the parallel and the perpendicular chain averages to 0.
        assertEquals(0, data.getCellData().getOrderParameter() / Const.MF, 0.01);
        data.changeEntryInRow(0).setKeep(false);
        // With only the perpendicular chain kept, the order parameter reaches −1.
        assertEquals(-1, data.getCellData().getOrderParameter() / Const.MF, 0.01);
    }

    @Test
    public void aGreyLevelAboveEveryPixelGivesAnEmptyCell() throws Exception
    {
        DataImage data = blob();
        // 255 is the top of the 8-bit grey scale, so no pixel passes the threshold; the area is
        // zero and even the centre pixel leaves the mask.
        data.setParameter(DataParameters.Evaluation.cell_grey_level, 255);
        assertEquals(0, data.getCellData().getArea());
        assertFalse(data.getMask()[100][100]);
    }
}
