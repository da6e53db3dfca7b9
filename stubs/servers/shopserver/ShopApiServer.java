package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the shop's API on loopback (api.ApiService, base AppConfig.baseUrl or
 * R.string.host_url). It serves the calls the app makes: the app config (newest and forced
 * version, splash image and time), the app-info report, and reading and updating the push
 * agreement, which it keeps per device uuid. Every answer carries the shop's success code 1000.
 */
public class ShopApiServer {
    /** Each request as received: "path" and "userAgent" next to the JSON body's own fields. */
    public final List<JSONObject> received = new ArrayList<>();
    /** The app config it answers. */
    public String newerVersion = "1.0.0";
    public String forceVersion = "1.0.0";
    public String splashImgUrl = "";
    public String splashShowTime = "10";

    private final Map<String, String> agreements = new HashMap<>();
    private final HttpServer server;

    public ShopApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests sent to one path. */
    public synchronized List<JSONObject> sentTo(String path) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject request : received) {
            if (request.optString("path").equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject response = new JSONObject().put("code", "1000");
            synchronized (this) {
                received.add(new JSONObject(request.toString()).put("path", path)
                        .put("userAgent", String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent"))));
                String uuid = request.optString("uuid");
                switch (path) {
                    case "/api/app/config":
                        response.put("newerVersion", newerVersion).put("forceVersion", forceVersion).put("desc", "")
                                .put("isForce", "N").put("splashImgUrl", splashImgUrl).put("splashShowTime", splashShowTime);
                        break;
                    case "/api/push/agreement/update":
                        agreements.put(uuid, request.getString("pushYn"));
                        response.put("pushYn", agreements.get(uuid));
                        break;
                    case "/api/push/agreement":
                        response.put("pushYn", agreements.getOrDefault(uuid, "N"));
                        break;
                    case "/api/app/info":
                        break;
                    default:
                        response.put("code", "404");
                }
            }
            answer = response.toString();
        } catch (Exception e) {
            answer = "{\"code\":\"500\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
