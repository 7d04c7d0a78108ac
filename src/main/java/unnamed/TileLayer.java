/*
 * Draws a fixed 40 x 25 grid of 20 px tiles cut from one atlas image, scrolled by a camera offset.
 * setTile fills the grid with 1-based atlas cell ids, where 0 leaves a cell empty, and draw paints
 * only the cells that overlap the viewport, then restores the clip to the full viewport.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
    /**
     * Indexed [column][row]; each value is a 1-based atlas cell, and 0 marks an empty cell.
     */
    private int[][] tiles;
    private boolean visible;
    private int currentTile;

    TileLayer(Image tileAtlas, int startCol, int endCol, int startRow, int endRow, int slotStart, int slotEnd, int viewportWidth, int viewportHeight) {
        tileImage = tileAtlas;
        tiles = new int[40][25];
        tileWidth = 20;
        tileHeight = 20;
        // The number of 20 px cells in one atlas row, used to turn a tile id into an atlas
        // position.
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

    public final void setTile(int col, int row, int tileId) {
        // col must be 0 to 39 and row 0 to 24, or ArrayIndexOutOfBoundsException is thrown.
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
            // The camera is negated, so a column's screen x is col * 20 + camX.
            scrollX = -camX;
            scrollY = -camY;
            // range of tiles that intersect the viewport
            firstCol = scrollX / tileWidth - 1;
            firstRow = scrollY / tileHeight - 1;
            // One extra tile on each side covers partly visible cells before clamping to the map:
            // with camX = -50 and a 240 px wide view, scrollX is 50, columns 1 to 14 are drawn,
            // and column 1 starts at screen x -30.
            lastCol = (Math.abs(scrollX) + viewWidth) / tileWidth + 1;
            lastRow = (Math.abs(scrollY) + viewHeight) / tileHeight + 1;
            if (lastCol > mapColumns) {
                lastCol = mapColumns;
            }
            if (lastRow > mapRows) {
                lastRow = mapRows;
            }
            if (firstCol < 0) {
                firstCol = 0;
            }
            if (firstRow < 0) {
                firstRow = 0;
            }
            for (int i = firstRow; i < lastRow; i++) {
                for (int j = firstCol; j < lastCol; j++) {
                    currentTile = tiles[j][i];
                    if (currentTile != 0) {
                        // The clip is reset before every tile because clipRect only narrows the
                        // existing clip; without the reset, each later tile would be clipped to
                        // the previous one.
                        g.setClip(0, 0, viewWidth, viewHeight);
                        // Ids are 1-based: in a 100 px wide atlas (5 cells per row), id 7 maps to
                        // cell column 1, row 1, a pixel offset of (20, 20).
                        int tileX = (currentTile - 1) % tilesPerRow;
                        tileX *= 20;
                        int tileY = (currentTile - 1) / tilesPerRow;
                        tileY *= 20;
                        int screenX = j * tileWidth - scrollX;
                        int screenY = i * tileHeight - scrollY;
                        // draw one tile of the atlas through a clip window
                        g.clipRect(screenX, screenY, 20, 20);
                        // Shifting the whole atlas back by the cell offset puts the wanted cell
                        // under the clip window.
                        g.drawImage(tileImage, screenX - tileX, screenY - tileY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        // This runs even when the layer is hidden, so callers always get the clip back at the full
        // viewport.
        g.setClip(0, 0, viewWidth, viewHeight);
    }
}
