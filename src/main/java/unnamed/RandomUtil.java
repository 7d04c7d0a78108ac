/*
 * Returns bounded random ints from one shared java.util.Random; nextBelow keeps the remainder's
 * sign, while the others return its absolute value, or 0 for an upper bound of 0 or 1 or for hi <=
 * lo.
 */
package unnamed;

import java.util.Random;

public final class RandomUtil {

    private static Random random = new Random();

    static final int nextBelow(int upperBound) {
        return random.nextInt() % upperBound;
    }

    static final int nextNonNegative(int upperBound) {
        if (upperBound != 1 && upperBound != 0) {
            return Math.abs(random.nextInt() % upperBound);
        } else {
            return 0;
        }
    }

    static final int nextInRange(int lo, int hi) {
        if (hi != 1 && hi != 0) {
            if (hi <= lo) {
                return 0;
            } else {
                // The result runs from lo to hi - 1: lo 3 and hi 8 give 3 to 7.
                return lo + Math.abs(random.nextInt() % (hi - lo));
            }
        } else {
            return 0;
        }
    }
}
