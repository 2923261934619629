// Stand-in for the service backend (it cannot be had here): a small working replacement on the
// JDK's HttpsServer. It listens on 127.0.0.1:443, routes on the part of the path after
// "android-rest/", answers in the {status, error, result, ts} envelope the app parses (gzip when
// the request asks for it) and keeps its data in memory, loaded from seed.json. Run on its own:
// see README.md.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    static final ObjectMapper JSON = new ObjectMapper();

    private static HttpsServer server;
    private static SSLContext ssl;
    private static volatile Backend backend;

    private BackendServer() {
    }

    /**
     * Starts the server (once per JVM) and gives it fresh data from the seed; a test calls it
     * before each case, so every case begins from the same data.
     */
    public static synchronized Backend start() throws Exception {
        backend = new Backend();
        reachable(true);
        return backend;
    }

    /** Stops listening (the backend cannot be reached) or listens again, keeping the data. */
    public static synchronized void reachable(boolean listening) throws Exception {
        if (listening && server == null) {
            if (ssl == null) ssl = sslContext();
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", BackendServer::handle);
            server.start();
        } else if (!listening && server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    /**
     * A TLS context on the JDK's own providers. Under Robolectric, Conscrypt stands first among
     * the providers and the JDK's TLS server fails its handshakes; it is taken out while the first
     * engine is made (which sets up the JDK's TLS classes) and put back at its place.
     */
    private static SSLContext sslContext() throws Exception {
        String keystore = System.getProperty("backend.keystore", "target/stub-server/server.p12");
        char[] password = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        Provider[] providers = Security.getProviders();
        int conscrypt = -1;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().equals("Conscrypt")) {
                conscrypt = i;
            }
        }
        if (conscrypt >= 0) {
            Security.removeProvider("Conscrypt");
        }
        try {
            context.createSSLEngine();
        } finally {
            if (conscrypt >= 0) {
                Security.insertProviderAt(providers[conscrypt], conscrypt + 1);
            }
        }
        return context;
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf("android-rest/");
            if (at < 0) {
                send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Request request = new Request(exchange.getRequestMethod(), path.substring(at + "android-rest/".length()),
                    query, exchange.getRequestHeaders().getFirst("token"), body);
            ObjectNode envelope = JSON.createObjectNode();
            try {
                JsonNode result = backend.handle(request);
                envelope.put("status", "OK");
                envelope.putNull("error");
                envelope.set("result", result);
            } catch (Backend.NotFound e) {
                send(exchange, 404, "{}".getBytes(StandardCharsets.UTF_8));
                return;
            } catch (Backend.Refused e) {
                envelope.put("status", "ERROR");
                envelope.put("error", e.getMessage());
                envelope.putObject("errorFull").put("message", e.getMessage()).put("localizedMessage", e.getMessage());
                envelope.putNull("result");
            }
            envelope.put("ts", System.currentTimeMillis());
            byte[] answer = JSON.writeValueAsBytes(envelope);
            String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (encoding != null && encoding.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write(answer);
                }
                answer = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            send(exchange, 200, answer);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, new byte[0]);
            } catch (Exception ignored) {
                // the client is gone
            }
        }
    }

    /** The pairs of a query string or a form body. */
    static Map<String, String> params(String raw) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws Exception {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** One request as the routes see it. */
    static final class Request {
        final String method;
        final String[] path;
        final Map<String, String> query;
        final String token;
        final byte[] body;

        Request(String method, String path, Map<String, String> query, String token, byte[] body) {
            this.method = method;
            this.path = path.replaceAll("/+$", "").split("/");
            this.query = query;
            this.token = token;
            this.body = body;
        }

        JsonNode json() throws Exception {
            return JSON.readTree(body);
        }
    }
}
