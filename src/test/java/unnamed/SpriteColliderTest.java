/*
 * Tests SpriteCollider's side checks on boxes set through its static allocate and setBox calls.
 * Because that state is static, each test allocates and fills every box again before it asks a
 * fresh or reused collider for the four side flags of one box.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SpriteColliderTest {
    private static boolean any(boolean[] sides) {
        return sides[0] || sides[1] || sides[2] || sides[3];
    }

    @Test
    public void onlyBoxesThatOverlapBlockASide() {
        // Allocating again clears what earlier tests left, so only the four boxes set here can
        // block a side.
        SpriteCollider.allocate(4);
        SpriteCollider.setBox(0, 100, 100, 10, 10);
        SpriteCollider.setBox(1, 115, 100, 10, 10);
        SpriteCollider.setBox(2, 300, 300, 10, 10);
        // Box 3 starts 8 px right of and 2 px below box 2, so the two 10 px boxes overlap, while
        // boxes 0 and 1 leave a 5 px gap.
        SpriteCollider.setBox(3, 308, 302, 10, 10);
        assertFalse("a 5 px gap", any(new SpriteCollider().collideSides(0)));
        boolean[] left = new SpriteCollider().collideSides(2);
        assertTrue(left[2]);
        assertFalse(left[3]);
    }

    @Test
    public void aBoxThatHitsNothingGetsNoSidesFromTheOneAskedBefore() {
        SpriteCollider.allocate(3);
        SpriteCollider.setBox(0, 100, 100, 10, 10);
        SpriteCollider.setBox(1, 105, 100, 10, 10);
        SpriteCollider.setBox(2, 300, 300, 10, 10);
        SpriteCollider collider = new SpriteCollider();
        // The same collider answers both calls, so the second result must not keep the side found
        // for box 0.
        assertTrue(collider.collideSides(0)[2]);
        assertFalse(any(collider.collideSides(2)));
    }

    @Test
    public void aWideBoxMeetsABoxThreeCellsOnWithinItsWidth() {
        SpriteCollider.allocate(2);
        SpriteCollider.setBox(0, 0, 100, 100, 10);
        // Box 1 starts 60 px into box 0's 100 px width, far from box 0's left edge, and must still
        // be found.
        SpriteCollider.setBox(1, 60, 100, 10, 10);
        assertTrue(new SpriteCollider().collideSides(0)[2]);
    }
}
