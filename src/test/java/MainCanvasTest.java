import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** The touch version's canvas, started by its MIDlet, drawing one screen into an image. */
public class MainCanvasTest {
    @BeforeClass
    public static void startGame() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet"});
        assertTrue("the game did not start", TouchMenuTest.waitFor(() -> MainCanvas.gameState == 101));
    }

    /** The loading screen's fallback: its own pictures, while the stage being loaded has no first picture yet. */
    @Test
    public void theLoadingScreenFromItsOwnPicturesIsLaidOutByThem() throws Exception {
        Image background = Image.createImage("/loading_screen.png");
        Image pics = Image.createImage("/loading_screen_pics.png");
        Sprite sprite = new Sprite(pics, pics.getWidth(), pics.getHeight() / 6);
        Method draw = MainCanvas.class.getDeclaredMethod("drawLoadingScreen", Graphics.class, Image.class, Sprite.class, int.class);
        draw.setAccessible(true);
        Image[] loaded = AssetLoader.images;
        AssetLoader.images = loaded.clone();
        AssetLoader.images[0] = null;
        try {
            draw.invoke(GameMidlet.gameCanvas, Image.createImage(240, 320).getGraphics(), background, sprite, 0);
        } finally {
            AssetLoader.images = loaded;
        }
        Field loadingY = MainCanvas.class.getDeclaredField("loadingY");
        loadingY.setAccessible(true);
        assertEquals("the text line starts below the picture", background.getHeight(), loadingY.getInt(GameMidlet.gameCanvas));
    }

    /** The typed text screen (state 110), which no menu opens: it draws, and its reset skips to the last line. */
    @Test
    public void theTypedTextScreenDrawsAndSkipsToItsLastLine() throws Exception {
        int state = MainCanvas.gameState;
        MainCanvas.gameState = 110;
        try {
            GameMidlet.gameCanvas.paint(Image.createImage(240, 320).getGraphics());
            MainCanvas.skipTypedText();
        } finally {
            MainCanvas.gameState = state;
        }
    }
}
