package unnamed;

/**
 * Grid of 20-pixel cells indexed [x][y]; only value 1 blocks.
 */
public final class CollisionMap
{
	private static int mapWidth, mapHeight;

	public static int[][] grid;

	private static int tileX1, tileX2, tileY1, tileY2;

	static
	{
		grid = null;
	}

	static final void createGrid()
	{
		int widthPixels = LevelMap.mapPixelWidth;
		int heightPixels = LevelMap.mapPixelHeight;
		// Rounds to the nearest cell, so 250 pixels gives 13 cells.
		mapWidth = (widthPixels + 10) / 20;
		mapHeight = (heightPixels + 10) / 20;
		grid = null;
		// The old grid is released before the new allocation.
		System.gc();
		grid = new int[mapWidth][mapHeight];
	}

	static final void setCell(int tileX, int tileY, int cellValue)
	{
		if (tileX < 0)
		{
			return;
		}
		if (tileY < 0)
		{
			return;
		}
		if (tileX >= mapWidth)
		{
			return;
		}
		if (tileY >= mapHeight)
		{
			return;
		}
		// Cells holding 3 are never overwritten; out-of-range writes are ignored.
		if (grid[tileX][tileY] != 3)
		{
			grid[tileX][tileY] = cellValue;
		}
	}

	/**
	 * Anything outside the grid reads as 1, so the edges block.
	 */
	static final int getCell(int tileX, int tileY)
	{
		if (tileX < 0)
		{
			return 1;
		}
		if (tileY < 0)
		{
			return 1;
		}
		if (tileX >= mapWidth)
		{
			return 1;
		}
		if (tileY >= mapHeight)
		{
			return 1;
		}
		return grid[tileX][tileY];
	}

	/**
	 * Tests the four corner cells; the edges at originX + width and originY + height are included.
	 * The cells round down, so a corner a few pixels left of or above the map lies outside it.
	 */
	static final boolean isBlocked(int originX, int originY, int width, int height)
	{
		tileX1 = (originX + 20) / 20 - 1;
		tileX2 = (originX + width + 20) / 20 - 1;
		tileY1 = (originY + 20) / 20 - 1;
		tileY2 = (originY + height + 20) / 20 - 1;
		if (getCell(tileX1, tileY1) != 1 && getCell(tileX1, tileY2) != 1)
		{
			if (getCell(tileX2, tileY1) != 1 && getCell(tileX2, tileY2) != 1)
			{
				return false;
			}
			return true;
		}
		return true;
	}
}
