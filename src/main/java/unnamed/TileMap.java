/*
 * Renders a scrolling tile map through an off-screen image that serves as a circular buffer, one
 * tile larger than the view on each axis. setTileset fixes the 20-pixel tile size and must run
 * before allocate, which builds the 40 by 25 map, and before setViewSize, which creates the buffer
 * and marks it for a full redraw. draw either rebuilds the whole buffer or, when the scroll
 * crossed one tile boundary, uses redrawTiles to redraw only the column or row of tiles that
 * wrapped in. It then copies the buffer to the screen in up to four clipped pieces, which hides
 * the wrap seam. Map positions come from absolute scroll values, and origins are stored negated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TileMap {

    private int scrollX;
    private int scrollY;

    private int mapPixelWidth = 0;
    private int mapPixelHeight = 0;
    private int tileWidth = 0;
    private int tileHeight = 0;

    private int rows;
    private int cols;
    private Image tileImages[];
    private int tilesPerRow[];
    private short tileLayers[][];

    /**
     * Off-screen circular buffer whose size is a whole number of tiles.
     */
    private Image buffer;
    private Graphics bufferGraphics;

    /**
     * False until the buffer holds the tiles for the current origin. setViewSize and large scroll
     * jumps clear it, which forces a full redraw.
     */
    private boolean bufferValid;

    /**
     * Pixel position inside the buffer of the top-left visible map tile. It moves by one tile and
     * wraps as the view scrolls, so the buffer content never has to be shifted.
     */
    private int bufferTileX;
    private int bufferTileY;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Scroll position rounded to a whole tile and negated, marking where the buffer content starts
     * on the map. For example, scrollX -45 gives -40.
     */
    private int originX;
    private int originY;

    /**
     * Scroll of the previous draw call, used to tell the scroll direction.
     */
    private int lastScrollX;
    private int lastScrollY;

    /**
     * Colour used to clear tiles before they are drawn; setViewSize resets it to 0.
     */
    private int paintColor;
    private int viewWidth;
    private int viewHeight;

    /**
     * Each array has a single slot, so the map has one layer.
     */
    TileMap() {
        viewWidth = 0;
        viewHeight = 0;
        tileImages = new Image[1];
        tilesPerRow = new int[1];
        tileLayers = new short[1][];
    }

    /**
     * With viewWidth back at 0, the next setViewSize call builds a new buffer. tileWidth also
     * returns to 0, so setTileset must run again before allocate or setViewSize.
     */
    public final void reset(boolean allocate) {
        for (int layer = tileLayers.length - 1; layer >= 0; --layer) {
            tileLayers[layer] = null;
            tileImages[layer] = null;
        }

        rows = 0;
        cols = 0;
        mapPixelHeight = 0;
        mapPixelWidth = 0;
        tileHeight = 0;
        tileWidth = 0;

        buffer = null;
        bufferGraphics = null;

        viewHeight = 0;
        viewWidth = 0;
        System.gc();

    }

    // Sets the tileset image of the first layer; tiles are 20 x 20 pixels.
    public final void setTileset(Image img, int startTile, int layer) {
        // Only layer 0 is set; the startTile and layer arguments do not pick the slot.
        tileImages[0] = img;

        // Example: a 160-pixel-wide image holds 8 tiles per row.
        tilesPerRow[0] = img.getWidth() / 20;

        // Only the first tileset after construction or reset sets the tile size.
        if (tileWidth == 0) {
            tileWidth = 20;
            tileHeight = 20;
        }
    }

    /*
     * Sets the tile at the specified tile coordinates on the first layer.
     */
    public final void setTile(int tileX, int tileY, int idx) {
        // Row-major index: tile (3, 2) on the 40-column map is slot 83. allocate must have run
        // first so that the layer array exists.
        tileLayers[0][tileX + tileY * cols] = (short) idx;
    }

    /**
     * Allocates a map of 40 x 25 tiles on every layer; the arguments are
     * ignored. setTileset() must be called before this method so that the
     * tile size is known.
     */
    public final void allocate(int tileCount, int layerCount) {
        // Each layer gets a fresh array of 1000 zeros, and redrawTiles treats 0 as an empty cell.
        layerCount = tileLayers.length;
        int cols = this.cols = 40;
        int rows = this.rows = 25;

        tileCount = cols * rows;

        for (int layer = layerCount - 1; layer >= 0; --layer) {
            tileLayers[layer] = new short[tileCount];
        }

        mapPixelWidth = cols * tileWidth;
        mapPixelHeight = rows * tileHeight;
    }

    // Sets the size in pixels of the viewport into the map.
    public final void setViewSize(int viewWidth, int viewHeight, int type) {

        // The buffer is rebuilt only when the size changes; otherwise only the redraw state below
        // is reset.
        if (this.viewWidth != viewWidth || this.viewHeight != viewHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;

            // This divides by tileWidth, so setTileset must come first. Each axis gets the view in
            // tiles, rounded up, plus one spare tile. A 176 by 208 view with 20-pixel tiles gives
            // 10 by 12 tiles, a 200 by 240 image.
            bufferWidth = viewWidth / tileWidth;
            if (viewWidth % tileWidth != 0) {
                ++bufferWidth;
            }
            bufferWidth += 1;

            bufferHeight = viewHeight / tileHeight;
            if (viewHeight % tileHeight != 0) {
                ++bufferHeight;
            }
            bufferHeight += 1;

            // The old buffer is released and collected before the new image is allocated.
            buffer = null;
            bufferGraphics = null;
            System.gc();

            bufferWidth *= tileWidth;
            bufferHeight *= tileHeight;

            buffer = Image.
                    createImage(bufferWidth, bufferHeight);
            bufferGraphics = buffer.getGraphics();
            System.gc();

        }

        paintColor = 0;
        // Makes the next draw fill the whole buffer.
        bufferValid = false;
    }

    // Renders the tile map to the specified graphics context.
    public final void draw(Graphics g, int clipX, int clipY, int clipWidth,
                              int clipHeight, int scrollX, int scrollY) {
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        int mx = Math.abs(scrollX);
        int my = Math.abs(scrollY);

        // A move of two tiles or more in one call is not done incrementally.
        int maxStepX = tileWidth * 2;
        int maxStepY = tileHeight * 2;

        // The incremental path runs only when the buffer is valid and the scroll changed. Breaking
        // out with bufferValid false falls through to the full redraw below.
        update:
        if (bufferValid && (lastScrollX != this.scrollX ||
                          lastScrollY != this.scrollY)) {

            int updateArea = 0;

            int xToDraw = 0;
            int yToDraw = 0;

            // With negative scroll, a falling scrollX moves further into the map. Once a tile
            // boundary past the origin is crossed, the origin moves one tile, and the buffer
            // column that scrolled out at the left (the old bufferTileX) is reused for the new
            // right column.
            if (lastScrollX > this.scrollX) {
                if (originX - tileWidth >= this.scrollX) {
                    // Scrolled too far for an incremental update.
                    if (originX - maxStepX >= this.scrollX) {
                        bufferValid = false;
                        break update;
                    }
                    updateArea |= 1;
                    originX -= tileWidth;
                    xToDraw = bufferTileX;
                    bufferTileX += tileWidth;
                    if (bufferTileX == bufferWidth) {
                        bufferTileX = 0;
                    }
                }
            } else if (this.scrollX > originX) {
                // Scrolling back toward zero moves the origin back one tile. A move a full tile
                // past the origin forces a full redraw. The column before bufferTileX, wrapping to
                // the buffer's last column, receives the new left map column.
                if (this.scrollX - tileWidth >= originX) {
                    bufferValid = false;
                    break update;
                }
                updateArea |= 2;
                originX += tileWidth;
                bufferTileX -= tileWidth;
                if (bufferTileX < 0) {
                    bufferTileX = bufferWidth - tileWidth;
                }
                xToDraw = bufferTileX;
            }

            // Mirrors the horizontal case, using flags 4 and 8 and bufferTileY.
            if (lastScrollY > this.scrollY) {
                if (originY - tileHeight >= this.scrollY) {
                    if (originY - maxStepY >= this.scrollY) {
                        bufferValid = false;
                        break update;
                    }
                    updateArea |= 4;
                    originY -= tileHeight;
                    yToDraw = bufferTileY;
                    bufferTileY += tileHeight;
                    if (bufferTileY == bufferHeight) {
                        bufferTileY = 0;
                    }
                }
            } else if (this.scrollY > originY) {
                if (this.scrollY - tileHeight >= originY) {
                    bufferValid = false;
                    break update;
                }
                updateArea |= 8;
                originY += tileHeight;
                bufferTileY -= tileHeight;
                if (bufferTileY < 0) {
                    bufferTileY = bufferHeight - tileHeight;
                }
                yToDraw = bufferTileY;
            }

            // Flag bits: 1 is a new right column, 2 a new left column, 4 a new bottom row and 8 a
            // new top row.
            if (updateArea != 0) {
                // Map tile now at the view's top-left; for example, an absolute scrollX of 65
                // gives column 3.
                int offsetX = mx / tileWidth;
                int offsetY = my / tileHeight;
                int tileIdx = offsetX + offsetY * cols;

                int width = bufferWidth / tileWidth;
                int height = bufferHeight / tileHeight;

                // The strip is shortened at the map's right or bottom edge.
                if (offsetX + width > cols) {
                    width = cols - offsetX;
                }

                if (offsetY + height > rows) {
                    height = rows - offsetY;
                }

                // A left column starts at tileIdx; a right column starts width - 1 tiles further
                // on, at the view's last map column.
                if ((updateArea & 3) != 0) {

                    if ((updateArea & 2) != 0) {
                        redrawTiles(xToDraw, bufferTileY, 1, height,
                                    tileIdx);
                    } else {
                        redrawTiles(xToDraw, bufferTileY, 1, height,
                                    tileIdx + width - 1);
                    }
                }

                // A top row starts at tileIdx; a bottom row starts height - 1 map rows further
                // down.
                if ((updateArea & 12) != 0) {

                    if ((updateArea & 8) != 0) {
                        redrawTiles(bufferTileX, yToDraw, width, 1,
                                    tileIdx);
                    } else {
                        redrawTiles(bufferTileX, yToDraw, width, 1,
                                    tileIdx + (height - 1) * cols);
                    }
                }
            }
        }


        if (!bufferValid) // Not valid, new area.
        {
            int width;
            // Near the map edge, only the remaining map pixels are drawn, rounded up to whole
            // tiles. A map 800 pixels wide with an absolute scrollX of 650 and a 200-pixel buffer
            // leaves 150 pixels, which is 8 tiles.
            if (Math.abs(scrollX) + bufferWidth <= mapPixelWidth) {
                width = bufferWidth / tileWidth;
            } else {
                width = (mapPixelWidth - Math.abs(scrollX)) / tileWidth;

                if ((mapPixelWidth - Math.abs(scrollX)) % tileWidth != 0) {
                    width++;
                }
            }

            int height;
            if (Math.abs(scrollY) + bufferHeight <= mapPixelHeight) {
                height = bufferHeight / tileHeight;
            } else {
                height = (mapPixelHeight - Math.abs(scrollY)) / tileHeight;

                if ((mapPixelHeight - Math.abs(scrollY)) % tileHeight != 0) {
                    height++;
                }
            }

            // A full redraw restarts the circular buffer at its corner.
            bufferTileX = 0;
            bufferTileY = 0;

            redrawTiles(0, 0, width, height,
                                   Math.abs(scrollX) / tileWidth +
                            Math.abs(scrollY) / tileHeight * cols);

            originX = this.lastScrollX = scrollX;
            // Rounds toward zero to a multiple of the fixed 20-pixel tile size, then negates.
            originX = -(Math.abs(originX) / 20) * 20;

            originY = this.lastScrollY = scrollY;
            originY = -(Math.abs(originY) / 20) * 20;

            bufferValid = true;
        }

        // Where the view's left and top edges fall in the buffer: the tile position plus the
        // pixels into the current tile.
        int offsetX = bufferTileX + mx % 20;
        int offsetY = bufferTileY + my % 20;

        int width = viewWidth;
        int height = viewHeight;

        int left = 0;
        int top = 0;

        // Whatever runs past the buffer's right edge wraps to buffer x 0. With a 200-pixel buffer,
        // offsetX 185 and a 176-pixel view, 15 pixels come from the end of the buffer and 161 from
        // its start.
        if (offsetX + viewWidth > bufferWidth) {
            width = bufferWidth - offsetX;
            left = viewWidth - width;
        }

        if (offsetY + viewHeight > bufferHeight) {
            height = bufferHeight - offsetY;
            top = viewHeight - height;
        }

        int x = 0;
        int y = 0;

        // The view is rebuilt from the main piece, the wrapped right part, the wrapped bottom part
        // and the bottom-right corner.
        drawImageClipped(buffer, g, offsetX, offsetY, width,
                         height, x, y);

        if (left != 0) {
            drawImageClipped(buffer, g, 0, offsetY, left,
                             height, width + x, y);
        }

        if (top != 0) {
            drawImageClipped(buffer, g, offsetX, 0, width,
                             top, x, y + height);
            if (left != 0) {
                drawImageClipped(buffer, g, 0, 0, left, top,
                                 width + x, y + height);
            }
        }

        g.setClip(0, 0, clipWidth, clipHeight);

        // Kept so the next call can tell the scroll direction.
        this.lastScrollX = this.scrollX;
        this.lastScrollY = this.scrollY;

    } // end draw(Graphics) method

    /**
     * Shows the source rectangle at the destination by clipping to the destination and drawing the
     * whole image offset by the source position.
     */
    private static void drawImageClipped(Image img, Graphics g, int srcX,
                                         int srcY, int width, int height,
                                         int destX, int destY) {
        g.setClip(destX, destY, width, height);
        g.drawImage(img, destX - srcX, destY - srcY,
                    Graphics.LEFT | Graphics.TOP);
    }

    private void fillRect(int destX, int destY, int width, int height) {
        bufferGraphics.fillRect(destX, destY, width, height);
    }

    /**
     * Draws a block of tiles into the buffer at a pixel position, starting from map index tileIdx,
     * with positions wrapping at the buffer edges. tiles and height must be at least 1, because
     * both do-while loops run their body before testing the count.
     */
    private final void redrawTiles(int destX, int destY, int tiles, int height,
                                   int tileIdx) {
        int wrapLeft = 0;
        int wrapUp = 0;

        int fillWidth = tiles * tileWidth;
        if (destX + fillWidth > bufferWidth) {
            // The part of the block beyond the right or bottom edge is cleared again at x 0 or y
            // 0.
            wrapLeft = destX + fillWidth - bufferWidth;
            fillWidth = bufferWidth - destX;
        }

        int fillHeight = height * tileHeight;
        if (destY + fillHeight > bufferHeight) {
            wrapUp = destY + fillHeight - bufferHeight;
            fillHeight = bufferHeight - destY;
        }

        /*
         * Clear the area to be redrawn with paintColor, including the parts
         * that wrap around the buffer edges.
         */
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
        bufferGraphics.setColor(paintColor);
        fillRect(destX, destY, fillWidth, fillHeight);
        if (wrapLeft != 0) {
            fillRect(0, destY, wrapLeft, fillHeight);
        }
        if (wrapUp != 0) {
            fillRect(destX, 0, fillWidth, wrapUp);
        }

        int tileIdxSource = 0;

        int ty = destY;
        int numLayers = tileLayers.length;
        do {
            int numTiles = tiles;
            int tx = destX;
            do {
                // Figure out which tile should be drawn at the current origin
                // point.
                bufferGraphics.setClip(tx, ty, tileWidth,
                                       tileHeight);
                // Layers are drawn from last to first, so layer 0 ends up on top.
                for (int layer = numLayers - 1; layer >= 0; --layer) {
                    // A stored 0 means no tile; any other value is the tileset index plus one.
                    // With 8 tiles per row, value 11 gives index 10, which is source (40, 20).
                    if ((tileIdxSource = tileLayers[layer][tileIdx]) !=
                            0) {
                        --tileIdxSource;
                        int srcX = (tileIdxSource % tilesPerRow[layer]) *
                                tileWidth;
                        int srcY = (tileIdxSource / tilesPerRow[layer]) *
                                tileHeight;
                        // The clip set above limits the whole tileset image to this one cell.
                        bufferGraphics.drawImage(tileImages[layer], tx - srcX,
                                ty - srcY, Graphics.LEFT | Graphics.TOP);
                    }
                }

                tileIdx++;

                // Advance the origin to the next tile.
                tx += tileWidth;
                // Exact equality holds because positions advance by whole tiles and the buffer
                // sizes are tile multiples.
                if (tx == bufferWidth) {
                    tx = 0; // Wrap.
                }
            }
            while (--numTiles != 0); // Repeat for the next tile.

            // Advance the tile index and the origin to the next row.
            tileIdx += cols - tiles;
            ty += tileHeight;
            if (ty == bufferHeight) {
                ty = 0; // Wrap.
            }
        }
        while (--height != 0); // Repeat for each row of tiles.

        // Reset the clip to the whole buffer.
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
    }

}
