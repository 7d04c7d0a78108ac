package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers with fixed-size state: a jagged line, a pool of rising images, a brightened image
 * strip and one sliding text with a shadow.
 */
public final class EffectPool {

    /**
     * Pool size. When all 30 slots have been handed out, addEffect wraps to slot 0 and overwrites
     * it, whether or not that effect has finished.
     */
    private static final int MAX = 30;

    /**
     * Draws a jagged line from (x1, y1) to (x2, y2): every few steps a vertex
     * is placed with a random offset and joined to the previous one.
     */
    public static final void drawWaveLine(Graphics g, int maxSteps,
            int jitterRange, int x1, int y1, int x2, int y2, int color) {
        int curX1 = x1, curY1 = y1;
        int dx = x2 - x1, dy = y2 - y1;
        // One step per pixel along the longer axis. When both ends are the same point, steps is 0,
        // the loop never runs and nothing is drawn.
        int steps = Math.abs(dx) > Math.abs(dy) ? Math.abs(dx) : Math.abs(dy);
        int countdown = RandomUtil.nextNonNegative(maxSteps);
        int stepX, stepY;
        if (steps != 0) {
            // The per-step increment is in 1/256 pixel units, equal to (dx << 8) / steps. For
            // example dx = 10 and steps = 20 gives 655360 / 5120 = 128, half a pixel. dx << 16
            // only fits in an int while |dx| < 32768.
            stepX = (dx << 8 << 8) / (steps << 8);
            stepY = (dy << 8 << 8) / (steps << 8);
        } else {
            stepX = stepY = 0;
        }
        // The running position uses the same 1/256 units; >> 8 turns it back into pixels.
        int subX = x1 << 8, subY = y1 << 8;
        for (int i = 1; i <= steps; i++) {
            subX += stepX;
            subY += stepY;
            if (countdown > 0) {
                countdown--;
            } else {
                countdown = RandomUtil.nextNonNegative(maxSteps);
                int nextX = subX >> 8;
                int nextY = subY >> 8;
                nextX += RandomUtil.nextBelow(jitterRange);
                nextY += RandomUtil.nextBelow(jitterRange);
                g.setColor(color);
                g.drawLine(curX1, curY1, nextX, nextY);
                curX1 = nextX;
                curY1 = nextY;
            }
            // The last segment always ends on the exact (x2, y2), so jitter never leaves the line
            // short of its end point.
            if (i == steps) {
                g.drawLine(curX1, curY1, x2, y2);
            }
        }
    }
    private static int nextSlot = 0;
    private static int[][] positions = new int[MAX][2];
    private static int[] lifetime = new int[MAX];
    private static boolean[] alive = new boolean[MAX];
    private static Image[] images = new Image[MAX];
    private static int[] halfH = new int[MAX];
    private static int[] halfW = new int[MAX];
    private static int pixel;
    private static int alpha;
    private static int red;
    private static int green;
    private static int blue;
    private static int baseBoost;
    private static int column;
    private static int width;
    private static int height;
    private static int bandWidth;

    public static final void addEffect(Image image, int x, int y) {
        if (nextSlot >= MAX) {
            nextSlot = 0;
        }
        images[nextSlot] = image;
        positions[nextSlot][0] = x;
        positions[nextSlot][1] = y;
        alive[nextSlot] = true;
        lifetime[nextSlot] = 0;
        // Half sizes are cached so drawEffects can centre each image on its (x, y).
        halfH[nextSlot] = image.getHeight() >> 1;
        halfW[nextSlot] = image.getWidth() >> 1;
        nextSlot++;
    }

    public static final void updateEffects() {
        for (int n = 0; n < MAX; n++) {
            if (!alive[n]) {
                continue;
            }
            // Each effect rises 3 px per update. lifetime reaches 51 on the 17th update, so an
            // effect lives 17 updates and moves 51 px up.
            positions[n][1] -= 3;
            lifetime[n] += 3;
            if (lifetime[n] >= 50) {
                alive[n] = false;
            }
        }
    }

    public static final void drawEffects(Graphics g) {
        for (int n = 0; n < MAX; n++) {
            if (!alive[n]) {
                continue;
            }
            // Positions are in world coordinates, so the camera is subtracted. Anchor 0 means
            // top-left.
            g.drawImage(images[n],
                    positions[n][0] - halfW[n] - MainCanvas.cameraX,
                    positions[n][1] - halfH[n] - MainCanvas.cameraY,
                    0);
        }
    }
    private static int[] pixels;

    /**
     * Copies a vertical strip of the image and brightens its opaque pixels,
     * strongest in the middle columns of the strip.
     */
    public static final Image createTintedImage(Image src, int boost, int srcX, int blockSize) {
        width = blockSize;
        if (srcX < 0) {
            srcX = 0;
        }
        // Clamps the strip to the image. A strip that starts at or past the right edge has width 0
        // or less and gives null.
        if (srcX + width >= src.getWidth()) {
            width = src.getWidth() - srcX;
        }
        if (width <= 0) {
            return null;
        }
        // The strip is split into eight bands of width / 8 columns. Columns are counted from 1. A
        // column on a band boundary, or any column when the width is under 8 (bandWidth 0),
        // matches no branch and keeps the previous boost: the argument for the first pixel,
        // otherwise the last pixel's boost. With width 16: column 1 gets +50, 3 gets +60, 5 gets
        // +70, 7 and 9 get +90, 11 gets +70, 13 gets +60, 15 gets +50.
        bandWidth = width >> 3;
        height = src.getHeight();
        baseBoost = 50;
        column = 0;
        pixels = new int[width * height];
        src.getRGB(pixels, 0, width, srcX, 0, width, height);
        for (int k = 0; k < pixels.length; k++) {
            pixel = pixels[k];
            // This is an arithmetic shift, so alpha is negative for alpha bytes of 128 and up.
            // Shifting back by << 24 restores the same byte. Only fully transparent pixels give 0.
            alpha = pixel >> 24;
            red = pixel >> 16 & 0xFF;
            green = pixel >> 8 & 0xFF;
            blue = pixel & 0xFF;
            if (k % width == 0) {
                column = 0;
            }
            column++;
            if (alpha == 0) {
                continue;
            }
            if (column < bandWidth) {
                boost = baseBoost;
            } else if (column > bandWidth && column < (bandWidth << 1)) {
                boost = baseBoost + 10;
            } else if (column > (bandWidth << 1) && column < bandWidth * 3) {
                boost = baseBoost + 20;
            } else if (column > bandWidth * 3 && column < (bandWidth << 2)) {
                boost = baseBoost + 40;
            } else if (column > (bandWidth << 2) && column < bandWidth * 5) {
                boost = baseBoost + 40;
            } else if (column > bandWidth * 5 && column < bandWidth * 6) {
                boost = baseBoost + 20;
            } else if (column > bandWidth * 6 && column < bandWidth * 7) {
                boost = baseBoost + 10;
            } else if (column > bandWidth * 7 && column < (bandWidth << 3)) {
                boost = baseBoost;
            }
            // Each channel is capped at 255. The else branch sets it to exactly 255.
            if (red + boost < 255) {
                red += boost;
            } else {
                red += 255 - red;
            }
            if (green + boost < 255) {
                green += boost;
            } else {
                green += 255 - green;
            }
            if (blue + boost < 255) {
                blue += boost;
            } else {
                blue += 255 - blue;
            }
            // The fields do not overlap, so + gives the same bits as |, including when alpha is
            // negative.
            pixels[k] = (alpha << 24) + (red << 16) + (green << 8) + blue;
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    static final void releaseBuffers() {
        // Drops this class's reference to the last strip's pixel array.
        pixels = null;
        System.gc();
    }
    private static BitmapFont font = null;
    private static int textX = 0;
    private static BitmapFont shadowFont = null;
    private static boolean paused = false;
    private static int screenWidth = 0;
    private static int textWidth = 0;
    private static int startX = 0;
    private static int textY = 0;

    private static String bannerText = "";
    private static int pauseTicks = 0;
    private static int slideX = 0;
    private static int shadowDx = 10;
    private static int shadowDy = 4;
    private static int pauseLength = 40;

    /**
     * Starts a text that slides in from the left, pauses around the centre
     * and then slides on out of the screen, drawn over a shadow copy.
     */
    public static final void showText(BitmapFont textFont, BitmapFont shadowTextFont, int slot, String text, int canvasWidth) {
        // The last argument is stored as the screen width, and slot is not read. The text starts
        // fully off the left edge (startX = -textWidth).
        screenWidth = canvasWidth;
        bannerText = text;
        paused = false;
        bannerActive = true;
        font = textFont;
        shadowFont = shadowTextFont;
        startX = -(textWidth = font.stringWidth(bannerText));
        textY = 50;
        slideX = 0;
        pauseTicks = 0;
        // textX is the left x that would centre the text. The pause is triggered by comparing
        // against it.
        textX = (screenWidth >> 1) - (textWidth >> 1);
        // The shadow offset is a quarter of the text width and a quarter of the font height. The
        // pause lasts textWidth ticks.
        shadowDx = (textWidth >> 2);
        pauseLength = textWidth;
        shadowDy = (font.getHeight() >> 2);
    }

    public static void updateText() {
        if (!bannerActive) {
            return;
        }
        // Pauses at most once, because pauseTicks grows in the same call. For a screen width of
        // 240 and a text width of 60: textX = 90, slideX jumps to 120, and the text is drawn at x
        // = 60.
        if (startX + slideX + 13 + (textWidth >> 1) >= textX && pauseTicks == 0) {
            paused = true;
            slideX = textX + (textWidth >> 1);
        }
        if (!paused) {
            slideX += 13;
        }
        // During the pause the text still creeps 1 px per tick.
        if (paused) {
            slideX++;
            if (++pauseTicks >= pauseLength) {
                paused = false;
            }
        }
        // Ends once slideX passes screenWidth. The text is then drawn at x greater than
        // screenWidth - textWidth.
        if (slideX > screenWidth) {
            bannerActive = false;
        }
    }
    /**
     * The text update and draw run only while bannerActive is true.
     */
    private static boolean bannerActive = false;

    public static void drawText(Graphics graphics) {
        if (!bannerActive) {
            return;
        }
        // startX is -textWidth, so this is screenWidth - slideX + shadowDx. The shadow moves in
        // the opposite direction from the text.
        shadowFont.drawString(graphics, startX + screenWidth + textWidth - slideX + shadowDx, textY + shadowDy, bannerText);
        font.drawString(graphics, startX + slideX, textY, bannerText);
    }
}
