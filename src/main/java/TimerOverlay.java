/*
 * Holds static state for a timed overlay: resetTimer stamps lastTimeMs with
 * MainCanvas.currentTime(), and panelX is fixed once at class load.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TimerOverlay {
    /**
     * Minus binds tighter than shift, so this is (screenWidth - 30) / 2. A width of 240 gives 105,
     * the left edge that centers a 30-pixel span.
     */
    private static final int panelX = MainCanvas.screenWidth - 30 >> 1;
    private static boolean[] shownFlags = new boolean[20];
    private static Vector messages = new Vector();
    private static int scrollOffset = -10;
    private static boolean animating = false;
    private static boolean hidden = false;
    private static boolean locked = false;
    private static boolean dirty = false;
    private static int frameCounter = 0;
    private static long lastTimeMs = 0L;
    private static int slot = 0;

    public static final void resetTimer() {
        lastTimeMs = MainCanvas.currentTime();
    }

    public static final void render(Graphics graphics) {
    }
}
