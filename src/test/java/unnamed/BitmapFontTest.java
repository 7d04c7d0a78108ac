/*
 * Loads the large blue font from the jar and checks that stringWidth and drawString agree with the
 * widths in FontData, and that the font is as tall as its image. It also checks that the last
 * glyph of both the large and small tables ends exactly at its image's right edge.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BitmapFontTest {
    /**
     * A linear search over the charset; a character not in the set gives width 0.
     */
    private static int glyphWidth(char c) {
        for (int i = 0; i < FontData.largeCharset.length; i++)
            if (FontData.largeCharset[i] == c)
                return FontData.largeCharWidths[i];
        return 0;
    }

    @Test
    public void textIsAsWideAsItsGlyphsAndTheGlyphsFillTheFontImage() throws Exception {
        TestDevice.start();
        Image image = Image.createImage("/font_blue_light.png");
        BitmapFont font = new BitmapFont(image, FontData.largeCharset, FontData.largeCharWidths,
                FontData.largeCharOffsets, 1, false);
        // one pixel between glyphs; the unknown '\u20ac' is skipped and '\' hides the next character
        String text = "Wave 1\u20ac\\W";
        // The six glyphs of "Wave 1" have five one-pixel gaps between them, and the euro sign and
        // the backslash pair add nothing.
        int expected = glyphWidth('W') + glyphWidth('a') + glyphWidth('v') + glyphWidth('e') + glyphWidth(' ')
                + glyphWidth('1') + 5;
        assertEquals(expected, font.stringWidth(text));
        // drawString returns the pen x after the text: the start 7, the text width, and one more
        // gap after the last glyph.
        assertEquals(7 + expected + 1, font.drawString(Image.createImage(240, 20).getGraphics(), 7, 0, text));
        assertEquals(image.getHeight(), font.getHeight());
        int last = FontData.largeCharset.length - 1;
        assertEquals(image.getWidth(), FontData.largeCharOffsets[last] + FontData.largeCharWidths[last]);
        last = FontData.smallCharset.length - 1;
        assertEquals(Image.createImage("/font_white_outline.png").getWidth(),
                FontData.smallCharOffsets[last] + FontData.smallCharWidths[last]);
    }
}
