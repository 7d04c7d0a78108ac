package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tutorial of mode 106: over the level, frozen as it stands, the commander explains the game
 * in the communicator window, one page at a time. 5 or the right soft key turns the page; the left
 * soft key skips the rest. After the last page the game goes back to the mode it came from, and
 * the tutorial counts as done.
 */
public final class SceneManager {
    private static final String[] pages = {
        "Soldier, the aliens are breaking into the base. They come in waves. Kill every alien to clear a wave.",
        "Walk with the keys 2, 4, 6 and 8 or with the joystick.",
        "The keys 1, 3, 7 and 9 walk diagonally.",
        "Hold 5 or the joystick to keep firing.",
        "The star and hash keys switch your weapon.",
        "Every alien you kill brings score and money.",
        "Fallen aliens sometimes leave health or money behind: pick it up in time.",
        "The right soft key opens the communicator, where your money buys upgrades: choose a gun with 4 and 6, an upgrade with 2 and 8, and buy it with 5.",
        "Guns 2 to 5 are locked at first. Unlock them in the communicator once you have the money.",
        "When money runs short, the store in the pause menu sells credits.",
        "The left soft key pauses the game. Good luck, soldier."
    };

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
        MessageDialog.open(MainCanvas.canvasWidth - TextWindow.frameWidth >> 1, 50, pages[page], MainCanvas.texts.getString2("SKIP"),
                MainCanvas.texts.getString2("CONTINUE"), Resources.images[Resources.menuTabs]);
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
