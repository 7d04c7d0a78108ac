import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the touch version's score server (a game's server, not rebuilt here). It listens on
 * 127.0.0.1 at the port given as the only argument and keeps names, passwords and scores in memory. A
 * request is a GET whose query "a=0x..." is HighScoreCanvas's wire encoding of one command (each
 * character's low byte, chained XOR, upper-case hex); it is undone here to read the command:
 * valid,name,code  add,name,code,game,score  synchronize,,,game  getpos,id,...
 * Replies are "ss:OK..." or "ss:ER" as HighScoreCanvas parses them. A name's first password is its
 * password from then on. The touch version reaches it through http.proxyHost/http.proxyPort.
 */
public class ScoreServer {

    private final Map<String, String> codes = new HashMap<>();
    private final List<String[]> scores = new ArrayList<>(); // id, name, game, score

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        ScoreServer scoreServer = new ScoreServer();
        server.createContext("/", scoreServer::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String hex = query == null ? "" : query.substring(query.indexOf("0x") + 2);
        char[] command = new char[hex.length() / 2];
        char previous = (char) command.length;
        for (int i = 0; i < command.length; i++) {
            command[i] = (char) ((Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ previous) & 0xff);
            previous = command[i];
        }
        byte[] reply = answer(new String(command).split(",", -1)).getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized String answer(String[] args) {
        switch (args[0]) {
            case "valid":
                return knows(args[1], args[2]) ? "ss:OK" : "ss:ER";
            case "add":
                if (!knows(args[1], args[2])) {
                    return "ss:ER";
                }
                scores.add(new String[] {String.valueOf(scores.size() + 1), args[1], args[3], args[4]});
                return "ss:OK" + scores.size();
            case "synchronize": {
                StringBuilder rows = new StringBuilder();
                for (String[] row : table(args[3])) {
                    rows.append(rows.length() == 0 ? "" : "|").append(row[0]).append(',').append(row[1]).append(',').append(row[3]);
                }
                return "ss:OK" + rows;
            }
            case "getpos": {
                StringBuilder ranks = new StringBuilder();
                for (int i = 1; i < args.length; i++) {
                    String[] row = scores.get(Integer.parseInt(args[i]) - 1);
                    ranks.append(i == 1 ? "" : ",").append(table(row[2]).indexOf(row) + 1);
                }
                return "ss:OK" + ranks;
            }
            default:
                return "ss:ER";
        }
    }

    /** A new name takes the code as its password. */
    private boolean knows(String name, String code) {
        return codes.computeIfAbsent(name, n -> code).equals(code);
    }

    /** The game's scores, highest first. */
    private List<String[]> table(String game) {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : scores) {
            if (row[2].equals(game)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
        return rows;
    }
}
