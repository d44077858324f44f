// Stand-in for the game's score server, which is not rebuilt here: a small HTTP server on this
// machine that answers a game's request ("?game=NAME") with the ten best of a plain scores file,
// one "name score" a line, ranked by score, one "rank.name,-score" line each.
// Run: java stubs/ScoreServer.java PORT stubs/scores.txt
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            StringBuilder body = new StringBuilder();
            int status = 404;
            if (query != null && query.startsWith("game=")) {
                List<String[]> rows = new ArrayList<>();
                for (String line : Files.readAllLines(Paths.get(args[1]))) {
                    String[] row = line.trim().split("\\s+");
                    if (row.length == 2) {
                        rows.add(row);
                    }
                }
                rows.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                for (int i = 0; i < rows.size() && i < 10; i++) {
                    body.append(i + 1).append('.').append(rows.get(i)[0]).append(",-").append(rows.get(i)[1]).append('\n');
                }
                status = 200;
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("score server on port " + args[0]);
    }
}
