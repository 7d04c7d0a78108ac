/*
 * Shows one message box at a time through static state. open wraps the text and works out the box
 * and text geometry, and show and hide switch its visibility. paint draws the frame, the wrapped
 * lines, an optional icon between two side images, and labels under the box. setFont must be
 * called before open, which measures with the font.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogBox extends FrameRenderer
{
    private static int bodyHeight;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    private static BitmapFont font;
    private static Vector lines = null;
    private static String leftLabel = TextWrapper.EMPTY;
    private static String rightLabel = TextWrapper.EMPTY;
    private static Image icon = null;
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textAreaHeight;
    private static boolean updateFlag = false;
    private static boolean redrawFlag = false;
    private static boolean visible = false;
    private static boolean centered = false;

    public static final void show()
    {
        visible = true;
    }

    public static final void hide()
    {
        visible = false;
    }

    public static final void setFont(BitmapFont newFont)
    {
        font = newFont;
    }

    /**
     * The body is two lines shorter than the wrapped line count, plus the icon and a 20-pixel gap
     * when there is one. Five lines in a 10-pixel font give 3 * 11 = 33, raised to the even 34. A
     * null text keeps the previous lines and height.
     */
    public static final void open(int posX, int posY, String text, String leftText, String rightText, Image iconImage)
    {
        boxX = posX;
        boxY = posY;
        boxWidth = FrameRenderer.frameWidth;
        icon = iconImage;
        leftLabel = leftText;
        rightLabel = rightText;
        if (text != null)
        {
            lines = new Vector();
            lines = TextWrapper.wrapText(text, boxWidth - 40, 1000, 1,
                    font);
            if (icon == null)
                bodyHeight = (lines.size() - 2) * (font.getHeight() + 1);
            else
                bodyHeight = (lines.size() - 2) * (font.getHeight() + 1) + icon.getHeight() + 20;
        }
        if (bodyHeight % 2 == 1)
            bodyHeight++;
        boxHeight = bodyHeight + (FrameRenderer.borderHeight << 1);
        textX = posX + 20;
        if (icon == null)
            textY = posY + 20;
        else
            textY = posY + 20 + icon.getHeight() + 20;
        textWidth = boxWidth - 40;
        textAreaHeight = bodyHeight;
        FrameRenderer.recenter();
    }

    public static final void setCentered(boolean value)
    {
        centered = value;
    }

    /**
     * Moves the box vertically and recomputes the text offset the same way open does.
     */
    public static final void setBoxY(int y)
    {
        boxY = y;
        if (icon == null)
            textY = boxY + 20;
        else
            textY = boxY + 20 + icon.getHeight() + 20;
    }

    public static final int getBoxHeight()
    {
        return boxHeight;
    }

    public static final void paint(Graphics graphics)
    {
        // Nothing is drawn, and the flags below stay as they were, until show has been called.
        if (!visible)
            return;
        FrameRenderer.recenter();
        FrameRenderer.setFrameBounds(boxX, boxY, bodyHeight);
        FrameRenderer.paintFrame(graphics, false, false, false);
        if (lines != null)
            TextWrapper.drawLines(graphics, lines, textX, textY,
                    textWidth, textAreaHeight, 1, font, false,
                    false, font.getHeight() + 1, centered);
        if (icon != null)
        {
            // The clip covers the icon's row plus 40 pixels, across the whole screen width.
            graphics.setClip(0, textY - (icon.getHeight() + 20),
                    MainCanvas.screenWidth, icon.getHeight() + 40);
            // The two side images use game-set indices, so that set must be loaded whenever a box
            // with an icon is painted.
            graphics.drawImage(AssetLoader.images[AssetLoader.imageCommunicatorDisplayData1],
                    6 + (MainCanvas.screenWidth - icon.getWidth() >> 1) - AssetLoader.images[AssetLoader.imageCommunicatorDisplayData1].getWidth(),
                    textY - (icon.getHeight() + 20), 0);
            // The addition sits inside the shift: with a 240-pixel screen and a 100-pixel icon,
            // the icon starts at (20 + 140) >> 1 = 80 and the right image at (25 + 340) >> 1 =
            // 182.
            graphics.drawImage(icon, 20 + (MainCanvas.screenWidth - icon.getWidth()) >> 1,
                    textY - (icon.getHeight() + 20), 0);
            graphics.drawImage(AssetLoader.images[AssetLoader.imageCommunicatorDisplayData2], 25 + (MainCanvas.screenWidth + icon.getWidth()) >> 1,
                    textY - (icon.getHeight() + 20), 0);
        }
        updateFlag = false;
        redrawFlag = false;
        if (leftLabel != null)
            FrameRenderer.paintLabel(graphics, leftLabel, font, boxX,
                    boxY + boxHeight + 2);
        // The right label is right-aligned by subtracting its measured width from the box's right
        // edge.
        if (rightLabel != null)
            FrameRenderer.paintLabel(graphics, rightLabel, font, boxX + boxWidth - FrameRenderer.measureWidth(rightLabel, font),
                    boxY + boxHeight + 2);
    }
}
