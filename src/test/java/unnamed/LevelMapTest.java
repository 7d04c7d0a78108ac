/*
 * Loads the game art and the map file env1_bckg.b, lays it into MainCanvas.tileGrid through
 * LevelMap.load, then checks CollisionMap against that grid: every '#' cell must be blocked and
 * every listed spawn cell must be free.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class LevelMapTest {
    @Test
    public void shippedMapBlocksAtItsWallsAndSpawnsOnFreeCells() throws Exception {
        TestDevice.loadGameArt();
        Resources.loadMap("env1_bckg.b");
        LevelMap.load(Resources.images[0], 1, MainCanvas.tileGrid, true);

        int walls = 0;
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 25; y++)
                if (MainCanvas.tileGrid[x][y] == '#') {
                    walls++;
                    // The probe is a 10 x 10 box 5 px inside the 20 px cell, so cell (3, 2) tests
                    // pixels 65 to 74 across and 45 to 54 down, never touching a neighbour.
                    assertTrue("wall " + x + "," + y, CollisionMap.isBlocked(x * 20 + 5, y * 20 + 5, 10, 10));
                }
        assertTrue(walls > 0);
        assertTrue(LevelMap.spawnPoints.size() >= 4);
        assertTrue(LevelMap.altSpawnPoints.size() >= 2);
        for (Vector spawns : new Vector[] {LevelMap.spawnPoints, LevelMap.altSpawnPoints})
            for (int i = 0; i < spawns.size(); i += 2) {
                int x = ((Integer) spawns.elementAt(i)).intValue();
                int y = ((Integer) spawns.elementAt(i + 1)).intValue();
                assertFalse("spawn " + x + "," + y, CollisionMap.isBlocked(x * 20 + 5, y * 20 + 5, 10, 10));
            }
    }
}
