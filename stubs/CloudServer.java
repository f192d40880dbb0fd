// Stand-in for the KeikoPOS cloud server: sign-in against users.txt and a per-store record
// store in memory. Run: java stubs/CloudServer.java [port] [users file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class CloudServer {
    static final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> store id
    static final Map<String, Map<String, String>> data = new ConcurrentHashMap<>(); // "id/tabel" -> kunci -> JSON

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path users = Path.of(args.length > 1 ? args[1] : "stubs/users.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Body: id, username, password on three lines; answers token, level, izin
        server.createContext("/login", x -> {
            String[] in = body(x).split("\n");
            for (String line : Files.readAllLines(users)) {
                String[] u = line.split(";", -1);
                if (in.length == 3 && u.length == 5 && u[0].equals(in[0]) && u[1].equals(in[1]) && u[2].equals(in[2])) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, u[0]);
                    reply(x, 200, token + "\n" + u[3] + "\n" + u[4]);
                    return;
                }
            }
            reply(x, 401, "ditolak");
        });
        // PUT /data/{id}/{tabel}/{kunci} stores one record; GET /data/{id}/{tabel} lists them
        server.createContext("/data/", x -> {
            String[] p = x.getRequestURI().getRawPath().split("/");
            String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
            String id = tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (id == null || p.length < 4 || !p[2].equals(id)) { reply(x, 401, "token ditolak"); return; }
            Map<String, String> tabel = data.computeIfAbsent(p[2] + "/" + p[3], k -> new ConcurrentSkipListMap<>());
            if (x.getRequestMethod().equals("PUT") && p.length == 5) {
                tabel.put(p[4], body(x));
                reply(x, 200, "ok");
            } else reply(x, 200, "[" + String.join(",", tabel.values()) + "]");
        });
        server.start();
        System.out.println("Cloud stand-in on port " + port);
    }

    static String body(HttpExchange x) throws IOException {
        return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange x, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
