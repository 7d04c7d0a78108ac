package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tutorial of mode 106: over the level, frozen as it stands, the commander explains the game
 * in the communicator window, one page at a time. 5 or the right soft key turns the page; the left
 * soft key skips the rest. After the last page the game goes back to the mode it came from, and
 * the tutorial counts as done.
 */
public final class SceneManager {
    private static TileMap background;
    private static TileLayer foreground;
    private static TileLayer topLayer;
    private static TileLayer bottomLayer;
    private static Renderable[] figures;
    private static int pageCount;
    private static int page;
    private static int returnMode;
    private static boolean[] done = new boolean[1];

    public static final void setup(TileMap map, TileLayer front, TileLayer top, TileLayer bottom, Renderable[] renderables, int count) {
        background = map;
        foreground = front;
        topLayer = top;
        bottomLayer = bottom;
        figures = renderables;
        pageCount = count;
    }

    public static final void start() {
        page = 0;
    }

    public static final boolean isDone(int tutorial) {
        return done[tutorial];
    }

    public static final void show(int mode) {
        returnMode = mode;
        page = 0;
        openPage();
    }

    public static final void update(int tutorial) {
        if (MainCanvas.key5Released || MainCanvas.rightSoftReleased) {
            page++;
            if (page < pageCount) {
                openPage();
            } else {
                close(tutorial);
            }
        } else if (MainCanvas.leftSoftReleased) {
            close(tutorial);
        }
    }

    private static void openPage() {
        MessageDialog.setFont(MainCanvas.font);
        MessageDialog.open(MainCanvas.canvasWidth - TextWindow.frameWidth >> 1, 50, MainCanvas.texts.getString("TUTORIAL_" + (page + 1)), MainCanvas.texts.getString("SKIP"),
                MainCanvas.texts.getString("CONTINUE"), Resources.images[Resources.imageCommunicatorCommander]);
        MessageDialog.show();
    }

    private static void close(int tutorial) {
        done[tutorial] = true;
        MessageDialog.hide();
        MainCanvas.setMode(returnMode);
    }

    public static final void paint(int tutorial, Graphics g) {
        int scrollX = -MainCanvas.cameraX;
        int scrollY = -MainCanvas.cameraY;
        g.translate(0, 40);
        background.draw(g, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight - 64, scrollX, scrollY);
        foreground.draw(g, scrollX, scrollY);
        for (int i = 0; i < figures.length; i++) {
            figures[i].paint(g, scrollX, scrollY);
        }
        if (!bottomLayer.isVisible()) {
            topLayer.draw(g, scrollX, scrollY);
        }
        if (!topLayer.isVisible()) {
            bottomLayer.draw(g, scrollX, scrollY);
        }
        g.translate(0, -40);
        g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        MessageDialog.draw(g);
    }
}
