/*
 * Draws a scrolled window of a fixed 40 by 25 grid of 20-pixel tiles cut from one atlas image.
 * Cells are filled with setTile. render draws only the cells inside the view plus a one-tile
 * margin, clipping each tile to its cell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
  private Image tileset;
  private int   tileWidth,
                tileHeight,
                tilesPerRow;
  private int   mapColumns, mapRows;
  private int   firstColumn, firstRow,
                lastColumn, lastRow;
  private int   offsetX, offsetY;
  private int   viewWidth, viewHeight;
  private int   tiles[][];
  private boolean visible;
  private int currentTile;

  /**
   * Grid and tile sizes are set here to 40 by 25 and 20 pixels; only the atlas and the view size
   * are taken from the arguments.
   */
  TileMap(Image tileAtlas,
          int originX,
          int originY,
          int width,
          int height,
          int mapColumnCount,
          int mapRowCount,
          int viewW,
          int viewH)
  {
    tileset = tileAtlas;
    tiles = new int[40][25];
    tileWidth = 20;
    tileHeight = 20;
    // Atlas columns; tile ids count across the atlas row by row.
    tilesPerRow = tileAtlas.getWidth() / tileWidth;
    tileAtlas.getHeight();
    offsetX = 0;
    offsetY = 0;
    viewWidth = viewW;
    viewHeight = viewH;
    mapColumns = 40;
    mapRows = 25;
    visible = true;
  }

  public final void setTile(int column, int row, int tileId)
  {
    tiles[column][row] = tileId;
  }

  public final void setVisible(boolean state)
  {
    visible = state;
  }

  public final boolean isVisible()
  {
    return visible;
  }

  /**
   * Tiles are drawn shifted by the scroll. With scrollX -100 and a 240-pixel view, offsetX is 100
   * and columns 4 to 17 are drawn at -20 to 240 pixels, before clamping to the grid.
   */
  public final void render(Graphics graphics, int scrollX, int scrollY)
  {
    if (visible) {
      offsetX = -scrollX;
      offsetY = -scrollY;
      firstColumn = offsetX / tileWidth - 1;
      firstRow = offsetY / tileHeight - 1;
      lastColumn = (Math.abs(offsetX) + viewWidth) / tileWidth + 1;
      lastRow = (Math.abs(offsetY) + viewHeight) / tileHeight + 1;
      if (lastColumn > mapColumns)
        lastColumn = mapColumns;
      if (lastRow > mapRows)
        lastRow = mapRows;
      if (firstColumn < 0)
        firstColumn = 0;
      if (firstRow < 0)
        firstRow = 0;
      for (int row = firstRow; row < lastRow; row++) {
        for (int column = firstColumn; column < lastColumn; column++) {
          currentTile = tiles[column][row];
          // Id 0 is empty. Id n uses atlas cell n-1, so with 8 tiles per row, id 11 reads from
          // (40, 20).
          if (currentTile != 0) {
            // The clip is reset and then narrowed to the cell, so drawing the whole atlas offset
            // by the source position shows just that tile.
            graphics.setClip(0, 0, viewWidth, viewHeight);
            int sourceX = ((currentTile - 1) % tilesPerRow) * tileWidth;
            int sourceY = ((currentTile - 1) / tilesPerRow) * tileHeight;
            int destX = column * tileWidth - offsetX;
            int destY = row * tileHeight - offsetY;
            graphics.clipRect(destX, destY, tileWidth, tileHeight);
            graphics.drawImage(tileset, destX - sourceX, destY - sourceY, Graphics.TOP | Graphics.LEFT);
          }
        }
      }
    }
    // Leaves the full view clip set, even when the map is hidden.
    graphics.setClip(0, 0, viewWidth, viewHeight);
  }
}
