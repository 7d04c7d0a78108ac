/*
 * Checks that TextWrapper breaks a line at an embedded newline also in the last word, using a real
 * bitmap font.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextWrapperTest {
    @Test
    public void aWordWithALineBreakStartsANewLineAlsoWhenItIsTheLastWord() throws Exception {
        // The device lets Image.createImage read the font picture from the jar.
        TestDevice.start();
        BitmapFont font = new BitmapFont(Image.createImage("/font_blue_light.png"), FontData.largeCharset,
                FontData.largeCharWidths, FontData.largeCharOffsets, 1, false);
        // as "AB CD\nEF GH" gives "AB " and "CD\nEF GH"
        Vector last = TextWrapper.wrapText("AB CD\nEF", 200, 1000, 1, font);
        // The break sits in "EF", the final word, and the expected lines match the split that the
        // comment gives for the longer text.
        assertEquals(4, last.size());
        assertEquals("AB ", last.elementAt(2));
        assertEquals("CD\nEF", last.elementAt(3));
    }
}
