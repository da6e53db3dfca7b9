/*
 * Posts a batch of click records to the clickMsg.m endpoint of the shared ApiClient, wrapped as
 * {"clicks": [...]}, and hands the server's code and body to an optional callback.
 */
package app.message;

import android.content.Context;

import app.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickLogSender {
    public ApiClient client;

    public ClickLogSender(Context context) {
        this.client = ApiClient.getInstance(context);
    }

    public void sendClicks(final JSONArray clicks, final ApiClient.ResponseCallback callback) {
        try {
            JSONObject body = null;

            try {
                JSONObject request = new JSONObject();
                request.put("clicks", clicks);
                body = request;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If building the wrapper throws, body is left null and the request is still issued;
            // with a null callback the response is dropped.
            client.request("clickMsg.m", body, new ApiClient.ResponseCallback() {
                public void onResponse(String code, JSONObject response) {
                    if (callback != null) {
                        callback.onResponse(code, response);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
