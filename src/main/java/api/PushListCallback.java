package api;

import android.content.Context;

import org.json.JSONObject;

import app.api.ApiClient;
import app.log.AppLogger;

/**
 * Answer of the push message list request (CrowBridge getPushList); the list itself is kept in
 * the SDK's message store.
 */
public class PushListCallback implements ApiClient.ResponseCallback {
    public Context context;

    public PushListCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResponse(String responseCode, JSONObject responseData) {
        // Only logs the response code; the kept context is never read here.
        AppLogger.log("push list " + responseCode);
    }
}
