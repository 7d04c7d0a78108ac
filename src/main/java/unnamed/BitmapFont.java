/*
 * Measures and draws text with a single strip-image font. The constructor sorts the character
 * codes so binarySearch can find a glyph's index, and it reorders the offsets and widths to match.
 * stringWidth and drawStringPartial then walk the text, looking up each character; drawString and
 * drawCentered hand the whole string to drawStringPartial. Measuring and drawing apply the same
 * backslash and spacing rules, so centred text lines up with the width stringWidth reports.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from one strip image: glyph i is charWidths[i] pixels wide at x charOffsets[i] of
 * the strip, and as high as the strip. Characters without a glyph are skipped; '\' skips the next
 * character.
 */
public final class BitmapFont
{
    /**
     * Sorted ascending by the constructor; entry k of charOffsets and charWidths belongs to
     * charCodes[k].
     */
    private short[] charCodes;
    private short[] charOffsets;
    private byte[] charWidths;
    private Image image;
    private int glyphHeight;
    private int spacing;

    // Sorts keyArray ascending in place and returns the old index of each sorted key.
    private static short[] sortByKey(short[] keyArray) {
        int length;
        short[] indices = new short[length = keyArray.length];
        while (length-- != 0)
            indices[length] = (short)length;
        // Selection sort: each pass swaps the smallest remaining key into position i and swaps the
        // index array alongside it, so indices[i] always names where keyArray[i] started.
        for (int i = 0; i < keyArray.length - 1; i++)
        {
            int minIndex = i;
            for (int j = i + 1; j < keyArray.length; j++)
                if (keyArray[j] < keyArray[minIndex])
                    minIndex = j;
            short temp = keyArray[minIndex];
            keyArray[minIndex] = keyArray[i];
            keyArray[i] = temp;
            temp = indices[minIndex];
            indices[minIndex] = indices[i];
            indices[i] = temp;
        }
        return indices;
    }

    public BitmapFont(Image image, short[] charset, byte[] widths,
            short[] offsets, int spacing, boolean sort)
    {
        this.image = image;
        glyphHeight = image.getHeight();
        this.spacing = spacing;
        // These three fields are the caller's own arrays, rearranged in place: charset is sorted
        // by sortByKey, and offsets and widths are rewritten below.
        charCodes = charset;
        charOffsets = offsets;
        charWidths = widths;
        short[] indices;
        int length;
        // The temporary copies keep the original order, so tempOffsets[indices[k]] is the offset
        // that belonged to the code now at k. For example, codes {66, 65} sort to {65, 66} with
        // indices {1, 0}, so offsets {0, 7} become {7, 0}.
        short[] tempOffsets = new short[length = (indices = sortByKey(charset)).length];
        byte[] tempWidths = new byte[length];
        System.arraycopy(offsets, 0, tempOffsets, 0, length);
        System.arraycopy(widths, 0, tempWidths, 0, length);
        while (length-- != 0)
        {
            charOffsets[length] = tempOffsets[indices[length]];
            charWidths[length] = tempWidths[indices[length]];
        }
    }

    private static final int binarySearch(short[] array, short key)
    {
        int lower = 0;
        int upper = array.length - 1;
        while (lower <= upper)
        {
            int middle = lower + upper >>> 1;
            short midValue;
            if ((midValue = array[middle]) < key)
                lower = middle + 1;
            else if (midValue > key)
                upper = middle - 1;
            else
                return middle;
        }
        // A miss returns the bitwise complement of the insertion point, which is always negative,
        // so callers test for >= 0.
        return ~lower;
    }

    public final int stringWidth(String text)
    {
        int length = text.length();
        int index = 0;
        int width = 0;
        while (length-- > 0)
        {
            short c;
            // A backslash consumes itself and the following character, and neither adds width; if
            // the backslash is last, length drops below zero and the loop ends.
            if ((c = (short)text.charAt(index++)) != '\\')
            {
                int pos;
                if ((pos = binarySearch(charCodes, c)) >= 0)
                    width += charWidths[pos] + spacing;
            }
            else
            {
                index++;
                length--;
            }
        }
        // Each known glyph adds its width plus spacing, and one spacing is taken back for the last
        // glyph: widths 5 and 6 with spacing 1 give 6 + 7 - 1 = 12. A string with no known glyphs
        // gives -spacing.
        return width - spacing;
    }

    public final int drawString(Graphics graphics, int x, int y, String text)
    {
        return drawStringPartial(graphics, x, y, text, 0, text.length());
    }

    // Centres the text in a span of the given width that starts at x 0.
    public final int drawCentered(Graphics graphics, int width, int y, String text)
    {
        // With width 100 and a 12-pixel string, the text starts at x 44.
        return drawStringPartial(graphics, width - stringWidth(text) >> 1, y, text,
                0, text.length());
    }

    public final int getHeight()
    {
        return glyphHeight;
    }

    // Draws length characters from start and returns the x after the last one.
    public final int drawStringPartial(Graphics graphics, int x, int y, String text, int start, int length)
    {
        int clipY = graphics.getClipY();
        int clipHeight = graphics.getClipHeight();
        int clipX = graphics.getClipX();
        int clipWidth = graphics.getClipWidth();
        int posX = x;
        while (length-- > 0)
        {
            short c;
            if ((c = (short)text.charAt(start++)) == '\\')
            {
                start++;
                length--;
            }
            else
            {
                int pos;
                if ((pos = binarySearch(charCodes, c)) >= 0)
                {
                    byte charWidth = charWidths[pos];
                    // A space advances by its width, but nothing is drawn for it.
                    if (c != ' ')
                    {
                        // clipRect narrows the saved clip to a window one glyph wide, and the
                        // strip is drawn shifted left by the glyph's offset, so only that glyph
                        // shows through the window.
                        graphics.clipRect(posX, y, charWidth, glyphHeight);
                        graphics.drawImage(image, posX - charOffsets[pos], y, Graphics.TOP | Graphics.LEFT);
                    }
                    posX += charWidth + spacing;
                }
            }
            // The clip is restored after every character, because clipRect only narrows it and the
            // next glyph's window would otherwise be cut down to this one.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // Unlike stringWidth, the returned x includes the spacing after the last glyph.
        return posX;
    }
}
