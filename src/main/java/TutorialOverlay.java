import javax.microedition.lcdui.Graphics;

/**
 * The tutorial of state 106: over the level, frozen as it stands, the commander explains the game
 * in the communicator window, one page at a time. 5, the right soft key or a tap on the middle or
 * right third turns the page; the left soft key or a tap on the left third skips the rest. After
 * the last page the game goes back to the state it came from, and the tutorial counts as shown.
 */
public final class TutorialOverlay {
    private static TileMapRenderer mapLayer;
    private static TileMap objectLayer;
    private static TileMap topLayer;
    private static TileMap bottomLayer;
    private static Widget[] figures;
    private static int pageCount;
    private static int page;
    private static int returnState;
    private static boolean[] shown = new boolean[1];
    private static int boxX;
    private static int boxY;

    public static final void setup(TileMapRenderer map, TileMap objects, TileMap top, TileMap bottom, Widget[] widgets, int count) {
        mapLayer = map;
        objectLayer = objects;
        topLayer = top;
        bottomLayer = bottom;
        figures = widgets;
        pageCount = count;
    }

    public static final void reset() {
        page = 0;
    }

    public static final boolean isShown(int tutorial) {
        return shown[tutorial];
    }

    public static final void show(int state) {
        returnState = state;
        page = 0;
        openPage();
    }

    public static final void update(int tutorial) {
        if (MainCanvas.middleTapped || MainCanvas.rightTapped) {
            page++;
            if (page < pageCount) {
                openPage();
            } else {
                close(tutorial);
            }
        } else if (MainCanvas.leftTapped) {
            close(tutorial);
        }
    }

    private static void openPage() {
        boxX = MainCanvas.screenWidth - FrameRenderer.frameWidth >> 1;
        boxY = 50;
        DialogBox.setFont(MainCanvas.bodyFont);
        DialogBox.open(boxX, boxY, MainCanvas.texts.getString("TOUCH_TUTORIAL_" + (page + 1)), null, MainCanvas.texts.getString("CONTINUE"), AssetLoader.images[AssetLoader.imageCommunicatorCommander]);
        DialogBox.show();
    }

    private static void close(int tutorial) {
        shown[tutorial] = true;
        DialogBox.hide();
        MainCanvas.setGameState(returnState);
    }

    public static final void paint(int tutorial, Graphics g) {
        int scrollX = -MainCanvas.cameraX;
        int scrollY = -MainCanvas.cameraY;
        g.translate(0, 40);
        mapLayer.paintView(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight - 64, scrollX, scrollY);
        objectLayer.render(g, scrollX, scrollY);
        for (int i = 0; i < figures.length; i++) {
            figures[i].paint(g, scrollX, scrollY);
        }
        if (!bottomLayer.isVisible()) {
            topLayer.render(g, scrollX, scrollY);
        }
        if (!topLayer.isVisible()) {
            bottomLayer.render(g, scrollX, scrollY);
        }
        g.translate(0, -40);
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        DialogBox.paint(g);
        FrameRenderer.paintLabel(g, MainCanvas.texts.getString("SKIP"), MainCanvas.bodyFont, boxX, boxY + DialogBox.getBoxHeight() + 2);
    }
}
