// Stand-in for the game's score server, which can't be had here: it keeps in memory the entries it
// is sent and answers the global scorecard. Run: java stubs/ScoreServer.java [port] (default 8765),
// bound to loopback. GET <any path> returns the list; GET <path>?name=N&score=S records the entry
// first. The answer is text/plain, one "NAME SCORE" line per entry, best first, at most 10.
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        List<Map.Entry<String, Integer>> entries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            int status = 200;
            StringBuilder body = new StringBuilder();
            synchronized (entries) {
                if (query.containsKey("name")) {
                    try {
                        entries.add(Map.entry(query.get("name"), Integer.parseInt(query.get("score"))));
                        entries.sort(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()));
                    }
                    catch (NumberFormatException ex) {
                        status = 400;
                    }
                }
                for (int i = 0; i < entries.size() && i < 10; ++i) {
                    body.append(entries.get(i).getKey()).append(' ').append(entries.get(i).getValue()).append('\n');
                }
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("score server stand-in on http://localhost:" + port + "/");
    }
}
