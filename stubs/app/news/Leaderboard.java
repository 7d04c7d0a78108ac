package app.news;

/**
 * Stand-in for the store client SDK's ranking table (see StoreClient): parallel rows of rank, nickname and
 * score.
 */
public class Leaderboard {

    private final String title;
    private final String[] ranks;
    private final String[] nicknames;
    private final String[] scores;

    Leaderboard(String title, String[] ranks, String[] nicknames, String[] scores) {
        this.title = title;
        this.ranks = ranks;
        this.nicknames = nicknames;
        this.scores = scores;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return ranks.length;
    }

    public String[] getRanks() {
        return ranks;
    }

    public String[] getNicknames() {
        return nicknames;
    }

    public String[] getScores() {
        return scores;
    }

    public String getUrl() {
        return "";
    }

    public String getUrlDescription() {
        return "";
    }
}
