/*
 * Draws a dialog window from a three-part frame sprite (frame 0 top, frame 1 tiled body, frame 2
 * bottom) with optional scroll arrows. It also draws title boxes built from a left cap, a repeated
 * tile and a right cap. init stores the images and their sizes and must run before any drawing.
 * setOrigin then sets the window position and body height that paintWindow reads, recomputes
 * contentX and lays out the buttons again through ModeButtonHandler. drawTitledBox records its
 * position and total width for the getters, while fitText and measureWidth compute the same width
 * without drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TextWindow {

    public static int frameHeight;
    public static int frameWidth;
    public static int centeredX;
    private static int leftWidth;
    private static int rightWidth;
    private static int tileWidth;

    public static int capHeight;


    public static int markerWidth;
    public static int markerHeight;

    public static int contentX;

    private static int arrowHeight;
    public static int offsetY;
    private static Sprite frameSprite;
    private static Image tileImage;
    private static Image leftImage;
    private static Image rightImage;
    private static Image markerImage;
    private static Sprite arrowSprite;
    public static boolean initialized = false;
    private static int tileIndex = 0;
    private static int originX = 0;
    public static int topY = 0;
    private static int bodyHeight = 0;
    private static int textTiles = 0;
    private static int textWidth = 0;
    private static int[] savedClip = new int[4];
    private static int textX, textY;
    private static int totalWidth = -1;
    private static int measuredWidth = 0;

    public static void init(Sprite frame, Image tile, Image left, Image right, Image marker, Sprite arrows) {
        initialized = true;
        // Centres a 216 px frame on the canvas: a 240 px canvas gives 12.
        centeredX = (MainCanvas.canvasWidth - 216) >> 1;

        System.out.println("MainCanvas.CANVAS_WIDTH: " + MainCanvas.canvasWidth);
        System.out.println("LevelResources.SPR_WINDOW_FRAME_WH: 216");
        System.out.println("nastavi CENTERED_X na: " + centeredX);

        frameSprite = frame;
        tileImage = tile;
        leftImage = left;
        rightImage = right;
        markerImage = marker;
        arrowSprite = arrows;


        markerWidth = marker.getWidth();
        markerHeight = marker.getHeight();

        leftWidth = left.getWidth();
        rightWidth = right.getWidth();
        tileWidth = tile.getWidth();
        capHeight = left.getHeight();
        // Height of the top and bottom frame pieces, and the step between body tiles; frameWidth
        // matches the 216 used for centeredX.
        frameHeight = 18;
        frameWidth = 216;
        arrowHeight = arrows.getHeight();
        // Equals originX + (frameWidth - markerWidth) / 2, which centres the marker image in the
        // frame. It depends on originX, so setOrigin recomputes it.
        contentX = originX + (frameWidth - markerWidth >> 1);
    }

    public static void recenter() {
        centeredX = (MainCanvas.canvasWidth - 216) >> 1;
    }

    public static void paintWindow(Graphics g, boolean drawArrows, boolean arrowUp, boolean arrowDn) {
        ClipState.clipToScreen(g);

        // Each piece is clipped to its own band, so a sprite frame cannot paint over its
        // neighbours.
        g.setClip(originX, topY, frameWidth, frameHeight);
        frameSprite.setFrame(0);
        frameSprite.setPosition(originX, topY);
        frameSprite.paint(g);

        g.setClip(originX, topY + frameHeight, frameWidth, bodyHeight);
        frameSprite.setFrame(1);
        tileIndex = 0;
        // Repeats frame 1 every frameHeight px until the body is covered, and the clip trims the
        // last tile. A 40 px body gets tiles at 0, 18 and 36, the last showing 4 px.
        while (tileIndex * frameHeight <= bodyHeight) {
            frameSprite.setPosition(originX, topY + frameHeight + tileIndex * frameHeight);
            frameSprite.paint(g);
            tileIndex++;
        }
        // The arrows sit 1 px right of the marker column, the up arrow at the top of the body and
        // the down arrow flush with its bottom. Frame 1 marks an active direction and frame 0 an
        // inactive one.
        if (drawArrows) {
            if (arrowUp) {
                arrowSprite.setFrame(1);
            } else {
                arrowSprite.setFrame(0);
            }
            arrowSprite.setPosition(contentX + markerWidth + 1, topY + frameHeight);
            arrowSprite.paint(g);
            if (arrowDn) {
                arrowSprite.setFrame(1);
            } else {
                arrowSprite.setFrame(0);
            }
            arrowSprite.setPosition(contentX + markerWidth + 1, topY + frameHeight + bodyHeight - arrowHeight);
            arrowSprite.paint(g);
        }

        g.setClip(originX, topY + frameHeight + bodyHeight, frameWidth, frameHeight);
        frameSprite.setFrame(2);
        frameSprite.setPosition(originX, topY + frameHeight + bodyHeight);
        frameSprite.paint(g);

        // Paired with ClipState.clipToScreen at the start of the method.
        ClipState.restore(g);
    }

    public static void setOrigin(int x, int y, int h) {
        originX = x;
        topY = y;
        bodyHeight = h;
        // contentX centres the marker image in the frame, so it must follow originX.
        contentX = originX + (frameWidth - markerWidth >> 1);
        ModeButtonHandler.layoutButtons();
    }

    public static void drawTitledBox(Graphics g, String string, BitmapFont font, int x, int y) {
        // The caller's clip is saved here and restored at the end, since each part is clipped
        // separately.
        savedClip[0] = g.getClipX();
        savedClip[1] = g.getClipY();
        savedClip[2] = g.getClipWidth();
        savedClip[3] = g.getClipHeight();
        g.setClip(x, y, leftWidth, capHeight);
        // Adds 12 px of padding around the text. With 50 px text and 16 px tiles, textWidth is 62,
        // four tiles cover 64 px, and the clip trims them to 62.
        textWidth = font.stringWidth(string) + 12;
        textTiles = textWidth / tileWidth + 1;
        g.drawImage(leftImage, x, y, 0);
        g.setClip(x + leftWidth, y, textWidth, capHeight);
        for (int tile = 0; tile < textTiles; tile++) {
            g.drawImage(tileImage, x + leftWidth + tile * tileWidth, y, 0);
        }
        // The text starts 4 px after the left cap and is vertically centred in the cap height.
        font.drawString(g, x + leftWidth - 2 + 6, y + (capHeight - font.getHeight() >> 1), string);
        g.setClip(x + leftWidth + textWidth, y, rightWidth, capHeight);
        g.drawImage(rightImage, x + leftWidth + textWidth, y, 0);
        g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        // Recorded for getTextX, getTextY and getTotalWidth; totalWidth reads -1 until this method
        // or fitText has run.
        textX = x;
        textY = y;
        totalWidth = leftWidth + rightWidth + textWidth;
    }

    public static int getTextX() {
        return textX;
    }

    public static int getTextY() {
        return textY;
    }

    public static int getTotalWidth() {
        return totalWidth;
    }

    public static int fitText(BitmapFont font, String string) {
        // Uses the same width rule as drawTitledBox without drawing, and updates totalWidth.
        textWidth = font.stringWidth(string) + 12;
        return totalWidth = leftWidth + rightWidth + textWidth;
    }

    public static int measureWidth(String string, BitmapFont font) {
        // Computes the same sum but leaves totalWidth and textWidth untouched.
        return measuredWidth = font.stringWidth(string) + 12 + leftWidth + rightWidth;
    }

    public static int getCapHeight() {
        return capHeight;
    }

    public static void drawMarker(Graphics g, int x, int y) {
        g.drawImage(markerImage, x, y, 0);
    }
}
