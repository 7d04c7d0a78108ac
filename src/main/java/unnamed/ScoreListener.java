/*
 * Declares an empty Listener implementation with only a no-argument constructor.
 */
package unnamed;

public final class ScoreListener implements Listener {
    public ScoreListener() {
    }
}
