/**
 * Keeps a coarse solidity grid of 20-pixel cells over the map and answers box collision queries
 * against it. allocateGrid must run before setCell, once the map's pixel size is known. Cells
 * outside the grid read as 1, solid, and a cell holding 3 is never overwritten.
 */
public final class CollisionMap
{
    private static int cols;
    private static int rows;
    public static int[][] grid = null;
    private static int cellLeft;
    private static int cellRight;
    private static int cellTop;
    private static int cellBottom;

    static final void allocateGrid()
    {
        int width = LevelGenerator.mapPixelWidth;
        int height = LevelGenerator.mapPixelHeight;
        cols = (width + 10) / 20;
        rows = (height + 10) / 20;
        grid = null;
        System.gc();
        grid = new int[cols][rows];
    }

    static final void setCell(int x, int y, int value)
    {
        if (x < 0)
            return;
        else if (y < 0)
            return;
        else if (x >= cols)
            return;
        else if (y >= rows)
            return;
        if (grid[x][y] != 3)
            grid[x][y] = value;
    }

    static final int getCell(int x, int y)
    {
        if (x < 0)
            return 1;
        else if (y < 0)
            return 1;
        else if (x >= cols)
            return 1;
        else if (y >= rows)
            return 1;
        return grid[x][y];
    }

    static final boolean collides(int x, int y, int width, int height)
    {
        // Adding 20 before dividing floors small negatives: x = -5 gives 15 / 20 - 1 = -1, an
        // off-grid and so solid cell, where -5 / 20 would give 0.
        cellLeft = (x + 20) / 20 - 1;
        cellRight = (x + width + 20) / 20 - 1;
        cellTop = (y + 20) / 20 - 1;
        cellBottom = (y + height + 20) / 20 - 1;
        if (getCell(cellLeft, cellTop) == 1
                || getCell(cellLeft, cellBottom) == 1
                || getCell(cellRight, cellTop) == 1
                || getCell(cellRight, cellBottom) == 1)
            return true;
        else
            return false;
    }
}
