/*
 * Orders objects by the text of their toString values in reverse, so "b" comes before "a".
 */
package app.news;

import unnamed.Comparator;

final class ReverseStringComparator implements Comparator {

    public final int compare(Object a, Object b) {
        String first = a.toString();
        return b.toString().compareTo(first);
    }

}
