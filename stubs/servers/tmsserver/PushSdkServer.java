package tmsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.config.SdkSettings;
import app.security.Decryptor;
import app.security.Encryptor;

/**
 * Stand-in for the push SDK's server on loopback (R.string.tms_server_api_url). It serves only the
 * device registration, deviceCert.m: it reads the form field "d", decrypts it with the SDK's own
 * cipher and built-in key, and answers with an app user id and a session key per device uuid. It
 * stands for the SDK's licence authority too and always refuses the licence ("license":"E"), so
 * every later SDK call ends in the app's own 907 refusal.
 */
public class PushSdkServer {
    /** Each decrypted deviceCert.m body, in arrival order. */
    public final List<JSONObject> received = new ArrayList<>();
    /** Answered as privateFlag: whether the device may use the MQTT private push. */
    public String privateFlag = "N";
    public String privateProtocol = "T";

    private final Map<String, String[]> devices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public PushSdkServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/deviceCert.m", this::deviceCert);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void deviceCert(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject request = new JSONObject(Decryptor.decrypt(formField(exchange, "d"), SdkSettings.decodeText()));
            JSONObject response = new JSONObject();
            synchronized (this) {
                received.add(request);
                String[] device = devices.get(request.getString("uuid"));
                if (device == null) {
                    device = new String[] {"U" + (devices.size() + 1), randomKey()};
                    devices.put(request.getString("uuid"), device);
                }
                response.put("code", "000").put("msg", "success");
                response.put("appUserId", device[0]).put("encKey", device[1]);
                response.put("license", "E");
                response.put("collectApiLogFlag", "Y").put("collectPrivateLogFlag", "N");
                response.put("notiFlag", "Y").put("mktFlag", "N");
                response.put("privateFlag", privateFlag).put("privateProtocol", privateProtocol);
            }
            answer = Encryptor.encrypt(response.toString(), SdkSettings.decodeText());
        } catch (Exception e) {
            answer = "{\"code\":\"999\",\"msg\":\"bad request\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String randomKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(chars.charAt(random.nextInt(chars.length())));
        }
        return key.toString();
    }

    static String formField(HttpExchange exchange, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
