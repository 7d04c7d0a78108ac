/*
 * Runs a wave of two small aliens against a player on an open 40 x 25 cell floor, one game tick at
 * a time. tick updates each alien, lets SpawnScheduler bring aliens out, then paints them. The
 * tests check spawning, damage to the player, how many aliens are alive, the size taken on a
 * reset, a replayed spawn animation, and following a path. Sprites, map size and pathfinder grid
 * are static and set once per class; the player, spawn points, scheduler and adjacency table are
 * rebuilt before each test.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A wave of two small aliens on an open floor; they come out 50 px left of the player. */
public class SpawnTargetTest {
   private static Graphics screen;
   private Player player;
   private SpawnTarget[] wave;

   static Sprite sprite(int width, int height, int frames) {
      // One strip, frames wide, cut into width x height frames.
      return new Sprite(Image.createImage(width * frames, height), width, height);
   }

   @BeforeClass
   public static void openField() throws Exception {
      // The emulator is set up from Headless's private emulator field only when no device exists
      // yet, so a device from another test class is kept.
      if (org.microemu.device.DeviceFactory.getDevice() == null) {
         Field emulator = org.microemu.app.Headless.class.getDeclaredField("emulator");
         emulator.setAccessible(true);
         ((org.microemu.app.Common) emulator.get(new org.microemu.app.Headless())).initParams(new Vector(),
               new org.microemu.app.util.DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
               org.microemu.device.j2se.J2SEDevice.class);
      }
      screen = Image.createImage(240, 320).getGraphics();
      // Sprites at indices 0 to 6, which the AssetLoader index fields below point at; index 0 is
      // 20 x 21.
      AssetLoader.sprites = new Sprite[] {sprite(20, 21, 12), sprite(24, 24, 12), sprite(20, 20, 6), sprite(41, 38, 5), sprite(60, 51, 12), sprite(62, 55, 12), sprite(67, 66, 5)};
      AssetLoader.spriteAlien1Walk = 0;
      AssetLoader.spriteAlien1Attack = 1;
      AssetLoader.spriteAlien1Appear = 2;
      AssetLoader.spriteDeathSmall = 3;
      AssetLoader.spriteAlien5Walk = 4;
      AssetLoader.spriteAlien5Attack = 5;
      AssetLoader.spriteDeathHuge = 6;
      // 800 x 500 pixels in 20 px cells gives the 40 x 25 grid the pathfinder is sized to.
      LevelGenerator.mapPixelWidth = 800;
      LevelGenerator.mapPixelHeight = 500;
      CollisionMap.allocateGrid();
      Pathfinder.setGridSize(40, 25);
   }

   @Before
   public void newWave() {
      Sprite body = sprite(27, 35, 1);
      // 20 * 20 + 10 = 410 and 12 * 20 + 10 = 250, the middle of cell (20, 12).
      player = new Player(2, 20 * 20 + 10, 12 * 20 + 10, body, body, body, body, body, body, body, body, body, body, body, body, body, body);
      // tickSpawn leaves out the last spawnPoints pair, so every alien comes out at the door (17, 11)
      LevelGenerator.spawnPoints = new Vector();
      LevelGenerator.spawnPoints.addElement(new Integer(2));
      LevelGenerator.spawnPoints.addElement(new Integer(2));
      LevelGenerator.altSpawnPoints = new Vector();
      LevelGenerator.altSpawnPoints.addElement(new Integer(17));
      LevelGenerator.altSpawnPoints.addElement(new Integer(11));
      SpawnScheduler.phase = 1;
      SpawnScheduler.difficulty = 0;
      SpawnScheduler.reset();
      // One adjacency entry for each of the two aliens.
      AdjacencyTracker.allocate(2);
      wave = new SpawnTarget[] {new SpawnTarget(0, 0, 0, 0, false), new SpawnTarget(1, 0, 0, 0, false)};
   }

   // one game tick as MainCanvas runs it, and one frame
   private void tick() {
      for (int i = 0; i < wave.length; i++) {
         wave[i].update(player);
      }
      SpawnScheduler.tickSpawn(wave, wave.length);
      for (int i = 0; i < wave.length; i++) {
         // The camera offsets are passed negated, as the screen shift.
         wave[i].paint(screen, -MainCanvas.cameraX, -MainCanvas.cameraY);
      }
   }

   @Test
   public void theAliensComeOutAtTheSpawnPointAndHurtThePlayer() {
      // Runs at most 400 ticks, stopping at the first tick on which the player loses health.
      for (int t = 0; t < 400 && player.getHealth() == Player.getMaxHealth(); t++) {
         tick();
      }
      assertTrue(wave[0].isActive());
      assertTrue(player.getHealth() < Player.getMaxHealth());
      // The alien that did the damage must be within 20 px of the player horizontally.
      assertTrue(Math.abs(wave[0].getPixelX() - player.posX) <= 20);
   }

   @Test
   public void killingEveryAlienEndsTheWave() {
      for (int t = 0; t < 200; t++) {
         tick();
      }
      // After 200 ticks both aliens must be out and alive.
      assertEquals(2, SpawnTarget.countAlive());
      for (int i = 0; i < wave.length; i++) {
         wave[i].takeDamage(100000, 2, 0);
      }
      // One more tick is enough for the killed aliens to leave the count at 0.
      tick();
      assertEquals(0, SpawnTarget.countAlive());
   }

   /** The spawn animation, which paint plays, then the alien is active. */
   private static void appear(SpawnTarget alien, boolean left, int col, int row) {
      alien.spawnAt(left, col, row);
      for (int i = 0; i < 24; i++) {
         alien.paint(screen, 0, 0);
      }
      assertTrue(alien.isActive());
   }

   @Test
   public void anAlienResetAsAnotherTypeTakesThatTypesSize() {
      // Built with 4 as its fourth argument and then reset with 0. It must take the size of sprite
      // 0, which is 20 x 21: 20 >> 1 = 10 and 21 >> 1 = 10, since the shift drops the remainder.
      SpawnTarget alien = new SpawnTarget(0, 0, 0, 4, false);
      alien.reset(0, 0, 0, 0, false);
      assertEquals(20 >> 1, alien.getHalfWidth());
      assertEquals(21 >> 1, alien.getHalfHeight());
   }

   @Test
   public void anAlienThatAppearsAgainPlaysTheWholeSpawnAnimation() {
      appear(wave[0], true, 5, 5);
      // A second spawn on an alien that is already active.
      wave[0].spawnAt(false, 8, 5);
      // After 23 paints it is still appearing, and the 24th makes it active. So the animation
      // starts again from its first frame rather than going on from where the first spawn left it.
      for (int i = 0; i < 23; i++) {
         wave[0].paint(screen, 0, 0);
      }
      assertTrue(wave[0].isAppearing());
      wave[0].paint(screen, 0, 0);
      assertTrue(wave[0].isActive());
   }

   @Test
   public void anAlienFollowsAPathToItsLastCell() throws Exception {
      appear(wave[0], true, 5, 5);
      // A copy, so the start stays fixed even if getCell returns an array that changes as the
      // alien moves.
      int[] start = wave[0].getCell().clone();
      Pathfinder.clearPath();
      assertTrue(Pathfinder.findPath(start[0], start[1], start[0] + 3, start[1] + 2));
      Field pathIndex = SpawnTarget.class.getDeclaredField("pathIndex");
      pathIndex.setAccessible(true);
      // pathIndex starts at the path's length, and followPathTo is called straight on the shared
      // buffer, bypassing the alien's own update.
      pathIndex.setInt(wave[0], Pathfinder.pathLength);
      Method followPath = SpawnTarget.class.getDeclaredMethod("followPathTo", int[].class);
      followPath.setAccessible(true);
      // A thousand calls are far more than a 3 + 2 cell route needs, so the alien must stop on the
      // last cell rather than overrun it.
      for (int i = 0; i < 1000; i++) {
         followPath.invoke(wave[0], (Object) Pathfinder.pathBuffer);
      }
      assertArrayEquals(new int[] {start[0] + 3, start[1] + 2}, wave[0].getCell());
   }
}
