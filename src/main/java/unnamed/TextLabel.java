/*
 * Draws one or more lines of text inside a widget's bounds, clipped to them, placed by the anchor
 * bits held as the widget value. setSize rewraps the text through TextWrapper when needed and may
 * grow the height to fit, and setValue turns the anchor bits into x and y offsets. paint then adds
 * those offsets to the widget position and steps down one font height plus lineGap per line.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget
{
    private String[] lines;
    private Font font;
    private int lineGap;
    /**
     * textColor is used while the widget is visible and disabledColor otherwise; setColor picks
     * which one to change with mode 1 or 2.
     */
    private int textColor = 0xff000000;
    private int disabledColor = 0xff666666;
    private int textY;
    private int textX;

    public TextLabel(String text, Font font)
    {
        super(100);

        lines = new String[] { text };
        this.font = font;
        lineGap = 1;
    }

    public final void paint(Graphics g)
    {
        // The clip is saved here and restored after drawing, so the label's bounds do not narrow
        // what is drawn later.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(getX(), getY(), getWidth(), getHeight());

        int startX = getX() + textX;
        int startY = getY() + textY;

        for (int j = 0; j < lines.length; j++)
        {
            if (isVisible())
                g.setColor(textColor);
            else
                g.setColor(disabledColor);

            g.setFont(font);
            // The mask keeps the horizontal anchors and adds TOP. Vertical placement goes
            // through textY instead, since drawString rejects VCENTER for text.
            g.drawString(lines[j].trim(), startX, startY, getValue() & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT) | Graphics.TOP);
            startY += font.getHeight() + lineGap;
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    public final void setValue(int value)
    {
        super.setValue(value);
        // Offsets default to a 1 px inset from the left and top edges.
        textY = 1;
        textX = 1;

        if ((getValue() & Graphics.HCENTER) != 0)
        {
            // Centered text is anchored at half the width; a width of 100 gives textX 50.
            textX = getWidth() >> 1;
        }
        else if ((getValue() & Graphics.RIGHT) != 0)
        {
            textX = getWidth() - 1;
        }

        if ((getValue() & Graphics.VCENTER) != 0)
        {
            // Subtraction runs before the shift, so for height 40 and 2 lines of 14 plus gap 1
            // this gives (40 - 30) >> 1 = 5. VCENTER returns first, so it wins over bit 0x40.
            textY = getHeight() - lines.length * (font.getHeight() + lineGap) >> 1;
            return;
        }
        if ((getValue() & 0x40) != 0)
        {
            // With bit 0x40, the lines end 1 px above the bottom; height 40 with 2 lines of 15
            // gives 40 - 1 - 30 = 9.
            textY = getHeight() - 1 - lines.length * (font.getHeight() + lineGap);
        }
    }

    public final void setSize(int width, int height)
    {
        // The old size is kept so the test below can tell whether the width changed or the height
        // shrank.
        int w = getWidth();
        int h = getHeight();
        super.setSize(width, height);
        String text = joinLines(lines);

        // Text is rewrapped when the width changes, the height shrinks, or the joined text no
        // longer fits on one line. A height too small for the lines then grows to fit them plus 2;
        // for example, 3 lines of 14 plus gap 1 give 47.
        if ((w != getWidth()) || (h > getHeight()) || (font.stringWidth(text) >= getWidth()))
        {
            lines = TextWrapper.wrap(text, getWidth(), font);
            if (getHeight() < lines.length * (font.getHeight() + lineGap))
            {
                super.setSize(-1, lines.length * (font.getHeight() + lineGap) + 2);
            }
            // Offsets are recomputed after the resize, since centering and bottom placement depend
            // on the new size.
            setValue(getValue());
        }
        else
        {
            setValue(getValue());
        }
    }

    public final void setColor(int rgb, int mode)
    {
        switch (mode)
        {
            case 1:
                textColor = rgb;
                break;
            case 2:
                disabledColor = rgb;
                break;
        }
    }

    /**
     * Joins the lines with no separator; toString returns this same text, which setSize rewraps.
     */
    private static String joinLines(String[] lines)
    {
        StringBuffer joined = new StringBuffer("");
        for (int i = 0; i < lines.length; i++)
        {
            joined.append(lines[i]);
        }
        return joined.toString();
    }

    public final String toString()
    {
        return joinLines(lines);
    }
}
