/*
 * Drives a whole game from one full-screen canvas. The static mode number selects both what paint
 * draws and what the background thread's tick does, and most screens change it directly. The
 * constructor starts that thread, whose first pass measures the screen and builds the skin, fonts
 * and language menu; paint draws nothing until that pass is done. Key presses fold into the
 * keyState bit mask, which each tick of about 30 ms turns into direction and fire flags, while
 * releases are handed on as per-key flags that every tick clears. Entering a level goes through
 * startLoading, mode 1987 and the loading mode 104, which build the map, enemies, HUD and the
 * depth-sort arrays that drawGameWorld uses. While the store client is in front, painting and keys
 * go to it, and its callbacks stop, pause and onSelect restore the mode, credits and revive state.
 */
package unnamed;

import java.util.Vector;

import app.news.Leaderboard;
import app.news.LeaderboardEntry;
import app.news.Lifecycle;
import app.news.SelectionListener;
import app.news.StoreClient;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

final class MainCanvas	extends Canvas
						implements Lifecycle,
								SelectionListener,
								Runnable,
								Renderer

{
	/**
	 * Store client: while inBackground is true, paint hands the whole screen to its paint method
	 * and keyPressed forwards keys to its handleKey; stop reads the nickname, entries and
	 * leaderboards from it.
	 */
	static StoreClient renderer;
	/**
	 * Set by pause and cleared by stop. While it is true, paint and keyPressed skip every mode,
	 * and keyReleased returns at once.
	 */
	private static boolean inBackground = false;
	/**
	 * Filled by stop in rank order 1 to 4. The store screens list the entries of rank 3 or better,
	 * and onSelect adds the ids at indices 0 to 2 as money for purchase states 2 to 4.
	 */
	public static LeaderboardEntry[] leaderboardEntries = null;
	public static Leaderboard[] leaderboards = null;
	static String nickname = null;

	public static boolean soundsEnabled = false;
	public static boolean vibrationsEnabled = true;

	/**
	 * Uses a 100 ms vibration through the MIDlet's Display, only when vibrationsEnabled is set;
	 * the loading mode calls it once a level is ready.
	 */
	static void vibrate() {
		if(vibrationsEnabled) {
			Display.getDisplay(MainMidlet.instance).vibrate(100);
		}
	}

	// <editor-fold defaultstate="collapsed" desc="Screen dependent data">
	// screen dependent data
	public static int canvasWidth;
	public static int canvasHeight;
	static int centerX;
	private static int screenHeight;
	static int centerY;
	/**
	 * Soft-key codes. Both key handlers leave them out of getGameAction, and NameEntryScreen
	 * receives them as its own soft keys.
	 */
	private static int softKeyLeft = -6;
	private static int softKeyRight = -7;
	/**
	 * hideNotify sends a release of this key, so in most modes losing the screen acts like
	 * releasing the left soft key.
	 */
	private static int hideKey = softKeyLeft;

	private static Font debugFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static int cameraX = -5;
	public static int cameraY = -5;

	public static Player player;
	private static Enemy[] enemies;

	public static TextResources texts = new TextResources();
	public static BitmapFont smallFont;
	public static BitmapFont font;
	public static BitmapFont largeFont;

	public static ListMenu mainMenu = new ListMenu();
	public static ListMenu creditsMenu = new ListMenu();
	public static ListMenu optionsMenu = new ListMenu();
	public static ListMenu difficultyMenu = new ListMenu();
	public static ListMenu startMenu = new ListMenu();
	public static ListMenu languageMenu = new ListMenu();

	private NameEntryScreen nameEntry = null;
	public String[] menuLabels;

	private static Sprite preloaderSprite;

	/**
	 * Width and height parsed in the constructor; while needsInit is true, paint forces
	 * canvasWidth and canvasHeight back to these values whenever the measured size differs.
	 */
	private int[] configuredSize = new int[2];
	/**
	 * True until the game thread's first pass has built fonts, menus and the preloader; paint
	 * returns without drawing while it is set.
	 */
	private boolean needsInit = true;
	/**
	 * Counts the paints that request full-screen mode again and re-read the size; from the sixth
	 * paint on, the size is kept.
	 */
	private int fullscreenAttempts = 0;
	private long lastPaintTime = 0;
	private Image warningImage = null;
	/**
	 * Mode saved when the landscape warning (mode 116) takes over, restored once the screen is
	 * portrait again.
	 */
	private int modeBeforeLandscape = 0;
	/**
	 * Top and height of the black strip under the loading picture, set by drawLoadingScreen and
	 * used to place the LOADING and PRESS_FIVE texts and the preloader sprite.
	 */
	private int loadingY = 0;
	private int loadingHeight = 0;
// </editor-fold>

	public static boolean pressFiveVisible = true;
	/**
	 * Asks the next paint of a dialog or store mode to draw the game world and HUD under it once;
	 * that paint clears the flag again.
	 */
	public static boolean redrawDialog = false;
	public static boolean redrawBackground = false;
	public static boolean pendingOverlay = false;

	/**
	 * While fadingOut is set, drawFadeOut grows two black bands from the top and bottom of the
	 * play area by fadeSpeed pixels per paint; fadeOffset is the current band height.
	 */
	private static boolean fadingOut = false;
	private static int fadeSpeed = 6;
	private static int fadeOffset = 0;

	// <editor-fold defaultstate="collapsed" desc="beautyful intro">
	private int logoX;
	private int logoY;
	private int logoHeight;
	private int bannerX;
	private int bannerY;
	private int bannerHeight;
	private int bannerWidth;
	private boolean sparkling = false;
	public static Image shineImage;
	private static long lastFrameTime;
// </editor-fold>

	private Thread gameThread;

	/**
	 * Screen number shared by paint and the game thread's tick, each value choosing one case in
	 * both switches; 99 is the language menu, and a value neither switch knows draws and updates
	 * nothing.
	 */
	public static int mode = 99;
	/**
	 * Lets the loading mode build a level only once per load; it is cleared as soon as that work
	 * starts.
	 */
	public static boolean loadPending = true;
	private static boolean scoreDialogPending = true;
	private int enemyCount;
	public static int[][] tileGrid;
	private static long loadStartTime = 0;
	/** true if a saved game is loaded when entering the game */
	public static boolean continueRequested = false;
	/** true if a new game will be started when entering game */
	public static boolean newGameRequested = false;

	private int animFrameCounter = 0;
	private int animStep = 2;
	private boolean showBanner = true;
	private boolean bannerOpen = false;
	private int scrollProgress = 0;
	private int sparkKind = 0;
	private int sparkColor = 0;
	private int sparkLength = 0;
	private int sparkSpeed = 0;
	private int shineX = 0;
	private int shineY = 0;
	private int shineWidth = 24;
	private int shineStep = 8;
	private int shakeX = 0;
	private int shakeY = 0;
	/**
	 * Tile column and row of the player, read when the player stands still to choose between the
	 * top and bottom map layers.
	 */
	private int[] playerCell = new int[2];

	public static boolean tutorialPending = true;

	// Time statistics
	private static int remainingMinutes = 0;

	/**
	 * Cell around which updateGame flags nearby enemies according to targetAction; a -1 in either
	 * coordinate turns this off, and the enemy at targetIndex must be alive for the flagging to
	 * happen.
	 */
	public static int[] targetPos = new int[2];
	public static int targetAction = 0;
	public static int targetIndex = 0;
	private boolean moveAllowed = true;

	/**
	 * A box centered on cell (10,10): an enemy counts as near when its cell lies strictly within
	 * targetRadius/2 = 5 cells, i.e. 6 to 14 on each axis. In LootTable state 2 the round clock
	 * remainingMs runs only while some enemy is near.
	 */
	private static int targetX = 10;
	private static int targetY = 10;
	private static boolean enemyNearTarget = false;
	private static int targetRadius = 10;
	private static int roundSeconds = 30;
	private static int remainingMs = 30 * 1000;
	private static long lastTickTime = 0;

	// Intro text typing
	private static int charIndex = 0;
	/**
	 * State of the mode 110 typing: a hold phase (typing), a phase that reveals one character
	 * every charDelay ticks (typingActive), then a pause (lineDone) before the next line starts.
	 */
	private static int charTimer = 0;
	private static int charDelay = 4;
	private static int lineIndex = 0;
	private static int cursorX = 0;
	private static int cursorY = 5;
	private static int pauseTicks = 0;
	private static int holdTicks = 0;
	private static boolean lineDone = false;
	private static boolean typing = false;
	private static boolean typingActive = false;
	private static boolean cursorVisible = true;
	private static int blinkTick = 0;

	/**
	 * Length of the depth-sort arrays: one slot per enemy, tile marker and animated tile, plus the
	 * player in the last slot. drawKeys holds the sort keys and drawOrder the slot numbers they
	 * belong to.
	 */
	private int drawOrderCount;
	private int[] drawKeys;
	private int[] drawOrder;
	/**
	 * Mode the loading screen prepares: 103 builds a new level, 105 restarts with the enemy array
	 * that already exists.
	 */
	private int nextMode;

	/**
	 * While true, the loading mode stays on its PRESS_FIVE screen after the level is ready instead
	 * of switching to the game itself.
	 */
	public static boolean menuReturn = true;
	private boolean loadingScreenPending = true;
	public static boolean levelReady = false;
	private static int tutorialStep = 0;
	public static int dialogReturnMode = 0;

	/**
	 * Set by setModeWithTransition; the mode 114 tick performs step 0 and then switches to
	 * transitionNext.
	 */
	private static boolean transitionActive = false;
	private static int transitionStep = -1;
	private static int transitionNext = 0;

	private static Vector introLines = new Vector();
	/** One flag for each line of introLines, set to 1 once the line has been typed. */
	private static byte[] linesTyped;
	private static int menuIndexA = 0;
	private static int menuIndexB = 0;
	private static int menuIndexC = 0;
	private int typeCount = 0;
	private int enemyType = 0;
	private static int spawnTileX = 0;
	private static int spawnTileY = 0;

	// <editor-fold defaultstate="collapsed" desc="input fields">
	/// < last game action, 9999 when unknown
	private static int lastGameAction = 9999;
	/**
	 * Held-key mask: 2 up, 4 left, 0x20 right, 0x40 down, 0x100 fire, 0x200 and 0x400 the soft
	 * keys. Each tick copies the first five into keyUp, keyLeft, keyRight, keyDown and keyFire.
	 */
	private static int keyState = 0;
	private static boolean keyHeld = false;
	/// < last key stroke made, 9999 when unknown
	private static int lastKeyCode = 0;
	private static int leftKeyCode = softKeyLeft;
	private static int rightKeyCode = softKeyRight;
	private static boolean keyLeft;
	private static boolean keyRight;
	private static boolean keyUp;
	private static boolean keyDown;
	private static boolean keyFire;

	/**
	 * Set by keyReleased and handed to ModeButtonHandler on every release; the game thread clears
	 * all of them at the end of each tick, so releases since the last tick accumulate.
	 */
	public static boolean leftSoftReleased = false;
	public static boolean rightSoftReleased = false;
	private static boolean key1Released = false;
	private static boolean key2Released = false;
	private static boolean key3Released = false;
	private static boolean key4Released = false;
	public static boolean key5Released = false;
	private static boolean key6Released = false;
	private static boolean key7Released = false;
	private static boolean key8Released = false;
	private static boolean key9Released = false;
	private static boolean key0Released = false;
	private static boolean starReleased = false;
	private static boolean hashReleased = false;
	// </editor-fold>

	public static int pendingPurchase = 0;
	/**
	 * Set by onSelect for a paid revive; stop heals the player only while it is still true, and
	 * pause clears it.
	 */
	private static boolean reviveBought = false;
	public static boolean focusGained = false;
	public static int purchaseState = 0;
	/** Score of the last game, offered for sending on the top score screen. */
	public static int savedScore = 0;

	/**
	 * The configured size comes from the fixed text "240x320": the x is at index 3, giving 240 and
	 * 320. The game thread starts here, so its setup pass can run before or during the first
	 * paints.
	 */
	public MainCanvas() {
		setFullScreenMode(true);
		String value = "240x320";
		int[] size = new int[2];
		final int idx = value.indexOf("x");
		size[0] = Integer.valueOf(value.substring(0, idx));
		size[1] = Integer.valueOf(value.substring(idx + 1));
		System.out.println("aaaa: "+size[0]+", "+size[1]);
		configuredSize=size;
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Loads resource group 150 and builds the window skin and the three bitmap fonts from its
	 * images; initMenus and the language menu pass these fonts on, so this must run first.
	 */
	public static final void initSkin() {
		Resources.load(150, -1);
		TextWindow.init(Resources.sprites[Resources.spriteWindow], Resources.images[Resources.imageButtonData],
				Resources.images[Resources.imageButtonLeft], Resources.images[Resources.imageButtonRight],
				Resources.images[Resources.imageWindowSelectSmall], Resources.sprites[Resources.spriteWindowButton]);
		smallFont = new BitmapFont(Resources.images[Resources.imageFontWhiteOutline], FontData.smallCharset,
				FontData.smallCharWidths, FontData.smallCharOffsets, 0, false);
		font = new BitmapFont(Resources.images[Resources.imageFontBlueLight], FontData.largeCharset,
				FontData.largeCharWidths, FontData.largeCharOffsets, 1, false);
		largeFont = new BitmapFont(Resources.images[Resources.imageFontBlueDark], FontData.largeCharset,
				FontData.largeCharWidths, FontData.largeCharOffsets, 1, false);
	}

	/**
	 * Builds the menus from texts as they are at call time, places them with TextWindow.centeredX
	 * and centerY, and sets the upgrade labels and the wrapped tutorial lines typed in mode 110.
	 */
	public static final void initMenus() {
		System.out.println("TextWindow.centeredX: "+TextWindow.centeredX);
		startMenu.init(TextWindow.centeredX,
			  150,
				0,
				font,
				largeFont,
				new String[]{texts.getString("MAIN_MENU"),
					texts.getString("STORE")
				},
				null, 0);
		startMenu.enableItem(0);
		mainMenu.init(TextWindow.centeredX,
				centerY,
				1,
				font,
				largeFont,
				new String[]{
					texts.getString("CONTINUE"),
					texts.getString("NEW_GAME"),
					texts.getString("TOP_SCORE"),
					texts.getString("STORE"),
					texts.getString("OPTIONS"),
					texts.getString("QUIT")
				},
				null, 0);
		// CONTINUE (item 0) is shown only when SaveManager has a flag record and the flag is set; in
		// every other case it is hidden.
		if(SaveManager.hasFlagRecord()) {
			new SaveManager();
			if(!SaveManager.loadFlag()) {
				mainMenu.disableItem(0);
			} else {
				mainMenu.enableItem(0);
			}
			System.gc();
		} else {
			mainMenu.disableItem(0);
		}
		// The second array is the value column: ON or OFF for sound, the volume of channel 0, and
		// ON or OFF for vibration.
		optionsMenu.init(TextWindow.centeredX,
				centerY,
				0,
				font,
				largeFont,
				new String[]{
			texts.getString("SOUNDS"),
			texts.getString("SOUNDS_VOLUME"),
			texts.getString("VIBRATIONS")
		},
				new String[]{
			MainMidlet.sound.isEnabled() ? texts.getString("ON") : texts.getString("OFF"),
					"" + MainMidlet.sound.getVolume(0),
					(vibrationsEnabled ? texts.getString("ON") : texts.getString("OFF"))
				}, 1);
		difficultyMenu.init(TextWindow.centeredX, centerY, 0, font, largeFont, new String[]{
			texts.getString("EASY"),
			texts.getString("MEDIUM"),
			texts.getString("HARD"),}, null, 0);

		// Compound labels join two text entries without a separator, e.g. SPLASH followed by
		// DAMAGE.
		UpgradeCatalog.damageLabel = texts.getString("DAMAGE");
		UpgradeCatalog.splashDamageLabel = texts.getString("SPLASH") + texts.getString("DAMAGE");
		UpgradeCatalog.rangeLabel = texts.getString("RANGE");
		UpgradeCatalog.splashRangeLabel = texts.getString("SPLASH") + texts.getString("RANGE");
		UpgradeCatalog.boltDamageLabel = texts.getString("BOLT") + texts.getString("DAMAGE");
		UpgradeCatalog.unconsciousTimeLabel = texts.getString("UNCONSCIOUS") + texts.getString("TIME");
		UpgradeCatalog.chargingTimeLabel = texts.getString("CHARGING") + texts.getString("TIME");
		UpgradeCatalog.boltCountLabel = texts.getString("BOLT") + texts.getString("COUNT");
		UpgradeCatalog.speedLabel = texts.getString("SPEED");
		UpgradeCatalog.coolingLabel = texts.getString("COOLING");
		UpgradeCatalog.healthLabel = texts.getString("HEALTH");
		UpgradeCatalog.armorLabel = texts.getString("ARMOR");
		UpgradeCatalog.physicalResLabel = texts.getString("PHYSICAL_RES");
		UpgradeCatalog.acidResLabel = texts.getString("ACID_RES");
		UpgradeCatalog.mediumGunsLabel = texts.getString("MEDIUM_GUNS");
		UpgradeCatalog.bigGunsLabel = texts.getString("BIG_GUNS");
		UpgradeCatalog.priceLabel = texts.getString("PRICE") + " ";
		// The text typed in mode 110 is the tutorial's first page, wrapped to the screen; the
		// scroll flag and offset that wrapText puts before the lines are dropped.
		introLines = TextWrapper.wrapText(texts.getString("TUTORIAL_1"), canvasWidth - 10, canvasHeight, 2, smallFont);
		introLines.removeElementAt(0);
		introLines.removeElementAt(0);
		// One flag per wrapped line, so the mode 110 tick and skipTyping can index it by
		// lineIndex.
		linesTyped = new byte[introLines.size()];
	}

	/**
	 * Makes the player visible again and stops Player playback if the player is in phase 3, then
	 * drops any keys that were held while the canvas was hidden.
	 */
	protected final void showNotify() {
		if (player !=null) {
			player.setHidden(false);
			if (player.getPhase() == 3)
				Player.stopPlayback();
		}
		resetInput();
		// Only asks for a repaint: the host calls showNotify before the canvas is current, when
		// serviceRepaints cannot run yet.
		repaint();
	}

	/**
	 * repaint only queues a paint; serviceRepaints makes it run before this method returns.
	 */
	private void repaintNow() {
		repaint();
		serviceRepaints();
	}

	/**
	 * In every mode except the store, dialog, intro, loading, score and sound-prompt modes listed
	 * here, hiding the canvas sends a left soft-key release to the mode handlers and stops player
	 * playback in phase 3.
	 */
	protected final void hideNotify() {
		if( mode != 117 &&
			mode != 108 &&
			mode != 116 &&
			mode != 101 &&
			mode != 104 &&
			mode != 115 &&
			mode != 100) {
			keyReleased(hideKey);
			if (player !=null) {
				player.setHidden(false);
				if (player.getPhase() == 3)
					Player.stopPlayback();
			}
		}
		resetInput();
		// Two synchronous paints in a row; each one runs paint completely before returning.
		repaintNow();
		repaintNow();
	}

	public static final long currentTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Each paint first settles the screen size, then either hands off to the store client, swaps
	 * in the landscape warning, or draws the screen of the current mode, and finally records the
	 * paint time.
	 */
	public final void paint(final Graphics g) {
		// The first five paints request full-screen mode again and re-read the size, since the
		// reported size can change once full-screen mode takes effect.
		if (fullscreenAttempts<5) {
			setFullScreenMode(true);
			canvasWidth = getWidth();
			System.out.println("setPostFullscreen nastavi CANVAS_WIDTH na: "+canvasWidth);
			canvasHeight = getHeight();
			centerX = canvasWidth/2;
			screenHeight = canvasHeight;
			centerY = canvasHeight/2;
			fullscreenAttempts++;
		}

		// Until the game thread finishes its setup pass, a size that differs from the configured
		// one is overridden by it and nothing is drawn.
		if (needsInit) {
			if( configuredSize[0]!=canvasWidth || configuredSize[1]!=canvasHeight ){
				canvasWidth = configuredSize[0];
				System.out.println("subConstructorAllow nastavi CANVAS_WIDTH na: "+canvasWidth);
				canvasHeight = configuredSize[1];
			}
			return;
		}

		if (inBackground) {
			renderer.paint(g);
			return;
		}
		// the game is not playable in landscape, a warning is shown instead
		if(mode!=116
				 && getWidth()>getHeight()) {
			if(warningImage==null) {
				try{
					warningImage=Image.createImage("/warning_landscape.png");
				}catch (Exception ee){
				}
			}
			modeBeforeLandscape=mode;
			mode=116;
		}
		if(mode==116
				&& getWidth()<=getHeight()) {
			mode=modeBeforeLandscape;
			warningImage=null; //uvolni pamat
		}
		// One case per mode; modes that are not listed draw nothing and leave the previous picture
		// on screen.
		switch (mode) {
			case 99: {
				ClipState.clipToScreen(g);
				clearScreen(g, 0);
				languageMenu.setPosition(TextWindow.centeredX, canvasHeight/2-languageMenu.getTotalHeight()/2);
				languageMenu.show();
				languageMenu.paint(g, true);
				break;
			}
			// Sound prompt: the question is centered, YES sits in the lower left corner and NO in
			// the lower right.
			case 100: {
				clearScreen(g, 0);
				font.drawCentered(g, canvasWidth, (canvasHeight>>1), texts.getString("ENABLE_SOUNDS"));
				font.drawString(g, 5, (canvasHeight-(font.getHeight()+5)), texts.getString("YES"));
				font.drawString(g, (canvasWidth-(font.stringWidth(texts.getString("NO"))+5)), (canvasHeight-(font.getHeight()+5)), texts.getString("NO"));
				g.setColor(16711680);
				break;
			}
			case 101: {
				drawIntro(g);
				break;
			}
			// Splash picture with PRESS_FIVE near the bottom; once pressFiveVisible is cleared,
			// the main menu is drawn at the bottom instead.
			case 102: {
				drawBackground(g, Resources.images[Resources.imageSplash]);
				if (pressFiveVisible) {
					font.drawCentered(g, canvasWidth, canvasHeight - (font.getHeight() << 1), texts.getString("PRESS_FIVE"));
					break;
				}
				mainMenu.setPosition(TextWindow.centeredX, canvasHeight - mainMenu.getTotalHeight());
				mainMenu.show();
				mainMenu.paint(g, true);
				break;
			}
			// Game screen: the world and MenuLayout are drawn only once LevelMap reports ready,
			// while messages and the HUD panel are drawn on every paint.
			case 103: {
				if(LevelMap.ready) {
					drawGameWorld(g);
					g.setClip(0, 0, canvasWidth, canvasHeight);
					MenuLayout.paint(g);
				}
				GameHud.paintMessages(g);
				GameHud.paintPanel(g);
				break;
			}
			case 104: {

				if (Resources.ready) {
					// The loading picture is drawn once per load; later paints only update the
					// text and the preloader in the strip below it.
					if ( loadingScreenPending ) {
						g.setColor(0);
						g.fillRect(0, 0, canvasWidth, canvasHeight);

						// draw loading screen
						if (Resources.images[0] != null
								&& Resources.sprites[0] != null) {
							drawLoadingScreen(g,
									Resources.images[0],
									Resources.sprites[0],
									RandomUtil.nextNonNegative(6));
						} else {
							Image loadingImage = null;
							Sprite loadingSprite = null;
							try {
								loadingImage = Image.createImage("/loading_screen.png");
								Image pictures = Image.createImage("/loading_screen_pics.png");
								loadingSprite = new Sprite(pictures, pictures.getWidth(), pictures.getHeight() / 6);
								System.gc();
							} catch (Exception ex) {
								System.err.println("Chyba pri vytvarani loading obrazku!: " + ex);
							}
							drawLoadingScreen(g, loadingImage, loadingSprite, RandomUtil.nextNonNegative(6));
							System.gc();
						}

						loadingScreenPending=false;
					}

					// Once the level is ready, LOADING is erased and PRESS_FIVE drawn in its
					// place; the early break leaves the preloader sprite at its last frame.
					if(levelReady) {
						g.setColor(0);
						// (canvasWidth - 34 >> 1) means (canvasWidth - 34) / 2, since minus binds
						// tighter than shift; with 240 that is 103, so the text ends at x 103 and
						// a 60-pixel word starts at 43.
						g.fillRect((canvasWidth - 34 >> 1) - font.stringWidth(texts.getString("LOADING")), loadingY + (loadingHeight - font.getHeight() >> 1), font.stringWidth(texts.getString("LOADING")), font.getHeight());
						font.drawString(g, (canvasWidth - 34 >> 1) - font.stringWidth(texts.getString("PRESS_FIVE")), loadingY + (loadingHeight - font.getHeight() >> 1), texts.getString("PRESS_FIVE"));
						break;
					}
					// While loading, the PRESS_FIVE area is erased, LOADING drawn, and the
					// 34-pixel preloader placed 10 pixels from the right edge and centered in the
					// strip.
					g.setColor(0);
					g.fillRect((canvasWidth - 34 >> 1) - font.stringWidth(texts.getString("PRESS_FIVE")), loadingY + (loadingHeight - font.getHeight() >> 1), font.stringWidth(texts.getString("PRESS_FIVE")), font.getHeight());
					font.drawString(g, (canvasWidth - 34 >> 1) - font.stringWidth(texts.getString("LOADING")), loadingY + (loadingHeight - font.getHeight() >> 1), texts.getString("LOADING"));

					preloaderSprite.setPosition(canvasWidth - 34 - 10, loadingY + (loadingHeight-34 >> 1));
					preloaderSprite.paint(g);
					preloaderSprite.nextFrame();
				}
				break;
			}
			// Scene or tutorial step; the camera follows the player so the scene's view stays on
			// him.
			case 106: {
				SceneManager.paint(tutorialStep, g);
				centerCamera(player, 0, 0);
				break;
			}
			// Dialog over the game: redrawDialog repaints the world and HUD once, redrawBackground
			// repaints MenuLayout once, and the dialog itself is drawn on every paint.
			case 107: {
				if (redrawDialog) {
					System.out.println("paint_MODE_DIALOG 1");
					drawGameWorld(g);
					GameHud.markDirty();
					GameHud.paintPanel(g);
					redrawDialog = false;
				}
				if (redrawBackground) {
					System.out.println("paint_MODE_DIALOG 2");
					ClipState.clipToScreen(g);
					MenuLayout.paint(g);
					redrawBackground = false;
				}
				MessageDialog.draw(g);
				break;
			}
			case 108: {
				if (redrawDialog) {
					drawGameWorld(g);
					GameHud.markDirty();
					GameHud.paintPanel(g);
					redrawDialog = false;
				}
				// The start menu sits just above a BACK box that is itself 24 pixels above the
				// bottom of the window cap.
				startMenu.setPosition(TextWindow.centeredX, canvasHeight - 24 - TextWindow.capHeight - startMenu.getTotalHeight());
				startMenu.paint(g, false);
				TextWindow.drawTitledBox(g, texts.getString("BACK"), font, TextWindow.centeredX, canvasHeight - 24 - TextWindow.capHeight);
				break;
			}
			case 109: {
				drawGameWorld(g);
				GameHud.markDirty();
				GameHud.paintPanel(g);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				MenuLayout.paint(g);
				break;
			}
			// Tutorial text: only the line being typed is drawn, up to charIndex characters, and
			// drawStringPartial returns the x where the cursor bar goes.
			case 110: {
				clearScreen(g, 0);
				if (linesTyped[lineIndex] == 0) {
					cursorX = smallFont.drawStringPartial(g, 5, lineIndex * (smallFont.getHeight() + 2), introLines.elementAt(lineIndex).toString(), 0, charIndex);
				}
				if(cursorVisible) {
					g.setColor(16777215);
					g.fillRect(5+cursorX, cursorY, 5, 2);
				}
				font.drawString(g, 5, canvasHeight-(font.getHeight()+5), ">>");
				font.drawString(g, canvasWidth-font.stringWidth(texts.getString("SKIP"))>>1, canvasHeight-(font.getHeight()+5), texts.getString("SKIP"));
				break;
			}
			case 111: {
				drawBackground(g, Resources.images[Resources.imageSplash]);
				if (!pressFiveVisible) {
					int optionsmenuX = TextWindow.centeredX;
					int optionsmenuY = canvasHeight-TextWindow.capHeight-optionsMenu.getTotalHeight();
					optionsMenu.setPosition(optionsmenuX, optionsmenuY);

					optionsMenu.show();
					optionsMenu.paint(g, true);
					TextWindow.drawTitledBox(g, texts.getString("BACK"), font, TextWindow.centeredX, canvasHeight-TextWindow.capHeight);
				}
				break;
			}
			case 112: {
				drawBackground(g, Resources.images[Resources.imageSplash]);
				if (!pressFiveVisible) {
					int difficultymenuX = TextWindow.centeredX;
					int difficultymenuY = canvasHeight-TextWindow.capHeight-difficultyMenu.getTotalHeight();
					difficultyMenu.setPosition(difficultymenuX, difficultymenuY);

					difficultyMenu.show();
					difficultyMenu.paint(g, false);
					TextWindow.drawTitledBox(g, texts.getString("BACK"), font, TextWindow.centeredX, canvasHeight-TextWindow.capHeight);
				}
				break;
			}
			// Fade to black; the dialog appears only after drawFadeOut has cleared fadingOut.
			case 113: {
				drawFadeOut(g);
				if (!fadingOut) {
					MessageDialog.draw(g);
				}
				break;
			}
			// Transition screen: a black band as tall as the preloader, centered vertically, with
			// the preloader sprite animated in its middle.
			case 114:{
				g.setColor(0);
				g.fillRect(0, canvasHeight-preloaderSprite.getHeight() >> 1, canvasWidth, preloaderSprite.getHeight());

				preloaderSprite.setPosition(canvasWidth-preloaderSprite.getWidth() >> 1, canvasHeight-preloaderSprite.getHeight() >> 1);

				preloaderSprite.paint(g);
				preloaderSprite.nextFrame();
				break;
			}
			// Score screen: the whole screen is cleared and the dialog opened by the mode 115 tick
			// is drawn over it.
			case 115:{
				g.setColor(0);
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.fillRect(0, 0, canvasWidth, canvasHeight);

				MessageDialog.show();
				TextWindow.recenter();
				MessageDialog.draw(g);
				break;
			}
			case 116:{
				g.setColor(0);
				g.setClip(0,0,getWidth(),getHeight());
				g.fillRect(0, 0, getWidth(), getHeight());
				g.drawImage(warningImage, getWidth()-warningImage.getWidth()>>1, getHeight()-warningImage.getHeight()>>1, 0);
				break;
			}
			case 117: {
				drawStoreOverGame(g);
				break;
			}
			// On its first paint the dialog with the GOING_TO_DIE question is opened 60 pixels
			// from the top, after which the world and HUD are drawn under it once.
			case 119:{
				if(redrawDialog) {
					MessageDialog.setCentered(true);
					MessageDialog.setFont(font);
					MessageDialog.open(canvasWidth-TextWindow.frameWidth>>1, 60, texts.getString("GOING_TO_DIE"), texts.getString("YES"), texts.getString("NO"), null);
					drawGameWorld(g);
					GameHud.markDirty();
					GameHud.paintPanel(g);
					redrawDialog = false;
				}
				MessageDialog.show();
				MessageDialog.draw(g);
				break;
			}
			case 120: {
				drawStore(g);
				break;
			}
			case 121: {
				nameEntry.paint(g);
				break;
			}
			// Shown while the game thread loads resource group 104 in mode 1987.
			case 1987:{
				g.setColor(0);
				g.setFont(debugFont);
				g.drawString("Please wait.",(getWidth()-debugFont.stringWidth("Please wait."))>>1,(getHeight()-debugFont.getHeight())>>1,0);
				break;
			}
			default:
				break;
		}

		// Recorded after every paint, including paints that return early only when no mode case
		// ran.
		lastPaintTime = System.currentTimeMillis();
	}

	/**
	 * A picture at least as large as the screen is drawn from the top left corner; a smaller one
	 * is centered, e.g. 176x208 on 240x320 goes to (32,56).
	 */
	private static final void drawBackground(final Graphics g, final Image background){

		if(background.getWidth()>=canvasWidth && background.getHeight()>=canvasHeight){

			g.setClip(0, 0, canvasWidth, canvasHeight);
			g.drawImage(background, 0, 0, 0);
			return;
		}
		g.drawImage(background, canvasWidth - background.getWidth() >> 1, canvasHeight - background.getHeight() >> 1, 0);
	}

	/**
	 * A picture narrower or wider than the screen is centered horizontally inside a 320-pixel-high
	 * area. For example, with canvasHeight 320 and a 176x250 picture it goes to (32,0), the sprite
	 * to (109,29), and the strip below starts at y 250 and is 70 pixels high.
	 */
	private final void drawLoadingScreen(final Graphics g, final Image background, final Sprite sprite, final int frame) {
		if(background.getWidth()!=canvasWidth) {
			g.drawImage(background, (canvasWidth - background.getWidth()) >> 1, (canvasHeight - 320) >> 1, 0);

			sprite.setFrame(frame);
			sprite.setPosition(((canvasWidth - background.getWidth()) >> 1)+(250-173), ((canvasHeight - 320) >> 1)+(49-20));
			sprite.paint(g);

			loadingY = ((canvasHeight - 320) >> 1)+background.getHeight();
			loadingHeight = canvasHeight-loadingY;

			g.setColor(0);
			g.fillRect(0, loadingY, canvasWidth, canvasHeight-loadingY);
			return;
		}
		// A picture exactly as wide as the screen is drawn at the origin only when the screen is
		// at most 320 pixels high.
		if(canvasHeight<=320) {
			g.drawImage(background, 0, 0, 0);

			sprite.setFrame(frame);
			sprite.setPosition((250-173), (49-20));
			sprite.paint(g);

			loadingY = background.getHeight();
			loadingHeight = canvasHeight-loadingY;

			g.setColor(0);
			g.fillRect(0, loadingY, canvasWidth, canvasHeight-loadingY);
		}
	}

	/**
	 * Store shown over the game: the world, MenuLayout when returning to mode 109, and the HUD are
	 * redrawn once under the credits list when redrawDialog asks for it.
	 */
	private final void drawStoreOverGame(final Graphics g) {
		if (redrawDialog) {
			System.out.println("ma prekreslit background");
			drawGameWorld(g);
			if (dialogReturnMode == 109) {
				MenuLayout.paint(g);
			}
			GameHud.markDirty();
			GameHud.paintPanel(g);
			redrawDialog = false;
		}
		// The credits list is built once, on the first paint that finds it without labels, and is
		// then shared with drawStore. Entries of rank 3 or better become items labelled "id
		// CREDITS" with the value "cost currency".
		if (creditsMenu.labels == null) {
			Vector listed = new Vector();
			for (int i = 0; i < leaderboardEntries.length; i++) {
				if (Integer.parseInt(leaderboardEntries[i].getRank()) <= 3) {
					listed.addElement(leaderboardEntries[i]);
				}
			}
			String[] names = new String[listed.size()];
			String[] prices = new String[listed.size()];
			for (int i = 0; i < listed.size(); i++) {
				names[i] = ((LeaderboardEntry) listed.elementAt(i)).getId() + " " + texts.getString("CREDITS");
				prices[i] = ((LeaderboardEntry) listed.elementAt(i)).getCost() + " "
						+ ((LeaderboardEntry) listed.elementAt(i)).getCurrency();
			}
			listed.removeAllElements();
			creditsMenu.init(TextWindow.centeredX, centerY, 0, font, largeFont, names, prices, 1);
			creditsMenu.enableItem(0);
			creditsMenu.prepared = true;
		}
		creditsMenu.setPosition(TextWindow.centeredX, canvasHeight - 24 - TextWindow.capHeight - creditsMenu.getTotalHeight());
		creditsMenu.paint(g, false);
		TextWindow.drawTitledBox(g, texts.getString("BACK"), font, TextWindow.centeredX, canvasHeight - 24 - TextWindow.capHeight);
	}

	/**
	 * Store from the main menu: the splash picture, a BACK box at the bottom, the credits list
	 * above it, and the player's money in a box above the list.
	 */
	private final void drawStore(final Graphics g) {
		if (creditsMenu.labels == null) {
			Vector listed = new Vector();
			for (int i = 0; i < leaderboardEntries.length; i++) {
				if (Integer.parseInt(leaderboardEntries[i].getRank()) <= 3) {
					listed.addElement(leaderboardEntries[i]);
				}
			}
			String[] names = new String[listed.size()];
			String[] prices = new String[listed.size()];
			for (int i = 0; i < listed.size(); i++) {
				names[i] = ((LeaderboardEntry) listed.elementAt(i)).getId() + " " + texts.getString("CREDITS");
				prices[i] = ((LeaderboardEntry) listed.elementAt(i)).getCost() + " "
						+ ((LeaderboardEntry) listed.elementAt(i)).getCurrency();
			}
			listed.removeAllElements();
			creditsMenu.init(TextWindow.centeredX, centerY, 0, font, largeFont, names, prices, 1);
			creditsMenu.enableItem(0);
			creditsMenu.prepared = true;
		}
		drawBackground(g, Resources.images[Resources.imageSplash]);
		TextWindow.drawTitledBox(g, texts.getString("BACK"), font, TextWindow.centeredX, canvasHeight - TextWindow.capHeight);
		creditsMenu.setPosition(TextWindow.centeredX, canvasHeight - TextWindow.capHeight - creditsMenu.getTotalHeight());
		creditsMenu.paint(g, false);
		TextWindow.drawTitledBox(g, texts.getString("MONEY") + ": " + GameHud.getMoney(), font, TextWindow.centeredX,
				canvasHeight - (TextWindow.capHeight << 1) - creditsMenu.getTotalHeight());
	}

	/**
	 * Draws the world 40 pixels down, below the top HUD bar, into a view canvasHeight - 64 high,
	 * then paints enemies, markers, animated tiles and the player sorted by depth so that lower
	 * objects cover higher ones.
	 */
	private void drawGameWorld(Graphics g) {
		g.translate(0, 40);

		LevelMap.background.draw(g, 0, 0, canvasWidth, canvasHeight-64, -cameraX, -cameraY);

		// Dead enemies leave their effect drawn under everything else; every enemy also gets its
		// screen y as its depth key.
		for (int i = 0; i < enemyCount; ++i) {
			if (enemies[i].dead) {
				enemies[i].paintEffect(g, -cameraX, -cameraY);
			}

			drawKeys[i] = enemies[i].getScreenY();
			drawOrder[i] = i;
		}

		DropManager.drawFlashes(g, -cameraX, -cameraY);

		LevelMap.foreground.draw(g, -cameraX, -cameraY);

		for (int i = 0; i < LevelMap.objects.length; ++i) {
			LevelMap.objects[i].paint(g, -cameraX, -cameraY);
		}

		ParticleSystem.drawBehind(g);

		// entries are sorted by their vertical position, so nearer objects are drawn last
		for (int i = enemyCount; i < enemyCount + TileMarker.count(); ++i) {
			drawKeys[i] = TileMarker.getPixelY(i - enemyCount, -cameraY) + 40;
			drawOrder[i] = i;
		}

		// Animated-tile slots take their keys from LevelMap.objects in the same order, so the
		// first AnimatedTile.getCount() objects must be the animated ones.
		for (int i = enemyCount + TileMarker.count();
				i < enemyCount + TileMarker.count() + AnimatedTile.getCount(); ++i) {
			drawKeys[i] = LevelMap.objects[i - (enemyCount + TileMarker.count())].depthKey(-cameraY);
			drawOrder[i] = i;
		}

		// The player always takes the last slot, whose size allocateDrawArrays reserves.
		drawKeys[drawOrderCount - 1] = player.getDrawOrderKey();
		drawOrder[drawOrderCount - 1] = drawOrderCount - 1;
		// After sorting, drawOrder lists the slots from the smallest key to the largest, so
		// painting in that order puts objects lower on the screen in front.
		sortByKey(drawKeys, drawOrder, 0, drawOrderCount - 1);

		// A slot number below enemyCount is an enemy, the next TileMarker.count() numbers are
		// markers, the last slot is the player and any other slot is a map object.
		for (int i = 0; i < drawOrderCount; ++i) {
			if (drawOrder[i] < enemyCount) {
				enemies[drawOrder[i]].paint(g, -cameraX, -cameraY);
			} else if (drawOrder[i] < enemyCount + TileMarker.count()) {
				TileMarker.paint(g, -cameraX, -cameraY, drawOrder[i] - enemyCount);
			} else if (drawOrder[i] != drawOrderCount - 1) {
				LevelMap.objects[drawOrder[i] - (enemyCount + TileMarker.count())].paint(g, -cameraX, -cameraY);
			} else if (drawOrder[i] == drawOrderCount - 1) {
				// In phase 3 the Battlefield layer is drawn before the player, so the player
				// appears on top of it; in other phases it covers him.
				if (player.getPhase() != 3) {
					player.paint(g, -cameraX, -cameraY);
					Battlefield.render(g);
					CombatManager.render(g);
				} else {
					Battlefield.render(g);
					player.paint(g, -cameraX, -cameraY);
					CombatManager.render(g);
				}
			}
		}

		ParticleSystem.draw(g);

		// updateGame makes exactly one of the two layers visible, and the draw call is made for
		// that one.
		if( !LevelMap.bottomLayer.isVisible() ) {
			LevelMap.topLayer.draw(g, -cameraX, -cameraY);
		}
		if( !LevelMap.topLayer.isVisible() ) {
			LevelMap.bottomLayer.draw(g, -cameraX, -cameraY);
		}

		EffectPool.drawEffects(g);
		Hints.draw(g);
		DropManager.drawHud(g);
		EffectPool.drawText(g);
		drawFadeOut(g);

		// Undoes the 40-pixel shift, so callers that draw the HUD afterwards use screen
		// coordinates.
		g.translate(0, -40);
	}

	/**
	 * With canvasHeight 320 the play area is 256 high, so the bands must reach 128: at 6 pixels
	 * per paint they are drawn on 22 paints, and the 23rd call, seeing 132, ends the fade,
	 * switches to mode 115 and enables button 35.
	 */
	private final static void drawFadeOut(final Graphics g) {

		if (fadingOut) {
			if (fadeOffset >= ((canvasHeight - 64) >> 1)) {
				fadingOut = false;
				fadeOffset = 0;
				mode = 115;

				ModeButtonHandler.enableButtons(new int[]{35
				});

				return;
			}

			g.setColor(0);
			g.fillRect(0, 0, canvasWidth, fadeOffset);
			g.fillRect(0, canvasHeight - 64 - fadeOffset, canvasWidth, fadeOffset);
			fadeOffset += fadeSpeed;
		}
	}

	/**
	 * Draws the intro. Logo and banner positions are recomputed while the intro is not yet rolling
	 * and are then held fixed.
	 */
	private final void drawIntro(final Graphics g) {
		clearScreen(g, 0);
		if (showBanner && !bannerOpen) {
			logoX = canvasWidth - Resources.images[Resources.imageLogo].getWidth() >> 1;
			logoHeight = Resources.images[Resources.imageLogo].getHeight();
			logoY = canvasHeight - logoHeight >> 1;
			bannerX = canvasWidth - Resources.images[Resources.imageDeveloperLogo].getWidth() >> 1;
			bannerHeight = Resources.images[Resources.imageDeveloperLogo].getHeight();
			bannerWidth = Resources.images[Resources.imageDeveloperLogo].getWidth();
			bannerY = canvasHeight - bannerHeight >> 1;
			shineX = 0;
			shineY = bannerY;
		}
		if (showBanner && bannerOpen) {
			// While the banner scrolls, the logo is clipped from the bottom by scrollProgress
			// rows, so it shrinks as the banner grows.
			if (logoHeight - scrollProgress >= 0) {
				g.setClip(logoX + shakeX, logoY + shakeY, Resources.images[Resources.imageLogo].getWidth(), logoHeight - scrollProgress);
			}
			// Once the banner is fully revealed, after step 23 a 24-pixel-wide shine strip moves
			// shineStep (8) pixels to the right on each paint.
			if (scrollProgress >= bannerHeight) {
				sparkling = false;
				g.drawImage(Resources.images[Resources.imageDeveloperLogo], bannerX, bannerY, 0);
				if (animStep > 23 && shineImage != null) {
					g.setClip(shineX + bannerX, shineY, shineWidth, bannerHeight);
					g.drawImage(shineImage, shineX + bannerX, shineY, 0);
					shineX += shineStep;
				}
			} else {
				// The bottom edge of the reveal clip is fixed at the banner's bottom, and its height
				// is scrollProgress, so the banner appears from the bottom up.
				g.setClip(bannerX + shakeX, (canvasHeight >> 1) + (bannerHeight >> 1) - scrollProgress + shakeY, bannerWidth, scrollProgress);
				g.drawImage(Resources.images[Resources.imageDeveloperLogo], bannerX + shakeX, bannerY + shakeY, 0);
			}
			// While the banner is still being revealed, three random wavy lines are drawn along
			// its moving edge inside a 40-pixel band.
			if (sparkling) {
				g.setClip(bannerX + shakeX, (canvasHeight >> 1) + (bannerHeight >> 1) - scrollProgress - 20 + shakeY, bannerX + bannerWidth, 40);
				for (int i = 0; i < 3; i++) {
					EffectPool.drawWaveLine(g, 20, 8, bannerX + shakeX, bannerY + bannerHeight - scrollProgress + shakeY,
							bannerX + bannerWidth + shakeX, bannerY + bannerHeight - scrollProgress + shakeY,
							RandomUtil.nextNonNegative(2) == 1 ? 10092543 : 6724095);
				}
			}
		}
		g.setClip(0, 0, canvasWidth, canvasHeight);
		font.drawString(g, canvasWidth - (font.stringWidth(texts.getString("SKIP")) + 5), canvasHeight - (font.getHeight() + 5), texts.getString("SKIP"));
		ParticleSystem.draw(g);
	}

	/**
	 * In-place quicksort on keys from left to right inclusive, swapping values in the same
	 * positions so each value stays with its key; equal keys can end up in any order. Example:
	 * keys {50,10,30} with values {0,1,2} become {10,30,50} with {1,2,0}.
	 */
	private static void sortByKey(final int[] keys, final int[] values, int left, int right) {
		int i = left, j = right;
		int tmp, tmpValue;
		if (right > left) {
			int pivot = keys[(left + right) / 2];

			/* partition */
			while (i <= j) {
				// The bounds keep i and j inside the range even when the pivot is the largest or
				// smallest key.
				while (i < right && keys[i] < pivot) {
					i++;
				}
				while (j > left && keys[j] > pivot) {
					j--;
				}
				if (i <= j) {
					tmp = keys[i];
					keys[i] = keys[j];
					keys[j] = tmp;

					tmpValue = values[i];
					values[i] = values[j];
					values[j] = tmpValue;

					i++;
					j--;
				}
			}
			/* recursion */
			if (left < j) {
				sortByKey(keys, values, left, j);
			}
			if (i < right) {
				sortByKey(keys, values, i, right);
			}
		}
	}

	/** Fills the whole screen with black; the color argument is not used. */
	public static final void clearScreen(final Graphics g, final int color) {
		g.setClip(0, 0, canvasWidth, canvasHeight);
		g.setColor(0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
	}

	/**
	 * Loops for as long as gameThread refers to this thread. The first pass performs setup; after
	 * that, a tick runs once at least 30 ms have passed and this canvas is the current
	 * Displayable, and every tick ends with clearing the release flags and a repaint.
	 */
	public final void run() {
		while (gameThread == Thread.currentThread()) {
			// The size is measured here too, since menus and the loading layout built in this pass
			// depend on it.
			if (needsInit) {
				setFullScreenMode(true);
				canvasWidth = getWidth();
				System.out.println("subConstructor nastavi CANVAS_WIDTH na: " + canvasWidth);
				canvasHeight = getHeight();
				System.out.println("subConstructor nastavi CANVAS_HEIGHT na: " + canvasHeight);
				centerX = canvasWidth / 2;
				screenHeight = canvasHeight;
				centerY = canvasHeight / 2;
				// Path finding uses a 40 by 25 grid, the same tile range startLevel searches for a
				// spawn cell.
				AStar.init(40, 25);
				initSkin();
				languageMenu.init(TextWindow.centeredX, screenHeight, 0, font, largeFont,
						new String[]{"English", "Espa\u00f1ol", "Deutsch", "Italiano", "Fran\u00e7aise", "Portugues"},
						null, 0);
				// The canvas opens on the language menu; its items are language names that are not
				// translated.
				ModeButtonHandler.enterMode(99);
				UpgradeCatalog.unlockDefaults();
				try {
					preloaderSprite = Resources.createSprite(Image.createImage("/preloader.png"), 34, 34);
				} catch (Exception e) {
					System.out.println("chyba pri vytvarani preloaderu: " + e);
				}
				MessageDialog.setFont(font);
				MessageDialog.setCentered(true);
				menuLabels = new String[]{texts.getString("ENTER_NAME"), texts.getString("ENTER_PASSWORD"),
						texts.getString("OK"), texts.getString("CLEAR"), texts.getString("SEND"),
						texts.getString("ENTER_PASSWORD"), texts.getString("VERIFYING"),
						texts.getString("CANT_CONNECT"), texts.getString("WRONG_PASSWORD"),
						texts.getString("SENDING"), texts.getString("BACK"), texts.getString("SEND_SCORE"),
						texts.getString("SYNCHRONIZING")};
				needsInit = false;
			}
			Thread.yield();
			// one game tick every 30 ms while this canvas is shown
			if (System.currentTimeMillis() - lastFrameTime >= 30L
					&& Display.getDisplay(MainMidlet.instance).getCurrent() == this) {
				// Direction and fire flags are taken from the mask once per tick, so a press and
				// release that both happen between two ticks are not seen.
				keyLeft = (keyState & 4) != 0;
				keyRight = (keyState & 0x20) != 0;
				keyUp = (keyState & 2) != 0;
				keyDown = (keyState & 0x40) != 0;
				keyFire = (keyState & 0x100) != 0;
				switch (mode) {
					case 101:
						updateIntro();
						break;
					case 102:
						TextWindow.recenter();
						break;
					case 103:
						updateGame();
						break;
					case 104:
						// Runs only while no resource group is marked as loaded; mode 1987 clears
						// that mark before switching here.
						if (!Resources.groupLoaded) {
							switch (nextMode) {
								case 103:
									if (loadPending) {
										loadPending = false;
										// A saved game "B" is read before the level is built and
										// again after startLevel; a new game instead starts
										// LootTable in state 1 at multiplier 1.
										if (continueRequested) {
											new SaveManager().loadGame("B");
											System.gc();
										}
										if (newGameRequested) {
											LootTable.state = 1;
											LootTable.multiplier = 1;
											LootTable.target = 0;
										}
										Resources.load(0, 3);
										initLevel();
										loadStartTime = System.currentTimeMillis();
										// State 1 picks one of three maps at random; state 2
										// always uses the second map.
										if (LootTable.state == 1) {
											switch (RandomUtil.nextNonNegative(3)) {
												case 0:
													Resources.loadMap("env1_bckg.b");
													LevelMap.load(Resources.images[0], 1, tileGrid, true);
													break;
												case 1:
													Resources.loadMap("env2_bckg.b");
													LevelMap.load(Resources.images[Resources.imageMap2Opacity], 2, tileGrid, true);
													break;
												case 2:
													Resources.loadMap("env3_bckg.b");
													LevelMap.load(Resources.images[Resources.imageMap3Opacity], 3, tileGrid, true);
													break;
												default:
													break;
											}
										} else if (LootTable.state == 2) {
											Resources.loadMap("env2_bckg.b");
											LevelMap.load(Resources.images[Resources.imageMap2Opacity], 2, tileGrid, true);
										}
										System.gc();
										// loadStartTime ends up as the time the map took to load.
										loadStartTime = System.currentTimeMillis() - loadStartTime;
										System.gc();
										MenuLayout.init((canvasHeight >> 1) + 46, Resources.images[Resources.imageCommunicator],
												Resources.images[Resources.imageCommunicatorCommander], Resources.images[Resources.imageCommunicatorSoldier],
												Resources.images[Resources.imageCommunicatorDisplay], Resources.images[Resources.imageCommunicatorDisplayData2],
												Resources.images[Resources.imageGuns], Resources.images[Resources.imageLock],
												font, Resources.sprites[Resources.spriteWindowButton], canvasWidth, canvasHeight);
										System.gc();
										// The draw arrays are sized after startLevel, because
										// their length depends on the enemy count and the tile
										// counts of the map just loaded.
										startLevel();
										allocateDrawArrays();
										levelReady = true;
										System.gc();
										vibrate();
										if (continueRequested) {
											new SaveManager().loadGame("B");
											System.gc();
										}
										// A new game starts with zero money and overwrites save
										// "B" straight away.
										if (newGameRequested) {
											GameHud.setMoney(0);
											new SaveManager().saveGame("B");
											System.gc();
										}
										if (SaveManager.hasCounterRecord()) {
											new SaveManager();
											SaveManager.loadCounters();
											System.gc();
										}
									}
									break;
								// Restart with the existing enemy array: no initLevel and no map
								// load, and MenuLayout sits 46 pixels higher than for a new level.
								case 105:
									if (loadPending) {
										loadPending = false;
										Resources.load(0, 3);
										enemyCount = enemies.length;
										startLevel();
										MenuLayout.init(canvasHeight >> 1, Resources.images[Resources.imageCommunicator],
												Resources.images[Resources.imageCommunicatorCommander], Resources.images[Resources.imageCommunicatorSoldier],
												Resources.images[Resources.imageCommunicatorDisplay], Resources.images[Resources.imageCommunicatorDisplayData2],
												Resources.images[Resources.imageGuns], Resources.images[Resources.imageLock],
												font, Resources.sprites[Resources.spriteWindowButton], canvasWidth, canvasHeight);
										allocateDrawArrays();
									}
									break;
								default:
									break;
							}
						}
						// With menuReturn set, the loading screen stays up showing PRESS_FIVE
						// after the level is ready.
						if (!menuReturn && levelReady && nextMode == 103) {
							mode = nextMode;
						}
						break;
					case 106:
						SceneManager.update(tutorialStep);
						break;
					case 109:
						MenuLayout.update();
						break;
					case 110:
						// blinkTick % 8 below 4 shows the cursor, so it is on for four ticks and
						// off for four, about 120 ms each.
						if (++blinkTick % 8 < 4) {
							cursorVisible = true;
						} else {
							cursorVisible = false;
						}
						// A line waits 31 ticks, about 0.9 s, with the cursor at its baseline
						// before its characters start to appear.
						if (typing) {
							if (++holdTicks > 30) {
								typing = false;
								typingActive = true;
								lineDone = false;
							}
							cursorY = lineIndex * (smallFont.getHeight() + 2) + smallFont.getHeight() - 2;
						}
						// One character every charDelay (4) ticks, so a 20-character line takes 80
						// ticks, about 2.4 s.
						if (typingActive) {
							if (++charTimer >= charDelay) {
								charIndex++;
								charTimer = 0;
							}
							if (charIndex >= introLines.elementAt(lineIndex).toString().length()) {
								typing = false;
								typingActive = false;
								lineDone = true;
							}
						}
						// After 21 more ticks the finished line is marked typed and the next one
						// starts; after the last line the machine stops with all its flags false.
						if (lineDone && ++pauseTicks > 20) {
							typingActive = false;
							lineDone = false;
							pauseTicks = 0;
							if (lineIndex >= introLines.size() - 1) {
								typing = false;
								break;
							}
							typing = true;
							holdTicks = 0;
							charTimer = 0;
							charIndex = 0;
							linesTyped[lineIndex] = 1;
							if (lineIndex < introLines.size() - 1) {
								lineIndex++;
							}
						}
						break;
					case 111:
						TextWindow.recenter();
						break;
					case 112:
						TextWindow.recenter();
						break;
					case 114:
						// Step 0 saves game "B", raises the wave multiplier unless a revive was
						// just bought, loads a random map and rebuilds the level, then the mode
						// goes back to transitionNext.
						if (transitionActive) {
							switch (transitionStep) {
								case 0: {
									new SaveManager().saveGame("B");
									System.gc();
									if (!reviveBought) {
										LootTable.multiplier++;
									} else {
										reviveBought = false;
									}
									EffectPool.showText(font, largeFont, 50,
											texts.getString("WAVE") + " " + LootTable.multiplier, canvasWidth);
									switch (RandomUtil.nextNonNegative(3)) {
										case 0:
											Resources.loadMap("env1_bckg.b");
											LevelMap.load(Resources.images[0], 1, tileGrid, true);
											break;
										case 1:
											Resources.loadMap("env2_bckg.b");
											LevelMap.load(Resources.images[Resources.imageMap2Opacity], 2, tileGrid, true);
											break;
										case 2:
											Resources.loadMap("env3_bckg.b");
											LevelMap.load(Resources.images[Resources.imageMap3Opacity], 3, tileGrid, true);
											break;
										default:
											break;
									}
									initLevel();
									startLevel();
									allocateDrawArrays();
									break;
								}
								default:
									break;
							}
							mode = transitionNext;
						}
						break;
					case 115:
						// The score dialog is opened only on the first tick of this mode;
						// updateGame sets scoreDialogPending again when the player dies.
						if (scoreDialogPending) {
							MessageDialog.setFont(font);
							MessageDialog.open(canvasWidth - TextWindow.frameWidth >> 1, canvasHeight >> 1,
									texts.getString("SCORE") + ": " + GameHud.getScore(),
									null, texts.getString("CONTINUE"), null);
							MessageDialog.show();
							scoreDialogPending = false;
						}
						break;
					case 121:
						nameEntry.toggleCursor();
						break;
					// Loads resource group 104 on the first tick and switches to the loading mode,
					// which then builds the level for nextMode.
					case 1987:
						if (!Resources.ready) {
							Resources.load(104, -1);
							Resources.ready = true;
							if (mode == 1987 && Resources.ready) {
								mode = 104;
								Resources.groupLoaded = false;
							}
						}
						break;
					default:
						break;
				}
				// Each release flag lasts at most until the end of the next tick.
				leftSoftReleased = false;
				rightSoftReleased = false;
				key1Released = false;
				key2Released = false;
				key3Released = false;
				key4Released = false;
				key5Released = false;
				key6Released = false;
				key7Released = false;
				key8Released = false;
				key9Released = false;
				key0Released = false;
				starReleased = false;
				hashReleased = false;
				repaint();
				lastFrameTime = System.currentTimeMillis();
			}
		}
		System.out.println("run() - out");
	}

	/**
	 * In state 1 the next wave is planned first. The enemy array is then created empty at the
	 * planned size, and startLevel fills its slots.
	 */
	private final void initLevel() {
		switch(LootTable.state) {
			case 1:
				LootTable.planWave();
				break;
			default:
				break;
		}

		enemyCount = LootTable.getCount();
		enemies = new Enemy[enemyCount];
		LootTable.reset();
	}

	/**
	 * animStep starts at 2 and advances every 15 ticks, about 450 ms. Steps 3 and 6 give short
	 * spark bursts, from step 8 sparks come every tick, and after step 10 the banner is revealed one
	 * row per tick.
	 */
	private final void updateIntro() {
		// animStep starts at 2, so step 11, where the banner starts, is reached after 9 steps,
		// i.e. 135 ticks, about 4 s. A 40-pixel banner then takes 40 ticks, and step 24 begins at
		// tick 330.
		animFrameCounter++;
		if (animFrameCounter >= 15) {
			animStep++;
			animFrameCounter = 0;
		}
		if (animStep <= 10) {
			if (animStep == 3 && animFrameCounter < 3) {
				spawnIntroSparks();
				showBanner = true;
				bannerOpen = false;
			}
			if (animStep == 6 && animFrameCounter < 3) {
				for (int i = 0; i < 2; i++) {
					spawnIntroSparks();
				}
			}
			if (animStep >= 8) {
				spawnIntroSparks();
			}
		} else if (animStep > 10) {
			showBanner = true;
			bannerOpen = true;
			sparkling = true;
			scrollProgress++;
			if (scrollProgress < bannerHeight) {
				spawnIntroSparks();
				shakeX = RandomUtil.nextNonNegative(5);
				shakeY = RandomUtil.nextNonNegative(5);
			} else if (animStep > 23) {
				// After step 23 the tinted shine image is created again on every tick, from the
				// banner at the current shineX and 24 pixels wide.
				shineImage = EffectPool.createTintedImage(Resources.images[Resources.imageDeveloperLogo], 50, shineX, shineWidth);
			}
		}
		ParticleSystem.update();
	}

	/** Spawns sparks at both ends of the intro banner. */
	private final void spawnIntroSparks() {
		// Spawns two sparks per call: one just left of the banner and one just right of it, each
		// at the banner's moving edge, with a random speed, color and length of 1 to 3 (first
		// color) or 1 to 2 (second color).
		showBanner = true;
		bannerOpen = true;
		sparkSpeed = RandomUtil.nextBelow(8);
		sparkKind = RandomUtil.nextNonNegative(2);
		if (sparkKind == 0) {
			sparkColor = 10092543;
			sparkLength = RandomUtil.nextNonNegative(3) + 1;
		} else if (sparkKind == 1) {
			sparkColor = 6724095;
			sparkLength = RandomUtil.nextNonNegative(2) + 1;
		}
		// The direction argument is -1 when the random speed is zero or negative and 1 otherwise;
		// the vertical speed is between -10 and -17.
		ParticleSystem.spawn(bannerX + shakeX - sparkLength, bannerY + bannerHeight - scrollProgress + shakeY, canvasHeight - 70 + 20 + shakeY,
				sparkSpeed, -(10 + RandomUtil.nextNonNegative(8)), sparkSpeed <= 0 ? -1 : 1, 5, sparkLength, sparkColor, 0);
		sparkSpeed = RandomUtil.nextBelow(8);
		sparkKind = RandomUtil.nextNonNegative(2);
		if (sparkKind == 0) {
			sparkColor = 10092543;
			sparkLength = RandomUtil.nextNonNegative(3) + 1;
		} else if (sparkKind == 1) {
			sparkColor = 6724095;
			sparkLength = RandomUtil.nextNonNegative(2) + 1;
		}
		ParticleSystem.spawn(bannerX + shakeX + sparkLength + bannerWidth, bannerY + bannerHeight - scrollProgress + shakeY, canvasHeight - 70 + 20 + shakeY,
				sparkSpeed, -(10 + RandomUtil.nextNonNegative(8)), sparkSpeed <= 0 ? -1 : 1, 5, sparkLength, sparkColor, 0);
	}

	/**
	 * One game tick: handles death and wave end, then, unless MenuLayout is busy, moves and fires
	 * for the player, updates the enemies and the state 2 clock, the camera, the visible map layer
	 * and every effect system.
	 */
	private final void updateGame() {
		// A dead player leaves the rest of the tick undone; in state 1 the fade starts, and
		// drawFadeOut then moves to the score screen.
		if (player.getHealth() <= 0) {
			scoreDialogPending = true;
			if (LootTable.state == 1) {
				fadingOut = true;
				ModeButtonHandler.enableButtons(new int[]{35});
			}
			return;
		}
		// With no enemies left in state 1 or 2, the transition screen starts and returns to the
		// current mode with a new wave.
		if (Enemy.getEnemyCount() <= 0 && (LootTable.state == 1 || LootTable.state == 2)) {
			setModeWithTransition(mode, 0);
			return;
		}
		MenuLayout.update();
		if (MenuLayout.isBusy()) {
			return;
		}
		moveAllowed = true;
		// diagonal movement falls back to a single axis when blocked
		if (keyLeft && keyUp) {
			moveAllowed = false;
			// Each diagonal tries the full diagonal step, then the horizontal step, then the
			// vertical step, stopping at the first move that succeeds; moveAllowed stays false so
			// the single-axis moves below are skipped.
			if (!player.tryMove(player.getDirection(), -player.diagStep, -player.diagStep)
					&& !player.tryMove(player.getDirection(), -player.straightStep, 0)
					&& !player.tryMove(player.getDirection(), 0, -player.straightStep)) {
				player.tryMove(player.getDirection(), -player.straightStep, 0);
			}
		} else if (keyRight && keyUp) {
			moveAllowed = false;
			if (!player.tryMove(player.getDirection(), player.diagStep, -player.diagStep)
					&& !player.tryMove(player.getDirection(), player.straightStep, 0)
					&& !player.tryMove(player.getDirection(), 0, -player.straightStep)) {
				player.tryMove(player.getDirection(), player.straightStep, 0);
			}
		} else if (keyDown && keyLeft) {
			moveAllowed = false;
			if (!player.tryMove(player.getDirection(), -player.diagStep, player.diagStep)
					&& !player.tryMove(player.getDirection(), -player.straightStep, 0)
					&& !player.tryMove(player.getDirection(), 0, player.straightStep)) {
				player.tryMove(player.getDirection(), -player.straightStep, 0);
			}
		} else if (keyDown && keyRight) {
			moveAllowed = false;
			if (!player.tryMove(player.getDirection(), player.diagStep, player.diagStep)
					&& !player.tryMove(player.getDirection(), player.straightStep, 0)
					&& !player.tryMove(player.getDirection(), 0, player.straightStep)) {
				player.tryMove(player.getDirection(), player.straightStep, 0);
			}
		}
		// Left and right cannot both be held because keyPressed clears the other bit, but up and
		// down can, and then both moves are tried.
		if (moveAllowed) {
			if (keyLeft) {
				player.tryMove(3, -player.straightStep, 0);
			}
			if (keyRight) {
				player.tryMove(2, player.straightStep, 0);
			}
			if (keyUp) {
				player.tryMove(1, 0, -player.straightStep);
			}
			if (keyDown) {
				player.tryMove(0, 0, player.straightStep);
			}
		}
		if (keyFire) {
			player.shoot();
		}
		enemyNearTarget = false;
		int i = 0;
		// An exception in the loop ends it for that tick, so enemies after the failing one are not
		// updated until the next tick.
		try {
			for (; i < enemyCount; i++) {
				enemies[i].update(player);
				// Hidden and heavy-armor flags are reset for every enemy on each tick and set
				// again only while the rules below hold.
				enemies[i].setHidden(false);
				enemies[i].setHeavyArmor(false);
				if (enemies[i].isActive() && enemies[i].isAlive() && !enemies[i].isStunned()
						&& enemies[i].getCell()[0] > targetX - (targetRadius >> 1)
						&& enemies[i].getCell()[0] < targetX + (targetRadius >> 1)
						&& enemies[i].getCell()[1] > targetY - (targetRadius >> 1)
						&& enemies[i].getCell()[1] < targetY + (targetRadius >> 1)) {
					enemyNearTarget = true;
				}
				// Enemies within 6 cells of targetPos, inclusive, are flagged: action 1 sets
				// lightArmor and action 2 sets heavyArmor. A coordinate of -1 means no target.
				if (targetIndex < enemies.length && enemies[targetIndex].isAlive() && targetPos[0] != -1 && targetPos[1] != -1
						&& enemies[i].getCell()[0] >= targetPos[0] - 6
						&& enemies[i].getCell()[0] <= targetPos[0] + 6
						&& enemies[i].getCell()[1] >= targetPos[1] - 6
						&& enemies[i].getCell()[1] <= targetPos[1] + 6) {
					// Action 1 calls setHidden(true) on each enemy in range, action 2
					// setHeavyArmor(true).
					if (targetAction == 1) {
						enemies[i].setHidden(true);
					} else if (targetAction == 2) {
						enemies[i].setHeavyArmor(true);
					}
				}
			}
		} catch (Exception e) {
		}
		if (LootTable.state == 2) {
			if (enemyNearTarget) {
				// The time drops only while an enemy stays in the target box, e.g. 30000 minus a
				// 30 ms tick gives 29970. remainingMinutes is remainingMs / 60000.
				remainingMs = (int) (remainingMs - (System.currentTimeMillis() - lastTickTime));
				int seconds = remainingMs / 1000;
				remainingMinutes = seconds / 60;
			} else {
				// Whenever no enemy is in the box, the clock starts again from roundSeconds, i.e.
				// 30000 ms.
				remainingMs = roundSeconds * 1000;
			}
		}
		// Stored on every tick, so the clock subtracts only the time of one tick.
		lastTickTime = System.currentTimeMillis();
		centerCamera(player, 0, 0);
		// A layerGrid value of 0 under the player shows the top layer and hides the bottom one;
		// any other value does the opposite.
		if (player.getMoveState() == 0) {
			playerCell = player.getTilePosition();
			if (LevelMap.layerGrid[playerCell[0]][playerCell[1]] == 0) {
				LevelMap.topLayer.setVisible(true);
				LevelMap.bottomLayer.setVisible(false);
			} else {
				LevelMap.topLayer.setVisible(false);
				LevelMap.bottomLayer.setVisible(true);
			}
		}
		player.update();
		GameHud.advanceMultiplier();
		CombatManager.updateAll(player);
		Battlefield.update(player, enemies);
		EffectPool.updateEffects();
		// The first tutorial scene is shown once per run, in a new state 1 game whose scene 0 is
		// not yet done.
		if (newGameRequested && LootTable.state == 1 && !SceneManager.isDone(0) && tutorialPending) {
			SceneManager.show(103);
			tutorialStep = 0;
			mode = 106;
			tutorialPending = false;
		}
		ParticleSystem.update();
		Hints.update();
		LootTable.dispatchNext(enemies, enemyCount);
		DropManager.update(player);
		EffectPool.updateText();
		for (int j = 0; j < LevelMap.objects.length; j++) {
			LevelMap.objects[j].update();
		}
	}

	/**
	 * Must run after startLevel or any change of enemyCount, TileMarker or AnimatedTile counts,
	 * since drawGameWorld writes every slot up to drawOrderCount - 1.
	 */
	private void allocateDrawArrays() {
		drawOrderCount = enemyCount + 1 + TileMarker.count() + AnimatedTile.getCount();
		drawKeys = new int[drawOrderCount];
		drawOrder = new int[drawOrderCount];
	}

	/**
	 * Always prepares a new game level (nextMode 103), resets the loading screen, and marks
	 * resources as not ready.
	 */
	public final void startLoading(final int newMode) {
		nextMode = 103;
		loadingScreenPending = true;
		levelReady = false;
		Resources.ready = false;
		// The old pictures are dropped before the game thread sees mode 1987 and loads new ones.
		Resources.unloadAll();
		mode = 1987;
		repaint();
	}

	/** Shows a dialog with the specified text, remembering the mode to return to.
	 * @param justOk if true, only an "Ok" button is shown
	 */
	public static final void showDialog(final String text, final int returnMode, boolean justOk) {
		if(!justOk) {
			MessageDialog.open((canvasWidth - TextWindow.frameWidth) >> 1, canvasHeight >> 1, text, texts.getString("YES"), texts.getString("NO"), null);
		} else {
			MessageDialog.open((canvasWidth - TextWindow.frameWidth) >> 1, canvasHeight >> 1, text, null, "Ok", null);
		}
		// restoreDialogMode returns to the mode stored here.
		dialogReturnMode = returnMode;
		mode = 107;
		MessageDialog.show();
	}

	/**
	 * Hides the dialog and asks the next paint to redraw the world under the screen that comes
	 * back.
	 */
	public static final void restoreDialogMode() {
		MessageDialog.hide();
		mode = dialogReturnMode;
		redrawDialog = true;
	}

	public static final void setMode(final int newMode) {
		mode = newMode;
	}

	/**
	 * Shows the transition screen (mode 114) and sets step 0, which the game thread then performs
	 * once before switching to newMode.
	 */
	private static void setModeWithTransition(final int newMode, final int step) {
		MainCanvas.mode = 114;
		transitionActive = true;
		transitionNext = newMode;
		transitionStep = 0;
	}

	/**
	 * Marks every line as typed, jumps to the last line, stops the typing machine and puts the
	 * cursor after the last line's text, so the screen shows the finished state.
	 */
	public static final void skipTyping() {
		for (int i = 0; i < introLines.size(); ++i) {
			linesTyped[i] = 1;
		}

		lineIndex = introLines.size() - 1;
		typing = false;
		lineDone = true;
		typingActive = false;
		lineDone = false;
		pauseTicks = 0;
		cursorY = lineIndex * (smallFont.getHeight() + 2) + smallFont.getHeight() - 2;
		cursorX = smallFont.stringWidth(introLines.lastElement().toString());
	}

	/**
	 * Mode 0 has no case in paint or in the tick, so both do nothing until the mode changes.
	 */
	public static final void resetMode() {
		MainCanvas.mode = 0;
	}

	/**
	 * Places the player and assigns each enemy slot to an enemy type, then runs one-time setup guarded by
	 * flags, so later levels reuse the particle system, window skin, HUD and drop manager.
	 */
	private void startLevel() {
		// Set up the wave mode and spawn enemies

		if (player == null) { // If not yet initialized...
			// First level: a free cell is searched from the current spawn cell, trying random
			// cells in 0-39 by 0-24 while the collision map marks the cell as blocked. Tile (3,4)
			// gives the pixel center (70,90), 20-pixel tiles plus half a tile.
			CombatManager.reset();

			while (CollisionMap.getCell(spawnTileX, spawnTileY) != 0) {
				spawnTileX = RandomUtil.nextNonNegative(40);
				spawnTileY = RandomUtil.nextNonNegative(25);
			}

			player = new Player(2, spawnTileX * 20 + 10, spawnTileY * 20 + 10, Resources.sprites[0],
					Resources.sprites[Resources.spriteSoldierStandShoot], Resources.sprites[Resources.spriteSoldierHeadRun],
					Resources.sprites[Resources.spriteSoldierHeadStandShoot], Resources.sprites[Resources.spriteGunsRunVertical],
					Resources.sprites[Resources.spriteGunsStandRunHorizontal], Resources.sprites[Resources.spriteGunsStandBack],
					Resources.sprites[Resources.spriteGunsStandFront], Resources.sprites[Resources.spriteGun1Shot],
					Resources.sprites[Resources.spriteGun2Shot], Resources.sprites[Resources.spriteGun3Shot],
					Resources.sprites[Resources.spriteGun4Shot], Resources.sprites[Resources.spriteGun5Shot],
					Resources.sprites[Resources.spriteMap3Steam]);
			player.tryMove(2, 0, 0);
		} else {
			// In state 1 the player keeps his tile on the new map and is moved to random tiles
			// while it is blocked; in other states he goes back to the last spawn tile.
			if (LootTable.state == 1) {
				// In survival mode the player stays on his tile of the new map, or is moved to
				// random tiles while it is blocked. Other modes go back to the last spawn tile.
				spawnTileX = player.getTilePosition()[0];
				spawnTileY = player.getTilePosition()[1];
				while (CollisionMap.getCell(player.getTilePosition()[0], player.getTilePosition()[1]) != 0) {
					spawnTileX = RandomUtil.nextNonNegative(40);
					spawnTileY = RandomUtil.nextNonNegative(25);
					player.place(2, spawnTileX * 20 + 10, spawnTileY * 20 + 10);
				}
			}

			player.place(2, spawnTileX * 20 + 10, spawnTileY * 20 + 10);
			player.tryMove(2, 0, 0);
		}

		// Collision data is sized for this level's enemy count before the enemies are created.
		SpriteCollider.allocate(enemyCount);
		typeCount = 0;
		enemyType = 0;
		int enemyIndex = 0;

		switch (LootTable.state)
		  {
			// Enemy slots are reused with respawn when already filled, so a new wave in the same
			// array creates no new objects.
			case 1: {
				boolean outOfTypes = false;
				for (int i = 0; i < enemyCount; ++i) {
					// Enemies fill types in order and types with a count of zero are skipped. For
					// example, counts {2, 0, 3} puts enemies 0-1 in type 0 and enemies 2-4 in
					// type 2.
					while (LootTable.typeCounts[enemyType] == 0) {
						++enemyType;

						if (enemyType == LootTable.typeCounts.length) {
							outOfTypes = true;
							break;
						}
					}

					// Survival mode stops once the types run out, leaving any remaining enemy
					// slots null.
					if (outOfTypes) {
						break;
					}

					if (enemies[enemyIndex] == null) {
						enemies[enemyIndex] = new Enemy(enemyIndex, 0, 0, enemyType, false);
					} else {
						enemies[enemyIndex].respawn(enemyIndex, 0, 0, enemyType, false);
					}

					++typeCount;
					++enemyIndex;

					if (typeCount >= LootTable.typeCounts[enemyType]) {
						typeCount = 0;
						++enemyType;
					}
				}
				System.out.println("Levels.survivalModeWave: " + LootTable.multiplier);

				EffectPool.showText(font, largeFont, 50,(texts.getString("WAVE")+" "+LootTable.multiplier), canvasWidth);

				break;
			}
			// State 2 fills every slot using the same type counting, but without stopping when the
			// types run out.
			case 2:
				for (int i = 0; i < enemyCount; ++i) {
					while (LootTable.typeCounts[enemyType] == 0) {
						++enemyType;

						if (enemyType == LootTable.typeCounts.length) {
							break;
						}
					}

					if (enemies[i] == null) {
						enemies[i] = new Enemy(i, 0, 0, enemyType, false);
					} else {
						enemies[i].respawn(i, 0, 0, enemyType, false);
					}

					++typeCount;

					if (typeCount >= LootTable.typeCounts[enemyType]) {
						typeCount = 0;
						++enemyType;
					}
				}

				break;
			default:
				break;
		}

		// CombatManager gets the enemy array and the player only after both are filled for this
		// level.
		CombatManager.setSprites(Resources.sprites[Resources.spriteGun2Shot], Resources.sprites[Resources.spriteGun3Shot],
				Resources.sprites[Resources.spriteAlien5SpitVertical], Resources.sprites[Resources.spriteAlien5SpitHorizontal],
				Resources.sprites[Resources.spriteGun2Blast], Resources.sprites[Resources.spriteGun3Blast],
				enemies, player);

		if (!DropManager.enabled) {
			DropManager.init();
		}

		// Scene setup runs for new state 1 levels but not for restarts in mode 105.
		if( nextMode!=105
			  && LootTable.state==1) {
			SceneManager.setup(LevelMap.background, LevelMap.foreground,
												 LevelMap.topLayer, LevelMap.bottomLayer,
												 new Renderable[]{player}, 11);
			SceneManager.start();
		}

		// These sprites are unloaded only after the player and CombatManager have received them
		// above.
		Resources.unloadSprites(new int[] { 0, Resources.spriteSoldierStandShoot,
				Resources.spriteSoldierHeadRun, Resources.spriteSoldierHeadStandShoot, Resources.spriteGunsRunVertical,
				Resources.spriteGunsStandRunHorizontal, Resources.spriteGunsStandBack, Resources.spriteGunsStandFront,
				Resources.spriteGun1Shot, Resources.spriteGun2Blast, Resources.spriteGun2Shot,
				Resources.spriteGun3Blast, Resources.spriteGun3Shot,
				Resources.spriteGun4Shot, Resources.spriteGun5Shot});

		// Particle system, window skin and HUD are set up once; later levels reuse them.
		if( !ParticleSystem.initialized ){
			ParticleSystem.setup( Resources.sprites[Resources.spriteAlienPieces],
					Resources.images[Resources.imageParticle1], Resources.images[Resources.imageParticle2]);
		}
		if( !TextWindow.initialized ){
			TextWindow.init(Resources.sprites[Resources.spriteWindow], Resources.images[Resources.imageButtonData],
					Resources.images[Resources.imageButtonLeft], Resources.images[Resources.imageButtonRight],
					Resources.images[Resources.imageWindowSelectSmall], Resources.sprites[Resources.spriteWindowButton]);
		}

		// A status bar as wide as the screen sits at x 0; a narrower one is centered, e.g. 176 on
		// 240 gives x 32.
		if( Resources.images[Resources.imageStatusbarUp].getWidth() == canvasWidth ){
			if( !GameHud.initialized ){
				GameHud.initialize(0, 0,
						Resources.images[Resources.imageStatusbarUp], Resources.images[Resources.imageStatusbarBottom],
						Resources.images[Resources.imageStatusbarLifeWarning], Resources.images[Resources.imageStatusbarAmmo],
						Resources.images[Resources.imageStatusbarLifebar], Resources.images[Resources.imageStatusbarLevelbar],
						Resources.images[Resources.imageStatusbarMultiplier],
						font, largeFont );
				return;
			}
		} else {
			if( !GameHud.initialized ){
				GameHud.initialize(
						( canvasWidth - Resources.images[Resources.imageStatusbarUp].getWidth() ) >> 1, 0,
						Resources.images[Resources.imageStatusbarUp], Resources.images[Resources.imageStatusbarBottom],
						Resources.images[Resources.imageStatusbarLifeWarning], Resources.images[Resources.imageStatusbarAmmo],
						Resources.images[Resources.imageStatusbarLifebar], Resources.images[Resources.imageStatusbarLevelbar],
						Resources.images[Resources.imageStatusbarMultiplier],
						font, largeFont );
			}
		}
	}

	/**
	 * Centers the camera on the object, or on (x, y) when it is null, clamps it to the map, and
	 * makes both offsets odd. Example on 240x320: a player at x 300 gives 180, then 220 on a
	 * 400-pixel-wide map, then 221; at y 100 gives 100 - 160 + 18 = -42, then 0, then 1.
	 */
	public static void centerCamera(final Renderable objectToCenter,
			final int x, final int y) {
		if (objectToCenter != null) {
			cameraX = objectToCenter.getPixelX() - centerX;
		} else {
			cameraX = x - centerX;
		}

		if (cameraX < 0) {
			cameraX = 0;
		}

		if (LevelMap.mapPixelWidth >= canvasWidth) {
			if (cameraX + canvasWidth > LevelMap.mapPixelWidth) {
				cameraX = LevelMap.mapPixelWidth - canvasWidth;
			}
		} else {
			// A map narrower than the screen gets a negative offset that centers it.
			cameraX = (LevelMap.mapPixelWidth - canvasWidth) >> 1;
		}

		if (objectToCenter != null) {
			cameraY = objectToCenter.getPixelY() - centerY + 20 - 2;
		} else {
			cameraY = y - centerY + 20 - 2;
		}

		if (cameraY < 0) {
			cameraY = 0;
		}

		if (LevelMap.mapPixelHeight >= canvasHeight) {
			// Only canvasHeight - 64 rows of world are visible, so the vertical clamp uses that
			// height.
			if (cameraY + canvasHeight - 64 > LevelMap.mapPixelHeight) {
				cameraY = LevelMap.mapPixelHeight - (canvasHeight - 64);
			}
		} else {
			cameraY = (LevelMap.mapPixelHeight - (canvasHeight - 64)) >> 1;
		}

		// camera offsets are kept odd
		if (cameraX % 2 == 0) {
			cameraX += 1;
		}

		if (cameraY % 2 == 0) {
			cameraY += 1;
		}
	}

	/**
	 * Clears the held-key mask and flags and forgets the last key, so a key held across a hide or
	 * show does not keep the player moving.
	 */
	private void resetInput() {
		lastKeyCode = 9999;
		lastGameAction = 9999;
		keyState = 0x0000;
		keyLeft = false;
		keyRight = false;
		keyUp = false;
		keyDown = false;
		keyFire = false;
		repaint();
	}

	/**
	 * Records the key, translates non-soft keys to a game action, and then either forwards the key
	 * to the store client, passes it to the name entry screen in mode 121, or updates keyState.
	 */
	protected final void keyPressed(final int keyCode) {
		keyHeld = true;
		lastKeyCode = keyCode;
		lastGameAction = 9999;

		if( lastKeyCode!=leftKeyCode && lastKeyCode!=rightKeyCode ) {
			lastGameAction=getGameAction(lastKeyCode);
		}

	if(inBackground) {
		// keys are forwarded to the store client while it is shown
		if (keyCode == KEY_NUM8 || lastGameAction == DOWN) {
			// Codes passed to the store client: 64 up, 65 down, 66 left, 67 right, 68 fire, 69 and
			// 70 the left and right soft keys.
			renderer.handleKey(65);
		} else if (keyCode == KEY_NUM2 || lastGameAction == UP) {
			renderer.handleKey(64);
		} else if (keyCode == KEY_NUM4 || lastGameAction == LEFT) {
			renderer.handleKey(66);
		} else if (keyCode == KEY_NUM6 || lastGameAction == RIGHT) {
			renderer.handleKey(67);
		} else if (keyCode == KEY_NUM5 || lastGameAction == FIRE) {
			renderer.handleKey(68);
		} else if (keyCode == leftKeyCode) {
			renderer.handleKey(69);
		} else if (keyCode == rightKeyCode) {
			renderer.handleKey(70);
		}
	} else {
		if (mode == 121) {
			nameEntry.keyPressed(keyCode);
			return;
		}

	// Keys 1, 3, 7 and 9 set a diagonal pair of bits and clear the two opposite directions; 9 sets
	// down and right and clears up and left.
	if ( keyCode == KEY_NUM9 ) {
		keyState = (keyState | 0x40 | 0x20) & ( ~6);
	} else if ( keyCode == KEY_NUM3 ) {
		keyState = (keyState | 2 | 0x20) & (~0x44);
	} else if ( keyCode == KEY_NUM7 ) {
		keyState = (keyState | 0x40 | 4) & ( ~0x22);
	}else if(keyCode == KEY_NUM1 ) {
		keyState = (keyState | 2 | 4) & (~0x60);
	} else if ( keyCode == KEY_NUM8 || lastGameAction == DOWN ) {
		keyState |= 0x40;
	} else if (keyCode == KEY_NUM2 || lastGameAction == UP) {
		keyState |= 2;
	} else if ( keyCode == KEY_NUM4 || lastGameAction == LEFT ) {
		// Left and right clear each other, so the newer of the two wins; up and down do not.
		keyState = (keyState | 4) & (~0x20);
	} else if ( keyCode == KEY_NUM6 || lastGameAction == RIGHT ) {
		keyState = (keyState | 0x20) & (~4);
	} else if ( keyCode == KEY_NUM5 || lastGameAction == FIRE ) {
		keyState |= 0x100;
	} else if(keyCode == leftKeyCode) {
		keyState |= 0x200;
	} else if( keyCode == rightKeyCode ) {
		keyState |= 0x400;
	}
	}
	}

	/**
	 * Clears the bits of the released key, sets its release flag and passes all release flags
	 * gathered since the last tick to ModeButtonHandler; in the background or in mode 121 nothing
	 * is recorded.
	 */
	protected final void keyReleased(final int keyCode) {
		lastGameAction = 9999;
		if(leftKeyCode != keyCode && rightKeyCode != keyCode) {
			lastGameAction = getGameAction(keyCode);
		}

		if (inBackground) {
			return;
		}

		if (mode == 121) {
			return;
		}

		// Diagonal keys clear both of the bits their press set, e.g. 9 clears down and right.
		if (keyCode == KEY_NUM9) {
			keyState &= (~0x60);
			key9Released = true;
		} else if (keyCode == KEY_NUM3) {
			keyState &= (~0x22);
			key3Released = true;
		} else if (keyCode == KEY_NUM7) {
			keyState &= (~0x44);
			key7Released = true;
		} else if (keyCode == KEY_NUM1) {
			keyState &= (~6);
			key1Released = true;
		} else if (keyCode == KEY_NUM8 || lastGameAction == DOWN) {
			keyState &= (~0x40);
			key8Released = true;
		} else if (keyCode == KEY_NUM2 || lastGameAction == UP) {
			keyState &= (~2);
			key2Released = true;
		} else if (keyCode == KEY_NUM4 || lastGameAction == LEFT) {
			keyState &= (~4);
			key4Released = true;
		} else if (keyCode == KEY_NUM6 || lastGameAction == RIGHT) {
			keyState &= (~0x20);
			key6Released = true;
		} else if (keyCode == KEY_NUM0) {
			key0Released = true;
		} else if (keyCode == KEY_NUM5 || lastGameAction == FIRE) {
			keyState &= (~0x100);
			key5Released = true;
		} else if (keyCode == KEY_POUND) {
			// In the game, # and * call weaponPrev and weaponNext on the player.
			if (mode == 103) {
				player.weaponPrev();
			}
			hashReleased = true;
		} else if (keyCode == KEY_STAR) {
			if (mode == 103) {
				player.weaponNext();
			}
			starReleased = true;
		} else if (keyCode == leftKeyCode) {
			leftSoftReleased = true;
		} else if (keyCode == rightKeyCode) {
			rightSoftReleased = true;
		}
		keyHeld = false;

		ModeButtonHandler.handleRelease(new boolean[]{leftSoftReleased, rightSoftReleased,
			key1Released, key2Released, key3Released,
			key4Released, key5Released, key6Released,
			key7Released, key8Released, key9Released,
			key0Released, starReleased, hashReleased}, null);
	}

	/**
	 * Places the window skin for the name entry screen and switches to mode 121, where the game
	 * thread blinks its cursor and paint and keys go to it.
	 */
	final void showNameEntry() {
		TextWindow.setOrigin(TextWindow.centeredX, TextWindow.capHeight,
				canvasHeight - (TextWindow.capHeight << 1) - (TextWindow.frameHeight << 1));
		TextWindow.recenter();
		Resources.images[Resources.imageWindowSelectSmall].getWidth();
		Resources.images[Resources.imageWindowSelectSmall].getWidth();
		nameEntry = new NameEntryScreen(this, font, softKeyLeft, softKeyRight, 20 + TextWindow.capHeight,
				canvasHeight - (TextWindow.capHeight << 1) - (TextWindow.frameHeight << 1),
				canvasWidth, canvasHeight);
		mode = 121;
		Thread.yield();
	}

	public final void returnToMainMenu() {
		menuReturn = true;
		mainMenu.show();
		player = null;
		System.gc();
		ModeButtonHandler.enterMode(102);
		NameEntryScreen.choiceList = null;
		// The mode changes first, so the game thread's tick of mode 121 never finds nameEntry null.
		mode = 102;
		nameEntry = null;
		System.gc();
	}

	public final void drawNameEntryFrame(final Graphics g, final int x, final int y, final int width, final int height,
			final NameEntryScreen screen) {
		// The frame fits one text line plus a row with 4 extra pixels. With a font height of 12
		// and a frame border of 8: 16 + 12 + 16 = 44, centered at y 138 on a 320 screen, with the
		// text starting at y 146.
		int lineHeight = font.getHeight() + 4;
		int frameHeight = (TextWindow.frameHeight << 1) + font.getHeight() + lineHeight;
		screen.setLeft(TextWindow.centeredX + 20);
		screen.setTop((canvasHeight - frameHeight >> 1) + TextWindow.frameHeight);
		ClipState.clipToScreen(g);
		screen.setFont(font);
		TextWindow.setOrigin(TextWindow.centeredX, canvasHeight - frameHeight >> 1,
				frameHeight - (TextWindow.frameHeight << 1) + 4);
		TextWindow.recenter();
		TextWindow.paintWindow(g, false, false, false);
		ClipState.clipToScreen(g);
		// The entry field is filled with one color and outlined with another, one pixel inside the
		// given rectangle.
		g.setColor(1976116);
		g.fillRect(x + 2, y + 2, width - 3, height - 3);
		g.setColor(16777215);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(16777215);
	}

	public final void drawLeftLabel(final Graphics g, final String text) {
		TextWindow.drawTitledBox(g, text, font, 0, canvasHeight-TextWindow.capHeight);
	}

	public final void drawRightLabel(final Graphics g, final String text) {
		TextWindow.drawTitledBox(g, text, font, canvasWidth - TextWindow.measureWidth(text, font), canvasHeight-TextWindow.capHeight);
	}

	public final void drawCenteredLabel(final Graphics g, final String text) {
		TextWindow.drawTitledBox(g, text, font, (canvasWidth - TextWindow.measureWidth(text, font)) >> 1, centerX);
	}

	/**
	 * Draws the top score screen's background: splash picture, a TOP_SCORE title at the top, and
	 * the window; the splash resources are loaded again if they have been unloaded.
	 */
	public final void render(final Graphics g) {

		if(Resources.images[Resources.imageSplash]==null) {
			Resources.load(150, -1);
		}

		drawBackground(g, Resources.images[Resources.imageSplash]);

		TextWindow.drawTitledBox(g, texts.getString("TOP_SCORE"), font, (canvasWidth - TextWindow.fitText(font, texts.getString("TOP_SCORE"))) >> 1, 0);

		TextWindow.recenter();

		TextWindow.paintWindow(g, false, false, false);
		ClipState.clipToScreen(g);
	}

	public void refresh() {
		System.out.println("TQP dailyReward");
	}

	/**
	 * Ends background mode and rebuilds the entry list from the store client, then decides the
	 * mode to return to from the current mode, purchaseState and reviveBought. purchaseState ends
	 * as 6 when it was 5, and as 0 in every other case.
	 */
	public void stop() {
		focusGained = true;
		inBackground = false;

		System.out.println("TQP gainFocus, nick: " + renderer.getNickname() + ", from mode: " + mode);

		nickname=renderer.getNickname();
		LeaderboardEntry[] entries=renderer.getEntries();
		Vector ranked=new Vector();
		leaderboardEntries = new LeaderboardEntry[entries.length];

		// entries are ordered by rank 1 to 4
		for(int a = 0; a<4; a++) {
			for(int r = 0; r < entries.length; r++)
			{
				// Ranks are compared as exact strings "1" to "4"; entries with any other rank are
				// not copied, which leaves the last slots of leaderboardEntries null.
				if(entries[r].getRank().compareTo(String.valueOf(a+1))==0){
					ranked.addElement(entries[r]);
				}
			}
		}

		for(int r = 0; r<ranked.size(); r++) {
			leaderboardEntries[r]=(LeaderboardEntry)ranked.elementAt(r);
		}

		ranked.removeAllElements();

		Leaderboard[] boards;
		// Leaderboards are only printed to the console here.
		if ((boards=renderer.getLeaderboards())!=null) {

			System.out.println("leaderboard loaded, length: "+boards.length);

			for(int r = 0; r<boards.length; r++) {
				Leaderboard leaderboard = boards[r];
				System.out.println("getTitle: "+leaderboard.getTitle());
				System.out.println("getSize: "+leaderboard.getSize());
				String[] ranks = leaderboard.getRanks();
				for(int i=0; i<ranks.length; i++) {
					System.out.println("ranks["+i+"]: "+ranks[i]);
				}
				String[] nicknames = leaderboard.getNicknames();
				for(int i=0; i<nicknames.length; i++) {
					System.out.println("nicknames["+i+"]: "+nicknames[i]);
				}
				String[] scores = leaderboard.getScores();
				for(int i=0; i<scores.length; i++) {
					System.out.println("scores["+i+"]: "+scores[i]);
				}
				System.out.println("getLeaderboardUrl: "+leaderboard.getUrl());
				System.out.println("getLeaderboardUrlDescription: "+leaderboard.getUrlDescription());
			}
		}
		else {
			System.out.println("leaderboard is empty");
		}

		System.out.println("+mode: " + mode);

		// Store or dialog screens over the game redraw the world under them on the next paint.
		if (mode == 117 || mode == 119 || mode == 108) {
			redrawDialog = true;
		}

		// A revive paid while the dying dialog was up restores the player's health and leads back
		// into the game through the transition screen.
		if (purchaseState == 1 && mode == 119 && reviveBought) {
			System.out.println("mode == Defines.MODE_ALMOST_DEAD && reviveBought");
			GameHud.markDirty();
			player.heal(Player.getReviveHp());
			setModeWithTransition(103, 0);
		}

		if (mode == 119 && !reviveBought) {
			System.out.println("mode == Defines.MODE_ALMOST_DEAD && !reviveBought");
			redrawDialog = true;
			ModeButtonHandler.enterMode(119);
			focusGained = true;
		}

		// A pending overlay switches to mode 109 with the world redrawn, unless the dying dialog
		// is up.
		if (pendingOverlay && mode!=119) {
			System.out.println("+2");
			ModeButtonHandler.enterMode(109);
			mode = 109;
			redrawDialog = true;
		}

		boolean retry = false;

		if (purchaseState == 5) {
			purchaseState = 0;
			NameEntryScreen.choiceList = null;
			System.gc();

			retry = true;
			purchaseState = 6;
		}

		if (purchaseState == 6) {
			NameEntryScreen.choiceList = null;
			System.gc();
		}

		if (retry == false) {
			purchaseState = 0;
		}
	}

	public boolean isReady() {
		System.out.println("TQP isAcceptingImages");

		return true;
	}

	/**
	 * Any revive bought before this point is dropped, and painting and keys go to the store client
	 * until stop runs.
	 */
	public void pause() {
		reviveBought = false;

		inBackground = true;
		System.out.println("TQP loseFocus");
	}

	public void start() {
		System.out.println("TQP requestQuit");
	}

	/** Called with the payment result: 1 when the transaction succeeded,
	 * 2 when it was rejected.
	 */
	public void onSelect(int choice) {
		System.out.println("TQP notifyPaymentStatus: "+choice);

		// Choice 1: credits the purchase named by purchaseState, saves the counters, and returns
		// to the start menu over the game unless the store, dying dialog or name entry is showing
		// or a revive was bought. Choice 2: shows the rejection dialog.
		switch (choice) {
			case 1: {
				reviveBought=false;

				switch (purchaseState) {
					case 1: {
						reviveBought = true;
						ModeButtonHandler.enterMode(103);
						break;
					}
					case 2: {
						// The money added is the id of the store entry parsed as a number; states
						// 2, 3 and 4 use the entries at indices 0, 1 and 2, as listed by the store
						// screens.
						GameHud.addMoney(Integer.valueOf(leaderboardEntries[0].getId()).intValue());
						break;
					}
					case 3: {
						GameHud.addMoney(Integer.valueOf(leaderboardEntries[1].getId()).intValue());
						break;
					}
					case 4: {
						GameHud.addMoney(Integer.valueOf(leaderboardEntries[2].getId()).intValue());
						break;
					}
					case 5: {
						pendingPurchase = 0;
						break;
					}
					default:
						break;
				}

				// Counters are saved after every successful payment, whichever purchase it was.
				SaveManager saveManager = new SaveManager();
				saveManager.saveCounters();
				System.gc();

				if (mode != 120
						&& mode != 119
						&& !reviveBought
						&& mode != 121) {
					mode = 108;
					ModeButtonHandler.enterMode(108);
					return;
				}
				break;
			}
			case 2: {
				reviveBought=false;
				// The rejection shows an OK-only dialog that returns to the current mode; the world
				// is redrawn under it except in the main menu's store, which has none.
				ModeButtonHandler.enableButtons(new int[]{33
				});
				showDialog(texts.getString("TRANSACTION_REJECTED"), mode, true);
				redrawDialog=dialogReturnMode!=120;
				break;
			}
			default:
				break;
		}
	}
}
