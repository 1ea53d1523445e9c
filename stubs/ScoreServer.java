/*
 * Stand-in for the game's online high-score server, for local play and tests. It is not the real
 * server: it keeps accounts and scores in memory only and forgets them when it stops.
 *
 * Run:  java stubs/ScoreServer.java 8080        (listens on 127.0.0.1, any path)
 *
 * POST (application/x-www-form-urlencoded):
 *   action=register&username=U&password=P       -> "OK" or "USERNAME_ALREADY_EXISTS"
 *   action=submit&username=U&password=P&hiscore=S&level=L
 *                                                -> "OK" (keeps the user's best score) or "INVALID_USER"
 *   missing or garbled fields, unknown action    -> "INVALID_POST"
 * GET, or a POST with an empty body             -> the best scores, one per user, best first, at most
 *                                                   10, as "name#score$name#score$" ("" when none)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, Integer> bestScores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ScoreServer::handle);
        server.start(); // the default executor runs one exchange at a time
        System.out.println("score stand-in listening on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        try {
            reply = body.isEmpty() ? topTen() : answer(parse(body));
        } catch (IllegalArgumentException e) {
            reply = "INVALID_POST";
        }
        System.out.println(exchange.getRequestMethod() + " [" + body + "] -> " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                throw new IllegalArgumentException(pair);
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String answer(Map<String, String> f) {
        String user = f.get("username"), password = f.get("password");
        if (user == null || user.isEmpty() || password == null || password.isEmpty())
            return "INVALID_POST";
        if ("register".equals(f.get("action"))) {
            if (passwords.containsKey(user))
                return "USERNAME_ALREADY_EXISTS";
            passwords.put(user, password);
            return "OK";
        }
        if ("submit".equals(f.get("action"))) {
            if (f.get("hiscore") == null || f.get("level") == null)
                return "INVALID_POST";
            int score = Integer.parseInt(f.get("hiscore")); // NumberFormatException -> INVALID_POST
            Integer.parseInt(f.get("level"));
            if (!password.equals(passwords.get(user)))
                return "INVALID_USER";
            bestScores.merge(user, score, Math::max);
            return "OK";
        }
        return "INVALID_POST";
    }

    private static String topTen() {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(bestScores.entrySet());
        list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Integer> e : list.subList(0, Math.min(10, list.size())))
            out.append(e.getKey()).append('#').append(e.getValue()).append('$');
        return out.toString();
    }
}
