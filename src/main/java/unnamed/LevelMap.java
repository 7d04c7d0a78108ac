package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/*
 * Builds the level from the map Resources.loadMap reads (the twin of the touch version's
 * LevelGenerator). The grid (MainCanvas.tileGrid) holds one code per cell:
 *   '#' wall (blocked), 'o' crate (blocked, drawn in foreground), ',' floor under a roof
 *   (layerGrid 1), anything else floor.
 * objectTiles holds the markers (loadMap moves them up 2 rows):
 *   '/' top-left cell of a 2x2 door (TileMarker), '*' spawn point (spawnPoints),
 *   '+' spawn point at a door (altSpawnPoints), 'A' + type an AnimatedTile of that type,
 *   'a' + type the same with the env's overlay (lightning, sparks, steam).
 * Spawn points are flattened tile x, y pairs of Integer.
 */
public final class LevelMap
{
    public static int[][] objectTiles;
    public static int[][] wallTiles;
    public static int[][] layerGrid;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static boolean ready = false;
    public static TileMap background;
    public static TileLayer foreground;
    // drawn over the units: topLayer while the player is in the open, bottomLayer under a roof
    public static TileLayer topLayer;
    public static TileLayer bottomLayer;
    public static AnimatedTile[] objects = new AnimatedTile[0];
    public static Vector spawnPoints = new Vector();
    public static Vector altSpawnPoints = new Vector();

    // 1-based tiles of the env sheet
    private static final int floorTile = 1;
    private static final int wallTile = 15;
    private static final int crateTile = 16;
    private static final int wallTopTile = 29;
    private static final int roofTile = 30;
    // cells of each AnimatedTile type (types 9 and 10 do not exist)
    private static final int[] objectRows = {3, 2, 1, 2, 1, 1, 4, 3, 3, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 1, 2};
    private static final int[] objectCols = {1, 2, 1, 2, 1, 1, 2, 1, 1, 0, 0, 2, 2, 2, 2, 2, 2, 1, 2, 1, 1, 1, 1};

    // With blockObjects the bottom row of each animated tile blocks movement.
    public static final void load(Image tiles, int env, int[][] grid, boolean blockObjects)
    {
        int columns = grid.length;
        int rows = grid[0].length;
        wallTiles = grid;
        mapPixelWidth = columns * 20;
        mapPixelHeight = rows * 20;
        if (background == null)
            background = new TileMap();
        else
            background.reset(true);
        background.setTileset(tiles, 0, 0);
        background.allocate(columns * rows, 1);
        background.setViewSize(MainCanvas.canvasWidth, MainCanvas.canvasHeight - 64, 0);
        foreground = new TileLayer(tiles, 0, columns, 0, rows, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight - 64);
        topLayer = new TileLayer(tiles, 0, columns, 0, rows, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight - 64);
        bottomLayer = new TileLayer(tiles, 0, columns, 0, rows, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight - 64);
        bottomLayer.setVisible(false);
        layerGrid = new int[columns][rows];
        CollisionMap.createGrid();

        for (int x = 0; x < columns; x++)
        {
            for (int y = 0; y < rows; y++)
            {
                switch (grid[x][y])
                {
                    case '#':
                        background.setTile(x, y, wallTile);
                        CollisionMap.setCell(x, y, 1);
                        // the top of a wall hides what stands just behind it
                        if (y > 0 && grid[x][y - 1] != '#')
                        {
                            topLayer.setTile(x, y - 1, wallTopTile);
                            bottomLayer.setTile(x, y - 1, wallTopTile);
                        }
                        break;
                    case 'o':
                        background.setTile(x, y, floorTile);
                        foreground.setTile(x, y, crateTile);
                        CollisionMap.setCell(x, y, 1);
                        break;
                    case ',':
                        background.setTile(x, y, floorTile);
                        topLayer.setTile(x, y, roofTile);
                        layerGrid[x][y] = 1;
                        break;
                    default:
                        background.setTile(x, y, floorTile);
                        break;
                }
            }
        }

        AnimatedTile.resetCount();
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
                    found.addElement(new AnimatedTile(x, y, code - 'A', false, false, objectRows[code - 'A'], objectCols[code - 'A'], blockObjects, objectCols[code - 'A'], env));
                }
                else if (code >= 'a' && code <= 'w' && objectRows[code - 'a'] != 0)
                {
                    AnimatedTile tile = new AnimatedTile(x, y, code - 'a', false, false, objectRows[code - 'a'], objectCols[code - 'a'], blockObjects, objectCols[code - 'a'], env);
                    switch (env)
                    {
                        case 1:
                            tile.attachOverlay(Resources.sprites[Resources.spriteMap1Lightning], true);
                            break;
                        case 2:
                            tile.attachOverlay(Resources.sprites[Resources.spriteMap2Sparks], true);
                            break;
                        case 3:
                            tile.attachOverlay(Resources.sprites[Resources.spriteMap3Steam], false);
                            break;
                    }
                    found.addElement(tile);
                }
            }
        }
        objects = new AnimatedTile[found.size()];
        found.copyInto(objects);

        switch (env)
        {
            case 1:
                TileMarker.init(env, doors.size() >> 1, Resources.sprites[Resources.spriteMap1Door], Resources.images[Resources.imageMap1Door1], Resources.images[Resources.imageMap1Door2]);
                break;
            case 2:
                TileMarker.init(env, doors.size() >> 1, Resources.sprites[Resources.spriteMap2Door], Resources.images[Resources.imageMap2Door1], null);
                break;
            default:
                TileMarker.init(env, doors.size() >> 1, Resources.sprites[Resources.spriteMap3Door], Resources.images[Resources.imageMap3Door1], Resources.images[Resources.imageMap3Door2]);
                break;
        }
        for (int i = 0; i < doors.size(); i += 2)
            TileMarker.add(((Integer)doors.elementAt(i)).intValue(), ((Integer)doors.elementAt(i + 1)).intValue());
        System.gc();
        ready = true;
    }
}
