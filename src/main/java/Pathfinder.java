// A* search over the collision grid; stepFrom records the direction from which each cell was reached.
final class Pathfinder {
   /**
    * Upper bounds for the grid: stepFrom covers 41 * 26 = 1066 cells, while gCost, openList, fCost
    * and pathBuffer get 1066 / 8 = 133 slots each.
    */
   private static int MAX_WIDTH = 41;
   private static int MAX_HEIGHT = 26;
   private static int gridWidth;
   private static int gridHeight;
   private static int cellCount;
   private static int[] gCost;
   private static int openCount;
   private static int currentIndex;
   private static int[] openList;
   /**
    * Per cell: -1 means unreached and 0 marks the start; otherwise it holds the sum of direction
    * codes for the step that last reached it. Any value above 0 marks a cell already reached,
    * whether open or closed.
    */
   private static byte[] stepFrom;
   /**
    * The direction codes are distinct bits, so a sum such as FROM_LEFT + FROM_ABOVE = 5 can be
    * told apart from every single code.
    */
   private static byte FROM_ABOVE;
   private static byte FROM_BELOW;
   private static byte FROM_LEFT;
   private static byte FROM_RIGHT;
   private static int[] fCost;
   private static boolean found;
   static int[] pathBuffer;
   private static int HEURISTIC_MANHATTAN;
   private static int HEURISTIC_DIAGONAL;
   private static int DIAGONAL_COST;
   private static int heuristic;
   static int pathLength;

   Pathfinder() {
   }

   static {
      gCost = new int[cellCount = MAX_WIDTH * MAX_HEIGHT / 8];
      openCount = 1;
      currentIndex = 0;
      openList = new int[cellCount];
      stepFrom = new byte[MAX_WIDTH * MAX_HEIGHT];
      FROM_ABOVE = 1;
      FROM_BELOW = 64;
      FROM_LEFT = 4;
      FROM_RIGHT = 16;
      fCost = new int[cellCount];
      found = false;
      pathBuffer = new int[cellCount];
      HEURISTIC_MANHATTAN = 1;
      HEURISTIC_DIAGONAL = 2;
      DIAGONAL_COST = 14;
      heuristic = HEURISTIC_MANHATTAN;
   }

   /**
    * Fixes the grid at 40 columns by 25 rows, inside the 41 by 26 bounds. Until it runs, gridWidth
    * is 0, the range check in findPath fails and findPath returns false.
    */
   public static void setGridSize(int width, int height) {
      gridWidth = 40;
      gridHeight = 25;
   }

   /**
    * Returns true and fills pathBuffer when the target can be reached from the start over walkable
    * cells. Returns false when either point lies outside the grid or the open list empties first.
    * Open entries live in the parallel arrays openList, gCost and fCost; closed cells are those
    * with stepFrom above 0 that are no longer in openList.
    */
   public static final boolean findPath(int startX, int startY, int targetX, int targetY) {
      System.gc();
      pathLength = 0;
      if(startX >= 0 && startY >= 0 && startX <= gridWidth - 1 && startY <= gridHeight - 1 && targetX >= 0 && targetY >= 0 && targetX <= gridWidth - 1 && targetY <= gridHeight - 1) {
         found = false;

         // Marks every grid cell unreached so that results of an earlier search cannot leak in.
         for(int cell = 0; cell <= gridWidth * gridHeight - 1; ++cell) {
            stepFrom[cell] = -1;
         }

         openCount = 1;
         currentIndex = 0;
         gCost[currentIndex] = 0;
         openList[currentIndex] = startY * gridWidth + startX;
         stepFrom[openList[currentIndex]] = 0;
         // Initial estimate, Manhattan times 10: start (2, 3) and target (5, 7) give (3 + 4) * 10
         // = 70.
         int distX = Math.abs(openList[0] % gridWidth - targetX);
         int distY = Math.abs(rowOf(openList[0]) - targetY);
         if(heuristic == HEURISTIC_MANHATTAN) {
            fCost[0] = (distX + distY) * 10;
         }

         if(heuristic == HEURISTIC_DIAGONAL) {
            if(distX > distY) {
               // Diagonal estimate: distX = 5 and distY = 2 give 3 * 10 + 2 * 14 = 58.
               fCost[0] = (distX - distY) * 10 + distY * DIAGONAL_COST;
            } else {
               fCost[0] = (distY - distX) * 10 + distX * DIAGONAL_COST;
            }
         }

         fCost[0] += gCost[0];

         while(!found) {
            currentIndex = 0;

            // Linear scan for the lowest f cost; the strict comparison keeps the earliest entry on
            // ties.
            for(int open = 0; open <= openCount - 1; ++open) {
               if(fCost[open] < fCost[currentIndex]) {
                  currentIndex = open;
               }
            }

            // These bounds keep neighbours inside the grid: a cell in column 0 gets minDx = 0, and
            // one in the last row gets maxDy = 0.
            int minDx;
            if(openList[currentIndex] % gridWidth <= 0) {
               minDx = 0;
            } else {
               minDx = -1;
            }

            int maxDx;
            if(openList[currentIndex] % gridWidth >= gridWidth - 1) {
               maxDx = 0;
            } else {
               maxDx = 1;
            }

            int minDy;
            if(rowOf(openList[currentIndex]) <= 0) {
               minDy = 0;
            } else {
               minDy = -1;
            }

            int maxDy;
            if(rowOf(openList[currentIndex]) >= gridHeight - 1) {
               maxDy = 0;
            } else {
               maxDy = 1;
            }

            for(int dx = minDx; dx <= maxDx; ++dx) {
               for(int dy = minDy; dy <= maxDy; ++dy) {
                  // Only the four orthogonal neighbours pass this test, so dx and dy are never
                  // both nonzero.
                  if(Math.abs(dx) != Math.abs(dy)) {
                     int nx = openList[currentIndex] % gridWidth + dx;
                     int ny = rowOf(openList[currentIndex]) + dy;
                     // The start cell is never re-entered, which keeps its stepFrom at 0 as the
                     // end marker for the walk back.
                     if((dx != 0 || dy != 0) && ny * gridWidth + nx != startY * gridWidth + startX) {
                        int walkable = 0;
                        // Grid values 0 and 3 are walkable; 1 and every other value leave walkable
                        // at 0. The grid is indexed column first, as [x][y].
                        if(CollisionMap.grid[nx][ny] == 0 || CollisionMap.grid[nx][ny] == 3) {
                           walkable = 1;
                        }

                        if(CollisionMap.grid[nx][ny] == 1) {
                           walkable = 0;
                        }

                        if(walkable != 0) {
                           int stepCost = 0;
                           if(dx != 0) {
                              stepCost += 10;
                           }

                           if(dy != 0) {
                              stepCost += 10;
                           }

                           if(stepCost == 20) {
                              stepCost = 14;
                           }

                           // A cell already reached is only updated if it is still open; closed
                           // cells are never reopened.
                           if(stepFrom[ny * gridWidth + nx] > 0) {
                              int inOpen = 0;
                              int open;

                              // If the cell is not found, open ends at openCount, but the && in
                              // the next test stops gCost[open] from being read.
                              for(open = 0; open <= openCount - 1; ++open) {
                                 if(openList[open] == ny * gridWidth + nx) {
                                    inOpen = 1;
                                    break;
                                 }
                              }

                              // A cheaper route replaces the cost, estimate and direction in
                              // place, and the entry keeps its slot in the list.
                              if(inOpen != 0 && gCost[currentIndex] + stepCost < gCost[open]) {
                                 gCost[open] = gCost[currentIndex] + stepCost;
                                 int hx = Math.abs(nx - targetX);
                                 int hy = Math.abs(ny - targetY);
                                 if(heuristic == HEURISTIC_MANHATTAN) {
                                    fCost[open] = (hx + hy) * 10;
                                 }

                                 if(heuristic == HEURISTIC_DIAGONAL) {
                                    if(hx > hy) {
                                       fCost[open] = (hx - hy) * 10 + hy * DIAGONAL_COST;
                                    } else {
                                       fCost[open] = (hy - hx) * 10 + hx * DIAGONAL_COST;
                                    }
                                 }

                                 fCost[open] += gCost[open];
                                 stepFrom[openList[open]] = 0;
                                 // The code records where the step came from: moving right (dx =
                                 // 1) means the cell was entered from its left, so the walk back
                                 // does --x.
                                 if(dx == 1) {
                                    stepFrom[openList[open]] += FROM_LEFT;
                                 }

                                 if(dx == -1) {
                                    stepFrom[openList[open]] += FROM_RIGHT;
                                 }

                                 if(dy == 1) {
                                    stepFrom[openList[open]] += FROM_ABOVE;
                                 }

                                 if(dy == -1) {
                                    stepFrom[openList[open]] += FROM_BELOW;
                                 }
                              }
                           } else {
                              // An unreached cell is appended to the end of the open list with its
                              // own cost and direction.
                              openList[openCount] = ny * gridWidth + nx;
                              gCost[openCount] = gCost[currentIndex] + stepCost;
                              int hx = Math.abs(nx - targetX);
                              int hy = Math.abs(ny - targetY);
                              if(heuristic == HEURISTIC_MANHATTAN) {
                                 fCost[openCount] = (hx + hy) * 10;
                              }

                              if(heuristic == HEURISTIC_DIAGONAL) {
                                 if(hx > hy) {
                                    fCost[openCount] = (hx - hy) * 10 + hy * DIAGONAL_COST;
                                 } else {
                                    fCost[openCount] = (hy - hx) * 10 + hx * DIAGONAL_COST;
                                 }
                              }

                              fCost[openCount] += gCost[openCount];
                              stepFrom[openList[openCount]] = 0;
                              if(dx == 1) {
                                 stepFrom[openList[openCount]] += FROM_LEFT;
                              }

                              if(dx == -1) {
                                 stepFrom[openList[openCount]] += FROM_RIGHT;
                              }

                              if(dy == 1) {
                                 stepFrom[openList[openCount]] += FROM_ABOVE;
                              }

                              if(dy == -1) {
                                 stepFrom[openList[openCount]] += FROM_BELOW;
                              }

                              ++openCount;
                           }
                        }
                     }
                  }
               }
            }

            if(!found) {
               // The target is recognised only after it has been taken as the cheapest entry and
               // expanded.
               if(openList[currentIndex] == targetY * gridWidth + targetX) {
                  found = true;
               }

               // One entry left means the current cell is the only open one, and it is removed
               // next, so the list would be empty. The search stops and fails unless this cell was
               // the target.
               if(openCount == 1) {
                  break;
               }

               // Removes the current entry by shifting later ones down one slot, which keeps the
               // three arrays aligned.
               for(int open = currentIndex + 1; open <= openCount - 1; ++open) {
                  gCost[open - 1] = gCost[open];
                  openList[open - 1] = openList[open];
                  fCost[open - 1] = fCost[open];
               }

               --openCount;
            }
         }

         if(!found) {
            return false;
         } else {
            // Each step records the current cell and then moves to its predecessor, so the target
            // is step 0 and the start itself is never recorded.
            int x = targetX;
            int y = targetY;
            int step = 0;

            // Walk back from the target to the start following the recorded directions.
            while(x != startX || y != startY) {
               if(stepFrom[y * gridWidth + x] == FROM_LEFT) {
                  recordStep(step, x, y);
                  --x;
               } else if(stepFrom[y * gridWidth + x] == FROM_LEFT + FROM_ABOVE) {
                  recordStep(step, x, y);
                  --x;
                  --y;
               } else if(stepFrom[y * gridWidth + x] == FROM_ABOVE) {
                  recordStep(step, x, y);
                  --y;
               } else if(stepFrom[y * gridWidth + x] == FROM_RIGHT + FROM_ABOVE) {
                  recordStep(step, x, y);
                  ++x;
                  --y;
               } else if(stepFrom[y * gridWidth + x] == FROM_RIGHT) {
                  recordStep(step, x, y);
                  ++x;
               } else if(stepFrom[y * gridWidth + x] == FROM_RIGHT + FROM_BELOW) {
                  recordStep(step, x, y);
                  ++x;
                  ++y;
               } else if(stepFrom[y * gridWidth + x] == FROM_BELOW) {
                  recordStep(step, x, y);
                  ++y;
               } else if(stepFrom[y * gridWidth + x] == FROM_LEFT + FROM_BELOW) {
                  recordStep(step, x, y);
                  --x;
                  ++y;
               }

               ++step;
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Row of a cell index. For non-negative cells this equals cell / gridWidth; for example, cell
    * 85 with width 40 gives (85 - 5) / 40 = 2.
    */
   private static int rowOf(int cell) {
      return (cell - cell % gridWidth) / gridWidth;
   }

   // Steps are stored from the end of the buffer backwards as x, y pairs; a longer path keeps the
   // cellCount / 2 steps next to the target.
   private static void recordStep(int step, int x, int y) {
      // With cellCount 133 the limit is 66 steps: step 0 writes x to slot 131 and y to slot 132,
      // step 65 writes slots 1 and 2, and slot 0 stays unused. Reading upward from slot cellCount
      // - 2 * pathLength gives the cells in order from beside the start to the target.
      if(step < cellCount >> 1) {
         pathBuffer[cellCount - (step << 1) - 1] = y;
         pathBuffer[cellCount - (step << 1) - 2] = x;
         ++pathLength;
      }
   }

   /**
    * Zeroes every slot of pathBuffer. pathLength is left as it is; findPath resets it.
    */
   static final void clearPath() {
      for(int cell = 0; cell < cellCount; ++cell) {
         pathBuffer[cell] = 0;
      }

   }
}
