/*
 * Loads a shipped map from its opacity picture and checks what LevelGenerator and CollisionMap
 * make of it. Every '#' cell of the 40 x 25 level map must collide, and every spawn point must be
 * free. startOffScreen, which other test classes also call, sets up just enough of the emulator
 * and the canvas for this without starting the game.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class LevelGeneratorTest {
   /** A phone for Image.createImage and a game canvas that is never shown, without starting the game. */
   static void startOffScreen() throws Exception {
      // The device is built from Headless's private context field and registered with
      // DeviceFactory only once per JVM.
      if (org.microemu.device.DeviceFactory.getDevice() == null) {
         Field context = org.microemu.app.Headless.class.getDeclaredField("context");
         context.setAccessible(true);
         org.microemu.device.DeviceFactory.setDevice(org.microemu.device.impl.DeviceImpl.create(
               (org.microemu.EmulatorContext) context.get(new org.microemu.app.Headless()), LevelGeneratorTest.class.getClassLoader(),
               org.microemu.device.impl.DeviceImpl.DEFAULT_LOCATION, org.microemu.device.j2se.J2SEDevice.class));
         // An empty MIDlet is only constructed; its callbacks do nothing.
         new MIDlet() {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
         };
      }
      if (GameMidlet.gameCanvas == null) {
         // loadMap reads through the canvas's class; a canvas that is never shown will do
         Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
         unsafe.setAccessible(true);
         Object u = unsafe.get(null);
         GameMidlet.gameCanvas = (MainCanvas) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, MainCanvas.class);
      }
   }

   @Test
   public void shippedMapBlocksAtItsWallsAndSpawnsOnFreeCells() throws Exception {
      startOffScreen();
      MainCanvas.screenWidth = 240;
      MainCanvas.screenHeight = 320;
      AssetLoader.loadStage(0, 3);
      AssetLoader.loadMap("env3_bckg.b");
      LevelGenerator.generate(AssetLoader.images[AssetLoader.imageMap3Opacity], 3, MainCanvas.levelMap, true);

      int walls = 0;
      for (int x = 0; x < 40; x++)
         for (int y = 0; y < 25; y++)
            if (MainCanvas.levelMap[x][y] == '#') {
               walls++;
               // The 10 x 10 probe starts 5 px into the 20 px cell, so it lies wholly inside that
               // cell; for cell (3, 2) it spans x 65 to 75 and y 45 to 55.
               assertTrue("wall " + x + "," + y, CollisionMap.collides(x * 20 + 5, y * 20 + 5, 10, 10));
            }
      assertTrue(walls > 0);
      // Spawn vectors hold x and y as consecutive Integers, so at least 4 elements means at least
      // two points, and at least 2 means at least one.
      assertTrue(LevelGenerator.spawnPoints.size() >= 4);
      assertTrue(LevelGenerator.altSpawnPoints.size() >= 2);
      for (Vector spawns : new Vector[] {LevelGenerator.spawnPoints, LevelGenerator.altSpawnPoints})
         for (int i = 0; i < spawns.size(); i += 2) {
            int x = ((Integer) spawns.elementAt(i)).intValue();
            int y = ((Integer) spawns.elementAt(i + 1)).intValue();
            assertFalse("spawn " + x + "," + y, CollisionMap.collides(x * 20 + 5, y * 20 + 5, 10, 10));
         }
   }
}
