/*
 * Builds a white 280 x 140 sheet with a single red 20 x 20 square at (80, 100) and makes it the
 * only image in Resources. It paints an AnimatedTile at the origin of a 40 x 40 screen and expects
 * red at pixel (5, 5). Any other frame would be white there.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AnimatedTileTest {
    @Test
    public void aTypeOneTileAskedForAltFramesDrawsItsOwnFrames() throws Exception {
        TestDevice.start();
        // a sheet of 14 by 7 frames, white but for frame 74 (row 5, column 4), the first of type 1
        Image sheet = Image.createImage(280, 140);
        Graphics g = sheet.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 280, 140);
        g.setColor(0xFF0000);
        g.fillRect(80, 100, 20, 20);
        Resources.images = new Image[] {sheet};

        AnimatedTile tile = new AnimatedTile(0, 0, 1, false, true, 2, 2, false, 0, 1);
        Image screen = Image.createImage(40, 40);
        tile.paint(screen.getGraphics(), 0, 0);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }
}
