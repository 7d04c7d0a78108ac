package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-game hint overlay. As in the touch version's TimerOverlay, update only notes the time
 * of the last game tick and draw paints nothing.
 */
public final class Hints {
    private static long lastTimeMs = 0L;

    public static final void update() {
        lastTimeMs = MainCanvas.currentTime();
    }

    public static final void draw(Graphics graphics) {
    }
}
