/*
 * Paints an open dialog with a subtitle into an off-screen image and compares one pixel against
 * the left button cap picture. The match shows the subtitle label drawn at the place the test
 * expects, below the box.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class DialogBoxTest {
   @BeforeClass
   public static void startPhone() throws Exception {
      // Starts the emulator only when no game is running in this JVM yet, since other test classes
      // may already have started one.
      if (GameMidlet.instance == null) {
         org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet"});
      }
      assertTrue("the game did not start", TouchMenuTest.waitFor(() -> MainCanvas.gameState == 101));
   }

   @Test
   public void theSubtitleIsPaintedAsALabelBelowTheBox() {
      DialogBox.setFont(MainCanvas.bodyFont);
      DialogBox.open(FrameRenderer.centeredX, 40, "Some text", "Title", null, null);
      DialogBox.show();
      Image screen = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
      DialogBox.paint(screen.getGraphics());
      DialogBox.hide();
      Image leftCap = AssetLoader.images[AssetLoader.imageButtonLeft];
      int[] expected = new int[1];
      // Samples the cap picture at x 1, halfway down its height.
      leftCap.getRGB(expected, 0, 1, 1, FrameRenderer.capHeight / 2, 1, 1);
      int[] label = new int[1];
      // The same point within a cap placed at the box's x and 2 px below the box's bottom edge; a
      // match means the label's left cap is drawn there.
      screen.getRGB(label, 0, 1, FrameRenderer.centeredX + 1, 40 + DialogBox.getBoxHeight() + 2 + FrameRenderer.capHeight / 2, 1, 1);
      assertEquals(expected[0], label[0]);
   }
}
