import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/*
 * An animated map decoration of rows by cols 20-pixel cells cut from the env tile sheet, with an
 * optional overlay sprite (lightning, sparks, steam); the touch version's twin of
 * unnamed/AnimatedTile. Type 5 is a lamp that flashes now and then. One static Sprite over the
 * tile sheet serves every instance; paint sets its frame and position before each draw.
 */
public final class MapObject
{
    // Sheet frames of each type, row by row, left to right; types 9 and 10 do not exist.
    private static final int[][] frameTables = {
        {60, 72, 84}, {74, 75, 86, 87}, {90}, {76, 77, 88, 89}, {21}, {9},
        {51, 52, 65, 66, 65, 66, 79, 80}, {53, 67, 81}, {41, 55, 69}, null, null,
        {82, 109, 96, 123}, {108, 109, 122, 123}, {82, 83, 96, 97}, {110, 111, 124, 125},
        {103, 104, 117, 119}, {105, 106, 119, 120}, {107, 121}, {78, 82, 68, 68}, {70, 68},
        {70, 69, 68}, {71}, {53, 64}};

    private static int instanceCount = 0;
    private static Sprite sharedSprite;
    // The tile set the shared sprite was made from; 0 = none yet.
    private static int lastTileSet = 0;

    private int rows;
    private int cols;
    private int tileX;
    private int tileY;
    private int type;
    private int[] frameIndexes;
    // Type 5: every flashPeriod updates a roll may start a flash that lasts 5 drawn cells.
    private int idleTimer = 0;
    private int flashTicks = 0;
    private boolean flashing = false;
    private int flashPeriod = 0;
    private boolean hasOverlay = false;
    private Sprite overlay = null;
    private boolean looping;
    private int overlayTicks = 0;
    private int overlayFrame = 0;
    private boolean overlayShown = false;
    // A looping overlay shows random frames while overlayTicks is past loopThreshold and
    // restarts hidden after loopReset.
    private int loopThreshold = 0;
    private int loopReset = 0;

    // With blockBottom the cells of the bottom row are marked blocked in CollisionMap.
    MapObject(int tileX, int tileY, int type, int rows, int cols, boolean blockBottom, int tileSet)
    {
        this.tileX = tileX;
        this.tileY = tileY;
        this.type = type;
        this.rows = rows;
        this.cols = cols;
        if (tileSet != lastTileSet)
        {
            switch (tileSet)
            {
                case 1:
                    sharedSprite = new Sprite(AssetLoader.images[AssetLoader.imageMapOpacity], 20, 20);
                    break;
                case 2:
                    sharedSprite = new Sprite(AssetLoader.images[AssetLoader.imageMap2Opacity], 20, 20);
                    break;
                case 3:
                    sharedSprite = new Sprite(AssetLoader.images[AssetLoader.imageMap3Opacity], 20, 20);
                    break;
            }
        }
        if (blockBottom)
        {
            for (int i = 0; i < cols; i++)
                CollisionMap.setCell(tileX + i, tileY + rows - 1, 1);
        }
        frameIndexes = new int[frameTables[type].length];
        for (int i = 0; i < frameIndexes.length; i++)
            frameIndexes[i] = frameTables[type][i];
        flashPeriod = RandomUtil.nextBounded(20) + 10;
        loopThreshold = RandomUtil.nextMod(10) + 15;
        loopReset = RandomUtil.nextMod(10) + 50;
        instanceCount++;
        lastTileSet = tileSet;
    }

    // Looping overlays flicker in a timed window; the others cycle frames 0 to 5.
    public final void attachOverlay(Sprite sprite, boolean loop)
    {
        hasOverlay = true;
        looping = loop;
        overlay = sprite;
        overlayTicks = 0;
        overlayShown = false;
    }

    public static void resetCount()
    {
        instanceCount = 0;
    }

    public static int getCount()
    {
        return instanceCount;
    }

    public final void update()
    {
        if (type == 5)
        {
            idleTimer++;
            if (idleTimer >= flashPeriod)
            {
                if (RandomUtil.nextBounded(5) == 3)
                    flashing = true;
                idleTimer = 0;
            }
        }
        if (hasOverlay)
        {
            overlayTicks++;
            if (looping)
            {
                if (overlayTicks > loopThreshold)
                {
                    overlayShown = true;
                    if (overlayTicks > loopReset)
                    {
                        overlayTicks = 0;
                        overlayShown = false;
                    }
                }
            }
            else if (overlayTicks >= 4)
            {
                overlayTicks = 0;
                overlayFrame++;
                if (overlayFrame >= 6)
                    overlayFrame = 0;
            }
        }
    }

    // Draw-order key: the bottom edge in pixels plus the camera offset.
    public final int getDepthY(int offset)
    {
        return (tileY + rows) * 20 + offset;
    }

    public final void paint(Graphics g, int camX, int camY)
    {
        int frameIndex = 0;
        for (int r = 0; r < rows; r++)
        {
            for (int c = 0; c < cols; c++)
            {
                if (type != 5 || flashing)
                {
                    sharedSprite.setFrame(frameIndexes[frameIndex]);
                    sharedSprite.setPosition(tileX * 20 + c * 20 + camX, tileY * 20 + r * 20 + camY);
                    sharedSprite.paint(g);
                    if (type == 5 && ++flashTicks >= 5)
                    {
                        flashing = false;
                        flashTicks = 0;
                    }
                }
                frameIndex++;
            }
        }
        if (hasOverlay)
        {
            if (type == 13)
                overlay.setPosition(tileX * 20 + 25 + camX, tileY * 20 + 20 + camY);
            else if (type == 12)
                overlay.setPosition(tileX * 20 + camX, tileY * 20 + 20 + camY);
            else if (type == 19 || type == 20)
                overlay.setPosition(tileX * 20 + camX - 5, tileY * 20 - 8 + camY);
            else
                overlay.setPosition(tileX * 20 + 15 + camX, tileY * 20 + camY);
            if (looping)
            {
                if (overlayShown)
                {
                    if (overlayTicks % 3 == 2)
                        overlay.setFrame(RandomUtil.nextBounded(6));
                    overlay.paint(g);
                }
            }
            else
            {
                overlay.setFrame(overlayFrame);
                overlay.paint(g);
            }
        }
    }
}
