/*
 * Sends shop API requests as JSON POST bodies through the shared Volley queue. An endpoint method
 * only builds a Call from its path and parameters, and nothing is sent until enqueue. enqueue
 * reads the base URL and User-Agent from AppConfig at that moment. It then reports either the
 * parsed JSON object or a failure message to the Callback.
 */
package api;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.api.HttpQueueHolder;
import config.UrlConfig;
import tms.dialog.DeviceInfo;

/**
 * 쇼핑몰 API, 파라미터를 JSON으로 보내고 JSON 응답을 받습니다.
 */
public class ApiService {
    public static ApiService instance;

    /**
     * Lazily creates the single instance on first use. Later calls return the same object.
     */
    public static ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /** 앱 설정: 최신/강제 버전, 스플래시 이미지와 시간 */
    public Call getConfig(JsonObject params) {
        return new Call("/api/app/config", params);
    }

    /** 앱 설치 정보 */
    public Call postAppInfo(JsonObject params) {
        return new Call("/api/app/info", params);
    }

    /** 푸시 수신 동의 조회 */
    public Call getPushAgreement(JsonObject params) {
        return new Call("/api/push/agreement", params);
    }

    /** 푸시 수신 동의 변경 */
    public Call updatePushAgreement(JsonObject params) {
        return new Call("/api/push/agreement/update", params);
    }

    public interface Callback {
        void onResponse(JsonObject body);

        void onFailure(String message);
    }

    public static class Call {
        public final String path;
        public final JsonObject params;

        public Call(String path, JsonObject params) {
            this.path = path;
            this.params = params;
        }

        public void enqueue(final Callback callback) {
            // The base URL is chosen on every enqueue, so a later change to AppConfig.baseUrl
            // affects later requests. Without an override, the host URL from resources is used.
            String baseUrl = AppConfig.baseUrl != null ? AppConfig.baseUrl : UrlConfig.getHostUrl(DeviceInfo.context);
            StringRequest request = new StringRequest(Request.Method.POST, baseUrl + path, response -> {
                JsonObject body;
                try {
                    // A body that is not a JSON object, such as "[]" or plain text, throws a
                    // RuntimeException here. It is reported through onFailure, and onResponse is
                    // not called.
                    body = JsonParser.parseString(response).getAsJsonObject();
                } catch (RuntimeException e) {
                    callback.onFailure(e.getMessage());
                    return;
                }
                callback.onResponse(body);
            }, error -> callback.onFailure(String.valueOf(error.getMessage()))) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() {
                    // The parameters are serialised when Volley asks for the body, so changes made
                    // to params after enqueue still reach the request.
                    return params.toString().getBytes(StandardCharsets.UTF_8);
                }

                @Override
                public Map<String, String> getHeaders() {
                    // A new header map is built on each call. User-Agent is added only when
                    // AppConfig.userAgent has been set, so it matches the WebView's agent.
                    Map<String, String> headers = new HashMap<>();
                    if (AppConfig.userAgent != null) {
                        headers.put("User-Agent", AppConfig.userAgent);
                    }
                    return headers;
                }
            };
            HttpQueueHolder.Holder.INSTANCE.requestQueue.add(request);
        }
    }
}
