/*
 * Drives one door through Enemies.init, add, openAt and markLeft, painting it off screen at x
 * offset -1000 so only its state changes. After each batch of paints it reads the private
 * slideAmount of door 0, which must reach 21 when the door is open and 0 when it is shut.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** A door of the first map, updated by its paint off the screen. */
public class EnemiesTest {
   @BeforeClass
   public static void startPhone() throws Exception {
      if (GameMidlet.instance == null) {
         org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet"});
      }
   }

   private static int paintAndGetOpening(Graphics g, int paints) throws Exception {
      for (int i = 0; i < paints; i++) {
         // Each paint advances the door's slide, so thirty paints are enough for it to settle at
         // either end.
         Enemies.paint(g, -1000, 0, 0);
      }
      Field slide = Enemies.class.getDeclaredField("slideAmount");
      slide.setAccessible(true);
      return ((int[]) slide.get(null))[0];
   }

   @Test
   public void aDoorOpenedAgainStaysOpenWhileTheAlienIsNextToIt() throws Exception {
      Graphics g = Image.createImage(240, 320).getGraphics();
      Enemies.init(1, 1, null, null, null);
      Enemies.add(5, 5);
      Enemies.openAt(5, 5);
      assertEquals(21, paintAndGetOpening(g, 30));
      Enemies.markLeft(20, 20); // the alien walked away
      assertEquals(0, paintAndGetOpening(g, 30));
      Enemies.openAt(5, 5); // an alien at the door again
      assertEquals(21, paintAndGetOpening(g, 30));
      // A further thirty paints check that the reopened door does not start closing again on its
      // own.
      assertEquals(21, paintAndGetOpening(g, 30));
   }
}
