/*
 * Draws a 40 x 25 tile map in which every tile has its own colour, and checks the picture after a
 * scroll. A map first drawn at 0 and then scrolled by 45 px must look the same as a fresh map
 * drawn straight at that scroll.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TileMapRendererTest {
   @BeforeClass
   public static void startPhone() throws Exception {
      LevelGeneratorTest.startOffScreen();
   }

   /** A 40 x 25 map whose every cell has a tile of its own colour. */
   private static TileMapRenderer colouredMap() {
      Image sheet = Image.createImage(40 * 20, 25 * 20);
      Graphics g = sheet.getGraphics();
      TileMapRenderer map = new TileMapRenderer();
      map.setTileSheet(sheet, 20, 20);
      map.allocateLayers(40, 25);
      for (int x = 0; x < 40; x++) {
         for (int y = 0; y < 25; y++) {
            // Each cell gets its own colour: red grows by 5 per column and green by 10 per row.
            g.setColor(x * 5, y * 10, 200);
            g.fillRect(x * 20, y * 20, 20, 20);
            // Tile numbers count from 1, so cell (x, y) uses the sheet's tile x + 40y, the one
            // painted in its own colour.
            map.setTile(x, y, x + y * 40 + 1);
         }
      }
      map.setViewport(100, 60, 0);
      return map;
   }

   private static int[] view(TileMapRenderer map, int scrollX, int scrollY) {
      Image screen = Image.createImage(100, 60);
      map.paintView(screen.getGraphics(), 0, 0, 100, 60, scrollX, scrollY);
      int[] pixels = new int[100 * 60];
      screen.getRGB(pixels, 0, 100, 0, 0, 100, 60);
      return pixels;
   }

   @Test
   public void aScrollOfTwoTilesInOneDrawShowsTheMapWhereItIs() {
      TileMapRenderer map = colouredMap();
      // The first draw at 0, 0 sets up the state that the next, scrolled draw starts from.
      view(map, 0, 0);
      // 45 px is two whole 20 px tiles plus 5 px, more than a one-tile scroll between two draws.
      // The fresh map has no earlier draw, so the two images can only match if the state from the
      // draw at 0, 0 leaves no trace.
      assertArrayEquals("right", view(colouredMap(), -45, 0), view(map, -45, 0));
      assertArrayEquals("down", view(colouredMap(), -45, -45), view(map, -45, -45));
   }
}
