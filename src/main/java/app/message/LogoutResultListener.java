/*
 * Wraps a callback for the logout request. On result code "000" it sets the stored login state to
 * "N" and copies notiFlag and mktFlag from the reply into ConfigStore, then hands the code and
 * reply to the wrapped callback when one was given.
 */
package app.message;

import app.api.ApiClient;
import app.store.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutResultListener implements ApiClient.ResponseCallback {
    public final ApiClient.ResponseCallback delegate;
    public final LogoutContext logoutContext;

    @Override
    public void onResponse(String resultCode, JSONObject json) {
        if ("000".equals(resultCode)) {
            // Only the state flag changes; the stored customer id is left in place.
            ConfigStore.put(this.logoutContext.context, "logined_state", "N");
            try {
                ConfigStore.put(this.logoutContext.context, "noti_flag", json.getString("notiFlag"));
                ConfigStore.put(this.logoutContext.context, "mkt_flag", json.getString("mktFlag"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (this.delegate != null) {
            this.delegate.onResponse(resultCode, json);
        }
    }

    public LogoutResultListener(LogoutContext logoutContext, ApiClient.ResponseCallback callback) {
        this.logoutContext = logoutContext;
        this.delegate = callback;
    }
}
