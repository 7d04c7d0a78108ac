/*
 * Checks the side flags that AdjacencyTracker reports for one entry of a table of boxes, each box
 * given as x, y, width and height. Every test first calls allocate so that boxes from an earlier
 * test are gone, fills the entries through static calls, and then reads the flags through a new
 * tracker instance.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AdjacencyTrackerTest {
   @Test
   public void aliensTouchingSideBySideBlockTheSideTowardsEachOther() {
      AdjacencyTracker.allocate(3);
      AdjacencyTracker.setEntry(0, 100, 100, 20, 20);
      // Entry 0 spans x 100 to 120 and entry 1 spans 115 to 135, so they overlap by 5 px. Entry 0
      // gets flag 2 for its neighbour at greater x, and entry 1 gets flag 3 for its neighbour at
      // smaller x; entry 2 is far off and sets neither.
      AdjacencyTracker.setEntry(1, 115, 102, 20, 20);
      AdjacencyTracker.setEntry(2, 300, 300, 20, 20);
      boolean[] left = new AdjacencyTracker().findDirections(0);
      assertTrue(left[2]);
      assertFalse(left[3]);
      boolean[] right = new AdjacencyTracker().findDirections(1);
      assertFalse(right[2]);
      assertTrue(right[3]);
   }

   @Test
   public void anAlienBetweenTwoOthersIsBlockedOnBothSides() {
      AdjacencyTracker.allocate(3);
      AdjacencyTracker.setEntry(0, 100, 100, 20, 20);
      AdjacencyTracker.setEntry(1, 85, 100, 20, 20);
      AdjacencyTracker.setEntry(2, 115, 100, 20, 20);
      boolean[] middle = new AdjacencyTracker().findDirections(0);
      assertTrue(middle[2]);
      assertTrue(middle[3]);
   }

   @Test
   public void eachQueryReportsOnlyItsOwnNeighbours() {
      AdjacencyTracker.allocate(4);
      AdjacencyTracker.setEntry(0, 100, 100, 20, 20);
      AdjacencyTracker.setEntry(1, 115, 100, 20, 20);
      AdjacencyTracker.setEntry(2, 300, 300, 20, 20);
      AdjacencyTracker.setEntry(3, 300, 315, 20, 20);
      // Flags from the query of entry 0 must not carry into the next query: entry 2 sees only
      // entry 3, which lies 15 px lower and overlaps it, and reports it in flag 0.
      assertTrue(new AdjacencyTracker().findDirections(0)[2]);
      boolean[] above = new AdjacencyTracker().findDirections(2);
      assertTrue(above[0]);
      assertFalse(above[1]);
      assertFalse(above[2]);
      assertFalse(above[3]);
   }

   @Test
   public void onlyBoxesThatOverlapBlockASide() {
      AdjacencyTracker.allocate(3);
      AdjacencyTracker.setEntry(0, 100, 100, 10, 10);
      AdjacencyTracker.setEntry(1, 115, 100, 10, 10); // 5 px to the right of the first
      AdjacencyTracker.setEntry(2, 0, 300, 100, 10);
      // The boxes span 100 to 110 and 115 to 125, so a 5 px gap stays between them and no flag is
      // set.
      assertFalse(new AdjacencyTracker().findDirections(0)[2]);
      AdjacencyTracker.setEntry(1, 60, 300, 10, 10); // inside the wide box, three cells on
      // Entry 1 now spans 60 to 70 on row 300, inside the 0 to 100 span of entry 2 and on its
      // greater-x side, so flag 2 of entry 2 must be set.
      assertTrue(new AdjacencyTracker().findDirections(2)[2]);
   }
}
