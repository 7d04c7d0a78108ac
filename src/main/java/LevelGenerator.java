import java.util.Vector;

import javax.microedition.lcdui.Image;

/*
 * Builds the level from the map AssetLoader.loadMap reads (the twin of unnamed/LevelMap).
 * levelMap holds one code per cell:
 *   '#' wall (blocked), 'o' crate (blocked, drawn in objectLayer), ',' floor under a roof
 *   (cellTypes 1), anything else floor.
 * objectTiles holds the markers (loadMap moves them up 2 rows):
 *   '/' top-left cell of a 2x2 door (Enemies), '*' spawn point (spawnPoints),
 *   '+' spawn point at a door (altSpawnPoints), 'A' + type a MapObject of that type,
 *   'a' + type the same with the env's overlay (lightning, sparks, steam).
 * Spawn positions are flattened tile x, y pairs of Integer.
 */
public final class LevelGenerator
{
    public static int[][] objectTiles;
    public static int[][] objectTilesTemplate;
    // map size in pixels
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static boolean ready = false;
    public static TileMapRenderer mapLayer;
    public static TileMap objectLayer;
    // drawn over the units: topLayer while the player is in the open, bottomLayer under a roof
    public static TileMap topLayer;
    public static TileMap bottomLayer;
    public static MapObject[] objects = new MapObject[0];
    public static int[][] cellTypes;
    public static Vector spawnPoints = new Vector();
    public static Vector altSpawnPoints = new Vector();

    // 1-based tiles of the env sheet
    private static final int floorTile = 1;
    private static final int wallTile = 15;
    private static final int crateTile = 16;
    private static final int wallTopTile = 29;
    private static final int roofTile = 30;
    // cells of each MapObject type (types 9 and 10 do not exist)
    private static final int[] objectRows = {3, 2, 1, 2, 1, 1, 4, 3, 3, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 1, 2};
    private static final int[] objectCols = {1, 2, 1, 2, 1, 1, 2, 1, 1, 0, 0, 2, 2, 2, 2, 2, 2, 1, 2, 1, 1, 1, 1};

    // With blockObjects the bottom row of each map object blocks movement.
    public static final void generate(Image tiles, int env, int[][] levelMap, boolean blockObjects)
    {
        int columns = levelMap.length;
        int rows = levelMap[0].length;
        mapPixelWidth = columns * 20;
        mapPixelHeight = rows * 20;
        if (mapLayer == null)
            mapLayer = new TileMapRenderer();
        else
            mapLayer.reset(true);
        mapLayer.setTileSheet(tiles, 20, 20);
        mapLayer.allocateLayers(columns, rows);
        mapLayer.setViewport(MainCanvas.screenWidth, MainCanvas.screenHeight - 64, 0);
        objectLayer = new TileMap(tiles, 0, 0, mapPixelWidth, mapPixelHeight, columns, rows, MainCanvas.screenWidth, MainCanvas.screenHeight - 64);
        topLayer = new TileMap(tiles, 0, 0, mapPixelWidth, mapPixelHeight, columns, rows, MainCanvas.screenWidth, MainCanvas.screenHeight - 64);
        bottomLayer = new TileMap(tiles, 0, 0, mapPixelWidth, mapPixelHeight, columns, rows, MainCanvas.screenWidth, MainCanvas.screenHeight - 64);
        bottomLayer.setVisible(false);
        cellTypes = new int[columns][rows];
        CollisionMap.allocateGrid();

        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                switch (levelMap[x][y])
                {
                    case '#':
                        mapLayer.setTile(x, y, wallTile);
                        CollisionMap.setCell(x, y, 1);
                        // the top of a wall hides what stands just behind it
                        if (y > 0 && levelMap[x][y - 1] != '#')
                        {
                            topLayer.setTile(x, y - 1, wallTopTile);
                            bottomLayer.setTile(x, y - 1, wallTopTile);
                        }
                        break;
                    case 'o':
                        mapLayer.setTile(x, y, floorTile);
                        objectLayer.setTile(x, y, crateTile);
                        CollisionMap.setCell(x, y, 1);
                        break;
                    case ',':
                        mapLayer.setTile(x, y, floorTile);
                        topLayer.setTile(x, y, roofTile);
                        cellTypes[x][y] = 1;
                        break;
                    default:
                        mapLayer.setTile(x, y, floorTile);
                        break;
                }
            }
        }

        MapObject.resetCount();
        Vector found = new Vector();
        Vector doors = new Vector();
        spawnPoints = new Vector();
        altSpawnPoints = new Vector();
        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                int code = objectTiles[x][y];
                if (code == '/')
                {
                    doors.addElement(new Integer(x));
                    doors.addElement(new Integer(y));
                }
                else if (code == '*')
                {
                    spawnPoints.addElement(new Integer(x));
                    spawnPoints.addElement(new Integer(y));
                }
                else if (code == '+')
                {
                    altSpawnPoints.addElement(new Integer(x));
                    altSpawnPoints.addElement(new Integer(y));
                }
                else if (code >= 'A' && code <= 'W' && objectRows[code - 'A'] != 0)
                {
                    found.addElement(new MapObject(x, y, code - 'A', objectRows[code - 'A'], objectCols[code - 'A'], blockObjects, env));
                }
                else if (code >= 'a' && code <= 'w' && objectRows[code - 'a'] != 0)
                {
                    MapObject object = new MapObject(x, y, code - 'a', objectRows[code - 'a'], objectCols[code - 'a'], blockObjects, env);
                    switch (env)
                    {
                        case 1:
                            object.attachOverlay(AssetLoader.sprites[AssetLoader.spriteMap1Lightning], true);
                            break;
                        case 2:
                            object.attachOverlay(AssetLoader.sprites[AssetLoader.spriteMap2Sparks], true);
                            break;
                        case 3:
                            object.attachOverlay(AssetLoader.sprites[AssetLoader.spriteMap3Steam], false);
                            break;
                    }
                    found.addElement(object);
                }
            }
        }
        objects = new MapObject[found.size()];
        found.copyInto(objects);

        switch (env)
        {
            case 1:
                Enemies.init(env, doors.size() >> 1, AssetLoader.sprites[AssetLoader.spriteMap1Door], AssetLoader.images[AssetLoader.imageMap1Door1], AssetLoader.images[AssetLoader.imageMap1Door2]);
                break;
            case 2:
                Enemies.init(env, doors.size() >> 1, AssetLoader.sprites[AssetLoader.spriteMap2Door], AssetLoader.images[AssetLoader.imageMap2Door1], null);
                break;
            default:
                Enemies.init(env, doors.size() >> 1, AssetLoader.sprites[AssetLoader.spriteMap3Door], AssetLoader.images[AssetLoader.imageMap3Door1], AssetLoader.images[AssetLoader.imageMap3Door2]);
                break;
        }
        for (int i = 0; i < doors.size(); i += 2)
            Enemies.add(((Integer)doors.elementAt(i)).intValue(), ((Integer)doors.elementAt(i + 1)).intValue());
        System.gc();
        ready = true;
    }
}
