/*
 * Stand-in for the analytics collection server (https://serverside<siteID>.analytics.example/),
 * which can't be had here. An HTTPS server on 127.0.0.1:443 that accepts each POST, decodes its
 * form body, prints one line per hit (path, then the variables in order) and keeps the hits for
 * a test to read. Its certificate comes from the keystore that the build makes with keytool.
 *
 * By hand: java stubs/CollectionServer.java target/stub.p12 changeit
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CollectionServer {

    /** One POST received: its path, its raw body and its decoded variables in order. */
    public static class Hit {
        public final String path;
        public final String body;
        public final Map<String, String> vars = new LinkedHashMap<>();

        Hit(String path, String body) {
            this.path = path;
            this.body = body;
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                vars.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    private final List<Hit> hits = new ArrayList<>();

    public CollectionServer(String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Hit hit = new Hit(exchange.getRequestURI().getPath(), body);
        StringBuilder line = new StringBuilder(hit.path);
        hit.vars.forEach((k, v) -> line.append(' ').append(k).append('=').append(v));
        System.out.println(line);
        synchronized (hits) {
            hits.add(hit);
            hits.notifyAll();
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /** Waits up to timeoutMillis for at least count hits, then returns those received. */
    public List<Hit> awaitHits(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (hits) {
            while (hits.size() < count && System.currentTimeMillis() < end) {
                hits.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(hits);
        }
    }

    public static void main(String[] args) throws Exception {
        new CollectionServer(args.length > 0 ? args[0] : "target/stub.p12", args.length > 1 ? args[1] : "changeit");
        System.out.println("Collection server stand-in listening on https://127.0.0.1:443/");
    }
}
