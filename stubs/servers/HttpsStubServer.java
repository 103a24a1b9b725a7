package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in: the HTTPS front of the servers that the app and its SDKs call under fixed host names.
 * One server on port 443 of the loopback address that the JVM's hosts file gives those names
 * (-Djdk.net.hosts.file), with the key that the JVM's trust store trusts
 * (-Djavax.net.ssl.trustStore); each stand-in service routes its host names to its handler.
 */
public final class HttpsStubServer {

    /*
     * Robolectric loads this class anew in each of its sandboxes (one per test configuration), while
     * the port can be bound once per JVM: the server and its routes are kept where every copy finds
     * them, in the system properties. A sandbox's route replaces the one before it.
     */
    private static final String KEY = HttpsStubServer.class.getName();
    @SuppressWarnings("unchecked")
    private static final Map<String, HttpHandler> ROUTES = (Map<String, HttpHandler>)
            System.getProperties().computeIfAbsent(KEY + ".routes", k -> new HashMap<String, HttpHandler>());
    private static HttpsServer server = (HttpsServer) System.getProperties().get(KEY);

    private HttpsStubServer() {
    }

    /** Sends the requests for {@code host} to {@code handler} and starts the server if it is not up. */
    public static void route(String host, HttpHandler handler) throws IOException {
        synchronized (ROUTES) {
            ROUTES.put(host.toLowerCase(Locale.ROOT), handler);
            if (server == null) {
                server = (HttpsServer) System.getProperties().get(KEY);
            }
            if (server == null) {
                start(InetAddress.getByName(host));
            }
        }
    }

    public static InetAddress address() {
        synchronized (ROUTES) {
            return server == null ? null : server.getAddress().getAddress();
        }
    }

    private static void start(InetAddress address) throws IOException {
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", HttpsStubServer::dispatch);
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "https-stub");
                t.setDaemon(true);
                return t;
            }));
            https.start();
            server = https;
            System.getProperties().put(KEY, https);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        HttpHandler handler;
        synchronized (ROUTES) {
            handler = ROUTES.get(host);
        }
        try {
            if (handler == null) {
                reply(exchange, 404, "{\"code\":404,\"msg\":\"no such host\"}");
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        } finally {
            exchange.close();
        }
    }

    /** The request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Answers with {@code json} under the given HTTP status. */
    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
