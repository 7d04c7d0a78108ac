import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** The status bars drawn from flat-colour pictures into a screen of their own. */
public class HudPanelTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        MainCanvasTest.startGame(); // for the game's fonts
    }

    @Test
    public void aPanelSetOffTheLeftEdgeDrawsTheMultiplierBarWithIt() {
        Sprite blank = new Sprite(flat(29, 17, 0));
        AssetLoader.sprites[AssetLoader.spriteGunsInventory] = blank; // the gun icon
        MainCanvas.player = new Player(2, 100, 100, blank, blank, blank, blank, blank, blank, blank, blank, blank, blank, blank, blank, blank, blank);
        int offset = 20; // as on a screen 40 pixels wider than the panel's pictures
        HudPanel.setup(offset, 0, flat(200, 40, 0x000080), flat(200, 24, 0x000080), flat(16, 16, 0), flat(8, 4, 0), flat(2, 5, 0), flat(4, 8, 0), flat(20, 12, 0xff0000), MainCanvas.bodyFont, MainCanvas.bodyFont);
        Image screen = Image.createImage(240, 320);
        HudPanel.paintPanel(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, offset + 114 + 68 + 2, 27, 1, 1); // the bar's place on a panel at 0, moved by the offset
        assertEquals(0xff0000, pixel[0] & 0xffffff);
    }

    private static Image flat(int width, int height, int color) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return image;
    }
}
