import static org.junit.Assert.*;

import org.junit.Test;

public class AdjacencyTrackerTest {
   @Test
   public void aliensTouchingSideBySideBlockTheSideTowardsEachOther() {
      AdjacencyTracker.allocate(3);
      AdjacencyTracker.setEntry(0, 100, 100, 10, 10);
      AdjacencyTracker.setEntry(1, 115, 102, 10, 10);
      AdjacencyTracker.setEntry(2, 300, 300, 10, 10);
      boolean[] left = new AdjacencyTracker().findDirections(0);
      assertTrue(left[2]);
      assertFalse(left[3]);
      boolean[] right = new AdjacencyTracker().findDirections(1);
      assertFalse(right[2]);
      assertTrue(right[3]);
   }
}
