/*
 * Runs the high-score table against a local ScoreServer, driving it only with key presses. A game
 * start-up waits for the canvas labels; each test wipes the local record store, enters a score,
 * and may send it or sync. Results are checked by polling the private state field and by reading
 * the names, scores, locks and server ids. The server keeps every score sent by earlier tests for
 * the whole class run.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The high-score table against the score server's stand-in, driven by keys as a player would. */
public class HighScoreCanvasTest {
    private static String serverPort;

    @BeforeClass
    public static void startGameAndScoreServer() throws Exception {
        // Picks a port that is free right now, so the local server does not clash with anything
        // else on the machine.
        serverPort = String.valueOf(freePort());
        ScoreServer.main(new String[] {serverPort});
        // Points the JDK's HTTP proxy settings at the local server's port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", serverPort);
        org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMidlet"});
        // Polls up to 500 times at 20 ms, about 10 s, for start-up to set the labels.
        for (int i = 0; i < 500 && GameMidlet.gameCanvas.labels == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull("the game did not finish its start-up", GameMidlet.gameCanvas.labels);
    }

    /** Another phone: no local table yet. */
    @Before
    public void newPhone() {
        try {
            // deleteRecordStore throws when no store named HS0 exists; the empty catch makes a
            // first run and a later one behave alike.
            RecordStore.deleteRecordStore("HS0");
        } catch (Exception none) {
        }
    }

    @Test
    public void qualifyingScoreKeepsTheTypedNameAfterRestart() throws Exception {
        // Each key pressed once types its first letter, so keys 2, 3 and 4 give "ADG". Opening the
        // table again then shows what was saved rather than what is still in memory.
        enterScore(5000, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4);
        HighScoreCanvas restarted = openTable();
        assertEquals("ADG", HighScoreCanvas.getNames(restarted)[0][0]);
        assertEquals(5000, ((int[][]) field(restarted, "scores"))[0][0]);
    }

    @Test
    public void sendSubmitsTheScore() throws Exception {
        HighScoreCanvas table = send(enterScore(5100, Canvas.KEY_NUM5, Canvas.KEY_NUM6), Canvas.KEY_NUM7);
        assertEquals(2, stateAfter(table, 2));
        assertTrue(HighScoreCanvas.getLockedFlags(table)[0][0]);
        // A positive server id shows that the server accepted the row and gave it an id.
        assertTrue(((int[][]) field(table, "serverIds"))[0][0] > 0);
    }

    @Test
    public void sendWithAnotherPasswordForTheNameGivesWrongPassword() throws Exception {
        // The first send stores this name with password key 2; the wiped phone then sends the same
        // name with key 3.
        stateAfter(send(enterScore(5200, Canvas.KEY_NUM8, Canvas.KEY_NUM9), Canvas.KEY_NUM2), 2);
        newPhone();
        HighScoreCanvas table = send(enterScore(5300, Canvas.KEY_NUM8, Canvas.KEY_NUM9), Canvas.KEY_NUM3);
        assertEquals(7, stateAfter(table, 7));
    }

    @Test
    public void sendWithoutServerGivesCantConnect() throws Exception {
        // A newly found free port has nothing listening on it, so the connection fails. The
        // finally block restores the server's port so later tests can still reach it.
        System.setProperty("http.proxyPort", String.valueOf(freePort()));
        try {
            HighScoreCanvas table = send(enterScore(5400, Canvas.KEY_NUM4, Canvas.KEY_NUM5), Canvas.KEY_NUM2);
            assertEquals(6, stateAfter(table, 6));
        } finally {
            System.setProperty("http.proxyPort", serverPort);
        }
    }

    @Test
    public void syncFillsTheTableFromTheServer() throws Exception {
        // 9000 is above every other score this class sends, so it is the one expected in the first
        // row after the sync, whatever order the tests run in.
        stateAfter(send(enterScore(9000, Canvas.KEY_NUM6, Canvas.KEY_NUM7), Canvas.KEY_NUM2), 2);
        // With the local table wiped, the row can only come from the server.
        newPhone();
        HighScoreCanvas table = openTable();
        table.keyPressed(MainCanvas.softRightCode); // SYNC: "Connect to internet?"
        table.keyPressed(MainCanvas.softLeftCode); // YES
        assertEquals(2, stateAfter(table, 2));
        assertEquals("MP", HighScoreCanvas.getNames(table)[0][0]);
        assertEquals(9000, ((int[][]) field(table, "scores"))[0][0]);
    }

    /** TOP_SCORE in the main menu, or the end of a game. */
    private static HighScoreCanvas openTable() {
        GameMidlet.gameCanvas.showHighScores();
        return GameMidlet.gameCanvas.highScores;
    }

    /** A game ends with this score; the player clears the offered name, types one with the keys and saves it. */
    private static HighScoreCanvas enterScore(int score, int... nameKeys) {
        HighScoreCanvas table = openTable();
        table.beginEntry(score);
        // The offered name is cleared by pressing the right soft key until the buffer is empty,
        // which works for a name of any length.
        while (HighScoreCanvas.getNameBuffer(table).length() > 0) {
            table.keyPressed(MainCanvas.softRightCode);
        }
        for (int key : nameKeys) {
            table.keyPressed(key);
        }
        table.keyPressed(MainCanvas.softLeftCode);
        return table;
    }

    /** SEND on the new row, OK to the password request, a typed password, then submit. */
    private static HighScoreCanvas send(HighScoreCanvas table, int passwordKey) {
        table.keyPressed(MainCanvas.softRightCode);
        table.keyPressed(MainCanvas.softRightCode);
        table.keyPressed(passwordKey);
        table.keyPressed(MainCanvas.softLeftCode);
        return table;
    }

    private static int stateAfter(HighScoreCanvas table, int expected) throws Exception {
        // Polls up to 250 times at 20 ms, about 5 s, so a state set after keyPressed returns is
        // still seen. It returns whatever state is current at the end, so a failed assertion shows
        // the actual value.
        for (int i = 0; i < 250 && (Integer) field(table, "state") != expected; i++) {
            Thread.sleep(20);
        }
        return (Integer) field(table, "state");
    }

    private static Object field(HighScoreCanvas table, String name) throws Exception {
        // The table's fields are private, so they are read by reflection.
        Field field = HighScoreCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(table);
    }

    private static int freePort() throws Exception {
        // Binding to port 0 lets the system choose a port. The socket is closed on return so that
        // port can be bound again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
