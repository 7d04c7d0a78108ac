/*
 * Draws a one-letter, left-aligned message box onto an off-screen 240 x 320 image and finds where
 * its text starts by searching for the font's colour.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MessageDialogTest {
    @Test
    public void theTextIsDrawnFromTheRowAndWithTheAlignmentAsked() throws Exception {
        TestDevice.start();
        MainCanvas.canvasWidth = 240;
        MainCanvas.canvasHeight = 320;
        MainCanvas.initSkin();
        MessageDialog.setFont(MainCanvas.font);
        MessageDialog.open(12, 60, "I", null, null, null);
        MessageDialog.setCentered(false);
        MessageDialog.setBoxY(100);
        MessageDialog.show();
        Image screen = Image.createImage(240, 320);
        MessageDialog.draw(screen.getGraphics());

        int[] glyph = new int[1];
        // The top-left pixel of the blue light font sheet gives the colour to look for.
        Resources.images[Resources.imageFontBlueLight].getRGB(glyph, 0, 1, 0, 0, 1, 1);
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        // 240 and 320 mean nothing found; each matching pixel i lowers them to its column i % 240
        // and row i / 240, so i = 28832 gives column 32, row 120.
        int left = 240, top = 320;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == glyph[0]) {
                left = Math.min(left, i % 240);
                top = Math.min(top, i / 240);
            }
        }
        // 20 px inside the box, which starts at x 12 and, after setBoxY, at y 100
        assertEquals(32, left);
        assertEquals(120, top);
    }
}
