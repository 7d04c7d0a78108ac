package unnamed;

/**
 * Orders two objects: negative, zero or positive as the first comes before, with or after the second.
 */
public interface Comparator {
    int compare(Object first, Object second);
}
