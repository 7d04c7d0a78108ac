/*
 * Drives the game from one full-screen canvas. The constructor starts a thread whose run loop does
 * at most one tick every 30 ms while this canvas is the current displayable; each tick advances
 * the state machine in the static gameState and asks for a repaint, and paint draws whatever that
 * state shows. Key and pointer callbacks mostly write shared static flags (keyMask bits, move and
 * action flags, one-shot release flags), which the next tick reads and then clears; release flags
 * also go straight to SceneRouter. A game starts through enterLoadingMode, which sets state 1987.
 * A tick there loads assets and moves to 104, which builds the level through loadLevel, setupLevel
 * and allocateSortBuffers and then switches to 103, where updateGame moves the player and units
 * and drawGameWorld paints them sorted by depth. The MenuRenderer methods draw frames, labels and
 * backgrounds for the high score canvas that showHighScores makes current.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The canvas is also its own Runnable: the thread made in the constructor runs the game loop.
 * Nearly all game state lives in static fields, so static helpers such as drawFade, showMessage
 * and setGameState can change the screen without an instance.
 */
final class MainCanvas extends Canvas implements MenuRenderer, Runnable {
    /**
     * Read by vibrate, and shown as ON or OFF in the options menu when initMenus builds it.
     */
    public static boolean vibrationEnabled = true;

    /**
     * Canvas size in pixels, taken in the first five paints and in the init pass of run. While
     * init is pending, paint may replace it with pendingSize. The landscape warning reads getWidth
     * and getHeight instead.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Half sizes used by centerCamera to put the target in the middle of the view.
     */
    static int halfWidth;
    private static int savedHeight;
    static int halfHeight;

    /**
     * Compared against incoming key codes as the left and right soft keys. keyPressed and
     * keyReleased skip getGameAction for them and map them to bits 512 and 1024 and to the
     * leftTapped and rightTapped flags.
     */
    private static int softLeftId = -6;
    private static int softRightId = -7;
    /**
     * hideNotify passes softLeftCode to keyReleased to produce a left soft key release.
     */
    static int softLeftCode = softLeftId;
    static int softRightCode = softRightId;

    private static Font smallFont;

    /**
     * World pixel position of the view's top-left corner. Drawing passes the negated values as
     * offsets, and centerCamera keeps both clamped to the map and odd.
     */
    public static int cameraX;
    public static int cameraY;

    /**
     * Created by setupLevel when null and reused across waves. returnToMainMenu sets it back to
     * null, so the next game spawns a new player on a random free tile.
     */
    public static Player player;

    /**
     * One slot per unit of the current wave. loadLevel allocates enemyCount slots, and setupLevel
     * fills each with a new SpawnTarget or resets one already there.
     */
    private static SpawnTarget[] units;

    /**
     * Every visible string is looked up here by key; initMenus loads it before any menu or label
     * text is built.
     */
    public static StringResources texts;

    /**
     * titleFont draws the typed tutorial text. bodyFont and buttonFont share one character layout
     * with different images, and paintSelected switches the high score rows between them to mark
     * the highlighted one.
     */
    public static BitmapFont titleFont;
    public static BitmapFont bodyFont;
    private static BitmapFont buttonFont;

    /**
     * Built in initMenus and painted by state: gameMenu in 102, optionsMenu in 111, difficultyMenu
     * in 112 and pauseMenu in 108.
     */
    public static ChoiceList gameMenu;
    public static ChoiceList optionsMenu;
    public static ChoiceList difficultyMenu;

    public static ChoiceList pauseMenu;

    /**
     * Set while the high score canvas is shown and dropped by returnToMainMenu.
     */
    public HighScoreCanvas highScores;

    public String[] labels;
    /**
     * Frames of 34 by 34 pixels cut from preloader.png in run's init pass. States 104 and 114 step
     * it one frame per paint.
     */
    private static Sprite preloaderSprite;

    /**
     * While true, the main menu shows only the touch prompt, and the options and difficulty
     * screens draw only their background. The first pointer press in state 102 clears it.
     */
    public static boolean showTouchPrompt;
    /**
     * Closing-bars fade: fadeOffset grows by fadeStep pixels on each painted frame while
     * fadeActive is set, and drawFade resets it to 0 when the bars meet.
     */
    private static int fadeStep;
    private static int fadeOffset;
    /**
     * Set by updateIntro while the banner is being revealed and cleared by paint once the banner
     * is whole. While set, paint draws wavy lines along the reveal edge.
     */
    private boolean showFlash;
    /**
     * Built by updateIntro from the developer logo after intro phase 23 and swept across the logo
     * by paint.
     */
    public static Image shineImage;
    /**
     * Current screen; run and paint each switch on it. Codes used here: 100 start, 101 intro, 102
     * main menu, 103 play, 104 loading, 106 tutorial, 107 message dialog, 108 pause menu, 109 map
     * view, 110 typed text, 111 options, 112 difficulty, 113 fade then dialog, 114 wave change,
     * 115 score dialog, 116 landscape warning, 1987 please-wait asset load. Any other value, such
     * as the 0 set by resetState, makes both do nothing.
     */
    public static int gameState;
    /**
     * Starts true and is set again by updateGame when health reaches zero. The first tick in state
     * 115 opens the score dialog and clears it, so the dialog opens only once.
     */
    private static boolean gameOverPending;
    /**
     * True until the first pass of run has sized the screen and built fonts, menus and the
     * preloader. paint draws nothing while it is set, because those objects are still null.
     */
    private boolean needsInit;
    /**
     * Size parsed from a fixed resolution string in run; while needsInit is set, paint copies it
     * into screenWidth and screenHeight.
     */
    private int[] pendingSize;
    /**
     * Counts the first five paints. Each of them re-enters full-screen mode and re-reads the
     * canvas size, because the reported size can change after setFullScreenMode takes effect.
     */
    private int initPaintCount;
    private long lastPaintTime;
    /**
     * Loaded when the canvas first turns landscape and dropped when it turns back, so it holds
     * memory only while the warning is up.
     */
    private Image warningImage;
    /**
     * State to restore when the canvas returns to portrait.
     */
    private int stateBeforeLandscape;

    /**
     * Set by updateGame when the player dies in phase 1; drawFade then closes the bars and
     * switches to state 115.
     */
    private static boolean fadeActive;
    /**
     * End time of the last tick; run waits until 30 ms have passed since then.
     */
    private static long lastTickTime;
    /**
     * run keeps looping only while this field names the thread that is running it.
     */
    private Thread gameThread;

    static {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        texts = new StringResources();

        showTouchPrompt = true;
        cameraX = -5;
        cameraY = -5;

        gameMenu = new ChoiceList();
        optionsMenu = new ChoiceList();
        difficultyMenu = new ChoiceList();
        pauseMenu = new ChoiceList();

        // The first tick moves from 100 to the intro, 101.
        gameState = 100;
        loadPending = true;
        // Starts true so the first entry into state 115 opens the score dialog.
        gameOverPending = true;
        fadeActive = false;
        fadeStep = 6;
        fadeOffset = 0;
        lastTickTime = 0L;
    }

    private int logoX;
    private int logoY;
    private int logoHeight;
    private int bannerX;
    private int bannerY;
    private int bannerHeight;
    /**
     * The shine band is 24 pixels wide and moves 8 pixels right on each painted intro frame.
     */
    private int shineWidth = 24;
    private int shineStep = 8;
    /**
     * Passed to LevelGenerator.generate for every map built in run.
     */
    public static int[][] levelMap;
    /**
     * Number of units in the current wave. loadLevel takes it from SpawnScheduler, and loading
     * mode 105 takes it from the existing array. It sets the size of the first block of the sort
     * buffers.
     */
    private int enemyCount;
    private static long loadTimeMs = 0L;
    private int frameCounter = 0;
    /**
     * Intro timeline step. It starts at 2 and updateIntro advances it every 15 ticks.
     */
    private int introPhase;
    /**
     * Length of both sort buffers: units, Enemies, map objects, then one last slot for the player.
     */
    private int entityCount;
    private int[] sortKeys;
    private int[] sortIndices;
    /**
     * Loading target read in state 104: 103 builds a new level, and 105 reuses the current units
     * array. enterLoadingMode sets it to 103.
     */
    private int pendingMode;
    private int typeCount;
    private int enemyType;
    /**
     * Spawn tile in the 40 by 25 tile grid. It is static, so a new wave can start the player on
     * the tile where the last one ended.
     */
    private static int spawnCol;
    private static int spawnRow;
    /**
     * Player tile last read by updateGame, used to choose which overlay layer to show.
     */
    private int[] playerTile;
    /**
     * Cleared for a tick when a diagonal pair of directions is held, so the single-axis moves are
     * not applied as well.
     */
    private boolean straightMove;

    /**
     * Sets the per-instance state and starts the game thread last, because run reads these fields
     * from its very first pass.
     */
    public MainCanvas() {
        highScores = null;
        needsInit = true;
        pendingSize = new int[2];
        initPaintCount = 0;
        lastPaintTime = 0L;
        warningImage = null;
        stateBeforeLandscape = 0;
        loadingY = 0;
        loadingHeight = 0;
        showFlash = false;
        frameCounter = 0;
        introPhase = 2;
        showBanner = true;
        bannerOpen = false;
        bannerProgress = 0;
        variant = 0;
        particleColor = 0;
        particleSize = 0;
        particleVx = 0;
        shineX = 0;
        shineY = 0;
        shakeX = 0;
        shakeY = 0;
        playerTile = new int[2];
        straightMove = true;
        needsLoadingDraw = true;
        typeCount = 0;
        enemyType = 0;
        dragActive = false;
        pressX = 0;
        pressY = 0;
        dragX = 0;
        dragY = 0;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Vibrates for 100 ms through the MIDlet's display when the option is on; run calls it when a
     * level finishes loading.
     */
    static void vibrate() {
        if (vibrationEnabled) {
            Display.getDisplay(GameMidlet.instance).vibrate(100);
        }
    }

    /**
     * Loads the menu asset stage and builds frames, fonts, the typed text, all four menus and the
     * upgrade labels. screenWidth and screenHeight must be set first, because the text wrap width
     * and the menu positions come from them. returnToMainMenu calls it again to rebuild
     * everything.
     */
    public static final void initMenus() {
        // Stage 150 provides the window, button and font images indexed just below.
        AssetLoader.loadStage(150, -1);
        FrameRenderer.setup(AssetLoader.sprites[AssetLoader.spriteWindow], AssetLoader.images[AssetLoader.imageButtonData], AssetLoader.images[AssetLoader.imageButtonLeft], AssetLoader.images[AssetLoader.imageButtonRight], AssetLoader.images[AssetLoader.imageWindowSelectSmall], AssetLoader.sprites[AssetLoader.spriteWindowButton]);
        texts.loadResource();
        titleFont = new BitmapFont(AssetLoader.images[AssetLoader.imageFontWhiteOutline], FontLayout.titleCharset, FontLayout.titleCharOffsets, FontLayout.titleCharWidths, 0, false);
        bodyFont = new BitmapFont(AssetLoader.images[AssetLoader.imageFontBlueLight], FontLayout.bodyCharset, FontLayout.bodyCharOffsets, FontLayout.bodyCharWidths, 1, false);
        buttonFont = new BitmapFont(AssetLoader.images[AssetLoader.imageFontBlueDark], FontLayout.bodyCharset, FontLayout.bodyCharOffsets, FontLayout.bodyCharWidths, 1, false);
        // The text typed in state 110 is the tutorial's first page, wrapped to the screen; the
        // scroll flag and offset that wrapText puts before the lines are dropped.
        typedLines = TextWrapper.wrapText(texts.getString("TOUCH_TUTORIAL_1"), screenWidth - 10, screenHeight, 2, titleFont);
        typedLines.removeElementAt(0);
        typedLines.removeElementAt(0);
        // One flag per wrapped line. In state 110, paint draws the current line only while its
        // flag is 0, and the tick sets the flag to 1 as it moves on.
        lineShown = new byte[typedLines.size()];
        // The pause menu has a single item; its y of 70 is replaced each frame in paint, which
        // puts it just above the BACK label.
        pauseMenu.configure(FrameRenderer.centeredX, 70, 0, bodyFont, buttonFont, new String[]{texts.getString("MAIN_MENU")}, null, 0);
        pauseMenu.enableFirstItem(0);
        gameMenu.configure(FrameRenderer.centeredX, screenHeight, 0, bodyFont, buttonFont, new String[]{texts.getString("SURVIVAL_MODE_MENU"), texts.getString("TOP_SCORE"), texts.getString("OPTIONS"), texts.getString("QUIT")}, null, 0);
        // The only menu with a value column: VIBRATIONS, with ON or OFF taken from
        // vibrationEnabled when the menu is built.
        optionsMenu.configure(FrameRenderer.centeredX, halfHeight, 0, bodyFont, buttonFont, new String[]{texts.getString("VIBRATIONS")}, new String[]{vibrationEnabled ? texts.getString("ON") : texts.getString("OFF")}, 1);
        difficultyMenu.configure(FrameRenderer.centeredX, halfHeight, 0, bodyFont, buttonFont, new String[]{texts.getString("EASY"), texts.getString("MEDIUM"), texts.getString("HARD")}, null, 0);
        Upgrades.damageLabel = texts.getString("DAMAGE");
        // Compound labels are plain concatenations of two resource strings, with no separator
        // added between them.
        Upgrades.splashDamageLabel = texts.getString("SPLASH") + texts.getString("DAMAGE");
        Upgrades.rangeLabel = texts.getString("RANGE");
        Upgrades.splashRangeLabel = texts.getString("SPLASH") + texts.getString("RANGE");
        Upgrades.boltDamageLabel = texts.getString("BOLT") + texts.getString("DAMAGE");
        Upgrades.unconsciousTimeLabel = texts.getString("UNCONSCIOUS") + texts.getString("TIME");
        Upgrades.chargingTimeLabel = texts.getString("CHARGING") + texts.getString("TIME");
        Upgrades.boltCountLabel = texts.getString("BOLT") + texts.getString("COUNT");
        Upgrades.speedLabel = texts.getString("SPEED");
        Upgrades.coolingLabel = texts.getString("COOLING");
        Upgrades.healthLabel = texts.getString("HEALTH");
        Upgrades.armorLabel = texts.getString("ARMOR");
        Upgrades.physicalResLabel = texts.getString("PHYSICAL_RES");
        Upgrades.acidResLabel = texts.getString("ACID_RES");
        Upgrades.mediumGunsLabel = texts.getString("MEDIUM_GUNS");
        Upgrades.bigGunsLabel = texts.getString("BIG_GUNS");
        // Ends in a space so a price can be appended directly.
        Upgrades.priceLabel = texts.getString("PRICE") + " ";
    }

    /**
     * Runs when the canvas becomes visible. It unpauses the player, resets Player statics when the
     * player is in state 3, and clears every held key and move flag so nothing pressed before the
     * hide keeps acting.
     */
    protected final void showNotify() {
        if (player != null) {
            player.setPaused(false);
            if (player.getState() == 3) {
                Player.resetStatics();
            }
        }

        resetInput();
        // Only asks for a repaint: the host calls showNotify before the canvas is current, when
        // serviceRepaints cannot run yet.
        repaint();
    }

    /**
     * Requests a repaint and blocks until that frame has been painted.
     */
    private void repaintNow() {
        repaint();
        serviceRepaints();
    }

    /**
     * Runs when the canvas is hidden. Outside states 100, 101, 104, 108, 115 and 116, it feeds a
     * left soft key release through keyReleased, which sets leftTapped and hands it to SceneRouter
     * as if that key had been pressed. It then clears input and paints twice synchronously.
     */
    protected final void hideNotify() {
        if (gameState != 108 && gameState != 116 && gameState != 101 && gameState != 104 && gameState != 115 && gameState != 100) {
            keyReleased(softLeftCode);
            if (player != null) {
                player.setPaused(false);
                if (player.getState() == 3) {
                    Player.resetStatics();
                }
            }
        }

        resetInput();
        repaintNow();
        repaintNow();
    }

    /**
     * Wall-clock milliseconds, the same clock run uses for its tick gate.
     */
    public static final long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Paints one frame. Size capture and the init guard come first, then the landscape check may
     * swap the state to 116, then the switch draws the current state. State changes made during
     * painting, such as drawFade's switch to 115, act from the next tick and frame.
     */
    public final void paint(Graphics g) {
        if (initPaintCount < 5) {
            setFullScreenMode(true);
            screenWidth = getWidth();
            screenHeight = getHeight();
            halfWidth = screenWidth / 2;
            savedHeight = screenHeight;
            halfHeight = screenHeight / 2;
            ++initPaintCount;
        }

        // Nothing can be drawn until run has finished its init pass, so this frame only adopts
        // pendingSize and returns.
        if (needsInit) {
            if (pendingSize[0] != screenWidth || pendingSize[1] != screenHeight) {
                screenWidth = pendingSize[0];
                screenHeight = pendingSize[1];
            }

            return;
        }

        // Landscape check on the live canvas size: the current state is saved and 116 shown
        // instead. Once in 116 this branch no longer runs, so the saved state is not overwritten
        // on later frames.
        if (gameState != 116 && getWidth() > getHeight()) {
            if (warningImage == null) {
                try {
                    warningImage = Image.createImage("/warning_landscape.png");
                } catch (Exception e) {
                }
            }

            stateBeforeLandscape = gameState;
            gameState = 116;
        }

        // Back in portrait, the saved state resumes and the warning image is released.
        if (gameState == 116 && getWidth() <= getHeight()) {
            gameState = stateBeforeLandscape;
            warningImage = null;
        }

        switch (gameState) {
            case 101 -> { // intro animation
                clearScreen(g, 0);
                // Before the banner opens, lays out the game logo and developer banner centred and
                // draws the logo. `a - b >> 1` parses as (a - b) >> 1, so a 200-pixel-wide logo on
                // a 240-pixel screen lands at x 20.
                if (showBanner && !bannerOpen) {
                    logoX = screenWidth - AssetLoader.images[AssetLoader.imageLogo].getWidth() >> 1;
                    logoHeight = AssetLoader.images[AssetLoader.imageLogo].getHeight();
                    logoY = screenHeight - logoHeight >> 1;
                    bannerX = screenWidth - AssetLoader.images[AssetLoader.imageDeveloperLogo].getWidth() >> 1;
                    bannerHeight = AssetLoader.images[AssetLoader.imageDeveloperLogo].getHeight();
                    bannerWidth = AssetLoader.images[AssetLoader.imageDeveloperLogo].getWidth();
                    bannerY = screenHeight - bannerHeight >> 1;
                    shineX = 0;
                    shineY = bannerY;
                    g.drawImage(AssetLoader.images[AssetLoader.imageLogo], logoX, logoY, 0);
                }

                if (showBanner && bannerOpen) {
                    // The logo is clipped to its height minus bannerProgress, so it shrinks from
                    // the bottom as the banner grows; both images jitter by shakeX and shakeY.
                    if (logoHeight - bannerProgress >= 0) {
                        g.setClip(logoX + shakeX, logoY + shakeY, AssetLoader.images[AssetLoader.imageLogo].getWidth(), logoHeight - bannerProgress);
                        g.drawImage(AssetLoader.images[AssetLoader.imageLogo], logoX + shakeX, logoY + shakeY, 0);
                    }

                    // Once fully revealed, the banner is drawn steady. After intro phase 23 the
                    // shimmer image is drawn through a clip shineWidth wide, which moves shineStep
                    // pixels right per frame.
                    if (bannerProgress >= bannerHeight) {
                        showFlash = false;
                        g.drawImage(AssetLoader.images[AssetLoader.imageDeveloperLogo], bannerX, bannerY, 0);
                        if (introPhase > 23 && shineImage != null) {
                            g.setClip(shineX + bannerX, shineY, shineWidth, bannerHeight);
                            g.drawImage(shineImage, shineX + bannerX, shineY, 0);
                            shineX += shineStep;
                        }
                    } else {
                        // Reveals the banner from its bottom edge upward. With screenHeight 320,
                        // bannerHeight 60 and bannerProgress 10, the banner spans y 130 to 190 and
                        // the clip covers y 180 to 190, its bottom ten rows.
                        g.setClip(bannerX + shakeX, (screenHeight >> 1) + (bannerHeight >> 1) - bannerProgress + shakeY, bannerWidth, bannerProgress);
                        g.drawImage(AssetLoader.images[AssetLoader.imageDeveloperLogo], bannerX + shakeX, bannerY + shakeY, 0);
                    }

                    if (showFlash) {
                        // The flash is three wavy lines along the reveal edge, each randomly one
                        // of two colours, clipped to a 40-pixel band centred on that edge.
                        g.setClip(bannerX + shakeX, (screenHeight >> 1) + (bannerHeight >> 1) - bannerProgress - 20 + shakeY, bannerX + bannerWidth, 40);

                        for (int line = 0; line < 3; ++line) {
                            ImageEffects.drawWaveLine(g, 20, 8, bannerX + shakeX, bannerY + bannerHeight - bannerProgress + shakeY, bannerX + bannerWidth + shakeX, bannerY + bannerHeight - bannerProgress + shakeY, RandomUtil.nextBounded(2) == 1 ? 10092543 : 6724095);
                        }
                    }
                }

                // Clip back to the full screen so the SKIP label and particles are not cut by the
                // banner clips above.
                g.setClip(0, 0, screenWidth, screenHeight);
                bodyFont.draw(g, screenWidth - (bodyFont.stringWidth(texts.getString("SKIP")) + 5), screenHeight - (bodyFont.getHeight() + 5), texts.getString("SKIP"));
                ParticleSystem.draw(g);
            }
            case 102 -> { // main menu
                drawBackground(g, AssetLoader.images[AssetLoader.imageSplash]);
                // The touch prompt stays until the first press; after that the main menu is drawn.
                if (showTouchPrompt) {
                    bodyFont.drawCentered(g, screenWidth, screenHeight - (bodyFont.getHeight() << 1), texts.getString("TOUCH_THE_SCREEN"));
                } else {
                    gameMenu.activate();
                    gameMenu.paint(g, true);
                }
            }
            case 103 -> { // gameplay
                // The world is drawn only after LevelGenerator has a map; the HUD is drawn either
                // way.
                if (LevelGenerator.ready) {
                    drawGameWorld(g);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    // Frame 3 of the arrow sprite is painted in both bottom corners.
                    AssetLoader.sprites[AssetLoader.spriteArrows].setFrame(3);
                    AssetLoader.sprites[AssetLoader.spriteArrows].setPosition(5, screenHeight - 2 - 7 - 24);
                    AssetLoader.sprites[AssetLoader.spriteArrows].paint(g);
                    AssetLoader.sprites[AssetLoader.spriteArrows].setPosition(screenWidth - 5 - 7, screenHeight - 2 - 7 - 24);
                    AssetLoader.sprites[AssetLoader.spriteArrows].paint(g);
                    MapView.paint(g);
                }

                HudPanel.paintMessages(g);
                HudPanel.paintPanel(g);
            }
            case 104 -> { // loading
                // Waits until state 1987 has loaded the assets. The full loading picture, with one
                // of its six inset pictures chosen at random, is drawn once per loading pass, and
                // later frames repaint only the label strip.
                if (AssetLoader.ready) {
                    if (needsLoadingDraw) {
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        if (AssetLoader.images[AssetLoader.imageLoadingScreen] != null && AssetLoader.sprites[AssetLoader.spriteLoadingScreenPics] != null) {
                            drawLoadingScreen(g, AssetLoader.images[AssetLoader.imageLoadingScreen], AssetLoader.sprites[AssetLoader.spriteLoadingScreenPics], RandomUtil.nextBounded(6));
                        } else {
                            Image loadingImage = null;
                            Sprite loadingPics = null;
                            try {
                                loadingImage = Image.createImage("/loading_screen.png");
                                Image picsImage = Image.createImage("/loading_screen_pics.png");
                                loadingPics = new Sprite(picsImage, picsImage.getWidth(), picsImage.getHeight() / 6);
                                System.gc();
                            } catch (Exception e) {
                                System.err.println("Chyba pri vytvarani loading obrazku!: " + e);
                            }

                            drawLoadingScreen(g, loadingImage, loadingPics, RandomUtil.nextBounded(6));
                            System.gc();
                        }

                        needsLoadingDraw = false;
                    }

                    // Once loading is done, the LOADING text is blacked out and PRESS_FIVE drawn
                    // in its place; until then it is the reverse, plus the spinning preloader.
                    // Text is right-aligned to (screenWidth - 34) / 2, 34 being the preloader
                    // frame size, so on a 240-wide screen the text ends at x 103.
                    if (loadingDone) {
                        g.setColor(0);
                        g.fillRect((screenWidth - 34 >> 1) - bodyFont.stringWidth(texts.getString("LOADING")), loadingY + (loadingHeight - bodyFont.getHeight() >> 1), bodyFont.stringWidth(texts.getString("LOADING")), bodyFont.getHeight());
                        bodyFont.draw(g, (screenWidth - 34 >> 1) - bodyFont.stringWidth(texts.getString("PRESS_FIVE")), loadingY + (loadingHeight - bodyFont.getHeight() >> 1), texts.getString("PRESS_FIVE"));
                    } else {
                        g.setColor(0);
                        g.fillRect((screenWidth - 34 >> 1) - bodyFont.stringWidth(texts.getString("PRESS_FIVE")), loadingY + (loadingHeight - bodyFont.getHeight() >> 1), bodyFont.stringWidth(texts.getString("PRESS_FIVE")), bodyFont.getHeight());
                        bodyFont.draw(g, (screenWidth - 34 >> 1) - bodyFont.stringWidth(texts.getString("LOADING")), loadingY + (loadingHeight - bodyFont.getHeight() >> 1), texts.getString("LOADING"));
                        preloaderSprite.setPosition(screenWidth - 34 - 10, loadingY + (loadingHeight - 34 >> 1));
                        preloaderSprite.paint(g);
                        preloaderSprite.nextFrame();
                    }
                }
            }
            case 106 -> TutorialOverlay.paint(tutorialStep, g);
            case 107 -> {
                DialogBox.paint(g);
            }
            case 108 -> {
                // The pause menu sits right above the BACK label, which is 24 pixels plus a frame
                // cap up from the bottom.
                pauseMenu.setPosition(FrameRenderer.centeredX, screenHeight - 24 - FrameRenderer.capHeight - pauseMenu.getTotalHeight());
                pauseMenu.paint(g, false);
                FrameRenderer.paintLabel(g, texts.getString("BACK"), bodyFont, FrameRenderer.centeredX, screenHeight - 24 - FrameRenderer.capHeight);
            }
            case 109 -> {
                // The map view is drawn over the world and the HUD.
                drawGameWorld(g);
                HudPanel.paintPanel(g);
                g.setClip(0, 0, screenWidth, screenHeight);
                MapView.paint(g);
            }
            case 110 -> {
                clearScreen(g, 0);
                // Only the current line is drawn, and only its first typedChars characters, so the
                // text appears to type. caretX keeps what drawChars returns, for placing the
                // caret.
                if (lineShown[lineIndex] == 0) {
                    caretX = titleFont.drawChars(g, 5, 0 + lineIndex * (titleFont.getHeight() + 2), typedLines.elementAt(lineIndex).toString(), 0, typedChars);
                }

                // The caret is a 5 by 2 white bar, blinked by the tick.
                if (caretVisible) {
                    g.setColor(16777215);
                    g.fillRect(5 + caretX, 0 + caretY, 5, 2);
                }

                bodyFont.draw(g, 5, screenHeight - (bodyFont.getHeight() + 5), ">>");
                bodyFont.draw(g, screenWidth - bodyFont.stringWidth(texts.getString("SKIP")) >> 1, screenHeight - (bodyFont.getHeight() + 5), texts.getString("SKIP"));
            }
            case 111 -> { // options
                drawBackground(g, AssetLoader.images[AssetLoader.imageSplash]);
                if (!showTouchPrompt) {
                    // The options menu is placed right above BACK on every frame, so its position
                    // follows the current screen height.
                    optionsMenu.setPosition(FrameRenderer.centeredX, screenHeight - FrameRenderer.capHeight - optionsMenu.getTotalHeight());
                    optionsMenu.activate();
                    optionsMenu.paint(g, true);
                    FrameRenderer.paintLabel(g, texts.getString("BACK"), bodyFont, FrameRenderer.centeredX, screenHeight - FrameRenderer.capHeight);
                }
            }
            case 112 -> { // difficulty
                drawBackground(g, AssetLoader.images[AssetLoader.imageSplash]);
                if (!showTouchPrompt) {
                    difficultyMenu.setPosition(FrameRenderer.centeredX, screenHeight - FrameRenderer.capHeight - difficultyMenu.getTotalHeight());
                    difficultyMenu.activate();
                    difficultyMenu.paint(g, false);
                    FrameRenderer.paintLabel(g, texts.getString("BACK"), bodyFont, FrameRenderer.centeredX, screenHeight - FrameRenderer.capHeight);
                }
            }
            case 113 -> {
                // The dialog is painted only when no fade is running.
                drawFade(g);
                if (!fadeActive) {
                    DialogBox.paint(g);
                }
            }
            case 114 -> {
                // A black strip across the middle of the screen with the preloader centred on it.
                g.setColor(0);
                g.fillRect(0, screenHeight - preloaderSprite.getHeight() >> 1, screenWidth, preloaderSprite.getHeight());
                preloaderSprite.setPosition(screenWidth - preloaderSprite.getWidth() >> 1, screenHeight - preloaderSprite.getHeight() >> 1);
                preloaderSprite.paint(g);
                preloaderSprite.nextFrame();
            }
            case 115 -> {
                // Each frame clears the screen, shows and recentres the dialog, then paints it;
                // the tick in this state opens the dialog with the score once.
                g.setColor(0);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, screenHeight);
                DialogBox.show();
                FrameRenderer.recenter();
                DialogBox.paint(g);
            }
            case 116 -> {
                // Uses the live canvas size rather than screenWidth and screenHeight, which still
                // hold the portrait values.
                g.setColor(0);
                g.setClip(0, 0, getWidth(), getHeight());
                g.fillRect(0, 0, getWidth(), getHeight());
                g.drawImage(warningImage, getWidth() - warningImage.getWidth() >> 1, getHeight() - warningImage.getHeight() >> 1, 0);
            }
            case 1987 -> {
                g.setColor(0);
                g.setFont(smallFont);
                g.drawString("Please wait.", getWidth() - smallFont.stringWidth("Please wait.") >> 1, getHeight() - smallFont.getHeight() >> 1, 0);
            }
            default -> {
            }
        }

        lastPaintTime = System.currentTimeMillis();
    }

    /**
     * Draws an image that covers the screen from the top-left corner, clipped to the screen, and
     * centres a smaller one. A 200 by 280 image on a 240 by 320 screen goes to (20, 20). In the
     * second case the clip is left as the caller set it.
     */
    private static void drawBackground(Graphics g, Image bg) {
        if (bg.getWidth() >= screenWidth && bg.getHeight() >= screenHeight) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(bg, 0, 0, 0);
        } else {
            g.drawImage(bg, screenWidth - bg.getWidth() >> 1, screenHeight - bg.getHeight() >> 1, 0);
        }
    }

    /**
     * Set when a loading pass starts so that paint draws the full loading picture once.
     */
    private boolean needsLoadingDraw;
    /**
     * Top and height of the black strip under the loading picture that holds the LOADING or
     * PRESS_FIVE text and the preloader.
     */
    private int loadingY;
    private int loadingHeight;

    /**
     * Places the loading picture on a 320-pixel-tall layout and fills the strip below it black. A
     * picture whose width differs from the screen is centred, offset by (screenHeight - 320) / 2:
     * on 240 by 400, a 176 by 260 picture goes to (32, 40), its inset picture to (109, 69), and
     * the strip starts at y 300 and is 100 tall. A full-width picture is drawn at the origin only
     * on screens at most 320 tall; otherwise nothing is drawn here.
     */
    private final void drawLoadingScreen(Graphics g, Image loadingBg, Sprite loadingSprite, int frame) {
        if (loadingBg.getWidth() != screenWidth) {
            g.drawImage(loadingBg, screenWidth - loadingBg.getWidth() >> 1, screenHeight - 320 >> 1, 0);
            loadingSprite.setFrame(frame);
            loadingSprite.setPosition((screenWidth - loadingBg.getWidth() >> 1) + 77, (screenHeight - 320 >> 1) + 29);
            loadingSprite.paint(g);
            loadingY = (screenHeight - 320 >> 1) + loadingBg.getHeight();
            loadingHeight = screenHeight - loadingY;
            g.setColor(0);
            g.fillRect(0, loadingY, screenWidth, screenHeight - loadingY);
        } else if (screenHeight <= 320) {
            g.drawImage(loadingBg, 0, 0, 0);
            loadingSprite.setFrame(frame);
            loadingSprite.setPosition(77, 29);
            loadingSprite.paint(g);
            loadingY = loadingBg.getHeight();
            loadingHeight = screenHeight - loadingY;
            g.setColor(0);
            g.fillRect(0, loadingY, screenWidth, screenHeight - loadingY);
        }
    }

    /**
     * Paints the play field with the origin shifted 40 pixels down and the map view cut to
     * screenHeight - 64. Map and flat layers go first, then dead units' effects, then every unit,
     * enemy, map object and the player in one pass ordered by depth. Particles, the overlay layer,
     * effects, the fade and the drag line follow.
     */
    private final void drawGameWorld(Graphics g) {
        g.translate(0, 40);
        LevelGenerator.mapLayer.paintView(g, 0, 0, screenWidth, screenHeight - 64, -cameraX, -cameraY);
        PickupEffect.paint(g, -cameraX, -cameraY);
        LevelGenerator.objectLayer.render(g, -cameraX, -cameraY);

        for (int i = 0; i < LevelGenerator.objects.length; ++i) {
            LevelGenerator.objects[i].paint(g, -cameraX, -cameraY);
        }

        ParticleSystem.drawBehind(g);

        int i;
        // Sort buffer layout: slots below enemyCount hold units, the next Enemies.getCount() slots
        // hold enemies, then come map objects, and the last slot holds the player. Each key is
        // that entity's depth y, and each index starts equal to its slot.
        for (i = 0; i < enemyCount; ++i) {
            if (units[i].dead) {
                units[i].paintEffect(g, -cameraX, -cameraY);
            }

            sortKeys[i] = units[i].getDepthY();
            sortIndices[i] = i;
        }

        for (i = enemyCount; i < enemyCount + Enemies.getCount(); ++i) {
            // Enemy keys come from Enemies.getPixelY, shifted by 40.
            sortKeys[i] = Enemies.getPixelY(i - enemyCount, -cameraY) + 40;
            sortIndices[i] = i;
        }

        for (i = enemyCount + Enemies.getCount(); i < enemyCount + Enemies.getCount() + MapObject.getCount(); ++i) {
            sortKeys[i] = LevelGenerator.objects[i - (enemyCount + Enemies.getCount())].getDepthY(-cameraY);
            sortIndices[i] = i;
        }

        sortKeys[entityCount - 1] = player.getDepthY();
        sortIndices[entityCount - 1] = entityCount - 1;
        // Sorting in ascending order paints smaller depths first, so entities lower on the screen
        // cover those above them.
        sortByKey(sortKeys, sortIndices, 0, entityCount - 1);

        // Each sorted index is decoded back to its block using the same boundaries that filled the
        // buffers.
        for (i = 0; i < entityCount; ++i) {
            if (sortIndices[i] < enemyCount) {
                units[sortIndices[i]].paint(g, -cameraX, -cameraY);
            } else if (sortIndices[i] < enemyCount + Enemies.getCount()) {
                Enemies.paint(g, -cameraX, -cameraY, sortIndices[i] - enemyCount);
            } else if (sortIndices[i] != entityCount - 1) {
                LevelGenerator.objects[sortIndices[i] - (enemyCount + Enemies.getCount())].paint(g, -cameraX, -cameraY);
            } else if (sortIndices[i] == entityCount - 1) {
                // Unless the player is in state 3, projectiles are drawn over the player; in state
                // 3 they go beneath.
                if (player.getState() != 3) {
                    player.paint(g, -cameraX, -cameraY);
                    Projectiles.paint(g);
                    ScoreBoard.paint(g);
                } else {
                    Projectiles.paint(g);
                    player.paint(g, -cameraX, -cameraY);
                    ScoreBoard.paint(g);
                }
            }
        }

        ParticleSystem.draw(g);
        // updateGame keeps one of the two overlay layers visible according to the player's tile,
        // and whichever is visible is rendered here.
        if (!LevelGenerator.bottomLayer.isVisible()) {
            LevelGenerator.topLayer.render(g, -cameraX, -cameraY);
        }

        if (!LevelGenerator.topLayer.isVisible()) {
            LevelGenerator.bottomLayer.render(g, -cameraX, -cameraY);
        }

        ImageEffects.drawSprites(g);
        TimerOverlay.render(g);
        PickupEffect.paintBar(g);
        ImageEffects.drawBanner(g);
        drawFade(g);
        // While dragging, a dotted white line joins the press point and the finger. Pointer
        // coordinates are screen coordinates, so 40 is taken off to cancel the translate. dragDx
        // and dragDy are refreshed from the same points.
        if (dragActive) {
            g.setColor(16777215);
            g.setStrokeStyle(Graphics.DOTTED);
            g.drawLine(pressX, pressY - 40, dragX, dragY - 40);
            g.setStrokeStyle(Graphics.SOLID);
            dragDx = dragX - pressX;
            dragDy = dragY - pressY;
        }

        // Undo the shift so later drawing uses screen coordinates again.
        g.translate(0, -40);
    }

    /**
     * Closes two black bars over the play area, one down from the top and one up from y
     * screenHeight - 64. With screenHeight 320 they meet at offset 128; at fadeStep 6 that takes
     * 22 drawn frames, and the 23rd call switches to state 115 and resets the offset.
     */
    private static void drawFade(Graphics g) {
        if (fadeActive) {
            if (fadeOffset >= screenHeight - 64 >> 1) {
                fadeActive = false;
                fadeOffset = 0;
                gameState = 115;
                SceneRouter.setActiveGroups(new int[]{34});
            } else {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, fadeOffset);
                g.fillRect(0, screenHeight - 64 - fadeOffset, screenWidth, fadeOffset);
                fadeOffset += fadeStep;
            }
        }
    }

    // quicksort of the keys, moving the indices along with them
    private static void sortByKey(int[] keys, int[] indices, int low, int high) {
        // Partition around the middle element with inclusive bounds: i scans up for a key not
        // below the pivot, and right scans down for one not above it. Each swap moves keys and
        // indices together, so indices[k] still names the entity keyed by keys[k]. Equal keys can
        // end in either order.
        int i = low;
        int right = high;
        if (high > low) {
            int pivot = keys[(low + high) / 2];

            while (i <= right) {
                for (; i < high && keys[i] < pivot; ++i) {
                }

                while (right > low && keys[right] > pivot) {
                    --right;
                }

                if (i <= right) {
                    int tmpKey = keys[i];
                    keys[i] = keys[right];
                    keys[right] = tmpKey;
                    int tmpIndex = indices[i];
                    indices[i] = indices[right];
                    indices[right] = tmpIndex;
                    ++i;
                    --right;
                }
            }

            // Recurse into each side that still holds two or more elements.
            if (low < right) {
                sortByKey(keys, indices, low, right);
            }

            if (i < high) {
                sortByKey(keys, indices, i, high);
            }
        }

    }

    /**
     * Resets the clip to the whole screen first, so a clip left by earlier drawing cannot limit
     * the fill.
     */
    public static final void clearScreen(Graphics g, int color) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    // game loop: one tick at most every 30 ms while this canvas is shown
    public final void run() {
        // The loop ends only when gameThread is replaced. Between ticks it spins with yield rather
        // than sleeping.
        while (gameThread == Thread.currentThread()) {
            // The first pass does all one-time setup in order: screen size, then menus and fonts,
            // which need the size, then scene groups, upgrades, the preloader and dialog strings.
            // Only then is needsInit cleared so paint starts drawing.
            if (needsInit) {
                setFullScreenMode(true);
                screenWidth = getWidth();
                screenHeight = getHeight();
                // The resolution string is split at the x, which sits at index 3, giving 240 and
                // 320; paint uses these while init is pending.
                String logResolution = "240x320";
                int[] size = new int[2];
                int index = logResolution.indexOf("x");
                size[0] = Integer.valueOf(logResolution.substring(0, index)).intValue();
                size[1] = Integer.valueOf(logResolution.substring(index + 1)).intValue();
                System.out.println("aaaa: " + size[0] + ", " + size[1]);
                pendingSize = size;
                halfWidth = screenWidth / 2;
                savedHeight = screenHeight;
                halfHeight = screenHeight / 2;
                // A 40 by 25 tile grid, the same one setupLevel draws spawn tiles from.
                Pathfinder.setGridSize(40, 25);
                initMenus();
                SceneRouter.setActiveGroups(new int[]{0, 1});
                Upgrades.resetUnlocks();

                try {
                    Image preImg = Image.createImage("/preloader.png");
                    preloaderSprite = AssetLoader.createSprite(preImg, 34, 34);
                } catch (Exception e) {
                    System.out.println("chyba pri vytvarani preloaderu: " + e);
                }

                DialogBox.setFont(bodyFont);
                labels = new String[]{texts.getString("ENTER_NAME"), texts.getString("ENTER_PASSWORD"), texts.getString("OK"), texts.getString("CLEAR"), texts.getString("SEND"), texts.getString("ENTER_PASSWORD"), texts.getString("VERIFYING"), texts.getString("CANT_CONNECT"), texts.getString("WRONG_PASSWORD"), texts.getString("SENDING"), texts.getString("BACK"), texts.getString("SYNC"), texts.getString("SYNCHRONIZING")};
                needsInit = false;
            }

            Thread.yield();
            // A tick runs only when 30 ms have passed since the last tick ended and this canvas is
            // the current displayable, so showing the high score canvas pauses the game.
            if (System.currentTimeMillis() - lastTickTime >= 30L && Display.getDisplay(GameMidlet.instance).getCurrent() == this) {
                // Keys drive movement through keyMask bits 4 left, 32 right, 2 up, 64 down and 256
                // fire. While a drag is active, the pointer code sets these flags instead, so they
                // are left alone.
                if (!dragActive) {
                    moveLeft = (keyMask & 4) != 0;
                    moveRight = (keyMask & 32) != 0;
                    moveUp = (keyMask & 2) != 0;
                    moveDown = (keyMask & 64) != 0;
                    actionPending = (keyMask & 256) != 0;
                }

                switch (gameState) {
                    case 100 -> {
                        gameState = 101;
                        SceneRouter.showScreen(101);
                    }
                    case 101 -> // intro animation
                            updateIntro();
                    case 102 -> // main menu
                            FrameRenderer.recenter();
                    case 103 -> // gameplay
                            updateGame();
                    case 104 -> { // loading
                        if (!AssetLoader.groupLoaded) {
                            // The work of each loading pass is done once, guarded by loadPending,
                            // and only while the asset group is not yet marked loaded.
                            switch (pendingMode) {
                                case 103 -> {
                                    // New level: loads asset stages 0 to 3, plans the wave and
                                    // sizes units, then builds a map. Phase 1 picks one of three
                                    // environments at random; phase 2 uses the second. After
                                    // MapView, setupLevel and the sort buffers are ready,
                                    // loadingDone switches the loading screen to PRESS_FIVE and
                                    // the phone vibrates.
                                    if (loadPending) {
                                        loadPending = false;
                                        AssetLoader.loadStage(0, 3);
                                        loadLevel();
                                        loadTimeMs = System.currentTimeMillis();
                                        if (SpawnScheduler.phase == 1) {
                                            switch (RandomUtil.nextBounded(3)) {
                                                case 0 -> {
                                                    AssetLoader.loadMap("env1_bckg.b");
                                                    LevelGenerator.generate(AssetLoader.images[AssetLoader.imageMapOpacity], 1, levelMap, true);
                                                }
                                                case 1 -> {
                                                    AssetLoader.loadMap("env2_bckg.b");
                                                    LevelGenerator.generate(AssetLoader.images[AssetLoader.imageMap2Opacity], 2, levelMap, true);
                                                }
                                                case 2 -> {
                                                    AssetLoader.loadMap("env3_bckg.b");
                                                    LevelGenerator.generate(AssetLoader.images[AssetLoader.imageMap3Opacity], 3, levelMap, true);
                                                }
                                                default -> {
                                                }
                                            }
                                        } else if (SpawnScheduler.phase == 2) {
                                            AssetLoader.loadMap("env2_bckg.b");
                                            LevelGenerator.generate(AssetLoader.images[AssetLoader.imageMap2Opacity], 2, levelMap, true);
                                        }

                                        System.gc();
                                        // loadTimeMs first held the start time; it now holds the
                                        // elapsed load time.
                                        loadTimeMs = System.currentTimeMillis() - loadTimeMs;
                                        System.gc();
                                        MapView.setup((screenHeight >> 1) + 46, AssetLoader.images[AssetLoader.imageCommunicator], AssetLoader.images[AssetLoader.imageCommunicatorCommander], AssetLoader.images[AssetLoader.imageCommunicatorSoldier], AssetLoader.images[AssetLoader.imageCommunicatorDisplay], AssetLoader.images[AssetLoader.imageCommunicatorDisplayData2], AssetLoader.images[AssetLoader.imageGuns], AssetLoader.images[AssetLoader.imageLock], bodyFont, AssetLoader.sprites[AssetLoader.spriteWindowButton], screenWidth, screenHeight);
                                        System.gc();
                                        setupLevel();
                                        allocateSortBuffers();
                                        loadingDone = true;
                                        System.gc();
                                        vibrate();
                                    }
                                }
                                // Reload into the current wave: keeps the units array and its
                                // length, and builds no new map.
                                case 105 -> {
                                    if (loadPending) {
                                        loadPending = false;
                                        AssetLoader.loadStage(0, 3);
                                        enemyCount = units.length;
                                        setupLevel();
                                        MapView.setup(screenHeight >> 1, AssetLoader.images[AssetLoader.imageCommunicator], AssetLoader.images[AssetLoader.imageCommunicatorCommander], AssetLoader.images[AssetLoader.imageCommunicatorSoldier], AssetLoader.images[AssetLoader.imageCommunicatorDisplay], AssetLoader.images[AssetLoader.imageCommunicatorDisplayData2], AssetLoader.images[AssetLoader.imageGuns], AssetLoader.images[AssetLoader.imageLock], bodyFont, AssetLoader.sprites[AssetLoader.spriteWindowButton], screenWidth, screenHeight);
                                        allocateSortBuffers();
                                    }
                                }
                                default -> {
                                }
                            }
                        }

                        // Play starts only once a mode 103 load is done and menuReady is false.
                        if (!menuReady && loadingDone && pendingMode == 103) {
                            gameState = pendingMode;
                        }
                    }
                    case 106 -> TutorialOverlay.update(tutorialStep);
                    case 109 -> MapView.update();
                    case 110 -> {
                        // The caret is on for 4 ticks and off for 4 out of every 8.
                        if (++blinkCounter % 8 < 4) {
                            caretVisible = true;
                        } else {
                            caretVisible = false;
                        }

                        // Typing passes through three phases. typing waits 31 ticks with the caret
                        // at the line's baseline; typingActive then adds one character every
                        // charDelay ticks; lineDone waits 21 ticks before the next line. A
                        // 20-character line with charDelay 4 takes 80 ticks to type.
                        if (typing) {
                            ++holdTicks;
                            if (holdTicks > 30) {
                                typing = false;
                                typingActive = true;
                                lineDone = false;
                            }

                            caretY = lineIndex * (titleFont.getHeight() + 2) + titleFont.getHeight() - 2;
                        }

                        if (typingActive) {
                            ++charTimer;
                            if (charTimer >= charDelay) {
                                ++typedChars;
                                charTimer = 0;
                            }

                            if (typedChars >= typedLines.elementAt(lineIndex).toString().length()) {
                                typing = false;
                                typingActive = false;
                                lineDone = true;
                            }
                        }

                        if (lineDone) {
                            ++pauseTicks;
                            if (pauseTicks > 20) {
                                typingActive = false;
                                lineDone = false;
                                pauseTicks = 0;
                                // On the last line typing stops. break leaves the switch, and the
                                // release-flag clear and repaint after it still run.
                                if (lineIndex >= typedLines.size() - 1) {
                                    typing = false;
                                    break;
                                }

                                typing = true;
                                holdTicks = 0;
                                charTimer = 0;
                                typedChars = 0;
                                // The finished line is marked shown, so paint stops drawing it,
                                // before lineIndex moves on.
                                lineShown[lineIndex] = 1;
                                if (lineIndex < typedLines.size() - 1) {
                                    ++lineIndex;
                                }
                            }
                        }
                    }
                    case 111 -> // options
                            FrameRenderer.recenter();
                    case 112 -> // difficulty
                            FrameRenderer.recenter();
                    case 114 -> {
                        // Wave change, all in one tick at step 0: raises the wave number, shows
                        // its banner, builds a random new map, and rebuilds units, the player's
                        // spot and the sort buffers. Play then resumes in the state updateGame
                        // saved.
                        if (transitionActive) {
                            switch (transitionStep) {
                                case 0 -> {
                                    SpawnScheduler.waveMultiplier += 1;
                                    ImageEffects.startBanner(bodyFont, buttonFont, 50, texts.getString("WAVE") + " " + SpawnScheduler.waveMultiplier, screenWidth);
                                    switch (RandomUtil.nextBounded(3)) {
                                        case 0 -> {
                                            AssetLoader.loadMap("env1_bckg.b");
                                            LevelGenerator.generate(AssetLoader.images[AssetLoader.imageMapOpacity], 1, levelMap, true);
                                        }
                                        case 1 -> {
                                            AssetLoader.loadMap("env2_bckg.b");
                                            LevelGenerator.generate(AssetLoader.images[AssetLoader.imageMap2Opacity], 2, levelMap, true);
                                        }
                                        case 2 -> {
                                            AssetLoader.loadMap("env3_bckg.b");
                                            LevelGenerator.generate(AssetLoader.images[AssetLoader.imageMap3Opacity], 3, levelMap, true);
                                        }
                                        default -> {
                                        }
                                    }

                                    loadLevel();
                                    setupLevel();
                                    allocateSortBuffers();
                                }
                                default -> {
                                }
                            }

                            gameState = returnState;
                        }
                    }
                    case 115 -> {
                        // Opens the score dialog once, showing score plus money.
                        if (gameOverPending) {
                            DialogBox.setFont(bodyFont);
                            DialogBox.open(screenWidth - FrameRenderer.frameWidth >> 1, screenHeight >> 1, texts.getString("SCORE") + ": " + (HudPanel.getScore() + HudPanel.getMoney()), null, texts.getString("CONTINUE"), null);
                            DialogBox.show();
                            gameOverPending = false;
                        }
                    }
                    case 1987 -> {
                        // Loads asset stage 104 within this tick, blocking until it is done. It
                        // then hands over to the loading state with groupLoaded cleared, so the
                        // level load there runs.
                        if (!AssetLoader.ready) {
                            AssetLoader.loadStage(104, -1);
                            AssetLoader.ready = true;
                            if (gameState == 1987 && AssetLoader.ready) {
                                gameState = 104;
                                AssetLoader.groupLoaded = false;
                            }
                        }
                    }
                    default -> {
                    }
                }

                // Release flags last one tick. keyReleased sets them and passes them to
                // SceneRouter at once, and they are cleared here after the tick, so each release
                // is seen by at most one tick.
                leftTapped = rightTapped = key1Released = key2Released = key3Released = key4Released = middleTapped = key6Released = key7Released = key8Released = key9Released = key0Released = starReleased = poundReleased = false;
                repaint();
                // Taken after the tick's work, so at least 30 ms separate the end of one tick from
                // the start of the next.
                lastTickTime = System.currentTimeMillis();
            }
        }

        System.out.println("run() - out");
    }

    /**
     * Guards the one-shot level load in state 104 and is cleared when that load starts.
     */
    public static boolean loadPending = true;

    /**
     * Sizes a fresh units array to the scheduler's active count, after planning a new wave in
     * phase 1, then resets the scheduler. Because the array is new, setupLevel creates every
     * SpawnTarget rather than reusing old ones.
     */
    private final void loadLevel() {
        switch (SpawnScheduler.phase) {
            case 1 -> SpawnScheduler.planWave();
            default -> {
            }
        }

        enemyCount = SpawnScheduler.getActiveCount();
        units = new SpawnTarget[enemyCount];
        SpawnScheduler.reset();
    }

    /**
     * Revealed banner height in pixels, one more per intro tick after phase 10.
     */
    private int bannerProgress;
    private boolean showBanner;
    private boolean bannerOpen;

    /**
     * Advances the intro by one tick. introPhase starts at 2 and rises every 15 ticks, so the
     * banner phase (above 10) begins after 135 ticks and the shine (above 23) after 330. Up to
     * phase 10, particles burst at phases 3 and 6 and stream from phase 8. After that the banner
     * is revealed one pixel per tick with shake and particles, and once it is whole the shimmer
     * image is rebuilt each tick at shineX.
     */
    private final void updateIntro() {
        ++frameCounter;
        if (frameCounter >= 15) {
            ++introPhase;
            frameCounter = 0;
        }

        if (introPhase <= 10) {
            // spawnParticles sets bannerOpen, so it is set back to false afterwards, keeping the
            // whole logo on screen during the first 3 ticks of phase 3.
            if (introPhase == 3 && frameCounter < 3) {
                spawnParticles();
                showBanner = true;
                bannerOpen = false;
            }

            if (introPhase == 6 && frameCounter < 3) {
                for (int i = 0; i < 2; ++i) {
                    spawnParticles();
                }
            }

            if (introPhase >= 8) {
                spawnParticles();
            }

        } else if (introPhase > 10) {
            showBanner = true;
            bannerOpen = true;
            showFlash = true;
            ++bannerProgress;
            if (bannerProgress < bannerHeight) {
                spawnParticles();
                shakeX = RandomUtil.nextBounded(5);
                shakeY = RandomUtil.nextBounded(5);
            } else if (introPhase > 23) {
                shineImage = ImageEffects.createShimmerImage(AssetLoader.images[AssetLoader.imageDeveloperLogo], 50, shineX, shineWidth);
            }
        }

        ParticleSystem.update();
    }

    private int variant;
    private int particleColor;
    private int particleSize;
    private int particleVx;
    private int shineX;
    private int shineY;
    private int bannerWidth;
    private int shakeX;
    private int shakeY;

    /**
     * Emits two particles at the banner's reveal line, one just left of the banner and one just
     * right. Each gets a horizontal speed from RandomUtil.nextMod(8), a direction argument of -1
     * or 1 from that speed's sign, and a vertical speed of -10 to -17. Each takes one of two
     * colours: the first with size 1 to 3, the second with size 1 to 2. The call also marks the
     * banner open.
     */
    private final void spawnParticles() {
        showBanner = true;
        bannerOpen = true;
        particleVx = RandomUtil.nextMod(8);
        variant = RandomUtil.nextBounded(2);
        if (variant == 0) {
            particleColor = 10092543;
            particleSize = RandomUtil.nextBounded(3) + 1;
        } else if (variant == 1) {
            particleColor = 6724095;
            particleSize = RandomUtil.nextBounded(2) + 1;
        }

        ParticleSystem.spawn(bannerX + shakeX - particleSize, bannerY + bannerHeight - bannerProgress + shakeY, screenHeight - 70 + 20 + shakeY, particleVx, -(10 + RandomUtil.nextBounded(8)), particleVx <= 0 ? -1 : 1, 5, particleSize, particleColor, 0);
        particleVx = RandomUtil.nextMod(8);
        variant = RandomUtil.nextBounded(2);
        if (variant == 0) {
            particleColor = 10092543;
            particleSize = RandomUtil.nextBounded(3) + 1;
        } else if (variant == 1) {
            particleColor = 6724095;
            particleSize = RandomUtil.nextBounded(2) + 1;
        }

        ParticleSystem.spawn(bannerX + shakeX + particleSize + bannerWidth, bannerY + bannerHeight - bannerProgress + shakeY, screenHeight - 70 + 20 + shakeY, particleVx, -(10 + RandomUtil.nextBounded(8)), particleVx <= 0 ? -1 : 1, 5, particleSize, particleColor, 0);
    }

    /**
     * Whole minutes left on the phase 2 countdown.
     */
    private static int minutesLeft = 0;

    /**
     * One gameplay tick. Death or an emptied wave each end the tick early with a state change.
     * Otherwise the map view goes first, then movement, fire, unit updates and targeting, the
     * phase 2 timer, the camera, the overlay layer and the remaining subsystems.
     */
    private final void updateGame() {
        // Runs on every tick while health is zero or less. In phase 1 it starts the fade, which
        // moves to state 115 when the bars meet.
        if (player.getHealth() <= 0) {
            gameOverPending = true;
            if (SpawnScheduler.phase == 1) {
                fadeActive = true;
                SceneRouter.setActiveGroups(new int[]{34});
            }

        } else {
            // All units dead in phase 1 or 2 starts a wave change, remembering this state to
            // return to.
            if (SpawnTarget.countAlive() <= 0 && (SpawnScheduler.phase == 1 || SpawnScheduler.phase == 2)) {
                returnState = gameState;
                gameState = 114;
                transitionActive = true;
                transitionStep = 0;
            } else {
                MapView.update();
                // While MapView reports busy, nothing else updates.
                if (MapView.isBusy()) {
                    return;
                }

                straightMove = true;
                // Diagonal input tries the full diagonal step, then the horizontal straight step,
                // then the vertical one, so the player slides along a wall that blocks the
                // diagonal.
                if (moveLeft && moveUp) {
                    straightMove = false;
                    if (!player.tryMove(player.getDirection(), -player.diagStep, -player.diagStep)) {
                        if (!player.tryMove(player.getDirection(), -player.straightStep, 0)) {
                            if (!player.tryMove(player.getDirection(), 0, -player.straightStep)) {
                                player.tryMove(player.getDirection(), -player.straightStep, 0);
                            }
                        }
                    }
                } else if (moveRight && moveUp) {
                    straightMove = false;
                    if (!player.tryMove(player.getDirection(), player.diagStep, -player.diagStep)) {
                        if (!player.tryMove(player.getDirection(), player.straightStep, 0)) {
                            if (!player.tryMove(player.getDirection(), 0, -player.straightStep)) {
                                player.tryMove(player.getDirection(), player.straightStep, 0);
                            }
                        }
                    }
                } else if (moveDown && moveLeft) {
                    straightMove = false;
                    if (!player.tryMove(player.getDirection(), -player.diagStep, player.diagStep)) {
                        if (!player.tryMove(player.getDirection(), -player.straightStep, 0)) {
                            if (!player.tryMove(player.getDirection(), 0, player.straightStep)) {
                                player.tryMove(player.getDirection(), -player.straightStep, 0);
                            }
                        }
                    }
                } else if (moveDown && moveRight) {
                    straightMove = false;
                    if (!player.tryMove(player.getDirection(), player.diagStep, player.diagStep)) {
                        if (!player.tryMove(player.getDirection(), player.straightStep, 0)) {
                            if (!player.tryMove(player.getDirection(), 0, player.straightStep)) {
                                player.tryMove(player.getDirection(), player.straightStep, 0);
                            }
                        }
                    }
                }

                // Single directions are tried independently with facing 3 left, 2 right, 1 up and
                // 0 down, so opposite keys held together both apply.
                if (straightMove) {
                    if (moveLeft) {
                        player.tryMove(3, -player.straightStep, 0);
                    }

                    if (moveRight) {
                        player.tryMove(2, player.straightStep, 0);
                    }

                    if (moveUp) {
                        player.tryMove(1, 0, -player.straightStep);
                    }

                    if (moveDown) {
                        player.tryMove(0, 0, player.straightStep);
                    }
                }

                if (actionPending) {
                    player.fire();
                }

                // unitInRange becomes true if any living, targetable, unstunned unit has its cell
                // strictly inside the square of side targetRadius around (targetX, targetY). With
                // the defaults 10, 10 and 10, that means columns and rows 6 to 14.
                unitInRange = false;

                for (int unitIdx = 0; unitIdx < enemyCount; ++unitIdx) {
                    units[unitIdx].update(player);
                    // Armor flags are cleared for every unit on each tick. They are set again only
                    // for units within 6 cells, inclusive, of targetPos, and only while the unit
                    // at targetIndex is targetable: targetAction 1 gives light armor and 2 heavy.
                    // A targetPos coordinate of -1 turns this off.
                    units[unitIdx].setLightArmor(false);
                    units[unitIdx].setHeavyArmor(false);
                    if (units[unitIdx].isAlive() && units[unitIdx].isTargetable() && !units[unitIdx].isStunned() && units[unitIdx].getCell()[0] > targetX - (targetRadius >> 1) && units[unitIdx].getCell()[0] < targetX + (targetRadius >> 1) && units[unitIdx].getCell()[1] > targetY - (targetRadius >> 1) && units[unitIdx].getCell()[1] < targetY + (targetRadius >> 1)) {
                        unitInRange = true;
                    }

                    if (targetIndex < units.length && units[targetIndex].isTargetable() && targetPos[0] != -1 && targetPos[1] != -1 && units[unitIdx].getCell()[0] >= targetPos[0] - 6 && units[unitIdx].getCell()[0] <= targetPos[0] + 6 && units[unitIdx].getCell()[1] >= targetPos[1] - 6 && units[unitIdx].getCell()[1] <= targetPos[1] + 6) {
                        if (targetAction == 1) {
                            units[unitIdx].setLightArmor(true);
                        } else if (targetAction == 2) {
                            units[unitIdx].setHeavyArmor(true);
                        }
                    }
                }

                // Phase 2 countdown: while a unit is in range, the time since the last tick is
                // taken off; as soon as none is, the timer refills to timeLimitSeconds.
                if (SpawnScheduler.phase == 2) {
                    if (unitInRange) {
                        timeLeftMs = (int) (timeLeftMs - (System.currentTimeMillis() - lastTimeMs));
                        minutesLeft = (int) (timeLeftMs / 1000L / 60L);
                    } else {
                        timeLeftMs = timeLimitSeconds * 1000;
                    }
                }

                // Updated on every tick, so the elapsed time above always covers one tick.
                lastTimeMs = System.currentTimeMillis();
                centerCamera(player, 0, 0);
                // When the player's move state is 0, cell type 0 under the player shows the top
                // overlay layer, and any other type shows the bottom one.
                if (player.getMoveState() == 0) {
                    playerTile = player.getTile();
                    if (LevelGenerator.cellTypes[playerTile[0]][playerTile[1]] == 0) {
                        LevelGenerator.topLayer.setVisible(true);
                        LevelGenerator.bottomLayer.setVisible(false);
                    } else {
                        LevelGenerator.topLayer.setVisible(false);
                        LevelGenerator.bottomLayer.setVisible(true);
                    }
                }

                player.update();
                HudPanel.advanceMultiplier();
                ScoreBoard.update(player);
                Projectiles.update(player, units);
                ImageEffects.updateSprites();
                // The first phase 1 tick on which tutorial 0 has not been shown opens it in state
                // 106, once.
                if (SpawnScheduler.phase == 1 && !TutorialOverlay.isShown(0) && tutorialPending) {
                    TutorialOverlay.show(103);
                    tutorialStep = 0;
                    gameState = 106;
                    tutorialPending = false;
                }

                ParticleSystem.update();
                TimerOverlay.resetTimer();
                SpawnScheduler.tickSpawn(units, enemyCount);
                PickupEffect.update(player);
                ImageEffects.updateBanner();

                for (int objIdx = 0; objIdx < LevelGenerator.objects.length; ++objIdx) {
                    LevelGenerator.objects[objIdx].update();
                }

            }
        }
    }

    /**
     * Must run after enemyCount and the Enemies and MapObject counts are final for the level,
     * because drawGameWorld fills exactly entityCount slots and puts the player in the last.
     */
    private void allocateSortBuffers() {
        entityCount = enemyCount + 1 + Enemies.getCount() + MapObject.getCount();
        sortKeys = new int[entityCount];
        sortIndices = new int[entityCount];
    }

    /**
     * Starts a new game load: marks the loading screen for a full redraw, unloads all assets and
     * enters state 1987, from which the ticks go through 104 to play.
     */
    public final void enterLoadingMode(int targetMode) {
        pendingMode = 103;
        needsLoadingDraw = true;
        loadingDone = false;
        AssetLoader.ready = false;
        AssetLoader.unloadAll();
        gameState = 1987;
        repaint();
    }

    /**
     * Opens a centred Ok dialog in state 107 and remembers which state closeMessage returns to.
     */
    public static final void showMessage(String text, int state) {
        DialogBox.open(screenWidth - FrameRenderer.frameWidth >> 1, screenHeight >> 1, text, null, "Ok", null);
        pendingMessageState = state;
        gameState = 107;
        DialogBox.show();
    }

    public static final void closeMessage() {
        DialogBox.hide();
        gameState = pendingMessageState;
    }

    public static final void setGameState(int state) {
        gameState = state;
    }

    /**
     * Ends the typing at once: every line is marked shown, the last line becomes current with all
     * phases off, and the caret is placed after that line's full width.
     */
    public static final void skipTypedText() {
        for (int resetIdx = 0; resetIdx < typedLines.size(); ++resetIdx) {
            lineShown[resetIdx] = 1;
        }

        lineIndex = typedLines.size() - 1;
        typing = false;
        lineDone = true;
        typingActive = false;
        lineDone = false;
        pauseTicks = 0;
        caretY = lineIndex * (titleFont.getHeight() + 2) + titleFont.getHeight() - 2;
        caretX = titleFont.stringWidth(typedLines.lastElement().toString());
    }

    /**
     * State 0 has no case in run or paint, so ticks and frames do nothing until another state is
     * set.
     */
    public static final void resetState() {
        gameState = 0;
    }

    /**
     * Places the player, fills the units array by type and sets up the per-level subsystems. It
     * needs loadLevel to have sized units, a generated map for CollisionMap, and the loaded asset
     * stage, since the sprites are handed to Player and ScoreBoard before AssetLoader's entries
     * for them are unloaded at the end.
     */
    private void setupLevel() {
        if (player == null) {
            ScoreBoard.reset();
            // For a first player, the column and row are rerolled until CollisionMap reports cell
            // 0, starting from the current spawn tile. The player stands at the tile centre, so
            // tile (3, 5) gives pixel (70, 110).
            for (; CollisionMap.getCell(spawnCol, spawnRow) != 0; spawnRow = RandomUtil.nextBounded(25)) {
                spawnCol = RandomUtil.nextBounded(40);
            }

            player = new Player(2, spawnCol * 20 + 10, spawnRow * 20 + 10, AssetLoader.sprites[AssetLoader.spriteSoldierRun], AssetLoader.sprites[AssetLoader.spriteSoldierStandShoot], AssetLoader.sprites[AssetLoader.spriteSoldierHeadRun], AssetLoader.sprites[AssetLoader.spriteSoldierHeadStandShoot], AssetLoader.sprites[AssetLoader.spriteGunsRunVertical], AssetLoader.sprites[AssetLoader.spriteGunsStandRunHorizontal], AssetLoader.sprites[AssetLoader.spriteGunsStandBack], AssetLoader.sprites[AssetLoader.spriteGunsStandFront], AssetLoader.sprites[AssetLoader.spriteGun1Shot], AssetLoader.sprites[AssetLoader.spriteGun2Shot], AssetLoader.sprites[AssetLoader.spriteGun3Shot], AssetLoader.sprites[AssetLoader.spriteGun4Shot], AssetLoader.sprites[AssetLoader.spriteGun5Shot], AssetLoader.sprites[AssetLoader.spriteMap3Steam]);
            player.tryMove(2, 0, 0);
        } else {
            // In phase 1, a returning player keeps their tile unless it is blocked in the new map;
            // in that case random tiles are tried until a free one is found.
            if (SpawnScheduler.phase == 1) {
                spawnCol = player.getTile()[0];
                spawnRow = player.getTile()[1];
                while (CollisionMap.getCell(player.getTile()[0], player.getTile()[1]) != 0) {
                    spawnCol = RandomUtil.nextBounded(40);
                    spawnRow = RandomUtil.nextBounded(25);
                    player.place(2, spawnCol * 20 + 10, spawnRow * 20 + 10);
                }
            }

            player.place(2, spawnCol * 20 + 10, spawnRow * 20 + 10);
            player.tryMove(2, 0, 0);
        }

        AdjacencyTracker.allocate(enemyCount);
        typeCount = 0;
        enemyType = 0;
        int unitIdx = 0;
        switch (SpawnScheduler.phase) {
            // Walks typeCounts in order, giving each unit the current type until that type's count
            // is used up. With counts {2, 0, 1}, units 0 and 1 get type 0 and unit 2 gets type 2.
            // If the types run out first, the remaining slots are left unfilled.
            case 1:
                boolean exhausted = false;

                for (int npcIdx = 0; npcIdx < enemyCount; ++npcIdx) {
                    while (SpawnScheduler.typeCounts[enemyType] == 0) {
                        ++enemyType;
                        if (enemyType == SpawnScheduler.typeCounts.length) {
                            exhausted = true;
                            break;
                        }
                    }

                    if (exhausted) {
                        break;
                    }

                    if (units[unitIdx] == null) {
                        units[unitIdx] = new SpawnTarget(unitIdx, 0, 0, enemyType, false);
                    } else {
                        units[unitIdx].reset(unitIdx, 0, 0, enemyType, false);
                    }

                    ++typeCount;
                    ++unitIdx;
                    if (typeCount >= SpawnScheduler.typeCounts[enemyType]) {
                        typeCount = 0;
                        ++enemyType;
                    }
                }

                ImageEffects.startBanner(bodyFont, buttonFont, 50, texts.getString("WAVE") + " " + SpawnScheduler.waveMultiplier, screenWidth);
                break;
            case 2:
                for (int slot = 0; slot < enemyCount; ++slot) {
                    while (SpawnScheduler.typeCounts[enemyType] == 0) {
                        ++enemyType;
                        if (enemyType == SpawnScheduler.typeCounts.length) {
                            break;
                        }
                    }

                    if (units[slot] == null) {
                        units[slot] = new SpawnTarget(slot, 0, 0, enemyType, false);
                    } else {
                        units[slot].reset(slot, 0, 0, enemyType, false);
                    }

                    ++typeCount;
                    if (typeCount >= SpawnScheduler.typeCounts[enemyType]) {
                        typeCount = 0;
                        ++enemyType;
                    }
                }
                break;
            default:
                break;
        }

        ScoreBoard.setup(AssetLoader.sprites[AssetLoader.spriteGun2Shot], AssetLoader.sprites[AssetLoader.spriteGun3Shot], AssetLoader.sprites[AssetLoader.spriteAlien5SpitVertical], AssetLoader.sprites[AssetLoader.spriteAlien5SpitHorizontal], AssetLoader.sprites[AssetLoader.spriteGun2Blast], AssetLoader.sprites[AssetLoader.spriteGun3Blast], units, player);
        if (!PickupEffect.ready) {
            PickupEffect.initialize();
        }

        // The tutorial overlay is set up only for phase 1 levels that are not mode 105 reloads.
        if (pendingMode != 105 && SpawnScheduler.phase == 1) {
            TutorialOverlay.setup(LevelGenerator.mapLayer, LevelGenerator.objectLayer, LevelGenerator.topLayer, LevelGenerator.bottomLayer, new Widget[]{player}, 9);
            TutorialOverlay.reset();
        }

        // Releases AssetLoader's entries for these soldier and gun sprites once Player and
        // ScoreBoard have been given them.
        AssetLoader.unloadSprites(new int[]{AssetLoader.spriteSoldierRun, AssetLoader.spriteSoldierStandShoot, AssetLoader.spriteSoldierHeadRun, AssetLoader.spriteSoldierHeadStandShoot, AssetLoader.spriteGunsRunVertical, AssetLoader.spriteGunsStandRunHorizontal, AssetLoader.spriteGunsStandBack, AssetLoader.spriteGunsStandFront, AssetLoader.spriteGun1Shot, AssetLoader.spriteGun2Blast, AssetLoader.spriteGun2Shot, AssetLoader.spriteGun3Blast, AssetLoader.spriteGun3Shot, AssetLoader.spriteGun4Shot, AssetLoader.spriteGun5Shot});
        if (!ParticleSystem.initialized) {
            ParticleSystem.setup(AssetLoader.sprites[AssetLoader.spriteAlienPieces], AssetLoader.images[AssetLoader.imageParticle1], AssetLoader.images[AssetLoader.imageParticle2]);
        }

        if (!FrameRenderer.initialized) {
            FrameRenderer.setup(AssetLoader.sprites[AssetLoader.spriteWindow], AssetLoader.images[AssetLoader.imageButtonData], AssetLoader.images[AssetLoader.imageButtonLeft], AssetLoader.images[AssetLoader.imageButtonRight], AssetLoader.images[AssetLoader.imageWindowSelectSmall], AssetLoader.sprites[AssetLoader.spriteWindowButton]);
        }

        // A status bar as wide as the screen goes at x 0, and a narrower one is centred; either
        // way HudPanel is set up only once.
        if (AssetLoader.images[AssetLoader.imageStatusbarUp].getWidth() == screenWidth) {
            if (!HudPanel.active) {
                HudPanel.setup(0, 0, AssetLoader.images[AssetLoader.imageStatusbarUp], AssetLoader.images[AssetLoader.imageStatusbarBottom], AssetLoader.images[AssetLoader.imageStatusbarLifeWarning], AssetLoader.images[AssetLoader.imageStatusbarAmmo], AssetLoader.images[AssetLoader.imageStatusbarLifebar], AssetLoader.images[AssetLoader.imageStatusbarLevelbar], AssetLoader.images[AssetLoader.imageStatusbarMultiplier], bodyFont, buttonFont);
            }
        } else if (!HudPanel.active) {
            HudPanel.setup(screenWidth - AssetLoader.images[AssetLoader.imageStatusbarUp].getWidth() >> 1, 0, AssetLoader.images[AssetLoader.imageStatusbarUp], AssetLoader.images[AssetLoader.imageStatusbarBottom], AssetLoader.images[AssetLoader.imageStatusbarLifeWarning], AssetLoader.images[AssetLoader.imageStatusbarAmmo], AssetLoader.images[AssetLoader.imageStatusbarLifebar], AssetLoader.images[AssetLoader.imageStatusbarLevelbar], AssetLoader.images[AssetLoader.imageStatusbarMultiplier], bodyFont, buttonFont);
        }
    }

    /**
     * Points the camera at a widget, or at (wx, wy) when it is null, then clamps it. Width
     * example: screen 240 and player x 300 give 300 - 120 = 180, which is kept because 180 + 240
     * fits an 800-wide map, then made odd, 181. A map narrower than the screen is centred, which
     * makes the camera negative.
     */
    public static void centerCamera(Widget target, int wx, int wy) {
        if (target != null) {
            cameraX = target.getPixelX() - halfWidth;
        } else {
            cameraX = wx - halfWidth;
        }

        if (cameraX < 0) {
            cameraX = 0;
        }

        if (LevelGenerator.mapPixelWidth >= screenWidth) {
            if (cameraX + screenWidth > LevelGenerator.mapPixelWidth) {
                cameraX = LevelGenerator.mapPixelWidth - screenWidth;
            }
        } else {
            cameraX = LevelGenerator.mapPixelWidth - screenWidth >> 1;
        }

        // Vertically the camera adds 18, and the bottom clamp uses the play height screenHeight -
        // 64. Player y 400 on a 320-tall screen gives 258, clamped to 244 on a 500-tall map, then
        // made odd, 245.
        if (target != null) {
            cameraY = target.getPixelY() - halfHeight + 18;
        } else {
            cameraY = wy - halfHeight + 18;
        }

        if (cameraY < 0) {
            cameraY = 0;
        }

        if (LevelGenerator.mapPixelHeight >= screenHeight) {
            if (cameraY + screenHeight - 64 > LevelGenerator.mapPixelHeight) {
                cameraY = LevelGenerator.mapPixelHeight - (screenHeight - 64);
            }
        } else {
            cameraY = LevelGenerator.mapPixelHeight - (screenHeight - 64) >> 1;
        }

        // Both coordinates are forced odd, so even values move one pixel right or down.
        if (cameraX % 2 == 0) {
            ++cameraX;
        }

        if (cameraY % 2 == 0) {
            ++cameraY;
        }

    }

    private boolean dragActive;
    private static int dragDx;
    private static int dragDy;

    // cell (0..8, row by row) of a 3x3 grid at (x0, y0) holding the point, or -1
    private static int gridCell(int px, int py, int x0, int y0, int cellSize) {
        // All tests are strict, so a point on any cell border returns -1. With x0 = y0 = 0 and
        // cellSize 80, (100, 50) is cell 1.
        return px > x0 && py > y0 && px < x0 + cellSize && py < y0 + cellSize ? 0 : (px > x0 + cellSize && py > y0 && px < x0 + cellSize * 2 && py < y0 + cellSize ? 1 : (px > x0 + cellSize * 2 && py > y0 && px < x0 + cellSize * 3 && py < y0 + cellSize ? 2 : (px > x0 && py > y0 + cellSize && px < x0 + cellSize && py < y0 + cellSize * 2 ? 3 : (px > x0 + cellSize && py > y0 + cellSize && px < x0 + cellSize * 2 && py < y0 + cellSize * 2 ? 4 : (px > x0 + cellSize * 2 && py > y0 + cellSize && px < x0 + cellSize * 3 && py < y0 + cellSize * 2 ? 5 : (px > x0 && py > y0 + cellSize * 2 && px < x0 + cellSize && py < y0 + cellSize * 3 ? 6 : (px > x0 + cellSize && py > y0 + cellSize * 2 && px < x0 + cellSize * 2 && py < y0 + cellSize * 3 ? 7 : (px > x0 + cellSize * 2 && py > y0 + cellSize * 2 && px < x0 + cellSize * 3 && py < y0 + cellSize * 3 ? 8 : -1))))))));
    }

    /**
     * Sends the release point to SceneRouter. In the tutorial it turns the tap into a left, middle
     * or right tap by screen third, then stops every move and the drag.
     */
    protected final void pointerReleased(int x, int y) {
        SceneRouter.handleInput(null, new int[]{x, y});
        actionPending = false;
        if (gameState == 106) {
            if (x > 0 && x < screenWidth / 3) {
                leftTapped = true;
            }

            if (x > 2 * screenWidth / 3) {
                rightTapped = true;
            }

            if (x > screenWidth / 3 && x < 2 * screenWidth / 3) {
                middleTapped = true;
            }
        }

        moveUp = false;
        moveRight = false;
        moveLeft = false;
        moveDown = false;
        dragActive = false;
        dragDx = 0;
    }

    private int pressX = 0;
    private int pressY = 0;
    private int dragX = 0;
    private int dragY = 0;

    /**
     * Records the press point. In play it starts a drag and handles the tap; on the main menu it
     * dismisses the touch prompt.
     */
    protected final void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        dragX = x;
        dragY = y;
        if (gameState == 103) {
            dragActive = true;
            handleTap(x, y);
        }

        if (gameState == 102) {
            showTouchPrompt = false;
        }

    }

    /**
     * Splits the screen into a 3 by 3 grid centred on the player's screen position, with cells
     * screenWidth / 3 on both axes (80 pixels on a 240-wide screen). The top cell turns the player
     * up, the bottom cell down, any left-column cell left and any right-column cell right; if the
     * player then faces that way, actionPending fires. The centre cell does nothing.
     */
    private void handleTap(int x, int y) {
        if (gridCell(x, y, player.posX - cameraX - screenWidth / 2, player.posY - cameraY - screenWidth / 2, screenWidth / 3) == 1) {
            player.tryMove(1, 0, 0);
            if (player.getDirection() == 1) {
                actionPending = true;
            }
        }

        if (gridCell(x, y, player.posX - cameraX - screenWidth / 2, player.posY - cameraY - screenWidth / 2, screenWidth / 3) == 3) {
            player.tryMove(3, 0, 0);
            if (player.getDirection() == 3) {
                actionPending = true;
            }
        }

        if (gridCell(x, y, player.posX - cameraX - screenWidth / 2, player.posY - cameraY - screenWidth / 2, screenWidth / 3) == 5) {
            player.tryMove(2, 0, 0);
            if (player.getDirection() == 2) {
                actionPending = true;
            }
        }

        if (gridCell(x, y, player.posX - cameraX - screenWidth / 2, player.posY - cameraY - screenWidth / 2, screenWidth / 3) == 7) {
            player.tryMove(0, 0, 0);
            if (player.getDirection() == 0) {
                actionPending = true;
            }
        }

        if (gridCell(x, y, player.posX - cameraX - screenWidth / 2, player.posY - cameraY - screenWidth / 2, screenWidth / 3) == 0) {
            player.tryMove(3, 0, 0);
            if (player.getDirection() == 3) {
                actionPending = true;
            }
        }

        if (gridCell(x, y, player.posX - cameraX - screenWidth / 2, player.posY - cameraY - screenWidth / 2, screenWidth / 3) == 2) {
            player.tryMove(2, 0, 0);
            if (player.getDirection() == 2) {
                actionPending = true;
            }
        }

        if (gridCell(x, y, player.posX - cameraX - screenWidth / 2, player.posY - cameraY - screenWidth / 2, screenWidth / 3) == 6) {
            player.tryMove(3, 0, 0);
            if (player.getDirection() == 3) {
                actionPending = true;
            }
        }

        if (gridCell(x, y, player.posX - cameraX - screenWidth / 2, player.posY - cameraY - screenWidth / 2, screenWidth / 3) == 8) {
            player.tryMove(2, 0, 0);
            if (player.getDirection() == 2) {
                actionPending = true;
            }
        }

    }

    /**
     * Turns a drag in play into direction flags. span is the larger of |dx| and |dy|, and a drag
     * under 5 pixels counts as a tap. Otherwise a 3 by 3 grid of span-sized cells centred on the
     * press point puts the finger in an outer cell, whose direction is set. Press (100, 100)
     * dragged to (120, 85): span 20, grid from (70, 70), finger in cell 2, so up and right.
     */
    protected final void pointerDragged(int x, int y) {
        dragX = x;
        dragY = y;
        dragDx = dragX - pressX;
        dragDy = dragY - pressY;
        int span = Math.abs(dragDx) > Math.abs(dragDy) ? Math.abs(dragDx) : Math.abs(dragDy);
        if (gameState == 103) {
            if (span >= 5) {
                dragActive = true;
                if (gridCell(x, y, pressX - span * 3 / 2, pressY - span * 3 / 2, span) == 0) {
                    moveLeft = true;
                    moveUp = true;
                    moveRight = false;
                    moveDown = false;
                } else if (gridCell(x, y, pressX - span * 3 / 2, pressY - span * 3 / 2, span) == 1) {
                    moveUp = true;
                    moveRight = false;
                    moveLeft = false;
                    moveDown = false;
                    straightMove = true;
                } else if (gridCell(x, y, pressX - span * 3 / 2, pressY - span * 3 / 2, span) == 2) {
                    moveUp = true;
                    moveRight = true;
                    moveLeft = false;
                    moveDown = false;
                } else if (gridCell(x, y, pressX - span * 3 / 2, pressY - span * 3 / 2, span) == 3) {
                    moveLeft = true;
                    moveUp = false;
                    moveRight = false;
                    moveDown = false;
                    straightMove = true;
                } else if (gridCell(x, y, pressX - span * 3 / 2, pressY - span * 3 / 2, span) == 4) {
                    // The centre cell stops movement. A point exactly on a border matches no cell
                    // and leaves the flags as they were.
                    moveUp = false;
                    moveRight = false;
                    moveLeft = false;
                    moveDown = false;
                } else if (gridCell(x, y, pressX - span * 3 / 2, pressY - span * 3 / 2, span) == 5) {
                    moveRight = true;
                    moveUp = false;
                    moveLeft = false;
                    moveDown = false;
                    straightMove = true;
                } else if (gridCell(x, y, pressX - span * 3 / 2, pressY - span * 3 / 2, span) == 6) {
                    moveLeft = true;
                    moveDown = true;
                    moveUp = false;
                    moveRight = false;
                } else if (gridCell(x, y, pressX - span * 3 / 2, pressY - span * 3 / 2, span) == 7) {
                    moveDown = true;
                    moveUp = false;
                    moveRight = false;
                    moveLeft = false;
                    straightMove = true;
                } else if (gridCell(x, y, pressX - span * 3 / 2, pressY - span * 3 / 2, span) == 8) {
                    moveDown = true;
                    moveRight = true;
                    moveUp = false;
                    moveLeft = false;
                }
            } else {
                handleTap(x, y);
            }
        }
    }

    private void resetInput() {
        // 9999 marks no key and no game action.
        lastKeyCode = 9999;
        lastGameAction = 9999;
        keyMask = 0;
        moveLeft = false;
        moveRight = false;
        moveUp = false;
        moveDown = false;
        actionPending = false;
        repaint();
    }

    private static int lastGameAction = 9999;
    /**
     * Held-key bits set by keyPressed and cleared by keyReleased; run turns them into move flags
     * on each tick.
     */
    private static int keyMask = 0;
    private static boolean keyHeld = false;
    private static int lastKeyCode = 0;
    private static int softLeftKey = softLeftId;
    private static int softRightKey = softRightId;

    /**
     * Sets keyMask bits for the key: 2 up, 4 left, 32 right, 64 down, 256 fire, and 512 and 1024
     * for the soft keys. Keys 1, 3, 7 and 9 set two direction bits and clear the opposite pair;
     * for example 9 sets 96 (right and down) and clears 6 (up and left). Left and right clear each
     * other, but up and down do not.
     */
    protected final void keyPressed(int keyCode) {
        keyHeld = true;
        lastKeyCode = keyCode;
        lastGameAction = 9999;
        if (lastKeyCode != softLeftKey && lastKeyCode != softRightKey) {
            lastGameAction = getGameAction(lastKeyCode);
        }

        if (keyCode == KEY_NUM9) {
            keyMask |= 96;
            keyMask = keyMask & -7;
        } else if (keyCode == KEY_NUM3) {
            keyMask |= 34;
            keyMask = keyMask & -69;
        } else if (keyCode == KEY_NUM7) {
            keyMask |= 68;
            keyMask = keyMask & -35;
        } else if (keyCode == KEY_NUM1) {
            keyMask |= 6;
            keyMask = keyMask & -97;
        } else if (keyCode == KEY_NUM8 || lastGameAction == DOWN) {
            keyMask |= 64;
        } else if (keyCode == KEY_NUM2 || lastGameAction == UP) {
            keyMask |= 2;
        } else if (keyCode == KEY_NUM4 || lastGameAction == LEFT) {
            keyMask |= 4;
            keyMask = keyMask & -33;
        } else if (keyCode == KEY_NUM6 || lastGameAction == RIGHT) {
            keyMask |= 32;
            keyMask = keyMask & -5;
        } else if (keyCode != KEY_NUM5 && lastGameAction != FIRE) {
            if (keyCode == softLeftKey) {
                keyMask |= 512;
            } else if (keyCode == softRightKey) {
                keyMask |= 1024;
            }
        } else {
            keyMask |= 256;
        }

    }

    /**
     * Per-tick input read by updateGame. run derives these from keyMask, and the pointer code sets
     * them directly during a drag.
     */
    private static boolean moveLeft;
    private static boolean moveRight;
    private static boolean moveUp;
    private static boolean moveDown;
    private static boolean actionPending;

    /**
     * Clears the bits keyPressed set and raises the one-shot release flag for the key. 5 or FIRE
     * raises middleTapped, and * and # switch weapons during play. All fourteen flags then go to
     * SceneRouter in keypad order, left and right soft keys first.
     */
    protected final void keyReleased(int keyCode) {
        lastGameAction = 9999;
        if (softLeftKey != keyCode && softRightKey != keyCode) {
            lastGameAction = getGameAction(keyCode);
        }

        if (keyCode == KEY_NUM9) {
            keyMask &= -97;
            key9Released = true;
        } else if (keyCode == KEY_NUM3) {
            keyMask &= -35;
            key3Released = true;
        } else if (keyCode == KEY_NUM7) {
            keyMask &= -69;
            key7Released = true;
        } else if (keyCode == KEY_NUM1) {
            keyMask &= -7;
            key1Released = true;
        } else if (keyCode == KEY_NUM8 || lastGameAction == DOWN) {
            keyMask &= -65;
            key8Released = true;
        } else if (keyCode == KEY_NUM2 || lastGameAction == UP) {
            keyMask &= -3;
            key2Released = true;
        } else if (keyCode == KEY_NUM4 || lastGameAction == LEFT) {
            keyMask &= -5;
            key4Released = true;
        } else if (keyCode == KEY_NUM6 || lastGameAction == RIGHT) {
            keyMask &= -33;
            key6Released = true;
        } else if (keyCode == KEY_NUM0) {
            key0Released = true;
        } else if (keyCode == KEY_NUM5 || lastGameAction == FIRE) {
            keyMask &= -257;
            middleTapped = true;
        } else if (keyCode == KEY_POUND) {
            if (gameState == 103) {
                player.weaponPrev();
            }

            poundReleased = true;
        } else if (keyCode == KEY_STAR) {
            if (gameState == 103) {
                player.weaponNext();
            }

            starReleased = true;
        } else if (keyCode == softLeftKey) {
            leftTapped = true;
        } else if (keyCode == softRightKey) {
            rightTapped = true;
        }

        keyHeld = false;
        boolean[] keyStates = new boolean[]{leftTapped, rightTapped, key1Released, key2Released, key3Released, key4Released, middleTapped, key6Released, key7Released, key8Released, key9Released, key0Released, starReleased, poundReleased};
        SceneRouter.handleInput(keyStates, null);
    }

    /**
     * Makes a HighScoreCanvas current, sized to the frame between the top and bottom caps, with
     * this canvas as its renderer. While it is current, run skips its ticks.
     */
    final void showHighScores() {
        FrameRenderer.setFrameBounds(FrameRenderer.centeredX, FrameRenderer.capHeight, screenHeight - (FrameRenderer.capHeight << 1) - (FrameRenderer.borderHeight << 1));
        FrameRenderer.recenter();
        int dialogX = screenWidth - AssetLoader.images[AssetLoader.imageWindowSelectSmall].getWidth() >> 1;
        this.highScores = new HighScoreCanvas("AlienMassacre_2", this, bodyFont, softLeftId, softRightId, 1, dialogX, 20 + FrameRenderer.capHeight, AssetLoader.images[AssetLoader.imageWindowSelectSmall].getWidth(), screenHeight - (FrameRenderer.capHeight << 1) - (FrameRenderer.borderHeight << 1), screenWidth, screenHeight);
        this.highScores.gridX = (screenWidth - FrameRenderer.frameWidth >> 1) + 10;
        this.highScores.gridY = 10;
        this.highScores.gridWidth = (screenWidth - FrameRenderer.frameWidth >> 1) - 20;
        this.highScores.textColor = 3997963;
        Display.getDisplay(GameMidlet.instance).setCurrent(this.highScores);
        this.highScores.render();
        Thread.yield();
    }

    /**
     * Rebuilds the menus, drops the player so the next game creates a new one, makes this canvas
     * current again so ticks resume, and enters state 102. menuReady is set first so that a
     * finished load does not move straight into play.
     */
    public final void returnToMainMenu() {
        menuReady = true;
        initMenus();
        gameMenu.activate();
        player = null;
        System.gc();
        SceneRouter.showScreen(102);
        Display.getDisplay(GameMidlet.instance).setCurrent(this);
        this.highScores = null;
        System.gc();
        gameState = 102;
    }

    public static boolean menuReady = true;

    /**
     * Sizes a frame for one title and one input row. Its height is two borders plus the font
     * height plus a row of font height + 4, centred vertically; with a 12-pixel font and border b
     * that is 2b + 28. Both dialog boxes are placed 20 pixels in from the frame's left, the frame
     * is painted, and the input rectangle is filled and outlined in white one pixel inside (x, y).
     */
    public final void paintNameEntryFrame(Graphics g, int x, int y, int width, int height, HighScoreCanvas dialog) {
        int rowH = bodyFont.getHeight() + 4;
        int boxH = (FrameRenderer.borderHeight << 1) + bodyFont.getHeight() + rowH;
        dialog.setBoxX(FrameRenderer.centeredX + 20);
        dialog.setTitleY((screenHeight - boxH >> 1) + FrameRenderer.borderHeight);
        dialog.setBox2X(FrameRenderer.centeredX + 20);
        dialog.setBox2Y((screenHeight - boxH >> 1) + FrameRenderer.borderHeight);
        ClipStateSaver.resetClip(g);
        dialog.setFont(bodyFont);
        FrameRenderer.setFrameBounds(FrameRenderer.centeredX, screenHeight - boxH >> 1, boxH - (FrameRenderer.borderHeight << 1) + 4);
        FrameRenderer.recenter();
        FrameRenderer.paintFrame(g, false, false, false);
        ClipStateSaver.resetClip(g);
        g.setColor(1976116);
        g.fillRect(x + 2, y + 2, width - 3, height - 3);
        g.setColor(16777215);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(16777215);
    }

    /**
     * Draws the selection marker image at the left edge when asked, and picks bodyFont for a
     * highlighted row and buttonFont otherwise.
     */
    public final void paintSelected(Graphics g, int itemX, int itemY, boolean isHighlighted, boolean showMarker, HighScoreCanvas dialog) {
        if (showMarker) {
            g.drawImage(AssetLoader.images[AssetLoader.imageWindowSelectSmall], 0, itemY, 0);
        }

        if (isHighlighted) {
            dialog.setFont(bodyFont);
        } else {
            dialog.setFont(buttonFont);
        }

    }

    public final void paintLeftLabel(Graphics g, String text) {
        FrameRenderer.paintLabel(g, text, bodyFont, 0, screenHeight - FrameRenderer.capHeight);
    }

    /**
     * The right label is placed by its measured width so that it ends at the screen edge.
     */
    public final void paintRightLabel(Graphics g, String text) {
        FrameRenderer.paintLabel(g, text, bodyFont, screenWidth - FrameRenderer.measureWidth(text, bodyFont), screenHeight - FrameRenderer.capHeight);
    }

    /**
     * Clears to black, sets the frame between the caps, draws the TOP_SCORE title centred by the
     * fitted width of SURVIVAL_MODE_MENU, and paints the frame.
     */
    public final void paintBackground(Graphics g) {
        FrameRenderer.setFrameBounds(FrameRenderer.centeredX, FrameRenderer.capHeight, screenHeight - (FrameRenderer.capHeight << 1) - (FrameRenderer.borderHeight << 1));
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        FrameRenderer.paintLabel(g, texts.getString("TOP_SCORE"), bodyFont, screenWidth - FrameRenderer.fitText(bodyFont, texts.getString("SURVIVAL_MODE_MENU")) >> 1, 0);
        FrameRenderer.recenter();
        FrameRenderer.paintFrame(g, false, false, false);
        ClipStateSaver.resetClip(g);
    }

    /**
     * YES in the bottom-left corner, and NO right-aligned in the bottom-right corner.
     */
    public static void drawYesNo(Graphics g) {
        FrameRenderer.paintLabel(g, texts.getString("YES"), bodyFont, 0, screenHeight - FrameRenderer.capHeight);
        FrameRenderer.paintLabel(g, texts.getString("NO"), bodyFont, screenWidth - FrameRenderer.measureWidth(texts.getString("NO"), bodyFont), screenHeight - FrameRenderer.capHeight);
    }

    private static int counterA = 0;
    private static int counterB = 0;
    private static int counterC = 0;

    /**
     * Set when the level load in state 104 completes and cleared by enterLoadingMode.
     */
    public static boolean loadingDone = false;
    public static int pendingMessageState;
    /**
     * Cleared by updateGame once it has opened the first tutorial.
     */
    public static boolean tutorialPending;
    /**
     * Set by updateGame when a wave is cleared; state 114 does its work only at step 0.
     */
    private static boolean transitionActive;
    private static long lastTimeMs;
    /**
     * Length of the phase 2 countdown; timeLeftMs refills to it whenever no unit is in range.
     */
    private static int timeLimitSeconds;
    private static int timeLeftMs;
    /**
     * The square, in cells, that updateGame tests for unitInRange: side targetRadius around
     * (targetX, targetY).
     */
    private static int targetRadius;
    private static int targetX;
    private static int targetY;
    private static boolean unitInRange;
    /**
     * Wrapped lines of the first tutorial page, built in initMenus.
     */
    private static Vector typedLines;
    private static byte[] lineShown;
    /**
     * One-shot flags set on key release or tap and cleared after the next tick.
     */
    public static boolean leftTapped;
    public static boolean rightTapped;
    private static boolean key1Released;
    private static boolean key2Released;
    private static boolean key3Released;
    private static boolean key4Released;
    public static boolean middleTapped;
    private static boolean key6Released;
    private static boolean key7Released;
    private static boolean key8Released;
    private static boolean key9Released;
    private static boolean key0Released;
    private static boolean starReleased;
    private static boolean poundReleased;
    /**
     * Cell the armor effect is centred on; -1 in either coordinate turns it off. targetAction
     * picks light (1) or heavy (2) armor, and targetIndex names the unit that must be targetable.
     */
    public static int[] targetPos;
    public static int targetAction;
    public static int targetIndex;
    private static int tutorialStep;
    /**
     * State of the typing effect in state 110, driven by the tick in run.
     */
    private static int typedChars;
    private static int charTimer;
    private static int charDelay;
    private static int lineIndex;
    private static int caretX;
    private static int caretY;
    private static int pauseTicks;
    private static int holdTicks;
    private static boolean lineDone;
    private static boolean typing;
    private static boolean typingActive;
    private static boolean caretVisible;
    private static int blinkCounter;
    private static int transitionStep;
    /**
     * State to resume after a wave change.
     */
    private static int returnState;
    static {
        typedChars = 0;
        charTimer = 0;
        // One character every 4 ticks.
        charDelay = 4;
        lineIndex = 0;
        caretX = 0;
        caretY = 5;
        pauseTicks = 0;
        holdTicks = 0;
        lineDone = false;
        typing = false;
        typingActive = false;
        caretVisible = true;
        blinkCounter = 0;
        targetPos = new int[2];
        targetAction = 0;
        targetIndex = 0;
        tutorialStep = 0;
        targetX = 10;
        targetY = 10;
        unitInRange = false;
        targetRadius = 10;
        tutorialPending = true;
        dragDx = 0;
        dragDy = 0;
        moveLeft = false;
        moveRight = false;
        moveUp = false;
        moveDown = false;
        actionPending = false;
        pendingMessageState = 0;
        transitionActive = false;
        typedLines = new Vector();
        timeLimitSeconds = 30;
        // The countdown starts full, at 30 000 ms.
        timeLeftMs = timeLimitSeconds * 1000;
        lastTimeMs = 0L;
        // -1 means no wave change step until updateGame sets 0.
        transitionStep = -1;
        returnState = 0;
        leftTapped = false;
        rightTapped = false;
        key1Released = false;
        key2Released = false;
        key3Released = false;
        key4Released = false;
        middleTapped = false;
        key6Released = false;
        key7Released = false;
        key8Released = false;
        key9Released = false;
        key0Released = false;
        starReleased = false;
        poundReleased = false;
    }
}
