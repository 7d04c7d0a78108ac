package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads the pictures of one group at a time (150 menus, 104 loading screen, 0/3 the game) into
 * images and sprites; a sprite's source picture is dropped once the sprite is built. The index
 * fields name the slots of the group last loaded. loadPack reads a map into MainCanvas.tileGrid.
 */
public final class Resources
{
    public static Image[] images;
    public static Sprite[] sprites;
    private static String[] imagePaths;
    private static int[] spriteImageIndices;
    // frame width and height pairs, one pair per sprite
    private static int[] spriteOffsets;
    // set by load when a group is in; MainCanvas clears it when the loading screen starts
    public static boolean loading = false;
    // set and cleared by MainCanvas around the loading screen group
    public static boolean loaded = false;
    public static int windowTop;
    public static int windowBody;
    public static int windowBottom;
    public static int windowButton;
    public static int smallFontImage;
    public static int fontImage;
    public static int largeFontImage;
    public static int introLogo;
    public static int introBar;
    public static int background;
    public static int menuFrame;
    public static int menuPanel;
    public static int menuTabs;
    public static int menuCursor;
    public static int menuArrows;
    public static int leftCursor;
    public static int rightCursor;
    public static int menuIcons;
    public static int hudIcons;
    public static int explosionIndex;
    public static int gui_elements_small;
    public static int hudPanel;
    public static int gui_small_labels;
    public static int hudHealthBar;
    public static int hudArmorBar;
    public static int hudChargeBar;
    public static int menuPreview;
    public static int sparkImage;
    public static int debrisImage;
    public static int env2Tiles;
    public static int env3Tiles;
    public static int TOP_LEFT;
    public static int TOP_RIGHT;
    public static int BOTTOM_FILL;
    public static int playerTurret;
    public static int playerBody;
    public static int playerTracks;
    public static int playerDamage;
    public static int playerShield;
    public static int playerMuzzle;
    public static int playerDeath;
    public static int playerSpawn;
    public static int shotSmallHit;
    public static int shotSmall;
    public static int shotLargeHit;
    public static int shotLarge;
    public static int shotBolt;
    public static int shotFlame;
    public static int bodyIndexE;
    public static int weaponIndexE;
    public static int spawnIndexE;
    public static int bodyIndexC;
    public static int weaponIndexC;
    public static int spawnIndexC;
    public static int bodyIndexD;
    public static int weaponIndexD;
    public static int spawnIndexD;
    public static int bodyIndexB;
    public static int weaponIndexB;
    public static int spawnIndexB;
    public static int bodyIndex;
    public static int weaponIndex;
    public static int boltSpark;
    public static int boltHit;
    public static int effectIndexB;
    public static int effectIndex;
    public static int particleSprite;
    public static int windowSkin;
    public static int buttonSprite;
    public static int playerShadow;
    public static int cursorIndex;
    public static int altIndex;
    public static int PLAYER_SPRITE;
    public static int map1Door;
    public static int map1DoorLeft;
    public static int map1DoorRight;
    public static int map2Door;
    public static int map2DoorTop;
    public static int map3Door;
    public static int map3DoorLeft;
    public static int map3DoorRight;
    public static int map1Lightning;
    public static int map2Sparks;

    public static final void load(int stage, int subStage)
    {
        images = null;
        sprites = null;
        System.gc();
        images = new Image[1];
        sprites = new Sprite[1];
        switch(stage)
        {
            case 0:
                switch(subStage)
                {
                    case 3:
                        loadAssets(stage, subStage, true);
                        break;
                }
                break;
            case 104:
                loadAssets(stage, subStage, false);
                break;
            case 150:
                loadAssets(stage, subStage, false);
                break;
        }
    }

    public static final Sprite createSprite(Image image, int frameWidth, int frameHeight)
    {
        System.gc();
        return new Sprite(image, frameWidth, frameHeight);
    }

    public static final void prepare()
    {
        for (int i = 0; i < sprites.length; i++)
            sprites[i] = null;
        System.gc();
        for (int i = 0; i < images.length; i++)
            images[i] = null;
        System.gc();
    }

    // Drops the listed sprites once their holders have taken them.
    public static final void retain(int[] indices)
    {
        for (int i = 0; i < indices.length; i++)
            sprites[indices[i]] = null;
        System.gc();
    }

    public static final void release(int[] indices)
    {
        for (int i = 0; i < indices.length; i++)
            images[indices[i]] = null;
        System.gc();
    }

    private static void loadAssets(int stage, int subStage, boolean showProgress)
    {
        prepare();
        switch(stage)
        {
            case 0:
                switch(subStage)
                {
                    case 3:
                        imagePaths = new String[]{"/map_nepriesvitnost.png",
                                "/soldier_run.png", "/soldier_head_run.png",
                                "/soldier_stand_shoot.png",
                                "/soldier_head_stand_shoot.png",
                                "/guns_run_vertical.png",
                                "/guns_stand_run_horizontal.png",
                                "/guns_stand_back.png",
                                "/guns_stand_front.png", "/gun1_shot.png",
                                "/gun2_blast.png", "/gun2_shot.png",
                                "/gun3_blast.png", "/gun3_shot.png",
                                "/gun4_shot.png", "/gun5_shot.png",
                                "/alien1_walk.png", "/alien1_attack.png",
                                "/alien1_appear.png", "/alien2_walk.png",
                                "/alien2_attack.png", "/alien2_appear.png",
                                "/alien3_walk.png", "/alien3_attack.png",
                                "/alien3_appear.png", "/alien4_walk.png",
                                "/alien4_attack.png", "/alien4_appear.png",
                                "/alien5_walk.png", "/alien5_attack.png",
                                "/alien5_spit_vertical.png",
                                "/alien5_spit_horizontal.png", "/guns.png",
                                "/communicator.png",
                                "/communicator_commander.png",
                                "/communicator_soldier.png",
                                "/communicator_display.png",
                                "/communicator_display_data1.png",
                                "/communicator_display_data2.png",
                                "/death_small.png", "/death_huge.png",
                                "/statusbar_lifewarning.png",
                                "/alien_pieces.png", "/button_data.png",
                                "/button_left.png", "/button_right.png",
                                "/window.png", "/window_button.png",
                                "/window_select_large.png",
                                "/window_select_small.png",
                                "/font_white_outline.png",
                                "/font_blue_light.png", "/font_blue_dark.png",
                                "/statusbar_up.png", "/statusbar_bottom.png",
                                "/statusbar_multiplier.png",
                                "/statusbar_ammo.png", "/statusbar_lifebar.png",
                                "/statusbar_levelbar.png", "/m1_dvere.png",
                                "/m1_dvere_1.png", "/m1_dvere_2.png",
                                "/map3_steam.png", "/lock.png", "/bonus.png",
                                "/dioda.png", "/particle_1.png",
                                "/particle_2.png", "/map1_lightning.png",
                                "/map_2_nepriesvitnost.png", "/m2_dvere.png",
                                "/m2_dvere_1.png", "/map2_sparks.png",
                                "/map_3_nepriesvitnost.png", "/m3_dvere.png",
                                "/m3_dvere_1.png", "/m3_dvere_2.png",
                                "/guns_inventory.png", "/01.png", "/02.png",
                                "/03.png", "/sipky.png"};
                        menuFrame = 32;
                        menuPanel = 33;
                        menuTabs = 34;
                        menuCursor = 35;
                        menuArrows = 36;
                        leftCursor = 37;
                        rightCursor = 38;
                        menuIcons = 38;
                        hudIcons = 41;
                        explosionIndex = 41;
                        windowTop = 43;
                        windowBody = 44;
                        windowBottom = 45;
                        windowButton = 49;
                        smallFontImage = 50;
                        fontImage = 51;
                        largeFontImage = 52;
                        gui_elements_small = 53;
                        hudPanel = 54;
                        gui_small_labels = 55;
                        hudHealthBar = 56;
                        hudArmorBar = 57;
                        hudChargeBar = 58;
                        menuPreview = 63;
                        sparkImage = 66;
                        debrisImage = 67;
                        env2Tiles = 69;
                        env3Tiles = 73;
                        TOP_LEFT = 78;
                        TOP_RIGHT = 79;
                        BOTTOM_FILL = 80;
                        map1DoorLeft = 60;
                        map1DoorRight = 61;
                        map2DoorTop = 71;
                        map3DoorLeft = 75;
                        map3DoorRight = 76;
                        spriteImageIndices = new int[]{1, 2, 3, 4, 5, 6, 7, 8,
                                9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                                21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 39,
                                40, 42, 46, 47, 59, 62, 64, 65, 68, 70, 72, 74,
                                77, 81};
                        playerTurret = 1;
                        playerBody = 2;
                        playerTracks = 3;
                        playerDamage = 4;
                        playerShield = 5;
                        playerMuzzle = 6;
                        playerDeath = 7;
                        playerSpawn = 8;
                        shotSmallHit = 9;
                        shotSmall = 10;
                        shotLargeHit = 11;
                        shotLarge = 12;
                        shotBolt = 13;
                        shotFlame = 14;
                        // aliens 1 to 4 are enemy types 0 to 3, alien 5 is type 4
                        bodyIndexE = 15;
                        weaponIndexE = 16;
                        spawnIndexE = 17;
                        bodyIndexC = 18;
                        weaponIndexC = 19;
                        spawnIndexC = 20;
                        bodyIndexD = 21;
                        weaponIndexD = 22;
                        spawnIndexD = 23;
                        bodyIndexB = 24;
                        weaponIndexB = 25;
                        spawnIndexB = 26;
                        bodyIndex = 27;
                        weaponIndex = 28;
                        boltSpark = 29;
                        boltHit = 30;
                        effectIndexB = 31;
                        effectIndex = 32;
                        particleSprite = 33;
                        windowSkin = 34;
                        buttonSprite = 35;
                        playerShadow = 37;
                        cursorIndex = 38;
                        altIndex = 39;
                        PLAYER_SPRITE = 44;
                        map1Door = 36;
                        map1Lightning = 40;
                        map2Door = 41;
                        map2Sparks = 42;
                        map3Door = 43;
                        spriteOffsets = new int[]{29, 37, 11, 12, 27, 35, 10,
                                13, 25, 19, 29, 17, 12, 21, 15, 20, 11, 8, 27,
                                26, 13, 10, 46, 43, 20, 14, 32, 20, 14, 13, 20,
                                21, 24, 24, 20, 20, 30, 29, 33, 29, 22, 25, 27,
                                30, 30, 33, 26, 30, 32, 34, 35, 38, 30, 30, 60,
                                51, 62, 55, 9, 17, 20, 9, 41, 38, 67, 66, 15,
                                11, 216, 18, 7, 15, 40, 40, 24, 19, 13, 19, 22,
                                35, 14, 15, 40, 40, 14, 23, 40, 40, 29, 17, 7,
                                7};
                        images = new Image[imagePaths.length];
                        sprites = new Sprite[spriteImageIndices.length];
                        break;
                }
                break;
            case 104:
                imagePaths = new String[]{"/loading_screen.png",
                        "/loading_screen_pics.png"};
                spriteImageIndices = new int[]{1};
                spriteOffsets = new int[]{133, 101};
                images = new Image[imagePaths.length];
                sprites = new Sprite[spriteImageIndices.length];
                break;
            case 150:
                imagePaths = new String[]{"/button_data.png", "/button_left.png",
                        "/button_right.png", "/window.png",
                        "/window_button.png", "/window_select_large.png",
                        "/window_select_small.png", "/font_white_outline.png",
                        "/font_blue_light.png", "/font_blue_dark.png",
                        "/pow_logo.png", "/inlogic_logo.png", "/splash.png"};
                windowTop = 0;
                windowBody = 1;
                windowBottom = 2;
                windowButton = 6;
                smallFontImage = 7;
                fontImage = 8;
                largeFontImage = 9;
                introLogo = 10;
                introBar = 11;
                background = 12;
                spriteImageIndices = new int[]{3, 4};
                windowSkin = 0;
                buttonSprite = 1;
                spriteOffsets = new int[]{216, 18, 7, 15};
                images = new Image[imagePaths.length];
                sprites = new Sprite[spriteImageIndices.length];
                break;
        }
        int totalLoads = imagePaths.length + spriteImageIndices.length;
        int imageCountToLoad = imagePaths.length;
        for (int i = 0; i < totalLoads; i++)
        {
            System.gc();
            if (i < imageCountToLoad)
            {
                images[i] = loadImage(imagePaths[i]);
            }
            else
            {
                sprites[i - imageCountToLoad] = createSprite(images[spriteImageIndices[i - imageCountToLoad]],
                        spriteOffsets[i - imageCountToLoad << 1],
                        spriteOffsets[(i - imageCountToLoad << 1) + 1]);
                images[spriteImageIndices[i - imageCountToLoad]] = null;
            }
            if (showProgress)
            {
                MainMidlet.screen.repaint();
                MainMidlet.screen.serviceRepaints();
            }
        }
        loading = true;
    }

    private static Image loadImage(String path)
    {
        Image img = null;
        System.gc();
        try
        {
            img = Image.createImage(path);
        }
        catch(Exception ex)
        {
            System.out.println("createImage exception: " + path + " " + ex);
        }
        System.gc();
        return img;
    }

    // Map layout: layer count, width, height, then each layer x-major; layer 0 goes to tileGrid.
    public static final void loadPack(String fileName)
    {
        try
        {
            InputStream stream = Resources.class.getResourceAsStream("/" + fileName);
            DataInputStream inputStream;
            char layerCount = (inputStream = new DataInputStream(stream)).readChar();
            char width = inputStream.readChar();
            char height = inputStream.readChar();
            MainCanvas.tileGrid = null;
            LevelMap.objectTiles = null;
            System.gc();
            MainCanvas.tileGrid = new int[width][height];
            LevelMap.objectTiles = new int[width][height];
            for (int layer = 0; layer < layerCount; layer++)
            {
                switch(layer)
                {
                    case 0:
                        for (int x = 0; x < width; x++)
                            for (int y = 0; y < height; y++)
                                MainCanvas.tileGrid[x][y] = inputStream.readChar();
                        break;
                    case 1:
                        // the marker layer is stored 2 rows lower than the map
                        for (int x = 0; x < width; x++)
                            for (int y = 0; y < height; y++)
                            {
                                char marker;
                                if ((marker = inputStream.readChar()) != 0 && y - 2 >= 0)
                                    LevelMap.objectTiles[x][y - 2] = marker;
                            }
                        break;
                }
            }
        }
        catch(Exception ex)
        {
            System.out.println("error loading level");
            System.out.println(ex.toString());
        }
    }
}
