/*
 * Puts a Player on an open 800 x 500 pixel map and checks two things. It stops short of a wall
 * cell when moved, and one shot through Projectiles kills an alien that has finished appearing.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The soldier on an open 40 x 25 map of blank 16-frame sprites. */
public class PlayerTest {
    private static Sprite blank;

    @BeforeClass
    public static void startPhone() throws Exception {
        if (GameMidlet.instance == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet"});
        }
        // A 320 x 20 image cut into 20 x 20 frames gives 16 frames for every sprite slot.
        blank = new Sprite(Image.createImage(320, 20), 20, 20);
    }

    @Before
    public void openMap() {
        LevelGenerator.mapPixelWidth = 800;
        LevelGenerator.mapPixelHeight = 500;
        // The grid is rebuilt before each test, so a wall set in one test does not stay for the
        // next.
        CollisionMap.allocateGrid();
        PriceTable.initTable();
    }

    private static Player soldier(int x, int y) {
        Sprite s = blank;
        return new Player(2, x, y, s, s, s, s, s, s, s, s, s, s, s, s, s, s);
    }

    @Test
    public void theSoldierStopsAtAWall() {
        // Cell (6, 3) covers x 120 to 139 and y 60 to 79, the row the soldier walks in from x 70.
        CollisionMap.setCell(6, 3, 1);
        Player soldier = soldier(70, 70);
        for (int i = 0; i < 20; i++) {
            soldier.tryMove(2, soldier.straightStep, 0);
        }
        // Twenty steps would carry it well past the wall, so stopping shows the wall held. The
        // pair of checks keeps the point posX + 6 short of x 120 by less than one step.
        assertTrue(soldier.posX + 6 < 120);
        assertTrue(soldier.posX + 6 + soldier.straightStep >= 120);
    }

    @Test
    public void theBeamHurtsTheAlienItMeets() {
        AssetLoader.sprites = new Sprite[100];
        for (int i = 0; i < 100; i++) {
            AssetLoader.sprites[i] = blank;
        }
        SpawnTarget alien = new SpawnTarget(0, 0, 0, 0, false);
        alien.spawnAt(false, 8, 3);
        Graphics g = Image.createImage(240, 320).getGraphics();
        // Paints until the alien is active, at most 100 frames.
        for (int i = 0; i < 100 && !alien.isActive(); i++) {
            alien.paint(g, 0, 0);
        }
        // the alien stands at (180, 91); the soldier's gun points right at its middle
        Player soldier = soldier(110, 100);
        MainCanvas.player = soldier;
        // The price table entry at 0, 1 is set to 100000 before firing; a single Projectiles
        // update must then leave the alien dead.
        PriceTable.setValue(0, 1, 100000);
        soldier.fire();
        Projectiles.update(soldier, new SpawnTarget[] {alien});
        assertFalse(alien.isAlive());
    }
}
