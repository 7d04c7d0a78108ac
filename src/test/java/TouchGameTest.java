/*
 * Starts the emulator once on a 240 x 320 screen, skips the intro and the first prompt, and then
 * lets each test drive the same running MIDlet through TouchMenuTest's key, tap, onPhone and
 * waitFor helpers. Results are read back from MainCanvas and other static game state, and private
 * fields are reached by reflection through field. Because every test continues from the state the
 * previous one left, the order of the name prefixes carries the game forward. openGround runs
 * before each test and restores full health and walkable space, so damage or walls left by earlier
 * tests cannot block later moves.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A survival game of the touch version, from the main menu to the score table, driven by the
 * canvas's own key and pointer handlers (helpers in TouchMenuTest). The tests run in name order
 * through one game: the tutorial comes only in the first one, and the last test ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchGameTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // Headless.main returns while the game keeps running on its own threads, so the start is
        // confirmed by polling rather than by reading the state once.
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet"});
        // waitFor polls up to 500 times at 20 ms each, about ten seconds, and returns the
        // condition's last value, so a slow start fails here with a message instead of hanging.
        assertTrue("the game did not start", TouchMenuTest.waitFor(() -> MainCanvas.gameState == 101));
        TouchMenuTest.key(MainCanvas.softRightCode); // SKIP
        TouchMenuTest.key(Canvas.KEY_NUM5); // the touch the screen prompt
    }

    /** Full health and open ground around the soldier, so that a test's moves are not stopped. */
    @Before
    public void openGround() {
        // The first two tests run while menus and the tutorial are up, before state 103 or before
        // a soldier exists, so there is nothing to reset yet.
        if (MainCanvas.player == null || MainCanvas.gameState != 103) {
            return;
        }
        // Restores the health that e_ and other tests take away, so no test starts near death.
        MainCanvas.player.setHealth(Player.getMaxHealth());
        // Rows 3 to 21 and columns 3 to 36, checked with a margin of two cells, keep the tested 5
        // x 5 block within columns 1 to 38 and rows 1 to 23.
        for (int row = 3; row < 22; row++) {
            for (int col = 3; col < 37; col++) {
                if (freeAround(col, row)) {
                    // Cells are 20 pixels, so the soldier stands at a cell's centre; for example,
                    // cell (3, 3) gives pixel (70, 70).
                    MainCanvas.player.place(2, col * 20 + 10, row * 20 + 10);
                    // The first open block in row order wins; if none is found, the soldier stays
                    // where he was.
                    return;
                }
            }
        }
    }

    @Test
    public void a_survivalAsksTheDifficultyThenLoadsTheLevel() throws Exception {
        // choose steps the menu with UP or DOWN to the item, then presses 5; item 0 must lead to
        // state 112, the difficulty choice.
        TouchMenuTest.choose(MainCanvas.gameMenu, 0);
        assertEquals(112, MainCanvas.gameState);
        TouchMenuTest.choose(MainCanvas.difficultyMenu, 1);
        assertEquals(1, SpawnScheduler.difficulty);
        // Both conditions are needed because state 104 shows before the level is built;
        // loadingDone marks the end of the build.
        assertTrue(TouchMenuTest.waitFor(() -> MainCanvas.gameState == 104 && MainCanvas.loadingDone));
        assertTrue(LevelGenerator.ready);
        // 5 leaves the loading screen; this first game then enters the tutorial state 106.
        TouchMenuTest.key(Canvas.KEY_NUM5);
        assertTrue(TouchMenuTest.waitFor(() -> MainCanvas.gameState == 106));
    }

    @Test
    public void b_theTutorialTurnsItsPagesThenGoesBackToTheGame() throws Exception {
        // Inside the tutorial, 5 moves to page 1; page is read by reflection through page().
        TouchMenuTest.key(Canvas.KEY_NUM5);
        assertTrue(TouchMenuTest.waitFor(() -> page() == 1));
        // On a 240 wide screen, x = 120 falls in the middle third (80 to 159).
        TouchMenuTest.tap(MainCanvas.screenWidth / 2, 100); // the middle third: next page
        assertTrue(TouchMenuTest.waitFor(() -> page() == 2));
        TouchMenuTest.tap(10, 100); // the left third: skip
        assertTrue(TouchMenuTest.waitFor(() -> MainCanvas.gameState == 103));
        // The tutorial is marked as seen here, which is why the second game in i_ goes from
        // loading straight to state 103.
        assertTrue(TutorialOverlay.isShown(0));
    }

    @Test
    public void c_keysMoveTheSoldierEightWaysFireAndSwitchTheGun() throws Exception {
        // Each row holds a key code and the expected signs of the x and y change; negative codes
        // are the arrow keys as TouchMenuTest names them: -1 UP, -2 DOWN, -3 LEFT, -4 RIGHT. For
        // example, KEY_NUM1 expects both x and y to shrink.
        int[][] moves = {{Canvas.KEY_NUM1, -1, -1}, {Canvas.KEY_NUM3, 1, -1}, {Canvas.KEY_NUM7, -1, 1}, {Canvas.KEY_NUM9, 1, 1}, {-1, 0, -1}, {-2, 0, 1}, {-3, -1, 0}, {-4, 1, 0}};
        for (int[] move : moves) {
            // Moving to open ground before each key keeps a wall hit by one move from stopping the
            // next.
            openGround();
            int x = MainCanvas.player.posX;
            int y = MainCanvas.player.posY;
            // Only the signs of the change are compared, so the result does not depend on walking
            // speed or on how many ticks pass.
            assertTrue("key " + move[0], whileHeld(move[0], () -> Integer.signum(MainCanvas.player.posX - x) == move[1] && Integer.signum(MainCanvas.player.posY - y) == move[2]));
        }
        // readyTime moves forward with each shot, so any change while 5 is held proves that the
        // gun fired.
        long ready = readyTime();
        assertTrue(whileHeld(Canvas.KEY_NUM5, () -> readyTime() != ready));
        // 4000 is added first so the purchase can be paid for, whatever money the game already
        // holds.
        HudPanel.addMoney(4000);
        Upgrades.purchase(1, 0, HudPanel.getMoney()); // the second gun, as the shop sells it
        // The asserts show STAR moving on to the newly owned gun (icon frame 1) and POUND going
        // back to frame 0.
        TouchMenuTest.key(Canvas.KEY_STAR);
        assertEquals(1, MainCanvas.player.getIconFrame());
        TouchMenuTest.key(Canvas.KEY_POUND);
        assertEquals(0, MainCanvas.player.getIconFrame());
    }

    @Test
    public void d_aTapTurnsTheSoldierAndFiresADragMovesHim() throws Exception {
        // Centring the camera fixes the soldier's screen position, so the tap coordinates below
        // can be worked out from cameraX and cameraY.
        MainCanvas.centerCamera(MainCanvas.player, 0, 0);
        // On a 240 wide screen each cell of the grid is 80 pixels.
        int cell = MainCanvas.screenWidth / 3; // the 3 x 3 grid of taps around the soldier
        // This is the soldier's screen x minus half the screen plus half a cell, the centre of the
        // grid's left column; a soldier at screen x 120 gives 120 - 120 + 40 = 40.
        int left = MainCanvas.player.posX - MainCanvas.cameraX - MainCanvas.screenWidth / 2 + cell / 2;
        // The grid's top is the soldier's screen y minus 120, and one and a half cells (120) lower
        // is the middle row, so this equals his screen y; for example, 160 - 120 + 120 = 160.
        int middle = MainCanvas.player.posY - MainCanvas.cameraY - MainCanvas.screenWidth / 2 + cell * 3 / 2;
        TouchMenuTest.tap(left, middle);
        // A tap in the left middle cell must turn him to direction 3.
        assertEquals(3, MainCanvas.player.getDirection());
        long ready = readyTime();
        // The pointer is pressed without being released, so firing continues until readyTime
        // changes; the release follows only after that.
        TouchMenuTest.onPhone(() -> GameMidlet.gameCanvas.pointerPressed(left, middle));
        assertTrue(TouchMenuTest.waitFor(() -> readyTime() != ready));
        TouchMenuTest.onPhone(() -> GameMidlet.gameCanvas.pointerReleased(left, middle));
        int y = MainCanvas.player.posY;
        // The drag runs 30 pixels straight down from (120, 150) to (120, 180), and the soldier
        // must move down while it is held.
        TouchMenuTest.onPhone(() -> GameMidlet.gameCanvas.pointerPressed(120, 150));
        TouchMenuTest.onPhone(() -> GameMidlet.gameCanvas.pointerDragged(120, 180)); // straight down
        assertTrue(TouchMenuTest.waitFor(() -> MainCanvas.player.posY > y));
        TouchMenuTest.onPhone(() -> GameMidlet.gameCanvas.pointerReleased(120, 180));
        // After a downward drag the soldier faces direction 0.
        assertEquals(0, MainCanvas.player.getDirection());
        int x = MainCanvas.player.posX;
        // Holding RIGHT moves him again, showing that the released drag no longer holds the
        // movement.
        assertTrue("after the drag the keys move him again", whileHeld(-4, () -> MainCanvas.player.posX > x));
    }

    @Test
    public void e_theHudShowsTheHealthLeft() throws Exception {
        // Nine tenths of the maximum are taken, leaving one tenth, because openGround restored
        // full health before this test.
        MainCanvas.player.applyDamage(Player.getMaxHealth() * 9 / 10, 0); // an alien's blow
        // The canvas paints into an offscreen image of its own size, on the phone's thread, so the
        // pixels can be read back.
        Image screen = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        TouchMenuTest.onPhone(() -> GameMidlet.gameCanvas.paint(screen.getGraphics()));
        int[] bar = new int[61];
        // This reads one row of 61 pixels at y = 20 starting at x = 0, so bar[i] is pixel x = i. x
        // = 5 lies left of the bar and x = 21 lies in its filled start; with a tenth left, x = 60
        // must match the colour at x = 5.
        screen.getRGB(bar, 0, 61, 0, 20, 61, 1); // across the health bar, which starts at x = 20
        assertNotEquals(bar[5], bar[21]);
        assertEquals("a tenth of the bar is left", bar[5], bar[60]);
    }

    @Test
    public void f_walkingOverAPickupCollectsIt() throws Exception {
        int money = HudPanel.getMoney();
        // The pickup is placed at the soldier's own bounds, so he is already standing on it and
        // the next ticks collect it.
        PickupEffect.spawn(MainCanvas.player.getBoundsX(), MainCanvas.player.getBoundsY(), 1, 0); // money, as a dead alien drops it
        // The wait compares against exactly 300 more, so any other income during the wait would
        // make it time out.
        assertTrue(TouchMenuTest.waitFor(() -> HudPanel.getMoney() == money + 300));
        MainCanvas.player.setHealth(Player.getMaxHealth() * 7 / 10);
        PickupEffect.spawn(MainCanvas.player.getBoundsX(), MainCanvas.player.getBoundsY(), 0, 0); // health, no higher than full
        // The wait ends as soon as health changes from 70 %; only after that is the cap at the
        // maximum checked.
        assertTrue(TouchMenuTest.waitFor(() -> MainCanvas.player.getHealth() != Player.getMaxHealth() * 7 / 10));
        assertEquals(Player.getMaxHealth(), MainCanvas.player.getHealth());
    }

    @Test
    public void g_killingTheWaveBringsTheNext() throws Exception {
        // units is a private static array of MainCanvas; because this is the same array object the
        // game uses, zeroing health below affects the live aliens.
        SpawnTarget[] wave = (SpawnTarget[]) field(MainCanvas.class, "units", null);
        Field spawnTimer = SpawnScheduler.class.getDeclaredField("tickCounter");
        Field health = SpawnTarget.class.getDeclaredField("health");
        spawnTimer.setAccessible(true);
        health.setAccessible(true);
        // the soldier stands in a part that is open in every environment; the last spawn cell is a wall in all
        Field spawnCol = MainCanvas.class.getDeclaredField("spawnCol"), spawnRow = MainCanvas.class.getDeclaredField("spawnRow");
        spawnCol.setAccessible(true);
        spawnRow.setAccessible(true);
        spawnCol.setInt(null, 0);
        spawnRow.setInt(null, 0);
        // Cell (2, 21) puts the soldier at pixel (50, 430).
        MainCanvas.player.place(2, 2 * 20 + 10, 21 * 20 + 10);
        // Up to 200 rounds of 50 ms, about ten seconds, stop as soon as the wave multiplier leaves
        // 1.
        for (int i = 0; i < 200 && SpawnScheduler.waveMultiplier == 1; i++) {
            spawnTimer.setInt(null, 69); // the next alien comes out at once rather than in 70 ticks
            for (SpawnTarget alien : wave) {
                health.setInt(alien, 0); // the game thread counts the dead out
            }
            // The pause lets the game thread tick, count the dead and bring out the next alien.
            Thread.sleep(50);
        }
        assertEquals(2, SpawnScheduler.waveMultiplier);
        // The next wave has begun once play is back in state 103 and at least one alien is alive.
        assertTrue(TouchMenuTest.waitFor(() -> MainCanvas.gameState == 103 && SpawnTarget.countAlive() > 0));
        int[] cell = MainCanvas.player.getTile();
        // getTile gives column and row, and the collision map must read 0 there after the new wave
        // starts.
        assertEquals("the soldier's cell is open", 0, CollisionMap.getCell(cell[0], cell[1]));
    }

    @Test
    public void h_theShopOpensWarnsOfTooLittleMoneyAndCloses() throws Exception {
        // This precondition is needed for the warning path; the shop's third column costs 6000.
        assertTrue(HudPanel.getMoney() < 6000);
        // The right soft key opens the shop, state 109, from play.
        TouchMenuTest.key(MainCanvas.softRightCode);
        assertEquals(109, MainCanvas.gameState);
        // Two RIGHT presses select column 2, the third column.
        TouchMenuTest.key(-4);
        TouchMenuTest.key(-4);
        assertEquals(2, MapView.getSelectedCol());
        TouchMenuTest.key(Canvas.KEY_NUM5); // unlock the third column for 6000
        // Without enough money, the purchase goes to state 107 instead of buying.
        assertEquals(107, MainCanvas.gameState);
        // The order matters: the first right soft key closes the warning back to the shop, and the
        // second leaves the shop for play.
        TouchMenuTest.key(MainCanvas.softRightCode);
        assertEquals(109, MainCanvas.gameState);
        TouchMenuTest.key(MainCanvas.softRightCode);
        assertEquals(103, MainCanvas.gameState);
    }

    @Test
    public void i_pauseResumesOrGoesBackToTheMainMenu() throws Exception {
        // Lowering health to 650 lets the final assert tell the new game's full-health soldier
        // apart from this one.
        MainCanvas.player.setHealth(650);
        TouchMenuTest.key(MainCanvas.softLeftCode);
        assertEquals(108, MainCanvas.gameState);
        // From the pause menu, the left soft key resumes play.
        TouchMenuTest.key(MainCanvas.softLeftCode); // BACK
        assertEquals(103, MainCanvas.gameState);
        // A tap in the bottom left corner opens the pause menu just as the left soft key does.
        TouchMenuTest.tap(10, MainCanvas.screenHeight - 5);
        assertEquals(108, MainCanvas.gameState);
        TouchMenuTest.key(Canvas.KEY_NUM5); // MAIN MENU
        assertEquals(102, MainCanvas.gameState);
        // an alien's spit still in the air, aimed at the last spawn cell, where the new soldier will stand
        int x = (Integer) field(MainCanvas.class, "spawnCol", null) * 20 + 10, y = (Integer) field(MainCanvas.class, "spawnRow", null) * 20 + 10;
        // The spit starts 20 pixels above that centre and is aimed at it, so it would land where
        // the next soldier is placed.
        ScoreBoard.spawn(0, x, y - 20, 2, x, y);
        MainCanvas.targetIndex = 50; // as a ranked alien of a bigger wave leaves it
        TouchMenuTest.choose(MainCanvas.gameMenu, 0);
        // This time the first difficulty is chosen.
        TouchMenuTest.choose(MainCanvas.difficultyMenu, 0);
        assertTrue(TouchMenuTest.waitFor(() -> MainCanvas.gameState == 104 && MainCanvas.loadingDone));
        // No tutorial follows here, because it was marked as seen in b_, so 5 leads straight to
        // play.
        TouchMenuTest.key(Canvas.KEY_NUM5);
        assertTrue(TouchMenuTest.waitFor(() -> MainCanvas.gameState == 103));
        // The pause gives any leftover spit time to land before health is checked.
        Thread.sleep(300);
        assertEquals("the new game's soldier, not hit by the last game's spit", Player.getMaxHealth(), MainCanvas.player.getHealth());
        openGround();
        int from = MainCanvas.player.posX;
        assertTrue("the new game runs", whileHeld(-4, () -> MainCanvas.player.posX > from));
    }

    @Test
    public void j_gameOverLeadsToTheScoreTable() throws Exception {
        // Twice the maximum empties any health he has, so the game over state follows.
        MainCanvas.player.applyDamage(Player.getMaxHealth() * 2, 0);
        assertTrue(TouchMenuTest.waitFor(() -> MainCanvas.gameState == 115));
        TouchMenuTest.key(MainCanvas.softRightCode); // CONTINUE
        // assertSame checks that the display shows the canvas's own highScores object.
        assertSame(GameMidlet.gameCanvas.highScores, Display.getDisplay(GameMidlet.instance).getCurrent());
    }

    /**
     * The key is always released, even when waitFor times out, so a stuck key cannot leak into the
     * next test.
     */
    private static boolean whileHeld(int code, BooleanSupplier done) throws Exception {
        TouchMenuTest.onPhone(() -> GameMidlet.gameCanvas.keyPressed(code));
        boolean reached = TouchMenuTest.waitFor(done);
        TouchMenuTest.onPhone(() -> GameMidlet.gameCanvas.keyReleased(code));
        return reached;
    }

    /** When the gun may fire again: each shot moves it on. */
    private static long readyTime() {
        try {
            // Field.get boxes the private long, so it is unboxed through Long.
            return (Long) field(Player.class, "readyTime", MainCanvas.player);
        } catch (Exception e) {
            // The checked exception is turned into an AssertionError, so the BooleanSupplier
            // lambdas can call this without a throws clause.
            throw new AssertionError(e);
        }
    }

    private static int page() {
        try {
            // page is a static field, so the reflective read passes null as the owner.
            return (Integer) field(TutorialOverlay.class, "page", null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pass null as of for a static field, or the object that owns an instance field.
     */
    private static Object field(Class<?> owner, String name, Object of) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /**
     * Checks the 5 x 5 block centred on the cell; a single non-zero collision cell rejects it.
     */
    private static boolean freeAround(int col, int row) {
        for (int r = row - 2; r <= row + 2; r++) {
            for (int c = col - 2; c <= col + 2; c++) {
                if (CollisionMap.getCell(c, r) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
