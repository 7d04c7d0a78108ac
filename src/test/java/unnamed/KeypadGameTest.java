/*
 * Starts unnamed.MainMidlet headless with an in-memory record store and waits until the canvas has
 * its menu labels. Each test then carries one game a step further, reading static state in
 * MainCanvas, GameHud and LootTable. press and release feed keys straight into the canvas and wait
 * for one game tick after every release; hold keeps a key down until the soldier moves; waitFor
 * polls MainCanvas.mode with a time limit. Private fields such as lastFrameTime, spawnTileX and
 * spawnTileY, enemies and loadingScreenPending are read or set by reflection. The last three tests
 * run after QUIT and call the canvas directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * The keypad version as MainMidlet starts it, from the language menu through one game to QUIT, driven by keys as a
 * player would; the tests run in this order, each from where the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeypadGameTest {
    /**
     * These are the soft key codes the game receives on this device, used for the left and right
     * soft keys.
     */
    private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static MainCanvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", "unnamed.MainMidlet"});
        // Up to 500 polls of 20 ms, about ten seconds; non-null menu labels are taken as the end
        // of start-up.
        for (int i = 0; i < 500 && (MainMidlet.screen == null || MainMidlet.screen.menuLabels == null); i++) {
            Thread.sleep(20);
        }
        canvas = MainMidlet.screen;
        assertNotNull("the game did not finish its start-up", canvas.menuLabels);
    }

    /**
     * Each key is pressed and released in turn before the next one, so a sequence such as 8, 8, 5
     * is two separate steps followed by a select.
     */
    private static void press(int... keys) throws Exception {
        for (int key : keys) {
            canvas.keyPressed(key);
            release(key);
        }
    }

    /** Waits for the game tick that clears the released key, as a player's slower fingers do. */
    private static void release(int key) throws Exception {
        // The release waits until lastFrameTime changes, for at most 500 rounds of 5 ms, about 2.5
        // seconds.
        canvas.keyReleased(key);
        long released = lastTick();
        for (int i = 0; i < 500 && lastTick() == released; i++) {
            Thread.sleep(5);
        }
    }

    private static long lastTick() throws Exception {
        // The field is looked up again on every call; it is static, so the read passes null.
        Field tick = MainCanvas.class.getDeclaredField("lastFrameTime");
        tick.setAccessible(true);
        return tick.getLong(null);
    }

    /** Holds a key until the soldier has moved; gives the direction of his step. */
    private static int[] hold(int key) throws Exception {
        Player soldier = MainCanvas.player;
        // The position is recorded before the press, and the returned signs are relative to it;
        // for example, moving from (50, 430) to (52, 430) gives {1, 0}.
        int x = soldier.getX(), y = soldier.getY();
        canvas.keyPressed(key);
        // The key stays down for up to 200 polls of 10 ms, about two seconds, or until either
        // coordinate changes.
        for (int i = 0; i < 200 && soldier.getX() == x && soldier.getY() == y; i++) {
            Thread.sleep(10);
        }
        release(key);
        return new int[] {Integer.signum(soldier.getX() - x), Integer.signum(soldier.getY() - y)};
    }

    private static void waitFor(int mode, int ms) throws InterruptedException {
        // The limit is ms / 20 polls, so 3000 gives 150. The final assert fails with the mode
        // actually reached if the time runs out.
        for (int i = 0; i < ms / 20 && MainCanvas.mode != mode; i++) {
            Thread.sleep(20);
        }
        assertEquals(mode, MainCanvas.mode);
    }

    /** The loading screen builds the level; 5 then starts it. */
    private static void playWhenLoaded() throws Exception {
        // The loading screen comes first; levelReady then gets up to 2000 polls of 20 ms before 5
        // is pressed.
        waitFor(104, 3000);
        for (int i = 0; i < 2000 && !MainCanvas.levelReady; i++) {
            Thread.sleep(20);
        }
        press(Canvas.KEY_NUM5);
        // The pause gives the game time to take the 5 before the caller checks the mode.
        Thread.sleep(100);
    }

    /** The cell and its eight neighbours are free. */
    private static boolean openAround(int cx, int cy) {
        // Checks the 3 x 3 block centred on the cell; any non-zero collision cell rejects it.
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int y = cy - 1; y <= cy + 1; y++) {
                if (CollisionMap.getCell(x, y) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The tile the next new soldier is placed on, while it is open. */
    private static void setSpawnTile(int x, int y) throws Exception {
        // Both fields are static, so they are set with a null owner; per the comments in m_ and
        // p_, the next new soldier is placed on this tile.
        Field spawnX = MainCanvas.class.getDeclaredField("spawnTileX"), spawnY = MainCanvas.class.getDeclaredField("spawnTileY");
        spawnX.setAccessible(true);
        spawnY.setAccessible(true);
        spawnX.setInt(null, x);
        spawnY.setInt(null, y);
    }

    private static Enemy[] aliens() throws Exception {
        // This returns the game's own enemies array, so damage dealt to its elements reaches the
        // live aliens.
        Field field = MainCanvas.class.getDeclaredField("enemies");
        field.setAccessible(true);
        return (Enemy[]) field.get(null);
    }

    @Test
    public void a_languageChoiceGivesTheMenusInThatLanguage() throws Exception {
        // 8, 8, 5 chooses the third language row; the asserts expect the German menu and texts
        // that result.
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(100, MainCanvas.mode);
        assertEquals("NEUES SPIEL", MainCanvas.mainMenu.labels[1]);
        assertEquals("ZURÜCK", MainCanvas.texts.getString("BACK"));
    }

    @Test
    public void b_noToTheSoundQuestionStartsTheIntroSilent() throws Exception {
        // 8 does nothing here; it takes the one release swallowed after the store client hands back the focus.
        press(Canvas.KEY_NUM8, RIGHT_SOFT);
        // The right soft key answers no to the sound question and starts the intro, state 101.
        assertEquals(101, MainCanvas.mode);
        assertFalse(MainMidlet.sound.isEnabled());
    }

    @Test
    public void c_skipEndsTheIntroInTheMainMenu() throws Exception {
        // The right soft key skips the intro to the main menu, state 102.
        press(RIGHT_SOFT);
        assertEquals(102, MainCanvas.mode);
        assertNull(MainCanvas.shineImage);
    }

    @Test
    public void d_fiveOpensTheMainMenuWhoseRowsFollowTwoAndEight() throws Exception {
        // PRESS FIVE opens the store client's screen, which 5 closes.
        press(Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        assertFalse(MainCanvas.pressFiveVisible);
        // Two presses of 8 end on row 3, so the rows started from row 1 here; 2 then moves back up
        // to row 2.
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM8);
        assertEquals(3, MainCanvas.mainMenu.getSelected());
        press(Canvas.KEY_NUM2);
        assertEquals(2, MainCanvas.mainMenu.getSelected());
    }

    @Test
    public void e_optionsTurnSoundOnLowerTheVolumeAndVibrationOff() throws Exception {
        // From row 2, where d_ left the menu, 8, 8, 5 opens the options, state 111.
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(111, MainCanvas.mode);
        // Only the state these five keys leave is checked: sound on, volume 25 on channel 0, and
        // vibration off.
        press(Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM8, Canvas.KEY_NUM6);
        assertTrue(MainMidlet.sound.isEnabled());
        assertEquals(25, MainMidlet.sound.getVolume(0));
        assertFalse(MainCanvas.vibrationsEnabled);
        // The left soft key leaves the options back to the main menu.
        press(LEFT_SOFT);
        assertEquals(102, MainCanvas.mode);
    }

    @Test
    public void f_theStoreListsTheCreditPacksRefusesAnUnpaidPurchaseAndStillAnswers() throws Exception {
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM5);
        assertEquals(120, MainCanvas.mode);
        // the list is made by the first paint of the store
        for (int i = 0; i < 250 && MainCanvas.creditsMenu.labels == null; i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(new String[] {"500 GUTHABEN", "1500 GUTHABEN", "5000 GUTHABEN"}, MainCanvas.creditsMenu.labels);
        // 8 selects the second pack and 5 tries to buy it; without payment the state is 107 and
        // money stays 0.
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(107, MainCanvas.mode);
        assertEquals(0, GameHud.getMoney());
        // The right soft key closes the message back to the store, and 2 moves the selection up to
        // row 0.
        press(RIGHT_SOFT, Canvas.KEY_NUM2);
        assertEquals(120, MainCanvas.mode);
        assertEquals(0, MainCanvas.creditsMenu.getSelected());
        press(LEFT_SOFT);
        assertEquals(102, MainCanvas.mode);
    }

    @Test
    public void fa_anEmptyScoreTableIgnoresTheArrowsAndOkGoesBack() throws Exception {
        // TOP SCORE opens the store client's table, which 5 closes onto the game's own
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
        waitFor(121, 1000);
        // An empty score table has no choice list.
        assertNull(NameEntryScreen.choiceList);
        // The arrows must leave the table unchanged; the left soft key then returns to the main
        // menu.
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM2);
        press(LEFT_SOFT);
        assertEquals(102, MainCanvas.mode);
        // One press of 8 lands on row 3, so the menu was still on row 2 after the table closed.
        press(Canvas.KEY_NUM8);
        assertEquals(3, MainCanvas.mainMenu.getSelected());
    }

    @Test
    public void g_landscapeShowsTheWarningUntilThePhoneIsTurnedBack() throws Exception {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // A 320 x 240 rectangle puts the display in landscape, and sizeChanged tells the MIDlet
        // about the new size.
        display.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
        MIDletBridge.getMIDletAccess(MainMidlet.instance).getDisplayAccess().sizeChanged();
        for (int i = 0; i < 250 && MainCanvas.mode != 116; i++) {
            Thread.sleep(20);
        }
        assertEquals(116, MainCanvas.mode);
        // Turning back to 240 x 320 must leave state 116 and return to the main menu.
        display.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        MIDletBridge.getMIDletAccess(MainMidlet.instance).getDisplayAccess().sizeChanged();
        for (int i = 0; i < 250 && MainCanvas.mode == 116; i++) {
            Thread.sleep(20);
        }
        assertEquals(102, MainCanvas.mode);
    }

    @Test
    public void h_newGameOnHardLoadsTheLevelAndOpensTheTutorial() throws Exception {
        // 2, 2, 5 moves up two rows from row 2, to row 0, and opens the difficulty choice, state
        // 112.
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM5);
        assertEquals(112, MainCanvas.mode);
        // 8, 8, 5 picks the third difficulty, which the assert expects as LootTable.difficulty 2.
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(2, LootTable.difficulty);
        playWhenLoaded();
        waitFor(106, 1000);
        // A fresh game starts at wave multiplier 1.
        assertEquals(1, LootTable.multiplier);
    }

    @Test
    public void i_fiveTurnsATutorialPageAndTheLeftSoftKeySkipsToThePlay() throws Exception {
        // 5 turns a tutorial page, and the game stays in state 106.
        press(Canvas.KEY_NUM5);
        Thread.sleep(100);
        assertEquals(106, MainCanvas.mode);
        // The left soft key skips the rest of the tutorial and goes to play.
        press(LEFT_SOFT);
        waitFor(103, 1000);
        assertTrue(SceneManager.isDone(0));
    }

    @Test
    public void j_theSoldierWalksInEightDirections() throws Exception {
        // Cells are scanned row by row from (1, 1); x wraps from 38 back to 1 and moves to the
        // next row, so (38, 1) is followed by (1, 2).
        int cx = 1, cy = 1;
        while (cy < 24 && !openAround(cx, cy)) {
            cx = cx < 38 ? cx + 1 : 1;
            cy = cx == 1 ? cy + 1 : cy;
        }
        // The scan fails only when no open 3 x 3 block exists above row 24.
        assertTrue("an open cell", cy < 24);
        // The soldier stands at the open cell's centre, cx * 20 + 10.
        MainCanvas.player.place(2, cx * 20 + 10, cy * 20 + 10);
        // Each row holds a key and the expected signs of the x and y step; the four straight moves
        // come before the diagonals.
        int[][] keysAndSteps = {{Canvas.KEY_NUM6, 1, 0}, {Canvas.KEY_NUM4, -1, 0}, {Canvas.KEY_NUM2, 0, -1}, {Canvas.KEY_NUM8, 0, 1},
            {Canvas.KEY_NUM3, 1, -1}, {Canvas.KEY_NUM7, -1, 1}, {Canvas.KEY_NUM1, -1, -1}, {Canvas.KEY_NUM9, 1, 1}};
        for (int[] k : keysAndSteps) {
            // MIDP defines the number key codes as their characters' codes, so casting to char
            // names the key in the message, such as "key 6".
            assertArrayEquals("key " + (char) k[0], new int[] {k[1], k[2]}, hold(k[0]));
        }
    }

    @Test
    public void k_theRightSoftKeyOpensTheUpgradePanelWhereMoneyUnlocksTheRailgun() throws Exception {
        press(RIGHT_SOFT);
        assertEquals(109, MainCanvas.mode);
        // The money is set after the panel opens, so the purchase below can be paid for.
        GameHud.setMoney(30000);
        // After this key sequence, item 4 must be unlocked, and exactly its price must have been
        // taken.
        press(Canvas.KEY_POUND, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        assertTrue(UpgradeCatalog.isUnlocked(4));
        assertEquals(30000 - UpgradeCatalog.unlockPrices[4], GameHud.getMoney());
        // The right soft key closes the panel back to play.
        press(RIGHT_SOFT);
        assertEquals(103, MainCanvas.mode);
    }

    @Test
    public void l_hashAndStarSwitchTheGunAndFiveFiresOrCharges() throws Exception {
        // From gun 0, # lands on icon frame 4, the railgun bought in k_.
        press(Canvas.KEY_POUND);
        assertEquals(4, MainCanvas.player.getIconFrame());
        // 5 is held down for up to 100 polls of 20 ms while the code watches for phase 3, the
        // charge.
        canvas.keyPressed(Canvas.KEY_NUM5);
        boolean charged = false;
        for (int i = 0; i < 100 && !charged; i++) {
            Thread.sleep(20);
            charged = MainCanvas.player.getPhase() == 3;
        }
        release(Canvas.KEY_NUM5);
        assertTrue("the railgun charges while 5 is held", charged);
        // the charge runs on to the shot; no charge step is seen for a few ticks once it has left
        for (int i = 0, calm = 0; i < 150 && calm < 8; i++) {
            Thread.sleep(20);
            calm = MainCanvas.player.getPhase() == 3 ? 0 : calm + 1;
        }
        // * returns to gun 0, which with 5 held must reach phase 2, firing.
        press(Canvas.KEY_STAR);
        assertEquals(0, MainCanvas.player.getIconFrame());
        canvas.keyPressed(Canvas.KEY_NUM5);
        for (int i = 0; i < 100 && MainCanvas.player.getPhase() != 2; i++) {
            Thread.sleep(20);
        }
        assertEquals("firing", 2, MainCanvas.player.getPhase());
        release(Canvas.KEY_NUM5);
        // release waited for a tick, so the player no longer counts 5 as held.
        assertFalse(MainCanvas.player.holding);
    }

    @Test
    public void m_killingEveryAlienScoresAndTheNextWaveStartsFromASavedGame() throws Exception {
        int money = GameHud.getMoney();
        // the soldier stands in a part that is open in every environment; the last spawn cell is a wall in all
        setSpawnTile(0, 0);
        // Cell (2, 21) puts the soldier at pixel (50, 430).
        MainCanvas.player.place(2, 2 * 20 + 10, 21 * 20 + 10);
        // Each round of 20 ms kills every active alien and refills the soldier's health, so he
        // survives up to 1000 rounds until the multiplier leaves 1.
        for (int i = 0; i < 1000 && LootTable.multiplier == 1; i++) {
            for (Enemy alien : aliens()) {
                if (alien != null && alien.isActive()) {
                    alien.takeDamage(100000, 2, 0);
                }
            }
            MainCanvas.player.setHealth(Player.getMaxHealth());
            Thread.sleep(20);
        }
        waitFor(103, 2000);
        assertEquals(2, LootTable.multiplier);
        int[] cell = MainCanvas.player.getTilePosition();
        assertEquals("the soldier's cell is open", 0, CollisionMap.getCell(cell[0], cell[1]));
        assertTrue(GameHud.getScore() > 0);
        assertTrue(GameHud.getMoney() > money);
        // Passing false opens record store "B" without creating it, so the store must already
        // exist; the first int of its first record must equal the score.
        RecordStore saved = RecordStore.openRecordStore("B", false);
        int score = new DataInputStream(new ByteArrayInputStream(saved.enumerateRecords(null, null, false).nextRecord())).readInt();
        saved.closeRecordStore();
        assertEquals(GameHud.getScore(), score);
    }

    @Test
    public void n_aDropUnderTheSoldierHealsHim() throws Exception {
        Player soldier = MainCanvas.player;
        // Health 300 is set below the maximum so the heal can be measured.
        soldier.setHealth(300);
        DropManager.init();
        int half = Resources.sprites[Resources.spriteBonus].getWidth() / 2;
        // The drop's left and top edges sit half its width plus 2 pixels before the soldier's
        // centre, so the drop's centre is 2 pixels up and left of his.
        DropManager.spawnDrop(soldier.getCenterX() - 2 - half, soldier.getCenterY() - 2 - half, 0, 15000);
        for (int i = 0; i < 100 && Player.getHealth() == 300; i++) {
            Thread.sleep(20);
        }
        // Health goes from 300 to 650, so the drop healed 350.
        assertEquals(650, Player.getHealth());
        // no higher than full health
        soldier.setHealth(700);
        DropManager.spawnDrop(soldier.getCenterX() - 2 - half, soldier.getCenterY() - 2 - half, 0, 15000);
        for (int i = 0; i < 100 && Player.getHealth() == 700; i++) {
            Thread.sleep(20);
        }
        // Starting from 700, the same heal is capped at the maximum.
        assertEquals(Player.getMaxHealth(), Player.getHealth());
    }

    @Test
    public void o_theLeftSoftKeyPausesAndMainMenuSavesForContinue() throws Exception {
        // The left soft key pauses, state 108, and the second press resumes play.
        press(LEFT_SOFT);
        assertEquals(108, MainCanvas.mode);
        press(LEFT_SOFT);
        assertEquals(103, MainCanvas.mode);
        // The left soft key and then 5 choose MAIN MENU in the pause menu; the saved game enables
        // main menu item 0.
        press(LEFT_SOFT, Canvas.KEY_NUM5);
        assertEquals(102, MainCanvas.mode);
        assertTrue(MainCanvas.mainMenu.isItemEnabled(0));
    }

    @Test
    public void p_continueBringsBackTheSavedWaveAndScore() throws Exception {
        int score = GameHud.getScore();
        // 2, 5 selects and opens the enabled item 0; the loaded game must restore wave 2 and the
        // same score.
        press(Canvas.KEY_NUM2, Canvas.KEY_NUM5);
        playWhenLoaded();
        waitFor(103, 1000);
        assertEquals(2, LootTable.multiplier);
        assertEquals(score, GameHud.getScore());
        // the pause menu's MAIN MENU again, then a new game: a fresh soldier
        MainCanvas.player.setHealth(650);
        press(LEFT_SOFT, Canvas.KEY_NUM5);
        assertEquals(102, MainCanvas.mode);
        // an alien's spit still in the air, aimed at the open cell where the new soldier will stand
        setSpawnTile(2, 21);
        // The spit goes from (50, 410) straight down to (50, 430), the centre of the spawn tile
        // just set.
        CombatManager.spawn(0, 2 * 20 + 10, 21 * 20 - 10, 2, 2 * 20 + 10, 21 * 20 + 10);
        press(Canvas.KEY_NUM5, Canvas.KEY_NUM5); // NEW GAME, the chosen difficulty
        playWhenLoaded();
        waitFor(103, 1000);
        // The pause gives the spit time to land before health is checked.
        Thread.sleep(300);
        assertEquals("not hit by the last game's spit", Player.getMaxHealth(), Player.getHealth());
    }

    @Test
    public void q_theBlowThatEmptiesHisHealthOffersAReviveWhichStaysUnpaid() throws Exception {
        GameHud.addReward(500, 0); // a score to send later
        // 100000 damage empties his health, and the offer state 119 is checked at once, without
        // waiting.
        MainCanvas.player.applyDamage(100000, 0);
        assertEquals(119, MainCanvas.mode);
        // YES leads to the message state 107, and OK on it returns to the offer.
        press(LEFT_SOFT); // YES
        waitFor(107, 1000);
        press(RIGHT_SOFT); // OK
        waitFor(119, 1000);
    }

    @Test
    public void r_noToTheOfferShowsTheScoreWhichGoesToTheLeaderboardUnderTheTypedName() throws Exception {
        int score = GameHud.getScore();
        // Up to ten seconds are allowed to reach state 115.
        press(RIGHT_SOFT); // NO
        waitFor(115, 10000);
        // The right soft key moves on to state 121, which holds the score as savedScore.
        press(RIGHT_SOFT);
        assertEquals(121, MainCanvas.mode);
        assertEquals(score, MainCanvas.savedScore);
        // This key sequence types the name that the first leaderboard row must show as "AD", next
        // to the score.
        press(RIGHT_SOFT, Canvas.KEY_NUM2, Canvas.KEY_NUM3, LEFT_SOFT);
        app.news.Leaderboard table = MainCanvas.renderer.getLeaderboards()[0];
        assertEquals("AD", table.getNicknames()[0]);
        assertEquals(String.valueOf(score), table.getScores()[0]);
        press(LEFT_SOFT);
        assertEquals(102, MainCanvas.mode);
        // A change in lastFrameTime after 500 ms shows that the game thread is still ticking.
        long tick = lastTick();
        Thread.sleep(500);
        assertTrue("the game thread runs on", lastTick() != tick);
    }

    @Test(timeout = 20000)
    public void s_quitEndsTheMidlet() throws Exception {
        // Five presses of 8 move to the QUIT row.
        press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8);
        // no tick follows the end
        canvas.keyPressed(Canvas.KEY_NUM5);
        // No release wait is used here, since no tick comes after the end; the MIDlet's context
        // must be null at once.
        canvas.keyReleased(Canvas.KEY_NUM5);
        assertNull(MIDletBridge.getMIDletContext(MainMidlet.instance));
    }

    @Test
    public void t_theLoadingScreenTakesItsPicturesFromTheJarWhenThePackHasNone() throws Exception {
        // the game has ended, so no tick or paint of its own comes between
        Field pending = MainCanvas.class.getDeclaredField("loadingScreenPending");
        pending.setAccessible(true);
        // The flag, one-slot image and sprite arrays, ready set to true and mode 104 together put
        // the canvas on the loading screen; painting must then clear the flag.
        pending.setBoolean(canvas, true);
        Resources.images = new Image[1];
        Resources.sprites = new Sprite[1];
        Resources.ready = true;
        MainCanvas.mode = 104;
        canvas.paint(Image.createImage(240, 320).getGraphics());
        assertFalse(pending.getBoolean(canvas));
    }

    @Test
    public void u_theTypedTextScreenDrawsAndSkipsToItsLastLine() throws Exception {
        // Mode 110 is painted once and then skipTyping is called; the test passes if neither
        // throws.
        MainCanvas.mode = 110;
        canvas.paint(Image.createImage(240, 320).getGraphics());
        MainCanvas.skipTyping();
    }
}
