// Stand-in for the app's content servers (manifest CDN, feed, form, PIN and push APIs): serves the
// app's content over HTTPS and HTTP from a content folder, by host and path, and answers the
// requests the app makes (POSTs, paged and searched GETs) with their real behaviour.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Content is read from {@code <content>/<host>/<path>}; a path that names a folder is served from
 * its {@code index.json}. Requests the app sends to a dynamic route are answered by a {@link Route}
 * and kept in {@link #requests} so that a caller can see what reached the server.
 */
public class ContentServer {

    /** One request as it reached the server. */
    public static class Request {
        public final String method, host, path, query, body;
        public final Map<String, String> headers;

        Request(String method, String host, String path, String query, String body, Map<String, String> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** Query and form parameters, decoded. */
        public Map<String, List<String>> params() {
            Map<String, List<String>> out = new LinkedHashMap<>();
            for (String part : new String[]{query, "application/x-www-form-urlencoded".equals(contentType()) ? body : null}) {
                if (part == null || part.isEmpty()) continue;
                for (String pair : part.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
                }
            }
            return out;
        }

        public String param(String name) {
            List<String> v = params().get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        private String contentType() {
            String t = headers.get("content-type");
            return t == null ? null : t.split(";")[0].trim().toLowerCase();
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** A dynamic answer; returns null to fall through to the content folder. */
    public interface Route {
        Response answer(ContentServer server, Request request) throws Exception;
    }

    public static class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final Path defaultContent;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpsServer https;
    private HttpServer http;

    public ContentServer(Path content) {
        this.defaultContent = content;
        Routes.register(this);
    }

    /** The content folder: the system property content.dir when set, read at each request. */
    public Path content() {
        String dir = System.getProperty("content.dir");
        return dir == null ? defaultContent : Paths.get(dir).toAbsolutePath();
    }

    /** Answers requests whose "host/path" starts with prefix (host "*" for any host). */
    public void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    /** Starts on the given ports with the key store that holds the server's certificate. */
    public void start(int httpsPort, int httpPort, String keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
    }

    /** The file that holds host/path in the content folder, or null. */
    public Path file(String host, String path) {
        Path content = content();
        Path p = content.resolve(host).resolve(path.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(content)) return null;
        if (Files.isDirectory(p)) p = p.resolve("index.json");
        return Files.isRegularFile(p) ? p : null;
    }

    public String read(String host, String path) throws IOException {
        Path p = file(host, path);
        return p == null ? null : new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "").toLowerCase();
            // Decoded as a path: a '+' stays a '+' (only a query or form turns it into a space).
            String path = ex.getRequestURI().getPath();
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            Request req = new Request(ex.getRequestMethod(), host, path, ex.getRequestURI().getRawQuery(),
                    body.toString(StandardCharsets.UTF_8), headers);
            requests.add(req);
            Response res = null;
            for (Map.Entry<String, Route> r : routes.entrySet()) {
                String key = r.getKey();
                String target = key.startsWith("*/") ? "*" + path : host + path;
                if (target.startsWith(key)) {
                    res = r.getValue().answer(this, req);
                    if (res != null) break;
                }
            }
            if (res == null) {
                Path p = file(host, path);
                res = p == null ? Response.text(404, "not found")
                        : new Response(200, type(p), Files.readAllBytes(p));
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        } catch (Exception e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(msg);
            }
        }
    }

    private static String type(Path p) {
        String n = p.getFileName().toString();
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html")) return "text/html";
        return "text/plain";
    }

    private static ContentServer shared;

    /** The one server of this JVM on ports 443 and 80, started at the first call. */
    public static synchronized ContentServer shared(Path content, String keyStore) throws Exception {
        if (shared == null) {
            ContentServer s = new ContentServer(content);
            s.start(443, 80, keyStore, "changeit".toCharArray());
            shared = s;
        }
        return shared;
    }

    /** Runs the server alone: ContentServer <content folder> <key store> [https port] [http port]. */
    public static void main(String[] args) throws Exception {
        ContentServer s = new ContentServer(Paths.get(args[0]).toAbsolutePath());
        s.start(args.length > 2 ? Integer.parseInt(args[2]) : 443, args.length > 3 ? Integer.parseInt(args[3]) : 80,
                args[1], "changeit".toCharArray());
        System.out.println("content server on " + args[0]);
    }
}
