/*
 * Loads the game's art once and sets up an 800 x 500 pixel map, its collision grid, empty object
 * tiles, A* over 40 x 25 cells and one collider slot. A single 240 x 320 graphics context is
 * shared by every test, and painting into it advances an alien's spawn animation. The tests check
 * an alien's size after it respawns as another type, a full replay of the spawn animation, and
 * stepping along an A* path to its last cell.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Aliens with the game's sprites on an open 40 x 25 map. */
public class EnemyTest {
    private static Graphics screen;

    @BeforeClass
    public static void loadSprites() throws Exception {
        TestDevice.loadGameArt();
        LevelMap.mapPixelWidth = 800;
        LevelMap.mapPixelHeight = 500;
        CollisionMap.createGrid();
        LevelMap.objectTiles = new int[40][25];
        AStar.init(40, 25);
        SpriteCollider.allocate(1);
        screen = Image.createImage(240, 320).getGraphics();
    }

    /** The spawn animation, which paint plays, then the alien is active. */
    private static void appear(Enemy alien, boolean left, int col, int row) {
        alien.spawnAt(left, col, row);
        // The spawn animation takes 24 paints; the assert right after checks that the alien is
        // active by then.
        for (int i = 0; i < 24; i++) {
            alien.paint(screen, 0, 0);
        }
        assertTrue(alien.isActive());
    }

    @Test
    public void anAlienRespawnedAsAnotherTypeTakesThatTypesSize() {
        Enemy alien = new Enemy(0, 0, 0, 4, false);
        alien.respawn(0, 0, 0, 0, false);
        // The half size is the walk sprite's size shifted right by one, so a 31 pixel wide sprite
        // gives 15.
        assertEquals(Resources.sprites[Resources.spriteAlien1Walk].getWidth() >> 1, alien.getHalfWidth());
        assertEquals(Resources.sprites[Resources.spriteAlien1Walk].getHeight() >> 1, alien.getHalfHeight());
    }

    @Test
    public void anAlienThatAppearsAgainPlaysTheWholeSpawnAnimation() {
        Enemy alien = new Enemy(0, 0, 0, 0, false);
        appear(alien, true, 5, 5);
        alien.spawnAt(false, 8, 5);
        // After a second appearance, 23 paints still leave the alien appearing and the 24th makes
        // it active, so the animation restarts from its beginning.
        for (int i = 0; i < 23; i++) {
            alien.paint(screen, 0, 0);
        }
        assertTrue(alien.isAppearing());
        alien.paint(screen, 0, 0);
        assertTrue(alien.isActive());
    }

    @Test
    public void anAlienFollowsAPathToItsLastCell() throws Exception {
        Enemy alien = new Enemy(0, 0, 0, 0, false);
        appear(alien, true, 5, 5);
        // The start cell is cloned, so later moves cannot change the saved values if getCell hands
        // out the alien's own array.
        int[] start = alien.getCell().clone();
        AStar.clearPath();
        assertTrue(AStar.findPath(start[0], start[1], start[0] + 3, start[1] + 2));
        Field pathIndex = Enemy.class.getDeclaredField("pathIndex");
        pathIndex.setAccessible(true);
        // The private pathIndex is set to the path's length before walking.
        pathIndex.setInt(alien, AStar.pathLength);
        // setCell is called far more often than the route has steps; only the last cell reached is
        // checked.
        for (int i = 0; i < 1000; i++) {
            alien.setCell(AStar.path);
        }
        assertArrayEquals(new int[] {start[0] + 3, start[1] + 2}, alien.getCell());
    }
}
