/*
 * Lays out and paints one shared, static message box. open() wraps the body text with the shared
 * font, sizes the box from the wrapped rows, an optional icon and the inherited frame size, and
 * places the text inside it. draw() paints the frame through TextWindow, then the wrapped rows,
 * the icon with two flanking decorations, and the optional labels under the box. setFont must come
 * before open is given body text and before draw, since both read the font's height. Nothing is
 * painted until show() sets the visible flag, and setBoxY can move the box later.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MessageDialog extends TextWindow {

    private static BitmapFont font;

    public static final void show() {
        visible = true;
    }

    public static final void hide() {
        visible = false;
    }

    public static final void setFont(BitmapFont smallFont) {
        MessageDialog.font = smallFont;
    }
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int visibleHeight;
    private static Vector wrappedLines = null;
    private static String leftLabel = TextWrapper.empty;
    private static String rightLabel = TextWrapper.empty;
    private static Image image = null;

    /**
     * Every argument replaces the previous dialog's state, except that a null bodyText keeps the
     * earlier wrapped rows and bodyHeight, which then size the new box.
     */
    public static final void open(int originX, int originY, String bodyText, String leftText, String rightText, Image iconImage) {
        boxX = originX;
        boxY = originY;
        boxWidth = TextWindow.frameWidth;
        image = iconImage;
        leftLabel = leftText;
        rightLabel = rightText;
        if (bodyText != null) {
            wrappedLines = new Vector();
            wrappedLines = TextWrapper.wrapText(bodyText, boxWidth - 40, 1000, 1, font);
            if (image == null) {
                // The height counts two fewer rows than the wrapped list holds, at font height
                // plus 1 px per row: 5 entries with a 9 px font give 3 * 10 = 30.
                bodyHeight = (wrappedLines.size() - 2) * (font.getHeight() + 1);
            } else {
                // With an icon, its height and a 20 px gap are added on top of the text rows.
                bodyHeight = (wrappedLines.size() - 2) * (font.getHeight() + 1) + image.getHeight() + 20;
            }
        }

        // keep the content height even
        if (bodyHeight % 2 == 1) {
            bodyHeight++;
        }

        boxHeight = bodyHeight + (TextWindow.frameHeight << 1);
        textX = originX + 20;
        // Text starts 20 px inside the box, or below the icon plus another 20 px gap when there is
        // one; setBoxY repeats this rule.
        if (image == null) {
            textY = originY + 20;
        } else {
            textY = originY + 20 + image.getHeight() + 20;
        }
        textWidth = boxWidth - 40;
        visibleHeight = bodyHeight;
        TextWindow.recenter();
    }
    private static boolean centeredText = false;

    public static final void setCentered(boolean isCentered) {
        centeredText = isCentered;
    }

    /**
     * Only the vertical position moves; boxX and textX keep the values open set.
     */
    public static final void setBoxY(int newY) {
        boxY = newY;
        if (image == null) {
            textY = boxY + 20;
        } else {
            textY = boxY + 20 + image.getHeight() + 20;
        }
    }

    public static final int getBoxHeight() {
        return boxHeight;
    }

    public static final void draw(Graphics g) {
        if (!visible) {
            return;
        }
        TextWindow.recenter();
        TextWindow.setOrigin(boxX, boxY, bodyHeight);
        TextWindow.paintWindow(g, false, false, false);
        if (wrappedLines != null) {
            // A line spacing of font height plus 1 matches the per-row height open used to compute
            // bodyHeight.
            TextWrapper.drawLines(g, wrappedLines, textX, textY, textWidth, visibleHeight, 1, font, false, false, font.getHeight() + 1, centeredText);
        }
        if (image != null) {
            // The band starts at the icon's top, which is boxY + 20 given how textY was derived,
            // and spans the full canvas width.
            g.setClip(0, textY - (image.getHeight() + 20), MainCanvas.canvasWidth, image.getHeight() + 40);
            // Shifts bind looser than additions, so these positions are centred on the canvas, not
            // the box: with a 240 px canvas and a 100 px icon, the icon lands at (20 + 140) >> 1 =
            // 80, the right decoration at (25 + 340) >> 1 = 182, and the left decoration ends at 6
            // + 70 = 76.
            g.drawImage(Resources.images[Resources.imageCommunicatorDisplayData1], 6 + (MainCanvas.canvasWidth - image.getWidth() >> 1) - Resources.images[Resources.imageCommunicatorDisplayData1].getWidth(), textY - (image.getHeight() + 20), 0);
            g.drawImage(image, 20 + (MainCanvas.canvasWidth - image.getWidth()) >> 1, textY - (image.getHeight() + 20), 0);
            g.drawImage(Resources.images[Resources.imageCommunicatorDisplayData2], 25 + (MainCanvas.canvasWidth + image.getWidth()) >> 1, textY - (image.getHeight() + 20), 0);
        }
        pendingRedraw = false;
        dirty = false;
        if (leftLabel != null) {
            // The left label lines up with the box's left edge and the right label is right-aligned to its
            // right edge, both 2 px below the box.
            TextWindow.drawTitledBox(g, leftLabel, font, boxX, boxY + boxHeight + 2);
        }
        if (rightLabel != null) {
            TextWindow.drawTitledBox(g, rightLabel, font, boxX + boxWidth - TextWindow.measureWidth(rightLabel, font), boxY + boxHeight + 2);
        }
    }
    private static int bodyHeight;
    private static boolean pendingRedraw = false;
    private static boolean dirty = false;
    private static boolean visible = false;
}
