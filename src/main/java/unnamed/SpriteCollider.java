package unnamed;

/**
 * Boxes are packed four ints per index: left, top, width, height. Cells hold two ints per index,
 * left / 20 and top / 20, as coarse cells used to skip distant pairs.
 */
public final class SpriteCollider
{
    private static int[] boxes = null;
    private static int boxCount;
    private static int base = 0;
    private int left;
    private int top;
    private int width;
    private int height;
    private int otherLeft;
    private int otherTop;
    private int otherWidth;
    private int otherHeight;
    private int absDx;
    private int absDy;
    private int dx;
    private int dy;
    private static int[] cells;
    private static boolean[] sides = new boolean[4];

    static final void allocate(int count)
    {
        boxCount = count;
        boxes = null;
        // The old array is released and collected before the new ones are allocated, so both need
        // not fit in memory at once.
        System.gc();
        boxes = new int[count << 2];
        cells = new int[count << 1];
    }

    static final void setBox(int index, int left, int top, int width, int height)
    {
        base = index << 2;
        boxes[base] = left;
        boxes[base + 1] = top;
        boxes[base + 2] = width;
        boxes[base + 3] = height;
        // Example: left 45 and top 130 give cell 2, 6.
        cells[index << 1] = left / 20;
        cells[(index << 1) + 1] = top / 20;

        // The side flags are static; they are cleared here and at the start of collideSides.
        for (int i = 0; i < 4; i++)
            sides[i] = false;
    }

    /**
     * Returns the shared static array. Flags 0 and 1 come from vertical offsets and 2 and 3 from
     * horizontal ones, and a later overlapping box overwrites what an earlier one set.
     */
    final boolean[] collideSides(int index)
    {
        base = index << 2;
        left = boxes[base];
        top = boxes[base + 1];
        width = boxes[base + 2];
        height = boxes[base + 3];
        for (int i = 0; i < 4; i++)
            sides[i] = false;

        for (int other = 0; other < boxCount; other++)
        {
            if (other == index)
                continue;
            // Only boxes near enough to overlap are tested: within 1 cell plus 1 for every 20 px
            // of the larger size on each axis, so 2 cells for boxes of 20 to 39 px.
            int reachX = 1 + Math.max(width, boxes[(other << 2) + 2]) / 20;
            int reachY = 1 + Math.max(height, boxes[(other << 2) + 3]) / 20;
            if (cells[other << 1] < cells[index << 1] - reachX || cells[other << 1] > cells[index << 1] + reachX)
                continue;
            if (cells[(other << 1) + 1] < cells[(index << 1) + 1] - reachY || cells[(other << 1) + 1] > cells[(index << 1) + 1] + reachY)
                continue;

            base = other << 2;
            otherLeft = boxes[base];
            otherTop = boxes[base + 1];
            otherWidth = boxes[base + 2];
            otherHeight = boxes[base + 3];
            dx = left - otherLeft;
            dy = top - otherTop;
            absDx = Math.abs(left - otherLeft);
            absDy = Math.abs(top - otherTop);
            // Overlap compares the distance between top-left corners with the size of the box
            // that starts first on each axis; the far edge counts. The axis with the larger
            // distance decides which pair of flags is set.
            if (absDx <= (dx < 0 ? width : otherWidth) && absDy <= (dy < 0 ? height : otherHeight))
            {
                if (absDx >= absDy)
                {
                    if (dx < 0)
                        sides[2] = true;
                    else
                        sides[2] = false;
                    if (dx >= 0)
                        sides[3] = true;
                    else
                        sides[3] = false;
                }
                else
                {
                    if (dy < 0)
                        sides[0] = true;
                    else
                        sides[0] = false;
                    if (dy >= 0)
                        sides[1] = true;
                    else
                        sides[1] = false;
                }
            }
        }

        return sides;
    }

}
