package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Has one saved slot shared by all callers. Each save overwrites the previous one, so save/restore
 * pairs cannot nest.
 */
public final class ClipState {

    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    /*
     * Saves the clip specs from the Graphics object passed in.
     */
    public static void save(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    /*
     * Restores the clip specs to the graphics object passed in.
     */
    public static void restore(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void clipToScreen(Graphics g) {
        g.setClip(0, 0, MainCanvas.canvasWidth,
                  MainCanvas.canvasHeight);
    }

}
