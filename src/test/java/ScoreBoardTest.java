/*
 * Lines up four active aliens on the open field that SpawnTargetTest.openField sets up. It spawns
 * an effect of kind 2 through ScoreBoard and reads each alien's private stunned flag by
 * reflection. After one paint the first three aliens are held and the fourth is not. When one held
 * alien is killed, a few more paints must move the freed arc to the fourth.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The second gun's arcs among aliens on the open floor of SpawnTargetTest. */
public class ScoreBoardTest {
   @Test
   public void anArcFreedByADeadAlienLocksOntoAnAlienNoArcHolds() throws Exception {
      SpawnTargetTest.openField();
      Graphics g = Image.createImage(240, 320).getGraphics();
      Field stunned = SpawnTarget.class.getDeclaredField("stunned");
      stunned.setAccessible(true);

      // four aliens side by side in cells 6 to 9 of row 7
      SpawnTarget[] aliens = new SpawnTarget[4];
      for (int i = 0; i < 4; i++) {
         aliens[i] = new SpawnTarget(i, 0, 0, 0, false);
         aliens[i].spawnAt(true, 5 + i, 5);
         // Twenty-four paints play the spawn animation out, as SpawnTargetTest's appear helper
         // does.
         for (int t = 0; t < 24; t++) {
            aliens[i].paint(g, 0, 0);
         }
      }
      ScoreBoard.setup(SpawnTargetTest.sprite(10, 10, 4), SpawnTargetTest.sprite(10, 10, 4), SpawnTargetTest.sprite(10, 10, 4),
            SpawnTargetTest.sprite(10, 10, 4), SpawnTargetTest.sprite(10, 10, 4), SpawnTargetTest.sprite(10, 10, 4), aliens, null);
      // A charge time of 1 keeps the paint that follows from waiting on a charge.
      ScoreBoard.chargeTime = 1;
      ScoreBoard.spawn(2, 150, 150, 1, 0, 0);

      // the three arcs take the first three aliens
      ScoreBoard.paint(g);
      assertTrue(stunned.getBoolean(aliens[0]) && stunned.getBoolean(aliens[1]) && stunned.getBoolean(aliens[2]));
      assertFalse(stunned.getBoolean(aliens[3]));
      // Damage of 100000 kills the alien outright, freeing the arc that held it.
      aliens[1].takeDamage(100000, 2, 0);
      for (int i = 0; i < 3; i++) {
         ScoreBoard.paint(g);
      }
      assertTrue(stunned.getBoolean(aliens[3]));
   }
}
