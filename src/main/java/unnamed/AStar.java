package unnamed;

/**
 * A* search over CollisionMap.grid with steps to the four neighbours; cells holding 0 or 3 can be
 * walked. stepFrom records, for each reached cell, the side it was reached from.
 */
final class AStar {
   private static final int MAX_WIDTH = 41;
   private static final int MAX_HEIGHT = 26;
   private static final int cellCount = MAX_WIDTH * MAX_HEIGHT / 8;
   private static final byte FROM_LEFT = 4;
   private static final byte FROM_RIGHT = 16;
   private static final byte FROM_ABOVE = 1;
   private static final byte FROM_BELOW = 64;
   private static int gridWidth;
   private static int gridHeight;
   private static int[] gCost = new int[cellCount];
   private static int[] fCost = new int[cellCount];
   private static int[] openList = new int[cellCount];
   private static int openCount;
   private static byte[] stepFrom = new byte[MAX_WIDTH * MAX_HEIGHT];
   /**
    * The path, stored from the end of the array backwards as x, y pairs: the target cell at
    * [cellCount - 2] and [cellCount - 1], the cell next to the start pathLength - 1 pairs lower; a
    * longer path keeps the cellCount / 2 steps next to the target.
    */
   static int[] path = new int[cellCount];
   static int pathLength;

   public static void init(int width, int height) {
      gridWidth = width;
      gridHeight = height;
   }

   public static final boolean findPath(int startX, int startY, int targetX, int targetY) {
      pathLength = 0;
      if(startX < 0 || startY < 0 || startX > gridWidth - 1 || startY > gridHeight - 1 || targetX < 0 || targetY < 0 || targetX > gridWidth - 1 || targetY > gridHeight - 1) {
         return false;
      }
      for(int cell = 0; cell < gridWidth * gridHeight; ++cell) {
         stepFrom[cell] = -1;
      }
      int start = startY * gridWidth + startX;
      int target = targetY * gridWidth + targetX;
      boolean found = false;
      openCount = 1;
      openList[0] = start;
      gCost[0] = 0;
      fCost[0] = (Math.abs(startX - targetX) + Math.abs(startY - targetY)) * 10;
      stepFrom[start] = 0;

      while(!found) {
         int current = 0;
         for(int open = 0; open < openCount; ++open) {
            if(fCost[open] < fCost[current]) {
               current = open;
            }
         }
         int cx = openList[current] % gridWidth;
         int cy = openList[current] / gridWidth;
         for(int side = 0; side < 4; ++side) {
            int dx = side == 0 ? 1 : side == 1 ? -1 : 0;
            int dy = side == 2 ? 1 : side == 3 ? -1 : 0;
            int nx = cx + dx;
            int ny = cy + dy;
            int cell = ny * gridWidth + nx;
            if(nx < 0 || ny < 0 || nx > gridWidth - 1 || ny > gridHeight - 1 || cell == start) {
               continue;
            }
            int value = CollisionMap.grid[nx][ny];
            if(value != 0 && value != 3) {
               continue;
            }
            byte from = side == 0 ? FROM_LEFT : side == 1 ? FROM_RIGHT : side == 2 ? FROM_ABOVE : FROM_BELOW;
            int g = gCost[current] + 10;
            int slot;
            if(stepFrom[cell] > 0) {
               // Already reached: it is taken over only if it is still open and this way is shorter.
               for(slot = 0; slot < openCount && openList[slot] != cell; ++slot) {
               }
               if(slot == openCount || g >= gCost[slot]) {
                  continue;
               }
            } else {
               slot = openCount++;
               openList[slot] = cell;
            }
            gCost[slot] = g;
            fCost[slot] = g + (Math.abs(nx - targetX) + Math.abs(ny - targetY)) * 10;
            stepFrom[cell] = from;
         }

         if(openList[current] == target) {
            found = true;
         }
         if(openCount == 1) {
            break;
         }
         for(int open = current + 1; open < openCount; ++open) {
            gCost[open - 1] = gCost[open];
            openList[open - 1] = openList[open];
            fCost[open - 1] = fCost[open];
         }
         --openCount;
      }

      if(!found) {
         return false;
      }
      // Walks back from the target to the start following the recorded sides.
      int x = targetX;
      int y = targetY;
      while(x != startX || y != startY) {
         if(pathLength < cellCount >> 1) {
            path[cellCount - (pathLength << 1) - 2] = x;
            path[cellCount - (pathLength << 1) - 1] = y;
            ++pathLength;
         }
         switch(stepFrom[y * gridWidth + x]) {
            case FROM_LEFT:
               --x;
               break;
            case FROM_RIGHT:
               ++x;
               break;
            case FROM_ABOVE:
               --y;
               break;
            case FROM_BELOW:
               ++y;
               break;
         }
      }
      return true;
   }

   static final void clearPath() {
      for(int cell = 0; cell < cellCount; ++cell) {
         path[cell] = 0;
      }
   }
}
