package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fixed 40 x 25 grid of 20 px tiles cut from one atlas image. Tiles are indexed [column][row].
 */
public final class TileLayer {

    private Image tileImage;
    private int tileWidth;
    private int tileHeight;
    private int tilesPerRow;
    private int mapColumns;
    private int mapRows;
    private int firstCol;
    private int firstRow;
    private int lastCol;
    private int lastRow;
    private int scrollX;
    private int scrollY;
    private int viewWidth;
    private int viewHeight;
    private int[][] tiles;
    private boolean visible;
    private int currentTile;

    TileLayer(Image tileAtlas, int startCol, int endCol, int startRow, int endRow, int slotStart, int slotEnd, int viewportWidth, int viewportHeight) {
        tileImage = tileAtlas;
        tiles = new int[40][25];
        tileWidth = 20;
        tileHeight = 20;
        // Atlas cells are read row-major, so the atlas width should be a multiple of 20 to keep
        // the cell columns aligned.
        tilesPerRow = tileAtlas.getWidth() / 20;
        tileAtlas.getHeight();
        scrollX = 0;
        scrollY = 0;
        viewWidth = viewportWidth;
        viewHeight = viewportHeight;
        mapColumns = 40;
        mapRows = 25;
        visible = true;
    }

    /**
     * col must be 0-39 and row 0-24. Tile id 0 means empty; id n draws atlas cell n - 1.
     */
    public final void setTile(int col, int row, int tileId) {
        tiles[col][row] = tileId;
    }

    public final void setVisible(boolean value) {
        visible = value;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void draw(Graphics g, int camX, int camY) {
        if (visible) {
            int targetX = camX;
            int targetY = camY;
            TileLayer self = this;
            scrollX = -targetX;
            scrollY = -targetY;
            // range of tiles that intersect the viewport
            self.firstCol = self.scrollX / self.tileWidth - 1;
            self.firstRow = self.scrollY / self.tileHeight - 1;
            self.lastCol = (Math.abs(self.scrollX) + self.viewWidth) / self.tileWidth + 1;
            self.lastRow = (Math.abs(self.scrollY) + self.viewHeight) / self.tileHeight + 1;
            // The range gets one extra tile on each side and is then clamped to the map; lastCol
            // and lastRow are exclusive. Example: camX = -45 gives scrollX 45 and firstCol 45 / 20
            // - 1 = 1, and column 2 lands at x = 40 - 45 = -5.
            if (self.lastCol > self.mapColumns) {
                self.lastCol = self.mapColumns;
            }
            if (self.lastRow > self.mapRows) {
                self.lastRow = self.mapRows;
            }
            if (self.firstCol < 0) {
                self.firstCol = 0;
            }
            if (self.firstRow < 0) {
                self.firstRow = 0;
            }
            for (int i = firstRow; i < lastRow; i++) {
                for (int j = firstCol; j < lastCol; j++) {
                    currentTile = tiles[j][i];
                    if (currentTile != 0) {
                        // clipRect intersects with the current clip, so the clip has to be reset
                        // for each tile. Otherwise each tile would be cut down by the previous
                        // tile's window.
                        g.setClip(0, 0, viewWidth, viewHeight);
                        Image src = tileImage;
                        // Example: with 8 cells per atlas row, id 11 is cell 10, which is column
                        // 2, row 1, at source (40, 20).
                        int tileX = (currentTile - 1) % tilesPerRow;
                        tileX *= 20;
                        int tileY = (currentTile - 1) / tilesPerRow;
                        tileY *= 20;
                        int screenX = j * tileWidth - scrollX;
                        int screenY = i * tileHeight - scrollY;
                        int clipX = screenX;
                        int clipY = screenY;
                        int clipW = 20;
                        int clipH = 20;
                        int srcX = tileX;
                        int srcY = tileY;
                        int anchor = 20;
                        Graphics gfx = g;
                        Image img = src;
                        int sx = srcX;
                        int sy = srcY;
                        // draw one tile of the atlas through a clip window
                        gfx.clipRect(clipX, clipY, clipW, clipH);
                        // Shifting the whole atlas back by the cell offset puts the wanted cell
                        // under the clip window. Anchor 20 is TOP | LEFT.
                        gfx.drawImage(img, clipX - sx, clipY - sy, anchor);
                    }
                }
            }
        }
        // This runs even when the layer is hidden, so later drawing always starts from the full
        // viewport clip.
        g.setClip(0, 0, viewWidth, viewHeight);
    }
}
