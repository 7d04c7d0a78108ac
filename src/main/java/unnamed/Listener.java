package unnamed;

/**
 * A listener with no members of its own.
 */
public interface Listener {
}
