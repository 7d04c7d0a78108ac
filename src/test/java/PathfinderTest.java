/*
 * Builds a winding route longer than Pathfinder's buffer and checks that the steps the buffer
 * keeps end at the target and join up.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PathfinderTest {
   @Test
   public void aPathLongerThanTheBufferKeepsItsStepsUpToTheTarget() {
      // three walls with gaps at alternate ends: a winding route of more than 66 steps
      CollisionMap.grid = new int[40][25];
      // Walls at x 5 and 15 leave row 24 open, and the wall at x 10 leaves row 0 open. A route
      // from (2, 2) to (17, 2) therefore runs about 25 + 29 + 29 + 24, roughly 107 steps.
      for (int y = 0; y < 24; y++) {
         CollisionMap.grid[5][y] = 1;
         CollisionMap.grid[10][y + 1] = 1;
         CollisionMap.grid[15][y] = 1;
      }
      Pathfinder.setGridSize(40, 25);
      Pathfinder.clearPath();
      assertTrue(Pathfinder.findPath(2, 2, 17, 2));
      // The path is stored at the end of the buffer with the target in its last pair. Step k back
      // from the target sits at end - 2 - 2k, and a length of end / 2 means the buffer is full.
      int end = Pathfinder.pathBuffer.length;
      assertEquals(end / 2, Pathfinder.pathLength);
      assertEquals(17, Pathfinder.pathBuffer[end - 2]);
      assertEquals(2, Pathfinder.pathBuffer[end - 1]);
      for (int step = 1; step < Pathfinder.pathLength; step++) {
         int x = Pathfinder.pathBuffer[end - 2 - 2 * step];
         int y = Pathfinder.pathBuffer[end - 1 - 2 * step];
         assertEquals(0, CollisionMap.grid[x][y]);
         // Each kept cell must be free and exactly one cell across or up or down from the cell
         // after it, so no diagonal step and no jump.
         assertEquals(1, Math.abs(x - Pathfinder.pathBuffer[end - 2 * step]) + Math.abs(y - Pathfinder.pathBuffer[end + 1 - 2 * step]));
      }
   }
}
