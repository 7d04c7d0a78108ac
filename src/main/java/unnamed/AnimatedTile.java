/*
 * Draws map decorations made of 20-pixel tiles, each covering rows by cols cells taken from a
 * fixed frame list chosen by its type. The constructor copies that type's list into frameIndexes,
 * rebuilds the shared static sprite when the tile set changes, and can mark the bottom row in
 * CollisionMap. update advances per-tick timers each tick, and paint draws the cells plus an optional
 * overlay sprite using those timers. One static Sprite serves every instance, which works because
 * paint sets its frame and position before every draw. depthKey supplies the draw-order key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedTile {
    /**
     * Frame tables per type, read row by row, left to right. A tile needs at least rows times cols
     * entries in its type's table, or paint indexes past the end; the Alt tables are picked by
     * useAltFrames.
     */
    private static final int[] framesType0 = {60, 72, 84};
    private static final int[] framesType0Alt = {61, 73, 85};
    private static final int[] framesType1 = {74, 75, 86, 87};
    private static final int[] framesType2 = {90};
    private static final int[] framesType2Alt = {91};
    private static final int[] framesType3 = {76, 77, 88, 89};
    private static final int[] framesType3Alt = {78, 79, 88, 89};
    private static final int[] framesType4 = {21};
    private static final int[] framesType4Alt = {58};
    private static final int[] framesType5 = {9};
    private static final int[] framesType6 = {51, 52, 65, 66, 65, 66, 79, 80};
    private static final int[] framesType7 = {53, 67, 81};
    private static final int[] framesType8 = {41, 55, 69};
    private static final int[] framesType11 = {82, 109, 96, 123};
    private static final int[] framesType12 = {108, 109, 122, 123};
    private static final int[] framesType13 = {82, 83, 96, 97};
    private static final int[] framesType14 = {110, 111, 124, 125};
    private static final int[] framesType15 = {103, 104, 117, 119};
    private static final int[] framesType16 = {105, 106, 119, 120};
    private static final int[] framesType17 = {107, 121};
    private static final int[] framesType18 = {78, 82, 68, 68};
    private static final int[] framesType19 = {70, 68};
    private static final int[] framesType20 = {70, 69, 68};
    private static final int[] framesType21 = {71};
    private static final int[] framesType22 = {53, 64};
    /**
     * Cached table lengths used to size frameIndexes in the constructor.
     */
    private static int countType0 = framesType0.length;
    private static int countType1 = framesType1.length;
    private static int countType2 = framesType2.length;
    private static int countType3 = framesType3.length;
    private static int countType4 = framesType4.length;
    private static int countType5 = framesType5.length;
    private static int countType6 = framesType6.length;
    private static int countType7 = framesType7.length;
    private static int countType8 = framesType8.length;
    private static int countType11 = framesType11.length;
    private static int countType12 = framesType12.length;
    private static int countType13 = framesType13.length;
    private static int countType14 = framesType14.length;
    private static int countType15 = framesType15.length;
    private static int countType16 = framesType16.length;
    private static int countType17 = framesType17.length;
    private static final int countType18 = framesType18.length;
    private static final int countType19 = framesType19.length;
    private static final int countType20 = framesType20.length;
    private static final int countType21 = framesType21.length;
    private static final int countType22 = framesType22.length;
    /**
     * Counts AnimatedTile objects built since the last resetCount.
     */
    private static int instanceCount = 0;

    private int rows;
    private int cols;
    private int tileX;
    private int tileY;
    /**
     * Extra vertical pixel shift for the base cells only; the overlay position ignores it.
     */
    private int offsetY = 0;
    private int tileCount;
    private int type;
    private int[] frameIndexes;
    private boolean reversed;
    private boolean hidden = false;
    /**
     * Type 5 timing: idleTimer counts updates up to flashPeriod, then a random roll may start a
     * flash that paint shows while flashTicks counts drawn cells.
     */
    private int idleTimer = 0;
    private int flashTicks = 0;
    private boolean flashing = false;
    private int flashPeriod = 0;
    private boolean hasOverlay = false;
    private Sprite overlay = null;
    /**
     * Replaced only when a tile is built with a different tileSet than the previous one, so every
     * instance paints with the sheet of the most recent switch.
     */
    private static Sprite sharedSprite;
    /**
     * Starts at 0, so the first tile built with set 1, 2 or 3 always creates the sprite.
     */
    private static int lastTileSet = 0;
    private boolean looping;
    private int overlayTicks = 0;
    private int overlayFrame = 0;
    private boolean overlayShown = false;
    /**
     * Per-instance window for looping overlays: hidden until overlayTicks passes loopThreshold,
     * restarted once it passes loopReset.
     */
    private int loopThreshold = 0;
    private int loopReset = 0;
    private int frameIndex = 0;

    /**
     * Restarts the overlay timer. With loop true, random frames show during a timed window;
     * otherwise frames 0 to 5 cycle steadily.
     */
    public final void attachOverlay(Sprite sprite, boolean loop) {
        hasOverlay = true;
        looping = loop;
        overlay = sprite;
        overlayTicks = 0;
        overlayShown = false;
    }

    public final void setHidden(boolean h) {
        hidden = h;
    }

    public static void resetCount() {
        instanceCount = 0;
    }

    public static int getCount() {
        return instanceCount;
    }

    /**
     * Only type 5 has a branch here; paint reads the timers this leaves.
     */
    public final void update() {
        switch (type) {
            case 5:
                idleTimer++;
                if (idleTimer >= flashPeriod) {
                    // A flash is tried once every flashPeriod updates; the timer restarts whether
                    // or not the roll succeeds.
                    if (RandomUtil.nextNonNegative(5) == 3) {
                        flashing = true;
                    }
                    idleTimer = 0;
                }
                break;
        }

        if (hasOverlay) {
            // Example with loopThreshold 20 and loopReset 55: ticks 1 to 20 leave the overlay
            // hidden, ticks 21 to 55 set overlayShown so paint shows it, and at tick 56 the counter
            // drops to 0 and it hides again.
            if (looping) {
                overlayTicks++;
                if (overlayTicks > loopThreshold) {
                    overlayShown = true;
                    if (overlayTicks > loopReset) {
                        overlayTicks = 0;
                        overlayShown = false;
                    }
                }
            } else {
                // The frame advances every 4 updates and wraps after 5, so one 6-frame cycle takes
                // 24 updates.
                overlayTicks++;
                if (overlayTicks >= 4) {
                    overlayTicks = 0;
                    overlayFrame++;
                    if (overlayFrame >= 6) {
                        overlayFrame = 0;
                    }
                }
            }
        }
    }

    // Sort key from the tile's bottom edge in pixels; hidden tiles sort first.
    public final int depthKey(int offset) {
        if (hidden) {
            return 0;
        }
        // Example: tileY 3, rows 2, offset 7 gives (3 + 2) * 20 + 7 = 107.
        return (tileY + rows) * 20 + offset;
    }

    public final void setOffsetY(int y) {
        offsetY = y;
    }

    /**
     * Each cell sits at 20-pixel steps from the tile origin plus the camera offsets and offsetY;
     * for example tileX 2, c 1, camX -30 gives x = 40 + 20 - 30 = 30.
     */
    public final void paint(Graphics g, int camX, int camY) {
        // Restarts the walk so cell (r, c) uses frameIndexes[r * cols + c].
        frameIndex = 0;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (type != 5) {
                    sharedSprite.setFrame(frameIndexes[frameIndex]);
                    sharedSprite.setPosition(tileX * 20 + c * 20 + camX, tileY * 20 + r * 20 + offsetY + camY);
                    sharedSprite.paint(g);
                } else if (flashing) {
                    flashTicks++;
                    sharedSprite.setFrame(framesType5[0]);
                    sharedSprite.setPosition(tileX * 20 + c * 20 + camX, tileY * 20 + r * 20 + offsetY + camY);
                    sharedSprite.paint(g);
                    if (flashTicks >= 5) {
                        flashing = false;
                        flashTicks = 0;
                    }
                }
                // Advances for type 5 too, keeping the row-major index in step even when nothing
                // is drawn.
                frameIndex++;
            }
        }

        if (hasOverlay) {
            // Overlay offsets from the tile's top-left pixel, ignoring offsetY: type 13 at (+25,
            // +20), type 12 at (0, +20), types 19 and 20 at (-5, -8), all others at (+15, 0).
            if (type == 13) {
                overlay.setPosition(tileX * 20 + 20 + 5 + camX, tileY * 20 + 20 + camY);
            } else if (type == 12) {
                overlay.setPosition(tileX * 20 + camX, tileY * 20 + 20 + camY);
            } else if (type == 19 || type == 20) {
                overlay.setPosition(tileX * 20 + camX - 5, tileY * 20 - 8 + camY);
            } else {
                overlay.setPosition(tileX * 20 + 10 + camX + 5, tileY * 20 + camY);
            }

            if (looping) {
                if (overlayShown) {
                    // While visible, a new random frame is picked whenever overlayTicks mod 3 is
                    // 2; otherwise the last frame repeats.
                    if (overlayTicks % 3 == 2) {
                        overlay.setFrame(RandomUtil.nextNonNegative(6));
                    }
                    overlay.paint(g);
                }
            } else {
                overlay.setFrame(overlayFrame);
                overlay.paint(g);
            }
        }
    }

    /**
     * Random timings are drawn per instance, so tiles of the same type flash and loop out of step.
     * lastTileSet is updated only at the end, after the sprite check.
     */
    AnimatedTile(int tileX, int tileY, int type, boolean reversed, boolean useAltFrames, int rows, int cols, boolean blockBottom, int tileCount, int tileSet) {
        this.type = type;

        this.tileX = tileX;
        this.tileY = tileY;

        this.reversed = reversed;
        this.rows = rows;
        this.cols = cols;

        // Rebuilds only on a tile-set change; a tileSet outside 1 to 3 keeps the previous sprite
        // even though lastTileSet still takes the new value.
        if (tileSet != lastTileSet) {
            switch (tileSet) {
                case 1:
                    sharedSprite = new Sprite(Resources.images[0], 20, 20);
                    break;
                case 2:
                    sharedSprite = new Sprite(Resources.images[Resources.imageMap2Opacity], 20, 20);
                    break;
                case 3:
                    sharedSprite = new Sprite(Resources.images[Resources.imageMap3Opacity], 20, 20);
                    break;
            }
        }

        this.tileCount = tileCount;

        // Writes 1 into CollisionMap for tileCount cells along the bottom row, starting at tileX; tileX
        // 4, tileY 2, rows 3, tileCount 2 sets cells (4, 4) and (5, 4).
        if (blockBottom) {
            for (int i = 0; i < this.tileCount; i++) {
                CollisionMap.setCell(this.tileX + i, this.tileY + (this.rows - 1), 1);
            }
        }

        // Copies the chosen table so each instance owns its own array; useAltFrames is checked
        // only for types 0 and 2 to 4, as type 1 has no Alt table.
        switch (this.type) {
            case 0:
                frameIndexes = new int[countType0];
                if (!useAltFrames) {
                    for (int i = 0; i < countType0; i++) {
                        frameIndexes[i] = framesType0[i];
                    }
                } else {
                    for (int i = 0; i < countType0; i++) {
                        frameIndexes[i] = framesType0Alt[i];
                    }
                }
                break;
            case 1:
                frameIndexes = new int[countType1];
                for (int i = 0; i < countType1; i++) {
                    frameIndexes[i] = framesType1[i];
                }
                break;
            case 2:
                frameIndexes = new int[countType2];
                if (!useAltFrames) {
                    for (int i = 0; i < countType2; i++) {
                        frameIndexes[i] = framesType2[i];
                    }
                } else {
                    for (int i = 0; i < countType2; i++) {
                        frameIndexes[i] = framesType2Alt[i];
                    }
                }
                break;
            case 3:
                frameIndexes = new int[countType3];
                if (!useAltFrames) {
                    for (int i = 0; i < countType3; i++) {
                        frameIndexes[i] = framesType3[i];
                    }
                } else {
                    for (int i = 0; i < countType3; i++) {
                        frameIndexes[i] = framesType3Alt[i];
                    }
                }
                break;
            case 4:
                frameIndexes = new int[countType4];
                if (!useAltFrames) {
                    for (int i = 0; i < countType4; i++) {
                        frameIndexes[i] = framesType4[i];
                    }
                } else {
                    for (int i = 0; i < countType4; i++) {
                        frameIndexes[i] = framesType4Alt[i];
                    }
                }
                break;
            case 5:
                frameIndexes = new int[countType5];
                for (int i = 0; i < countType5; i++) {
                    frameIndexes[i] = framesType5[i];
                }
                break;
            case 6:
                frameIndexes = new int[countType6];
                for (int i = 0; i < countType6; i++) {
                    frameIndexes[i] = framesType6[i];
                }
                break;
            case 7:
                frameIndexes = new int[countType7];
                for (int i = 0; i < countType7; i++) {
                    frameIndexes[i] = framesType7[i];
                }
                break;
            case 8:
                frameIndexes = new int[countType8];
                for (int i = 0; i < countType8; i++) {
                    frameIndexes[i] = framesType8[i];
                }
                break;
            case 11:
                frameIndexes = new int[countType11];
                for (int i = 0; i < countType11; i++) {
                    frameIndexes[i] = framesType11[i];
                }
                break;
            case 12:
                frameIndexes = new int[countType12];
                for (int i = 0; i < countType12; i++) {
                    frameIndexes[i] = framesType12[i];
                }
                break;
            case 13:
                frameIndexes = new int[countType13];
                for (int i = 0; i < countType13; i++) {
                    frameIndexes[i] = framesType13[i];
                }
                break;
            case 14:
                frameIndexes = new int[countType14];
                for (int i = 0; i < countType14; i++) {
                    frameIndexes[i] = framesType14[i];
                }
                break;
            case 15:
                frameIndexes = new int[countType15];
                for (int i = 0; i < countType15; i++) {
                    frameIndexes[i] = framesType15[i];
                }
                break;
            case 16:
                frameIndexes = new int[countType16];
                for (int i = 0; i < countType16; i++) {
                    frameIndexes[i] = framesType16[i];
                }
                break;
            case 17:
                frameIndexes = new int[countType17];
                for (int i = 0; i < countType17; i++) {
                    frameIndexes[i] = framesType17[i];
                }
                break;
            case 18:
                frameIndexes = new int[countType18];
                for (int i = 0; i < countType18; i++) {
                    frameIndexes[i] = framesType18[i];
                }
                break;
            case 19:
                frameIndexes = new int[countType19];
                for (int i = 0; i < countType19; i++) {
                    frameIndexes[i] = framesType19[i];
                }
                break;
            case 20:
                frameIndexes = new int[countType20];
                for (int i = 0; i < countType20; i++) {
                    frameIndexes[i] = framesType20[i];
                }
                break;
            case 21:
                frameIndexes = new int[countType21];
                for (int i = 0; i < countType21; i++) {
                    frameIndexes[i] = framesType21[i];
                }
                break;
            case 22:
                frameIndexes = new int[countType22];
                for (int i = 0; i < countType22; i++) {
                    frameIndexes[i] = framesType22[i];
                }
                break;
        }

        idleTimer = 0;
        flashing = false;
        flashTicks = 0;
        flashPeriod = RandomUtil.nextNonNegative(20) + 10;
        loopThreshold = RandomUtil.nextNonNegative(10) + 15;
        loopReset = RandomUtil.nextNonNegative(10) + 50;
        // The count rises only after full setup, and recording lastTileSet last makes the next tile
        // compare against this set.
        instanceCount++;
        lastTileSet = tileSet;
    }
}
