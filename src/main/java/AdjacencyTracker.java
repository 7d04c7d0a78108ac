/**
 * Keeps axis-aligned boxes in shared static arrays and reports on which sides one box overlaps or
 * touches the others. allocate sizes the arrays and must run first. setEntry then stores each box
 * as x, y, width and height, plus a coarse cell position of x / 20 and y / 20. findDirections
 * scans every stored entry and skips those whose cells are too far off. It sets flags in one
 * static four-slot array that every instance shares and that each call overwrites.
 */
public final class AdjacencyTracker {
   private static int[] bounds;
   private static int count;
   private static int base;
   private int curX;
   private int curY;
   private int curW;
   private int curH;
   private int nbX;
   private int nbY;
   private int nbW;
   private int nbH;
   private int absDx;
   private int absDy;
   private int dx;
   private int dy;
   private static int[] cells;
   private static boolean[] directions;

   static {
      bounds = null;
      base = 0;
      directions = new boolean[4];
   }

   /**
    * Replaces both arrays, so every earlier entry is lost; entries 0 to size - 1 must then be set
    * before findDirections reads them.
    */
   static final void allocate(int size) {
      count = size;
      bounds = null;
      System.gc();
      bounds = new int[size << 2];
      cells = new int[size << 1];
   }

   static final void setEntry(int entry, int x, int y, int width, int height) {
      base = entry << 2;
      bounds[base] = x;
      bounds[base + 1] = y;
      bounds[base + 2] = width;
      bounds[base + 3] = height;
      // Integer division: x = 45 gives cell 2, and x = -5 gives cell 0 because Java rounds toward
      // zero.
      cells[entry << 1] = x / 20;
      cells[(entry << 1) + 1] = y / 20;
   }

   // Only entries near enough to overlap are tested: within 1 cell plus 1 for every 20 px of the
   // larger size on each axis, so 2 cells for boxes of 20 to 39 px.
   final boolean[] findDirections(int entry) {
      base = entry << 2;
      this.curX = bounds[base];
      this.curY = bounds[base + 1];
      this.curW = bounds[base + 2];
      this.curH = bounds[base + 3];

      for(int direction = 0; direction < 4; ++direction) {
         directions[direction] = false;
      }

      for(int other = 0; other < count; ++other) {
         int reachX = 1 + Math.max(this.curW, bounds[(other << 2) + 2]) / 20;
         int reachY = 1 + Math.max(this.curH, bounds[(other << 2) + 3]) / 20;
         if(other != entry && cells[other << 1] >= cells[entry << 1] - reachX && cells[other << 1] <= cells[entry << 1] + reachX && cells[(other << 1) + 1] >= cells[(entry << 1) + 1] - reachY && cells[(other << 1) + 1] <= cells[(entry << 1) + 1] + reachY) {
            base = other << 2;
            this.nbX = bounds[base];
            this.nbY = bounds[base + 1];
            this.nbW = bounds[base + 2];
            this.nbH = bounds[base + 3];
            this.dx = this.curX - this.nbX;
            this.dy = this.curY - this.nbY;
            this.absDx = Math.abs(this.curX - this.nbX);
            this.absDy = Math.abs(this.curY - this.nbY);
            // The distance between top-left corners is compared with the size of the box that
            // starts first on each axis; the far edge counts.
            if(this.absDx <= (this.dx < 0 ? this.curW : this.nbW) && this.absDy <= (this.dy < 0 ? this.curH : this.nbH)) {
               // The axis with the larger corner distance decides, and a tie counts as horizontal.
               // Example: current box at (0, 0) and neighbour at (15, 5), both 20 by 20, give dx =
               // -15 and dy = -5; both are within 20, so slot 2 is set.
               if(this.absDx >= this.absDy) {
                  if(this.dx < 0) {
                     directions[2] = true;
                  }

                  if(this.dx >= 0) {
                     directions[3] = true;
                  }
               } else {
                  if(this.dy < 0) {
                     directions[0] = true;
                  }

                  if(this.dy >= 0) {
                     directions[1] = true;
                  }
               }
            }
         }
      }

      return directions;
   }
}
