/*
 * Builds a minimal player and a HUD 220 wide with single-colour images, then paints the panel onto
 * a 240 x 320 screen and samples pixels. The red icon must appear at x 192, y 17 inside the frame.
 * After health drops to 0 of 1000 and three more paints, the green warning icon must appear near
 * the frame's left edge.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class GameHudTest {
    /**
     * Returns an image of the given size filled entirely with one colour, so any pixel drawn from
     * it has that colour.
     */
    private static Image filled(int width, int height, int color) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return image;
    }

    @Test
    public void aCentredHudKeepsItsIconsInItsFrame() throws Exception {
        TestDevice.start();
        MainMidlet.sound = new SoundManager(23);
        // A blank 320 x 20 image is cut into 20 x 20 frames, 16 in all, and the same sprite fills
        // every slot the player needs.
        Sprite blank = new Sprite(Image.createImage(320, 20), 20, 20);
        Resources.sprites = new Sprite[] {blank};
        Sprite s = blank;
        MainCanvas.player = new Player(2, 70, 70, s, s, s, s, s, s, s, s, s, s, s, s, s, s);
        MainCanvas.canvasWidth = 240;
        MainCanvas.canvasHeight = 320;
        BitmapFont font = new BitmapFont(Image.createImage("/font_blue_light.png"), FontData.largeCharset,
                FontData.largeCharWidths, FontData.largeCharOffsets, 1, false);
        Image white = filled(220, 40, 0xFFFFFF);
        // a HUD 220 wide on a 240 wide canvas starts at x 10
        GameHud.initialize(10, 0, white, white, filled(4, 4, 0x00FF00), filled(4, 4, 0xFFFFFF), white, white,
                filled(4, 4, 0xFF0000), font, font);
        Image screen = Image.createImage(240, 320);
        GameHud.paintPanel(screen.getGraphics());
        int[] pixel = new int[1];
        // The HUD's origin 10 plus offsets 114 and 68 puts the sample at x = 192.
        screen.getRGB(pixel, 0, 1, 10 + 114 + 68, 17, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
        // low health blinks the warning icon at the frame's left, from the third paint on
        GameHud.updateHealthBar(0, 1000);
        for (int i = 0; i < 3; i++) {
            GameHud.paintPanel(screen.getGraphics());
        }
        // The sample sits 4 pixels inside the HUD's left edge at x = 10, at y = 14.
        screen.getRGB(pixel, 0, 1, 10 + 4, 14, 1, 1);
        assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
    }
}
