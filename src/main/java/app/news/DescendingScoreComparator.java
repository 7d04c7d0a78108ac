/*
 * Orders leaderboard entries by integer score, highest first; a score that is not an integer
 * throws NumberFormatException.
 */
package app.news;

import unnamed.Comparator;

final class DescendingScoreComparator implements Comparator {

    public final int compare(Object first, Object second) {
        int firstScore = Integer.parseInt(((LeaderboardEntry) first).getScore());
        int secondScore = Integer.parseInt(((LeaderboardEntry) second).getScore());
        // A lower first score returns 1, which places it after the other: 5 against 9 gives 1, 9
        // against 5 gives -1.
        if (firstScore < secondScore) {
            return 1;
        } else {
            return firstScore == secondScore ? 0 : -1;
        }
    }

}
