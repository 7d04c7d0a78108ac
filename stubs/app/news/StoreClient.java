package app.news;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the store client SDK (billing and leaderboard service, not rebuilt here). It offers a fixed
 * product list (three credit packs, ranks "1"-"3", and the revive, rank "4"), keeps the nickname and the
 * submitted scores in memory and builds its leaderboard from them, and answers every purchase unpaid
 * (onSelect(2)). While one of its screens (top scores, news) is in front it paints the whole canvas and
 * takes the keys; closing it hands the focus back through Lifecycle.stop().
 */
public class StoreClient {

    private static final int NO_SCREEN = 0, TOP_SCORES = 1, NEWS = 2;

    private static String nickname;
    private static final Vector names = new Vector();
    private static final Vector scores = new Vector();

    private final LeaderboardEntry[] entries = {
        new LeaderboardEntry("1", "500", "0.99", "EUR"),
        new LeaderboardEntry("2", "1500", "1.99", "EUR"),
        new LeaderboardEntry("3", "5000", "4.99", "EUR"),
        new LeaderboardEntry("4", "1", "0.99", "EUR")
    };
    protected Lifecycle lifecycle;
    protected SelectionListener listener;
    private int screen = NO_SCREEN;

    /** The client for a language number. */
    public static StoreClient a(MIDlet midlet, int language) {
        return new StoreClient();
    }

    /** Shutdown: nothing is held open. */
    public static void d() {
    }

    public void a(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void a(SelectionListener listener) {
        this.listener = listener;
    }

    /** Opens the top score screen. */
    public void h() {
        show(TOP_SCORES);
    }

    /** Opens the news screen; the stand-in has no news. */
    public void i() {
        show(NEWS);
    }

    /** Starts the purchase of a product: no payment can be made here, so it is refused. */
    public void a(LeaderboardEntry entry) {
        listener.onSelect(2);
    }

    public LeaderboardEntry[] getEntries() {
        return entries;
    }

    /** One table of the submitted scores, highest first. */
    public Leaderboard[] getLeaderboards() {
        int n = scores.size();
        String[] ranks = new String[n], nicks = new String[n], values = new String[n];
        Vector order = new Vector();
        for (int i = 0; i < n; i++) {
            int at = 0;
            while (at < order.size() && ((Integer) scores.elementAt(((Integer) order.elementAt(at)).intValue())).intValue()
                    >= ((Integer) scores.elementAt(i)).intValue()) {
                at++;
            }
            order.insertElementAt(new Integer(i), at);
        }
        for (int r = 0; r < n; r++) {
            int i = ((Integer) order.elementAt(r)).intValue();
            ranks[r] = String.valueOf(r + 1);
            nicks[r] = (String) names.elementAt(i);
            values[r] = scores.elementAt(i).toString();
        }
        return new Leaderboard[] { new Leaderboard("TOP SCORE", ranks, nicks, values) };
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nick) {
        nickname = nick;
    }

    /** Records the score under the nickname and hands the focus back. */
    public void submitScore(int score, int mode) {
        names.addElement(nickname);
        scores.addElement(new Integer(score));
        lifecycle.stop();
    }

    /** Requests are answered at once, so none is ever pending. */
    public void cancelRequest() {
    }

    private void show(int which) {
        screen = which;
        lifecycle.pause();
    }

    public void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, g.getClipX() + g.getClipWidth(), g.getClipY() + g.getClipHeight());
        g.setColor(0xffffff);
        Font font = Font.getDefaultFont();
        g.setFont(font);
        int y = 4;
        if (screen == TOP_SCORES) {
            Leaderboard table = getLeaderboards()[0];
            g.drawString(table.getTitle(), 4, y, Graphics.TOP | Graphics.LEFT);
            for (int r = 0; r < table.getSize(); r++) {
                y += font.getHeight();
                g.drawString(table.getRanks()[r] + " " + table.getNicknames()[r] + " " + table.getScores()[r], 4, y,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawString("No news", 4, y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("OK", 4, y + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    /** Fire (68) or a soft key (69, 70) closes the screen. */
    public void handleKey(int key) {
        if (screen != NO_SCREEN && key >= 68) {
            screen = NO_SCREEN;
            lifecycle.stop();
        }
    }
}
