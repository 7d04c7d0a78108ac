/*
 * Moves, damages and saves a Player. startPhone installs an in-memory record store manager,
 * openMap gives each test an empty 800 x 500 pixel collision grid, and soldier builds a type 2
 * player whose sprites are all one blank sheet.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.util.MemoryRecordStoreManager;

/** The soldier on an open 40 x 25 map of blank 16-frame sprites, with record stores in memory. */
public class PlayerTest {
    private static Sprite blank;

    @BeforeClass
    public static void startPhone() throws Exception {
        TestDevice.start();
        // A phone is built only when none is registered, so an emulator set up earlier keeps its
        // record stores.
        if (MIDletBridge.getMicroEmulator() == null) {
            Common phone = new Common(DeviceImpl.getEmulatorContext());
            MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
            stores.init(phone);
            phone.setRecordStoreManager(stores);
        }
        MainMidlet.sound = new SoundManager(23);
        // A 320 x 20 image cut into 20 x 20 frames gives 16 frames.
        blank = new Sprite(Image.createImage(320, 20), 20, 20);
    }

    @Before
    public void openMap() {
        LevelMap.mapPixelWidth = 800;
        LevelMap.mapPixelHeight = 500;
        CollisionMap.createGrid();
    }

    private static Player soldier(int x, int y) {
        Sprite s = blank;
        return new Player(2, x, y, s, s, s, s, s, s, s, s, s, s, s, s, s, s);
    }

    @Test
    public void theSoldierStopsAtAWall() {
        // Cell (6, 3) spans pixels 120 to 139 across, so after 20 steps right from x 70, getX() +
        // 6 must stay below 120 yet within one straightStep of it.
        CollisionMap.setCell(6, 3, 1);
        Player soldier = soldier(70, 70);
        for (int i = 0; i < 20; i++) {
            soldier.tryMove(2, soldier.straightStep, 0);
        }
        assertTrue(soldier.getX() + 6 < 120);
        assertTrue(soldier.getX() + 6 + soldier.straightStep >= 120);
    }

    @Test
    public void hitsTakeHealthUntilTheGameEnds() {
        Player soldier = soldier(70, 70);
        soldier.applyDamage(270, 0);
        // Health is read statically; one 270 hit leaves the maximum minus 270, and four hits, 1080
        // in all, take it to zero or below.
        assertEquals(Player.getMaxHealth() - 270, Player.getHealth());
        for (int i = 0; i < 3; i++) {
            soldier.applyDamage(270, 0);
        }
        assertTrue(Player.getHealth() <= 0);
    }

    @Test
    public void aSavedGameBringsBackHealthAndMoney() {
        MainCanvas.player = soldier(70, 70);
        MainCanvas.player.setHealth(640);
        GameHud.setMoney(1234);
        new SaveManager().saveGame("B");
        MainCanvas.player.setHealth(5);
        GameHud.setMoney(0);
        // Health and money are clobbered between save and load, so only the load can bring back
        // 640 and 1234.
        new SaveManager().loadGame("B");
        assertEquals(640, Player.getHealth());
        assertEquals(1234, GameHud.getMoney());
    }
}
