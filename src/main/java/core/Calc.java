package core;

/**
 * Morphological operations on binary images, indexed [x][y] as in CellData. Each returns a new
 * array and leaves its input as it was.
 */
public class Calc
{
    /**
     * A disc: a square of side 2·radius+1 that is true where x² + y² <= radius², counted from its
     * centre.
     */
    public static boolean[][] circleMask(int radius)
    {
        // For example, radius 1 gives a 3x3 cross: the corners have x² + y² = 2, which is more
        // than 1.
        boolean[][] mask = new boolean[2 * radius + 1][2 * radius + 1];
        for (int x = -radius; x <= radius; x++)
            for (int y = -radius; y <= radius; y++)
                mask[x + radius][y + radius] = x * x + y * y <= radius * radius;
        return mask;
    }

    /**
     * Sets every pixel for which the mask, centred on it, covers a set pixel. Pixels outside the
     * image count as unset. The set cells of each mask column must form one run, as in a disc.
     */
    public static boolean[][] dilate(boolean[][] image, boolean[][] mask)
    {
        int width = image.length;
        int height = image[0].length;
        // counts[x][y] is the number of set pixels in column x above row y, so that a run of a
        // column is tested in one step.
        int[][] counts = new int[width][height + 1];
        // For example, a column of true, false, true gives counts 0, 1, 1, 2, and rows 1 to 2 hold
        // counts[3] - counts[1] = 1 set pixel.
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                counts[x][y + 1] = counts[x][y] + (image[x][y] ? 1 : 0);

        boolean[][] result = new boolean[width][height];
        int center_x = mask.length / 2;
        int center_y = mask[0].length / 2;
        for (int i = 0; i < mask.length; i++)
        {
            // the run of set cells in this mask column, from top to bottom
            int top = 0;
            while (top < mask[i].length && !mask[i][top])
                top++;
            // A mask column with no set cell adds nothing.
            if (top == mask[i].length)
                continue;
            int bottom = mask[i].length - 1;
            // This stops, since top found a set cell.
            while (!mask[i][bottom])
                bottom--;
            // pixel x sees column x + i - center_x of the image, which must lie inside it
            for (int x = Math.max(0, center_x - i); x < Math.min(width, width + center_x - i); x++)
            {
                int[] column = counts[x + i - center_x];
                for (int y = 0; y < height; y++)
                {
                    // Clamping to [0, height] makes rows above or below the image count as unset.
                    int from = Math.max(0, Math.min(height, y + top - center_y));
                    int to = Math.max(0, Math.min(height, y + bottom - center_y + 1));
                    // A positive difference means at least one set pixel in rows from to to - 1.
                    if (column[to] > column[from])
                        result[x][y] = true;
                }
            }
        }
        return result;
    }

    /**
     * Dilation, then erosion with the same mask: fills gaps and bays narrower than the mask. A
     * region that touches the border is not eroded there.
     */
    public static boolean[][] close(boolean[][] image, boolean[][] mask)
    {
        return erode(dilate(image, mask), mask);
    }

    /**
     * Keeps the pixels for which the mask covers only set pixels. Pixels outside the image count as
     * set, since dilating the inverse counts them as unset.
     */
    private static boolean[][] erode(boolean[][] image, boolean[][] mask)
    {
        return invert(dilate(invert(image), mask));
    }

    private static boolean[][] invert(boolean[][] image)
    {
        boolean[][] result = new boolean[image.length][image[0].length];
        for (int x = 0; x < image.length; x++)
            for (int y = 0; y < image[0].length; y++)
                result[x][y] = !image[x][y];
        return result;
    }
}
