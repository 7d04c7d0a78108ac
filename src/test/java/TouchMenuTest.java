import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The touch version from its start up to its menus, driven by the canvas's own key and pointer
 * handlers as the phone calls them. The tests run in name order: the intro shows only once, and
 * quitting ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchMenuTest {
    @BeforeClass
    public static void startGame() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet"});
        assertTrue("the game did not start", waitFor(() -> MainCanvas.gameState == 101));
    }

    @Test
    public void a_theIntroRunsUntilItIsSkipped() throws Exception {
        Thread.sleep(300); // it does not end by itself
        assertEquals(101, MainCanvas.gameState);
        key(MainCanvas.softRightCode);
        assertEquals(102, MainCanvas.gameState);
        assertTrue(MainCanvas.showTouchPrompt);
    }

    @Test
    public void b_theMainMenuWaitsForATouchThenWorksByKeysAndTaps() throws Exception {
        tap(120, 160); // "touch the screen"
        assertFalse(MainCanvas.showTouchPrompt);
        key(-2); // DOWN
        key(-2);
        key(-1); // UP
        assertEquals(1, MainCanvas.gameMenu.getSelectedIndex());
        tap(120, rowY(MainCanvas.gameMenu, 2)); // the first tap picks the row, the second opens it
        assertEquals(102, MainCanvas.gameState);
        assertEquals(2, MainCanvas.gameMenu.getSelectedIndex());
        tap(120, rowY(MainCanvas.gameMenu, 2));
        assertEquals(111, MainCanvas.gameState);
        tap(10, MainCanvas.screenHeight - 5); // BACK
        assertEquals(102, MainCanvas.gameState);
    }

    @Test
    public void c_theOptionsTurnVibrationOffAndOn() throws Exception {
        choose(MainCanvas.gameMenu, 2);
        assertEquals(111, MainCanvas.gameState);
        key(-4); // RIGHT
        assertFalse(MainCanvas.vibrationEnabled);
        key(-3); // LEFT
        assertTrue(MainCanvas.vibrationEnabled);
        key(MainCanvas.softLeftCode);
        assertEquals(102, MainCanvas.gameState);
    }

    @Test
    public void d_turningThePhoneShowsTheLandscapeWarning() throws Exception {
        turn(320, 240);
        assertTrue(waitFor(() -> MainCanvas.gameState == 116));
        turn(240, 320);
        assertTrue(waitFor(() -> MainCanvas.gameState == 102));
    }

    @Test
    public void e_quitEndsTheGame() throws Exception {
        choose(MainCanvas.gameMenu, 3);
        assertTrue(waitFor(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameMidlet.instance));
    }

    private static void turn(int width, int height) {
        ((org.microemu.device.impl.DeviceDisplayImpl) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay())
                .setDisplayRectangle(new org.microemu.device.impl.Rectangle(0, 0, width, height));
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
    }

    /** UP or DOWN to the item, then FIRE. */
    static void choose(ChoiceList menu, int item) throws Exception {
        for (int i = 0; i < 4 && menu.getSelectedIndex() != item; i++) {
            key(menu.getSelectedIndex() < item ? -2 : -1);
        }
        key(Canvas.KEY_NUM5);
    }

    private static int rowY(ChoiceList menu, int row) {
        return menu.getY() + FrameRenderer.contentOffset + row * FrameRenderer.markerHeight + 1;
    }

    /** A key pressed and let go on the phone's event thread; the next game tick follows. */
    static void key(int code) throws Exception {
        onPhone(() -> {
            GameMidlet.gameCanvas.keyPressed(code);
            GameMidlet.gameCanvas.keyReleased(code);
        });
    }

    static void tap(int x, int y) throws Exception {
        onPhone(() -> {
            GameMidlet.gameCanvas.pointerPressed(x, y);
            GameMidlet.gameCanvas.pointerReleased(x, y);
        });
    }

    /** Runs input on the phone's event thread, then waits for two game ticks to take it in. */
    static void onPhone(Runnable input) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(GameMidlet.instance).callSerially(() -> {
            try {
                input.run();
            } finally {
                done.countDown();
            }
        });
        assertTrue("the phone did not take the input", done.await(5, TimeUnit.SECONDS));
        Field lastTick = MainCanvas.class.getDeclaredField("lastTickTime");
        lastTick.setAccessible(true);
        for (int ticks = 0; ticks < 2; ticks++) {
            long tick = lastTick.getLong(null);
            for (int i = 0; i < 25 && lastTick.getLong(null) == tick; i++) {
                Thread.sleep(10);
            }
        }
    }

    static boolean waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
