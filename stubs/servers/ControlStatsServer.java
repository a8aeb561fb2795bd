// Stand-in for the game's control server (control.example) and statistics server (stats.example),
// which can't be had here: a small HTTP server on 127.0.0.1. Starting it points the app at it with
// a setting, not with a change to the app: the JVM's ProxySelector sends both hosts here, and https
// URLs are opened as plain http.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlStatsServer {
    /** The control reply; answers false makes the control path fail with an empty 503. */
    public volatile String result = "0";
    public volatile String splash = "100";
    public volatile String banner = "100";
    public volatile String interstitial = "100";
    public volatile String rewardVideo = "100";
    public volatile String privacyDialog = "1";
    public volatile boolean answers = true;
    /** The posted forms, in arrival order. */
    public final List<Map<String, String>> controlPosts = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> statistics = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ProxySelector previous;

    public ControlStatsServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> form = readForm(exchange.getRequestBody());
                int status = 404;
                String reply = "";
                if (path.endsWith("/getcontrol_prd.php")) {
                    controlPosts.add(form);
                    status = answers ? 200 : 503;
                    reply = "{\"result\": \"" + result + "\", \"SwitchControl\": {\"Splash\": \"" + splash
                            + "\", \"Banner\": \"" + banner + "\", \"Interstitial\": \"" + interstitial
                            + "\", \"RewardVideo\": \"" + rewardVideo + "\", \"PrivacyDialog\": \"" + privacyDialog + "\"}}";
                } else if (path.endsWith("/index.php")) {
                    statistics.add(form);
                    status = 200;
                    reply = "{\"result\":\"0\"}";
                }
                if (status != 200) {
                    exchange.sendResponseHeaders(status, -1);
                } else {
                    byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
        final InetSocketAddress address = server.getAddress();
        previous = ProxySelector.getDefault();
        final ProxySelector others = previous;
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("control.example".equals(uri.getHost()) || "stats.example".equals(uri.getHost())) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, address));
                }
                return others.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                others.connectFailed(uri, sa, e);
            }
        });
        // The factory can be set once per JVM, and Robolectric loads this class anew for each sandbox.
        if (System.getProperty("servers.httpsAsHttp") == null) {
            System.setProperty("servers.httpsAsHttp", "set");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                }
            });
        }
        return this;
    }

    public void stop() {
        ProxySelector.setDefault(previous);
        server.stop(0);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
