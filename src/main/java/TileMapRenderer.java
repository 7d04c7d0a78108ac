/*
 * Draws a scrolling tile map through an off-screen buffer slightly larger than the view, used as a
 * ring that wraps in both directions. The setup order matters: setTileSheet sets the 20 px tile
 * size, allocateLayers then sizes the map in tiles and pixels, setTile fills it, and setViewport
 * creates the buffer. Each of these steps divides or multiplies by values set in the one before.
 * paintView then keeps the buffer in step with the scroll offsets and copies the visible part to
 * the screen in up to four pieces. It redraws one tile column or row when it can and the whole
 * buffer otherwise.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TileMapRenderer {
   private int offsetX;
   private int offsetY;
   private int mapPixelWidth = 0;
   private int mapPixelHeight = 0;
   private int tileWidth = 0;
   private int tileHeight = 0;
   private int mapRows;
   private int mapCols;
   private Image[] tileImages;
   private int[] tilesPerRow;
   /**
    * One row-major array per layer, holding 1-based tile numbers; 0 means no tile, which leaves
    * the fill colour showing.
    */
   private short[][] tileLayers;
   private Image buffer;
   private Graphics bufferGraphics;
   /**
    * When false, paintView redraws the whole buffer; setViewport and large scroll jumps set it to
    * false.
    */
   private boolean bufferValid;
   /**
    * Pixel position in the ring buffer where the top-left visible tile starts.
    */
   private int bufferOffsetX;
   private int bufferOffsetY;
   private int bufferWidth;
   private int bufferHeight;
   /**
    * Scroll offset at which the buffer's first column starts, kept as a negated multiple of 20.
    */
   private int anchorX;
   private int anchorY;
   private int lastOffsetX;
   private int lastOffsetY;
   private int color;
   private int viewWidth = 0;
   private int viewHeight = 0;

   public TileMapRenderer() {
      this.tileImages = new Image[1];
      this.tilesPerRow = new int[1];
      this.tileLayers = new short[1][];
   }

   /**
    * Nulls every layer and tile sheet and zeroes the sizes, but keeps the one-slot arrays.
    * setTileSheet, allocateLayers and setViewport must therefore run again before painting.
    */
   public final void reset(boolean full) {
      int layer = this.tileLayers.length - 1;

      while(true) {
         if(layer < 0) {
            this.mapRows = 0;
            this.mapCols = 0;
            this.mapPixelHeight = 0;
            this.mapPixelWidth = 0;
            this.tileHeight = 0;
            this.tileWidth = 0;
            this.buffer = null;
            this.bufferGraphics = null;
            this.viewHeight = 0;
            this.viewWidth = 0;
            System.gc();
            return;
         }

         this.tileLayers[layer] = null;
         this.tileImages[layer] = null;
         --layer;
      }
   }

   public final void setTileSheet(Image sheet, int sheetTileWidth, int sheetTileHeight) {
      this.tileImages[0] = sheet;
      // Tiles are taken as 20 px squares, so a 160 px wide sheet holds 8 tiles per row.
      this.tilesPerRow[0] = sheet.getWidth() / 20;
      if(this.tileWidth == 0) {
         this.tileWidth = 20;
         this.tileHeight = 20;
      }

   }

   public final void setTile(int column, int row, int tile) {
      this.tileLayers[0][column + row * this.mapCols] = (short)tile;
   }

   public final void allocateLayers(int columns, int rows) {
      int layerCount = this.tileLayers.length;
      // The map is 40 by 25 tiles, which is 800 by 500 px with 20 px tiles. The pixel size is 0 if
      // no sheet was set first.
      this.mapCols = 40;
      this.mapRows = 25;
      int size = this.mapCols * this.mapRows;

      for(int layer = layerCount - 1; layer >= 0; --layer) {
         this.tileLayers[layer] = new short[size];
      }

      this.mapPixelWidth = this.mapCols * this.tileWidth;
      this.mapPixelHeight = this.mapRows * this.tileHeight;
   }

   public final void setViewport(int width, int height, int mode) {
      if(this.viewWidth != width || this.viewHeight != height) {
         this.viewWidth = width;
         this.viewHeight = height;
         // The buffer gets one extra tile on each axis, plus one more for a partial tile. A 176 by
         // 208 view gives 10 by 12 tiles, a 200 by 240 px buffer.
         this.bufferWidth = width / this.tileWidth + 1;
         if(width % this.tileWidth != 0) {
            ++this.bufferWidth;
         }

         this.bufferHeight = height / this.tileHeight + 1;
         if(height % this.tileHeight != 0) {
            ++this.bufferHeight;
         }

         this.buffer = null;
         this.bufferGraphics = null;
         System.gc();
         this.bufferWidth *= this.tileWidth;
         this.bufferHeight *= this.tileHeight;
         this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
         this.bufferGraphics = this.buffer.getGraphics();
         System.gc();
      }

      // Runs even when the size is unchanged, so every call forces a full redraw with fill colour
      // 0.
      this.color = 0;
      this.bufferValid = false;
   }

   public final void paintView(Graphics graphics, int viewX, int viewY, int clipWidth, int clipHeight, int scrollX, int scrollY) {
      this.offsetX = scrollX;
      this.offsetY = scrollY;
      int absX = Math.abs(this.offsetX);
      int absY = Math.abs(this.offsetY);
      int maxStepX = this.tileWidth * 2;
      int maxStepY = this.tileHeight * 2;
      // The buffer is a wrap-around ring; on small scrolls only the newly exposed
      // column and row are redrawn, larger jumps force a full redraw.
      update: {
         if(this.bufferValid && (this.lastOffsetX != this.offsetX || this.lastOffsetY != this.offsetY)) {
            int columnX = 0;
            int rowY = 0;
            int edges = 0;
            // The offset dropped. Once it passes one tile beyond the anchor, the oldest column is
            // reused for the new right-hand one; a drop of two tiles or more forces a full redraw.
            // Example with anchorX -40: a new offset of -62 passes -60 but not -80, so one column
            // is drawn, while -85 redraws everything.
            if(this.lastOffsetX > this.offsetX) {
               if(this.anchorX - this.tileWidth >= this.offsetX) {
                  if(this.anchorX - maxStepX >= this.offsetX) {
                     this.bufferValid = false;
                     break update;
                  }

                  edges = 1;
                  this.anchorX -= this.tileWidth;
                  columnX = this.bufferOffsetX;
                  this.bufferOffsetX += this.tileWidth;
                  if(this.bufferOffsetX == this.bufferWidth) {
                     this.bufferOffsetX = 0;
                  }
               }
            } else if(this.offsetX > this.anchorX) {
               if(this.offsetX - this.tileWidth >= this.anchorX) {
                  this.bufferValid = false;
                  break update;
               }

               edges = 2;
               this.anchorX += this.tileWidth;
               this.bufferOffsetX -= this.tileWidth;
               if(this.bufferOffsetX < 0) {
                  this.bufferOffsetX = this.bufferWidth - this.tileWidth;
               }

               columnX = this.bufferOffsetX;
            }

            if(this.lastOffsetY > this.offsetY) {
               if(this.anchorY - this.tileHeight >= this.offsetY) {
                  if(this.anchorY - maxStepY >= this.offsetY) {
                     this.bufferValid = false;
                     break update;
                  }

                  edges |= 4;
                  this.anchorY -= this.tileHeight;
                  rowY = this.bufferOffsetY;
                  this.bufferOffsetY += this.tileHeight;
                  if(this.bufferOffsetY == this.bufferHeight) {
                     this.bufferOffsetY = 0;
                  }
               }
            } else if(this.offsetY > this.anchorY) {
               if(this.offsetY - this.tileHeight >= this.anchorY) {
                  this.bufferValid = false;
                  break update;
               }

               edges |= 8;
               this.anchorY += this.tileHeight;
               this.bufferOffsetY -= this.tileHeight;
               if(this.bufferOffsetY < 0) {
                  this.bufferOffsetY = this.bufferHeight - this.tileHeight;
               }

               rowY = this.bufferOffsetY;
            }

            // The new column or row is drawn from the map position of the current scroll offset,
            // clipped to the map's right and bottom edges.
            if(edges != 0) {
               int tileX = absX / this.tileWidth;
               int tileY = absY / this.tileHeight;
               int mapIndex = tileX + tileY * this.mapCols;
               int bufferCols = this.bufferWidth / this.tileWidth;
               int bufferRows = this.bufferHeight / this.tileHeight;
               int cols = tileX + bufferCols <= this.mapCols ? bufferCols : this.mapCols - tileX;
               int rows = tileY + bufferRows <= this.mapRows ? bufferRows : this.mapRows - tileY;
               if((edges & 3) != 0) {
                  if((edges & 2) != 0) {
                     this.drawTiles(columnX, this.bufferOffsetY, 1, rows, mapIndex);
                  } else {
                     this.drawTiles(columnX, this.bufferOffsetY, 1, rows, mapIndex + cols - 1);
                  }
               }

               if((edges & 12) != 0) {
                  if((edges & 8) != 0) {
                     this.drawTiles(this.bufferOffsetX, rowY, cols, 1, mapIndex);
                  } else {
                     this.drawTiles(this.bufferOffsetX, rowY, cols, 1, mapIndex + (rows - 1) * this.mapCols);
                  }
               }
            }
         }
      }

      if(!this.bufferValid) {
         // Full redraw example: with an 800 px map, a 200 px buffer and startX 640, only (800 -
         // 640) / 20 = 8 columns remain to draw.
         int startX = Math.abs(this.offsetX);
         int cols;
         if(startX + this.bufferWidth > this.mapPixelWidth) {
            cols = (this.mapPixelWidth - startX) / this.tileWidth;
            if((this.mapPixelWidth - startX) % this.tileWidth != 0) {
               ++cols;
            }
         } else {
            cols = this.bufferWidth / this.tileWidth;
         }

         int startY = Math.abs(this.offsetY);
         int rows;
         if(startY + this.bufferHeight > this.mapPixelHeight) {
            rows = (this.mapPixelHeight - startY) / this.tileHeight;
            if((this.mapPixelHeight - startY) % this.tileHeight != 0) {
               ++rows;
            }
         } else {
            rows = this.bufferHeight / this.tileHeight;
         }

         this.bufferOffsetX = 0;
         this.bufferOffsetY = 0;
         this.drawTiles(0, 0, cols, rows, startX / this.tileWidth + startY / this.tileHeight * this.mapCols);
         this.lastOffsetX = this.offsetX;
         // The anchor snaps to a tile edge; for example, an offset of -45 gives -40.
         this.anchorX = -(Math.abs(this.lastOffsetX) / 20) * 20;
         this.lastOffsetY = this.offsetY;
         this.anchorY = -(Math.abs(this.lastOffsetY) / 20) * 20;
         this.bufferValid = true;
      }

      // If the view runs past the ring's end, the copy is split. Example: with a 200 px wide
      // buffer, origin 160 and absX % 20 = 5, srcX is 165. A 176 px view then copies 35 px from
      // there and the other 141 px from x 0.
      int srcX = this.bufferOffsetX + absX % 20;
      int srcY = this.bufferOffsetY + absY % 20;
      int wrapHeight = 0;
      int wrapWidth = 0;
      int firstWidth;
      if(srcX + this.viewWidth > this.bufferWidth) {
         firstWidth = this.bufferWidth - srcX;
         wrapWidth = this.viewWidth - firstWidth;
      } else {
         firstWidth = this.viewWidth;
      }

      int firstHeight;
      if(srcY + this.viewHeight > this.bufferHeight) {
         firstHeight = this.bufferHeight - srcY;
         wrapHeight = this.viewHeight - firstHeight;
      } else {
         firstHeight = this.viewHeight;
      }

      drawTileRegion(this.buffer, graphics, srcX, srcY, firstWidth, firstHeight, 0, 0);
      if(wrapWidth != 0) {
         drawTileRegion(this.buffer, graphics, 0, srcY, wrapWidth, firstHeight, 0 + firstWidth, 0);
      }

      if(wrapHeight != 0) {
         drawTileRegion(this.buffer, graphics, srcX, 0, firstWidth, wrapHeight, 0, 0 + firstHeight);
         if(wrapWidth != 0) {
            drawTileRegion(this.buffer, graphics, 0, 0, wrapWidth, wrapHeight, 0 + firstWidth, 0 + firstHeight);
         }
      }

      // Restores the caller's clip, which drawTileRegion changed.
      graphics.setClip(0, 0, clipWidth, clipHeight);
      this.lastOffsetX = this.offsetX;
      this.lastOffsetY = this.offsetY;
   }

   /**
    * Draws the whole buffer shifted so that (srcX, srcY) lands on (destX, destY), with the clip
    * limiting it to the given rectangle.
    */
   private static void drawTileRegion(Image image, Graphics graphics, int srcX, int srcY, int width, int height, int destX, int destY) {
      graphics.setClip(destX, destY, width, height);
      graphics.drawImage(image, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
   }

   private void fillRect(int x, int y, int width, int height) {
      this.bufferGraphics.fillRect(x, y, width, height);
   }

   /**
    * Redraws cols by rows tiles into the ring, starting at buffer pixel (x, y) and map index
    * mapIndex. cols and rows must be at least 1, because both loops test only after one pass.
    */
   private final void drawTiles(int x, int y, int cols, int rows, int mapIndex) {
      int wrapWidth = 0;
      int wrapHeight = 0;
      int width = cols * this.tileWidth;
      // The fill is split where the area crosses the ring's right or bottom edge.
      if(x + width > this.bufferWidth) {
         int fit = this.bufferWidth - x;
         wrapWidth = width - fit;
         width = fit;
      }

      int height = rows * this.tileHeight;
      if(y + height > this.bufferHeight) {
         int fit = this.bufferHeight - y;
         wrapHeight = height - fit;
         height = fit;
      }

      this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
      this.bufferGraphics.setColor(this.color);
      this.fillRect(x, y, width, height);
      if(wrapWidth != 0) {
         this.fillRect(0, y, wrapWidth, height);
      }

      if(wrapHeight != 0) {
         this.fillRect(x, 0, width, wrapHeight);
      }

      int layerCount = this.tileLayers.length;

      do {
         int remaining = cols;
         int tileX = x;

         do {
            // Clipping to one tile cell lets the whole sheet be drawn offset so that only the
            // wanted tile shows.
            this.bufferGraphics.setClip(tileX, y, this.tileWidth, this.tileHeight);

            for(int layer = layerCount - 1; layer >= 0; --layer) {
               int tile = this.tileLayers[layer][mapIndex];
               if(tile != 0) {
                  --tile;
                  // Tile numbers are 1-based: with 8 tiles per row, tile 11 is index 10, which is
                  // sheet column 2 and row 1, so the sheet is drawn 40 px left and 20 px up.
                  this.bufferGraphics.drawImage(this.tileImages[layer], tileX - tile % this.tilesPerRow[layer] * this.tileWidth, y - tile / this.tilesPerRow[layer] * this.tileHeight, Graphics.TOP | Graphics.LEFT);
               }
            }

            ++mapIndex;
            tileX += this.tileWidth;
            if(tileX == this.bufferWidth) {
               tileX = 0;
            }

            --remaining;
         } while(remaining != 0);

         // Skips the map columns outside the drawn span to reach the start of the next row.
         mapIndex += this.mapCols - cols;
         y += this.tileHeight;
         if(y == this.bufferHeight) {
            y = 0;
         }

         --rows;
      } while(rows != 0);

      this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
   }
}
