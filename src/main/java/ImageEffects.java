/*
 * Runs four effects on shared static state. The first is a pool of up to 30 rising sprites that
 * addSprite fills, updateSprites moves and ages once per tick, and drawSprites paints relative to
 * the camera. The second draws a jittered zigzag line, and the third brightens a vertical strip of
 * an image in eight bands and returns the strip as a new image. The fourth is a text banner that
 * startBanner sets up, updateBanner advances each tick and drawBanner paints with a mirrored
 * shadow. Because the state is static, only one banner runs at a time, and each createShimmerImage
 * call replaces the previous pixel buffer until releaseBuffer drops it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageEffects {
    /**
     * Slot that addSprite writes next. It wraps to 0 after slot 29, so the 31st sprite overwrites
     * the first one even if that sprite is still alive.
     */
    private static int nextImageSlot = 0;
    /**
     * Slot i of positions, lifetimes, alive, images, halfWidths and halfHeights all describe the
     * same sprite.
     */
    private static int[][] positions = new int[30][2];
    private static int[] lifetimes = new int[30];
    private static boolean[] alive = new boolean[30];
    private static Image[] images = new Image[30];
    private static int[] halfHeights = new int[30];
    private static int[] halfWidths = new int[30];
    /**
     * Scratch values for createShimmerImage. Each call overwrites them, and pixelBuffer keeps the
     * last result's pixels until releaseBuffer.
     */
    private static int pixelColor;
    private static int alphaValue;
    private static int red;
    private static int green;
    private static int blue;
    private static int baseBrightness;
    private static int column;
    private static int regionWidth;
    private static int regionHeight;
    private static int bandWidth;
    private static int[] pixelBuffer;
    /**
     * Defaults only: startBanner recomputes shadowDx, shadowDy and holdDuration from the text
     * width and the font height.
     */
    private static int shadowDx = 10;
    private static int shadowDy = 4;
    private static int holdDuration = 40;
    private static int bannerCenterX = 0;
    private static BitmapFont bannerFont = null;
    private static BitmapFont shadowFont = null;
    private static boolean bannerActive = false;
    private static boolean bannerHolding = false;
    private static int bannerStartX = 0;
    private static int bannerBaseY = 0;
    private static int bannerWidth = 0;
    private static int textWidth = 0;
    private static int slideX = 0;
    private static int holdTicks = 0;
    private static String bannerText = "";

    public static final void addSprite(Image image, int x, int y) {
        if (nextImageSlot >= 30) {
            nextImageSlot = 0;
        }

        images[nextImageSlot] = image;
        positions[nextImageSlot][0] = x;
        positions[nextImageSlot][1] = y;
        alive[nextImageSlot] = true;
        lifetimes[nextImageSlot] = 0;
        // Storing half sizes lets drawSprites center the image on x, y instead of placing its
        // top-left corner there.
        halfHeights[nextImageSlot] = image.getHeight() >> 1;
        halfWidths[nextImageSlot] = image.getWidth() >> 1;
        ++nextImageSlot;
    }

    public static final void updateSprites() {
        for (int index = 0; index < 30; ++index) {
            if (alive[index]) {
                // Each tick a sprite rises 3 px and ages 3. It dies on the 17th tick (3 × 17 = 51
                // ≥ 50), having risen 51 px.
                positions[index][1] -= 3;
                lifetimes[index] += 3;
                if (lifetimes[index] >= 50) {
                    alive[index] = false;
                }
            }
        }
    }

    public static final void drawSprites(Graphics graphics) {
        for (int index = 0; index < 30; ++index) {
            if (alive[index]) {
                // Anchor 0 is treated as top-left, so subtracting the half sizes centers the
                // image, and subtracting the camera turns world coordinates into screen
                // coordinates.
                graphics.drawImage(images[index],
                        positions[index][0] - halfWidths[index] - MainCanvas.cameraX,
                        positions[index][1] - halfHeights[index] - MainCanvas.cameraY, 0);
            }
        }
    }

    /* Zigzag Line */
    public static final void drawWaveLine(Graphics graphics, int maxSteps, int jitterRange,
                                          int x1, int y1, int x2, int y2, int color) {
        // The longer axis sets the number of steps, so each step advances at most one pixel on
        // either axis.
        int dx = x2 - x1;
        int dy = y2 - y1;
        int steps;
        if (Math.abs(dx) > Math.abs(dy)) {
            steps = Math.abs(dx);
        } else {
            steps = Math.abs(dy);
        }

        int gap = RandomUtil.nextBounded(maxSteps);
        int stepX;
        int stepY;
        if (steps != 0) {
            // Per-step increments in 1/256 pixel. For example, dx = 10, dy = 4 and steps = 10 give
            // stepX = 655360 / 2560 = 256 (1 px) and stepY = 262144 / 2560 = 102 (about 0.4 px).
            stepX = (dx << 8 << 8) / (steps << 8);
            stepY = (dy << 8 << 8) / (steps << 8);
        } else {
            stepX = 0;
            stepY = 0;
        }

        // px and py hold the exact position on the straight line, also in 1/256 pixel. Only the
        // drawn vertices get jitter, so the error never accumulates.
        int px = x1 << 8;
        int py = y1 << 8;

        for (int step = 1; step <= steps; ++step) {
            px += stepX;
            py += stepY;
            // gap counts down the steps until the next vertex. Each vertex draws a segment from
            // the previous vertex to a jittered point near the straight line.
            if (gap > 0) {
                --gap;
            } else {
                gap = RandomUtil.nextBounded(maxSteps);
                int nx = (px >> 8) + RandomUtil.nextMod(jitterRange);
                int ny = (py >> 8) + RandomUtil.nextMod(jitterRange);
                graphics.setColor(color);
                graphics.drawLine(x1, y1, nx, ny);
                x1 = nx;
                y1 = ny;
            }

            // The last step always joins the final vertex to the exact endpoint. With zero steps
            // the loop never runs and nothing is drawn.
            if (step == steps) {
                graphics.drawLine(x1, y1, x2, y2);
            }
        }
    }

    /* Shine effect */
    public static final Image createShimmerImage(Image image, int boost, int srcX, int width) {
    	// Clips the requested strip to the image. For example, srcX = -5 with width 20 becomes
    	// srcX = 0 with width 15, and any strip reaching the right edge is cut to image width
    	// minus srcX.
    	ImageEffects.regionWidth = width;
        if (srcX < 0) {
            ImageEffects.regionWidth = ImageEffects.regionWidth + srcX;
            srcX = 0;
        }
        
        if ((srcX + ImageEffects.regionWidth) >= image.getWidth()) {
        	ImageEffects.regionWidth = image.getWidth() - srcX;
        }
        
        // Nothing of the strip lies inside the image, so no image is made.
        if (ImageEffects.regionWidth <= 0) {
            return null;
        }

        // The strip is split into eight bands of regionWidth / 8 columns each.
        bandWidth = ImageEffects.regionWidth >> 3;
        regionHeight = image.getHeight();
        baseBrightness = 50;
        column = 0;
        pixelBuffer = new int[ImageEffects.regionWidth * regionHeight];
        image.getRGB(pixelBuffer, 0, ImageEffects.regionWidth, srcX, 0, ImageEffects.regionWidth, regionHeight);

        for (int pixelIndex = 0; pixelIndex < pixelBuffer.length; ++pixelIndex) {
            // The shift sign-extends, so alpha of 128 or more gives a negative alphaValue.
            // Shifting it back left by 24 when the pixel is rebuilt restores the same top byte.
            ImageEffects.alphaValue = (pixelColor = pixelBuffer[pixelIndex]) >> 24;
            red = pixelColor >> 16 & 255;
            green = pixelColor >> 8 & 255;
            blue = pixelColor & 255;
            // column restarts at each row and is 1-based after the increment, so the first pixel
            // of a row is column 1.
            if (pixelIndex % ImageEffects.regionWidth == 0) {
                column = 0;
            }

            ++column;
            if (ImageEffects.alphaValue != 0) {
                // Boosts run 50, 60, 70, 90, 90, 70, 60, 50 across the bands, so the middle is
                // brightest. A column equal to a multiple of bandWidth matches no branch and keeps
                // the previous boost. When regionWidth is below 8, bandWidth is 0 and the passed
                // boost applies to every pixel.
                if (column < bandWidth) {
                    boost = baseBrightness;
                } else if (column > bandWidth && column < bandWidth << 1) {
                    boost = baseBrightness + 10;
                } else if (column > bandWidth << 1 && column < bandWidth * 3) {
                    boost = baseBrightness + 20;
                } else if (column > bandWidth * 3 && column < bandWidth << 2) {
                    boost = baseBrightness + 40;
                } else if (column > bandWidth << 2 && column < bandWidth * 5) {
                    boost = baseBrightness + 40;
                } else if (column > bandWidth * 5 && column < bandWidth * 6) {
                    boost = baseBrightness + 20;
                } else if (column > bandWidth * 6 && column < bandWidth * 7) {
                    boost = baseBrightness + 10;
                } else if (column > bandWidth * 7 && column < bandWidth << 3) {
                    boost = baseBrightness;
                }

                // Each channel saturates at 255. For example, red 220 with boost 50 becomes 255,
                // not 270.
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

                pixelBuffer[pixelIndex] = (ImageEffects.alphaValue << 24) + (red << 16) + (green << 8) + blue;
            }
        }
        
        // Fully transparent pixels were left untouched. processAlpha true keeps each pixel's alpha
        // in the new image.
        return Image.createRGBImage(pixelBuffer, ImageEffects.regionWidth, regionHeight, true);
    }

    /* Frees the shine effect buffer */
    static final void releaseBuffer() {
        // Drops the last shimmer pixels and asks for a collection, since the buffer holds width ×
        // height ints.
        pixelBuffer = null;
        System.gc();
    }

    public static final void startBanner(BitmapFont bannerFont, BitmapFont shadowFont,
                                         int slot, String text, int width) {
        bannerWidth = width;
        bannerText = text;
        bannerHolding = false;
        bannerActive = true;
        ImageEffects.bannerFont = bannerFont;
        ImageEffects.shadowFont = shadowFont;
        // The text starts one full text width off the left edge, because drawBanner places it at
        // bannerStartX + slideX.
        bannerStartX = -(textWidth = ImageEffects.bannerFont.stringWidth(bannerText));
        bannerBaseY = 50;
        slideX = 0;
        holdTicks = 0;
        // The left x at which the text would be centered. For example, width 240 and textWidth 100
        // give 70.
        bannerCenterX = (bannerWidth >> 1) - (textWidth >> 1);
        // Longer texts get a larger shadow offset and a longer hold, in ticks equal to the text
        // width in pixels.
        ImageEffects.shadowDx = textWidth >> 2;
        holdDuration = textWidth;
        shadowDy = ImageEffects.bannerFont.getHeight() >> 2;
    }

    /* Banner slide */
    public static void updateBanner() {
        if (!bannerActive) {
            return;
        }

        // Checked before moving: if the next 13-px step would carry the text past the hold point,
        // the text snaps there and holds. With width 240 and textWidth 100, slideX runs 0, 13 …
        // 117, then snaps to 120. The holdTicks check lets a banner hold only once.
        if (bannerStartX + slideX + 13 + (textWidth >> 1) >= bannerCenterX && holdTicks == 0) {
            bannerHolding = true;
            slideX = bannerCenterX + (textWidth >> 1);
        }

        if (!bannerHolding) {
            slideX += 13;
        }

        if (bannerHolding) {
            // During the hold the text still creeps 1 px per tick. In the example it reaches
            // slideX 220 after 100 ticks, then resumes 13-px steps.
            ++slideX;
            
            if (++holdTicks >= holdDuration) {
                bannerHolding = false;
            }
        }

        // The banner ends once slideX passes the width, so at most a sliver of the text remains in
        // view.
        if (slideX > bannerWidth) {
            bannerActive = false;
        }

    }

    /* Banner slide */
    public static void drawBanner(Graphics graphics) {
        if (!bannerActive) {
            return;
        }

        // Since bannerStartX is -textWidth, the shadow sits at width - slideX + shadowDx and
        // slides leftward as the text slides right. It is drawn first so the text paints over it.
        ImageEffects.shadowFont.draw(graphics, bannerStartX + bannerWidth + textWidth - slideX + shadowDx, bannerBaseY + shadowDy, bannerText);
        ImageEffects.bannerFont.draw(graphics, bannerStartX + slideX, bannerBaseY, bannerText);
    }
}
