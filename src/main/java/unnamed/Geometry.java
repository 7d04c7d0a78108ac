package unnamed;

/**
 * Angles are in degrees on the screen: 0 points right, 90 down, 180 left and 270 up.
 */
public final class Geometry {

    /**
     * Returns the point {x, y} that lies distance pixels from (x, y) in the given direction.
     */
    public static final int[] project(int x, int y, int angle, int distance) {
        double radians = Math.toRadians(angle);
        return new int[]{x + (int) (Math.cos(radians) * distance), y + (int) (Math.sin(radians) * distance)};
    }
}
