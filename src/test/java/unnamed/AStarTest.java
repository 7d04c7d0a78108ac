/*
 * Runs AStar on hand-built CollisionMap grids indexed [x][y], 40 by 25 cells. One test checks a
 * detour around a wall, its length and its cells, and then that closing the gap leaves no path at
 * all. The other checks a route that is longer than the path array can hold. The path stores x,y
 * pairs with the target in the last two slots, so step n is read backwards from the end.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class AStarTest {
    @Test
    public void aPathGoesAroundAWallAndNoneGoesThroughIt() {
        CollisionMap.grid = new int[40][25];
        for (int y = 0; y < 24; y++)
            CollisionMap.grid[5][y] = 1;
        AStar.init(40, 25);
        assertTrue(AStar.findPath(2, 2, 8, 2));
        // down to the gap in row 24, through it and up again
        assertEquals(22 + 6 + 22, AStar.pathLength);
        int end = AStar.path.length;
        assertEquals(8, AStar.path[end - 2]);
        assertEquals(2, AStar.path[end - 1]);
        for (int step = 0; step < AStar.pathLength; step++) {
            int x = AStar.path[end - 2 - 2 * step];
            int y = AStar.path[end - 1 - 2 * step];
            assertEquals(0, CollisionMap.grid[x][y]);
        }
        // Counting from the target (8, 2), 22 steps up reach (8, 24); steps 23, 24 and 25 move
        // west to (5, 24), the gap in the wall.
        assertEquals(5, AStar.path[end - 2 - 2 * 25]);
        assertEquals(24, AStar.path[end - 1 - 2 * 25]);

        CollisionMap.grid[5][24] = 1;
        assertFalse(AStar.findPath(2, 2, 8, 2));
    }

    @Test
    public void aPathLongerThanTheArrayKeepsItsStepsUpToTheTarget() {
        // three walls with gaps at alternate ends: a winding route of more than 66 steps
        CollisionMap.grid = new int[40][25];
        for (int y = 0; y < 24; y++) {
            CollisionMap.grid[5][y] = 1;
            CollisionMap.grid[10][y + 1] = 1;
            CollisionMap.grid[15][y] = 1;
        }
        AStar.init(40, 25);
        assertTrue(AStar.findPath(2, 2, 17, 2));
        int end = AStar.path.length;
        // The step count equals the number of pairs the array holds, and the last pair is still
        // the target.
        assertEquals(end / 2, AStar.pathLength);
        assertEquals(17, AStar.path[end - 2]);
        assertEquals(2, AStar.path[end - 1]);
    }
}
