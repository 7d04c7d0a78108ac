package app.news;

/**
 * Stand-in for the store client SDK's catalogue entry (see StoreClient): one product with its rank, the
 * credits it gives as id, and its price.
 */
public class LeaderboardEntry {

    private final String rank;
    private final String id;
    private final String cost;
    private final String currency;

    LeaderboardEntry(String rank, String id, String cost, String currency) {
        this.rank = rank;
        this.id = id;
        this.cost = cost;
        this.currency = currency;
    }

    public String getRank() {
        return rank;
    }

    public String getId() {
        return id;
    }

    public String getCost() {
        return cost;
    }

    public String getCurrency() {
        return currency;
    }

    /** Products have no score of their own; the credits they give stand for it. */
    public String getScore() {
        return id;
    }
}
