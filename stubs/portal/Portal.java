/*
 * Stand-in for the portal server that the app talks to under many fake *.example hosts. Not the
 * real server: a small working replacement that keeps its data in memory (Store), seeded from
 * seed.json, and answers the app's protocol on 127.0.0.1 port 443 (https) only.
 * Requests are routed by the path after "services/", whatever the host or prefix; any other path
 * is a file from the OSS stand-in's folder (the system property oss.dir), on port 80 (http) too.
 */
package portal;

import com.alibaba.sdk.android.oss.storage.OSSData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Portal {

    /** Answers one call; returns the reply's body (a String as it is, anything else as JSON). */
    public interface Route {
        Object handle(Call call);
    }

    /** A refusal: the reply carries this code and message, which the app shows. */
    public static class Refusal extends RuntimeException {
        final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Gson GSON = new Gson();
    static final Map<String, Route> ROUTES = new HashMap<String, Route>();
    static Store store;

    /** Each area of the portal adds its routes here. */
    static void register(String path, Route route) {
        if (ROUTES.put(path, route) != null) {
            throw new IllegalStateException("two routes for " + path);
        }
    }

    public static void main(String[] args) throws Exception {
        store = new Store(new File(System.getProperty("portal.seed", "stubs/portal/seed.json")));
        AccountRoutes.register();
        LearnRoutes.register();
        HomeworkRoutes.register();
        CorrectRoutes.register();
        ClassRoutes.register();
        BankRoutes.register();
        CircleRoutes.register();
        ScreenRoutes.register();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", Portal::serve);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.start();
        }
        System.out.println("portal stand-in listening on 127.0.0.1:80 and :443");
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("stub.dir", "target/stub"), "portal.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            int at = path.indexOf("/services/");
            if (at < 0) {
                serveFile(exchange, path);
                return;
            }
            Call call = new Call(path.substring(at + "/services/".length()), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange.getRequestBody()));
            JsonObject reply = new JsonObject();
            Route route = ROUTES.get(call.path);
            try {
                if (!(exchange instanceof HttpsExchange)) {
                    throw new Refusal("403", "接口只接受 HTTPS 请求");
                }
                if (route == null) {
                    throw new Refusal("404", "未知接口 " + call.path);
                }
                Object body;
                synchronized (store) {
                    call.user = store.userByToken(call.token);
                    body = route.handle(call);
                }
                reply.addProperty("code", "200");
                reply.addProperty("message", "成功");
                reply.addProperty("body", body == null ? "" : body instanceof String ? (String) body : GSON.toJson(body));
            } catch (Refusal refusal) {
                reply.addProperty("code", refusal.code);
                reply.addProperty("message", refusal.getMessage());
                reply.addProperty("body", "");
            }
            System.out.println("portal: " + call.path + " " + call.body + " -> " + reply.get("code").getAsString());
            send(exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void serveFile(HttpExchange exchange, String path) throws Exception {
        File file = new File(OSSData.storeDir(), URLDecoder.decode(path, "UTF-8"));
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Parses JSON text, or gives null when it is not JSON. */
    static JsonElement parse(String text) {
        try {
            return text == null || text.isEmpty() ? null : JsonParser.parseString(text);
        } catch (Exception e) {
            return null;
        }
    }
}
