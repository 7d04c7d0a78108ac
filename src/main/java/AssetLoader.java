/*
 * Loads and frees the images and sprites of one asset set at a time, and reads binary level maps
 * into the level grids. loadStage maps a stage number to a set. loadAssets then fills the path,
 * strip-index and frame-size tables and the public index fields that callers use to find each
 * asset. Next it loads every image and cuts each sprite from its strip image, dropping the strip
 * from the images array afterwards. Each set assigns its own numbers to the index fields, so they
 * are only meaningful for the set loaded last. loadMap is separate: it fills MainCanvas.levelMap
 * and LevelGenerator's object tile arrays from a map resource.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class AssetLoader
{
    /**
     * Loaded images of the current set, indexed by the image* fields; loadStage and loadAssets
     * replace the whole array, so a reference held from an earlier load points at the old array.
     */
    public static Image[] images;
    /**
     * Sprites of the current set, indexed by the sprite* fields; slot s is cut from
     * images[spriteImageIndices[s]].
     */
    public static Sprite[] sprites;
    /**
     * Resource paths of the current set; a path's position here is the image index that the image*
     * fields hold.
     */
    private static String[] imagePaths;
    /**
     * For each sprite slot, the position in imagePaths of the strip image it is cut from.
     */
    private static int[] spriteImageIndices;
    // frame width and height pairs, one pair per sprite
    private static int[] spriteFrameSizes;
    /**
     * Steps in the current load, one per image plus one per sprite, e.g. 82 + 46 = 128 for the
     * game set.
     */
    private static int totalLoads;
    /**
     * Steps finished so far in the current load; reset to zero at its start and raised after each
     * image or sprite.
     */
    private static int loadedCount = 0;
    /**
     * Set once every image and sprite of a set has been processed; nothing in this class clears
     * it.
     */
    public static boolean groupLoaded = false;
    public static boolean ready = false;
    /**
     * The index fields below are assigned per set by loadAssets, so one field can hold different
     * numbers in different sets: imageButtonData is 43 in the game set and 0 in the stage 150 set.
     * A field the current set does not assign keeps the value the last set wrote.
     */
    public static int imageMapOpacity;
    private static int imageSoldierRun;
    private static int imageSoldierHeadRun;
    private static int imageSoldierStandShoot;
    private static int imageSoldierHeadStandShoot;
    public static int imageLoadingScreen;
    private static int imageGunsRunVertical;
    private static int imageGunsStandRunHorizontal;
    private static int imageGunsStandBack;
    private static int imageGunsStandFront;
    public static int imageGuns;
    public static int imageCommunicator;
    public static int imageCommunicatorCommander;
    public static int imageCommunicatorSoldier;
    public static int imageCommunicatorDisplay;
    public static int imageCommunicatorDisplayData1;
    public static int imageCommunicatorDisplayData2;
    public static int imageStatusbarLifeWarning;
    public static int imageButtonData;
    public static int imageButtonLeft;
    public static int imageButtonRight;
    public static int imageWindowSelectSmall;
    public static int imageFontWhiteOutline;
    public static int imageFontBlueLight;
    public static int imageFontBlueDark;
    public static int imageLogo;
    public static int imageDeveloperLogo;
    public static int imageSplash;
    public static int imageStatusbarUp;
    public static int imageStatusbarBottom;
    public static int imageStatusbarMultiplier;
    public static int imageStatusbarAmmo;
    public static int imageStatusbarLifebar;
    public static int imageStatusbarLevelbar;
    public static int imageMap1Door1;
    public static int imageMap1Door2;
    public static int imageLock;
    public static int imageParticle1;
    public static int imageParticle2;
    public static int imageMap2Opacity;
    public static int imageMap2Door1;
    public static int imageMap3Opacity;
    public static int imageMap3Door1;
    public static int imageMap3Door2;
    public static int imageStatusbarUpFillLeft;
    public static int imageStatusbarUpFillRight;
    public static int imageStatusbarBottomFill;
    public static int spriteSoldierRun;
    public static int spriteSoldierHeadRun;
    public static int spriteSoldierStandShoot;
    public static int spriteSoldierHeadStandShoot;
    public static int spriteLoadingScreenPics;
    public static int spriteGunsRunVertical;
    public static int spriteGunsStandRunHorizontal;
    public static int spriteGunsStandBack;
    public static int spriteGunsStandFront;
    public static int spriteGun1Shot;
    public static int spriteGun2Blast;
    public static int spriteGun2Shot;
    public static int spriteGun3Blast;
    public static int spriteGun3Shot;
    public static int spriteGun4Shot;
    public static int spriteGun5Shot;
    public static int spriteAlien1Walk;
    public static int spriteAlien1Attack;
    public static int spriteAlien1Appear;
    public static int spriteAlien2Walk;
    public static int spriteAlien2Attack;
    public static int spriteAlien2Appear;
    public static int spriteAlien3Walk;
    public static int spriteAlien3Attack;
    public static int spriteAlien3Appear;
    public static int spriteAlien4Walk;
    public static int spriteAlien4Attack;
    public static int spriteAlien4Appear;
    public static int spriteAlien5Walk;
    public static int spriteAlien5Attack;
    public static int spriteAlien5SpitVertical;
    public static int spriteAlien5SpitHorizontal;
    public static int spriteDeathSmall;
    public static int spriteDeathHuge;
    public static int spriteAlienPieces;
    public static int spriteWindow;
    public static int spriteWindowButton;
    public static int spriteMap1Door;
    public static int spriteMap3Steam;
    public static int spriteBonus;
    public static int spriteDiode;
    public static int spriteMap1Lightning;
    public static int spriteMap2Door;
    public static int spriteMap2Sparks;
    public static int spriteMap3Door;
    public static int spriteGunsInventory;
    public static int spriteArrows;

    /**
     * Stage 0 with sub-stage 3, stage 1 and stage 2 all load the game set with progress repaints,
     * while 104 and 150 load their own sets without repaints. Stage 0 with another sub-stage, or
     * any other stage, loads nothing and leaves only the placeholder arrays.
     */
    public static final void loadStage(int stage, int subStage)
    {
        // Both arrays are dropped before the collection so the previous set's bitmaps can be
        // reclaimed before new ones are allocated.
        images = null;
        sprites = null;
        System.gc();
        // One-slot placeholders give unloadAll, which loadAssets calls first, arrays to walk
        // instead of null.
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
            // stages 1 and 2 have no set of their own: the game's set holds the art of all three maps
            case 1:
                loadAssets(0, 3, true);
                break;
            case 2:
                loadAssets(0, 3, true);
                break;
            case 104:
                loadAssets(stage, subStage, false);
                break;
            case 150:
                loadAssets(stage, subStage, false);
                break;
        }
    }

    /**
     * A collection runs before each sprite is built; frameWidth and frameHeight must divide the
     * image's width and height exactly, as the Sprite constructor requires.
     */
    public static final Sprite createSprite(Image image, int frameWidth, int frameHeight)
    {
        System.gc();
        return new Sprite(image, frameWidth, frameHeight);
    }

    /**
     * Clears every slot but keeps the arrays and their lengths, running a collection after the
     * sprite pass and again after the image pass.
     */
    public static final void unloadAll()
    {
        for (int i = 0; i < sprites.length; i++)
            sprites[i] = null;
        System.gc();
        for (int i = 0; i < images.length; i++)
            images[i] = null;
        System.gc();
    }

    /**
     * Frees the chosen sprite slots and leaves the rest in place; each index must be within the
     * current sprites array, and a repeated index is simply cleared twice.
     */
    public static final void unloadSprites(int[] indices)
    {
        for (int i = 0; i < indices.length; i++)
            sprites[indices[i]] = null;
        System.gc();
    }

    /**
     * Frees the chosen image slots by index, with the same range rule as unloadSprites.
     */
    public static final void unloadImages(int[] indices)
    {
        for (int i = 0; i < indices.length; i++)
            images[indices[i]] = null;
        System.gc();
    }

    /**
     * Works in two phases driven by one counter i: while i is below the image count it loads
     * images[i], and after that it builds sprite s = i - imageCount. The case for each set must
     * fill imagePaths, spriteImageIndices and spriteFrameSizes, with two entries per sprite, and
     * size images and sprites to match before the loop runs.
     */
    private static void loadAssets(int stage, int subStage, boolean showProgress)
    {
        // Empties the slots of the arrays from loadStage before the case below allocates new ones.
        unloadAll();
        switch(stage)
        {
            case 0:
                switch(subStage)
                {
                    case 3:
                        // Game set of eighty-two images used by all three maps; every index
                        // assigned below points into this list, so inserting or reordering a path
                        // shifts them all.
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
                        // Standalone images are reached through these fields. Any index listed in
                        // spriteImageIndices is null after loading, so that art must only be used
                        // through its sprite.
                        imageMapOpacity = 0;
                        imageSoldierRun = 1;
                        imageSoldierHeadRun = 2;
                        imageSoldierStandShoot = 3;
                        imageSoldierHeadStandShoot = 4;
                        imageGunsRunVertical = 5;
                        imageGunsStandRunHorizontal = 6;
                        imageGunsStandBack = 7;
                        imageGunsStandFront = 8;
                        imageGuns = 32;
                        imageCommunicator = 33;
                        imageCommunicatorCommander = 34;
                        imageCommunicatorSoldier = 35;
                        imageCommunicatorDisplay = 36;
                        imageCommunicatorDisplayData1 = 37;
                        imageCommunicatorDisplayData2 = 38;
                        imageStatusbarLifeWarning = 41;
                        imageButtonData = 43;
                        imageButtonLeft = 44;
                        imageButtonRight = 45;
                        imageWindowSelectSmall = 49;
                        imageFontWhiteOutline = 50;
                        imageFontBlueLight = 51;
                        imageFontBlueDark = 52;
                        imageStatusbarUp = 53;
                        imageStatusbarBottom = 54;
                        imageStatusbarMultiplier = 55;
                        imageStatusbarAmmo = 56;
                        imageStatusbarLifebar = 57;
                        imageStatusbarLevelbar = 58;
                        imageMap1Door1 = 60;
                        imageMap1Door2 = 61;
                        imageLock = 63;
                        imageParticle1 = 66;
                        imageParticle2 = 67;
                        imageMap2Opacity = 69;
                        imageMap2Door1 = 71;
                        imageMap3Opacity = 73;
                        imageMap3Door1 = 75;
                        imageMap3Door2 = 76;
                        imageStatusbarUpFillLeft = 78;
                        imageStatusbarUpFillRight = 79;
                        imageStatusbarBottomFill = 80;
                        // Strip images for the 46 sprite slots in slot order; slot 45 uses image
                        // 81, the last path.
                        spriteImageIndices = new int[]{1, 2, 3, 4, 5, 6, 7, 8,
                                9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                                21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 39,
                                40, 42, 46, 47, 59, 62, 64, 65, 68, 70, 72, 74,
                                77, 81};
                        spriteSoldierRun = 0;
                        spriteSoldierHeadRun = 1;
                        spriteSoldierStandShoot = 2;
                        spriteSoldierHeadStandShoot = 3;
                        spriteGunsRunVertical = 4;
                        spriteGunsStandRunHorizontal = 5;
                        spriteGunsStandBack = 6;
                        spriteGunsStandFront = 7;
                        spriteGun1Shot = 8;
                        spriteGun2Blast = 9;
                        spriteGun2Shot = 10;
                        spriteGun3Blast = 11;
                        spriteGun3Shot = 12;
                        spriteGun4Shot = 13;
                        spriteGun5Shot = 14;
                        spriteAlien1Walk = 15;
                        spriteAlien1Attack = 16;
                        spriteAlien1Appear = 17;
                        spriteAlien2Walk = 18;
                        spriteAlien2Attack = 19;
                        spriteAlien2Appear = 20;
                        spriteAlien3Walk = 21;
                        spriteAlien3Attack = 22;
                        spriteAlien3Appear = 23;
                        spriteAlien4Walk = 24;
                        spriteAlien4Attack = 25;
                        spriteAlien4Appear = 26;
                        spriteAlien5Walk = 27;
                        spriteAlien5Attack = 28;
                        spriteAlien5SpitVertical = 29;
                        spriteAlien5SpitHorizontal = 30;
                        spriteDeathSmall = 31;
                        spriteDeathHuge = 32;
                        spriteAlienPieces = 33;
                        spriteWindow = 34;
                        spriteWindowButton = 35;
                        spriteMap1Door = 36;
                        spriteMap3Steam = 37;
                        spriteBonus = 38;
                        spriteDiode = 39;
                        spriteMap1Lightning = 40;
                        spriteMap2Door = 41;
                        spriteMap2Sparks = 42;
                        spriteMap3Door = 43;
                        spriteGunsInventory = 44;
                        spriteArrows = 45;
                        // Width and height pairs in slot order: slot s reads entries 2s and 2s+1,
                        // so slot 0 is 29 by 37 and slot 34, the window, is 216 by 18.
                        spriteFrameSizes = new int[]{29, 37, 11, 12, 27, 35, 10,
                                13, 25, 19, 29, 17, 12, 21, 15, 20, 11, 8, 27,
                                26, 13, 10, 46, 43, 20, 14, 32, 20, 14, 13, 20,
                                21, 24, 24, 20, 20, 30, 29, 33, 29, 22, 25, 27,
                                30, 30, 33, 26, 30, 32, 34, 35, 38, 30, 30, 60,
                                51, 62, 55, 9, 17, 20, 9, 41, 38, 67, 66, 15,
                                11, 216, 18, 7, 15, 40, 40, 24, 19, 13, 19, 22,
                                35, 14, 15, 40, 40, 14, 23, 40, 40, 29, 17, 7,
                                7};
                        // Both arrays are sized from the tables just set, which keeps the load
                        // loop's indices in range.
                        images = new Image[imagePaths.length];
                        sprites = new Sprite[spriteImageIndices.length];
                        break;
                }
                break;
            case 104:
                // Stage 104 set: one full image and one strip cut into 133 by 101 frames.
                imagePaths = new String[]{"/loading_screen.png",
                        "/loading_screen_pics.png"};
                imageLoadingScreen = 0;
                spriteImageIndices = new int[]{1};
                spriteLoadingScreenPics = 0;
                spriteFrameSizes = new int[]{133, 101};
                images = new Image[imagePaths.length];
                sprites = new Sprite[spriteImageIndices.length];
                break;
            case 150:
                // Stage 150 set: interface images and fonts, two logos and a splash image.
                // Positions 3 and 4 become the window sprites, using the same 216 by 18 and 7 by
                // 15 frames as the game set.
                imagePaths = new String[]{"/button_data.png", "/button_left.png",
                        "/button_right.png", "/window.png",
                        "/window_button.png", "/window_select_large.png",
                        "/window_select_small.png", "/font_white_outline.png",
                        "/font_blue_light.png", "/font_blue_dark.png",
                        "/pow_logo.png", "/inlogic_logo.png", "/splash.png"};
                imageButtonData = 0;
                imageButtonLeft = 1;
                imageButtonRight = 2;
                imageWindowSelectSmall = 6;
                imageFontWhiteOutline = 7;
                imageFontBlueLight = 8;
                imageFontBlueDark = 9;
                imageLogo = 10;
                imageDeveloperLogo = 11;
                imageSplash = 12;
                spriteImageIndices = new int[]{3, 4};
                spriteWindow = 0;
                spriteWindowButton = 1;
                spriteFrameSizes = new int[]{216, 18, 7, 15};
                images = new Image[imagePaths.length];
                sprites = new Sprite[spriteImageIndices.length];
                break;
        }
        // For stage 104 the two paths and one sprite give three steps: i = 0 and 1 load images,
        // and i = 2 builds sprite 0 from image 1 with 133 by 101 frames.
        totalLoads = imagePaths.length + spriteImageIndices.length;
        int imageCountToLoad = imagePaths.length;
        loadedCount = 0;
        for (int i = 0; i < totalLoads; i++)
        {
            // A collection runs before every step, so each decode or sprite allocation starts
            // after the previous step's garbage has been reclaimed.
            System.gc();
            if (i < imageCountToLoad)
            {
                // A missing or undecodable file leaves a null slot, and a sprite later cut from
                // such a slot makes the Sprite constructor throw.
                images[i] = loadImage(imagePaths[i]);
            }
            else
            {
                // Shift binds looser than subtraction, so the frame indices are (i - imageCount) *
                // 2 and that value plus one.
                sprites[i - imageCountToLoad] = createSprite(images[spriteImageIndices[i - imageCountToLoad]],
                        spriteFrameSizes[i - imageCountToLoad << 1],
                        spriteFrameSizes[(i - imageCountToLoad << 1) + 1]);
                // The sprite keeps its own reference to the strip, so clearing the slot leaves the
                // sprite as the image's holder here.
                images[spriteImageIndices[i - imageCountToLoad]] = null;
            }
            Runtime.getRuntime().freeMemory();
            loadedCount++;
            // The canvas is repainted synchronously after each step, on the thread doing the load;
            // sets loaded with showProgress false trigger no repaint until the caller draws.
            if (showProgress)
            {
                GameMidlet.gameCanvas.repaint();
                GameMidlet.gameCanvas.serviceRepaints();
            }
        }
        // Raised only after the loop, so a set whose load throws partway never reaches this line.
        groupLoaded = true;
    }

    /**
     * Returns null instead of throwing when the resource is missing or fails to decode; the caller
     * gets no other sign of failure.
     */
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
        }
        System.gc();
        return img;
    }

    /**
     * The header is three big-endian 16-bit values: layer count, width and height. Each layer then
     * holds width * height 16-bit values in column order, x outer and y inner. Layer 0 fills
     * MainCanvas.levelMap, layer 1 fills both object tile arrays, and no later layer is read.
     */
    public static final void loadMap(String fileName)
    {
        InputStream stream = null;
        try
        {
            stream = GameMidlet.gameCanvas.getClass().getResourceAsStream("/"
                    + fileName);
            DataInputStream inputStream = new DataInputStream(stream);
            char layerCount = inputStream.readChar();
            char width = inputStream.readChar();
            char height = inputStream.readChar();
            // The old grids are released and collected before the new ones are allocated, so the
            // old and new grids never need heap space at the same time.
            MainCanvas.levelMap = null;
            LevelGenerator.objectTiles = null;
            LevelGenerator.objectTilesTemplate = null;
            System.gc();
            // Arrays are indexed [x][y]; a zero width or height gives empty grids, and the tile
            // loops then read nothing.
            MainCanvas.levelMap = new int[width][height];
            LevelGenerator.objectTiles = new int[width][height];
            LevelGenerator.objectTilesTemplate = new int[width][height];
            for (int layer = 0; layer < layerCount; layer++)
            {
                switch(layer)
                {
                    case 0:
                        for (int x = 0; x < width; x++)
                            for (int y = 0; y < height; y++)
                            {
                                char tile = inputStream.readChar();
                                MainCanvas.levelMap[x][y] = tile;
                            }
                        break;
                    case 1:
                        for (int x = 0; x < width; x++)
                            for (int y = 0; y < height; y++)
                            {
                                char marker = inputStream.readChar();
                                // Zero means no object. A non-zero marker is stored two rows
                                // higher, so one read at (4, 5) lands at (4, 3), and markers in
                                // rows 0 and 1 are dropped.
                                if (marker != 0
                                    && y - 2 >= 0)
                                {
                                    LevelGenerator.objectTiles[x][y - 2] = marker;
                                    // Both object arrays receive the same marker at the same cell.
                                    LevelGenerator.objectTilesTemplate[x][y - 2]
                                        = marker;
                                }
                            }
                        break;
                }
            }
        }
        catch(Exception ex)
        {
            // A failure is only logged. If it comes before the header is read, the previous grids
            // stay untouched; after that, the new grids keep whatever was read before the failure.
            System.out.println("error loading level");
            System.out.println(ex.toString());
        }
        finally
        {
            // The stream opened above is closed on both the normal and the failing path, and an
            // error while closing is ignored.
            try
            {
                if (stream != null)
                    stream.close();
            }
            catch(Exception ex)
            {
            }
        }
    }
}
