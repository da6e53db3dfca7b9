/*
 * Wraps a callback for the notification-settings request. On result code "000" it stores the
 * returned notiFlag and mktFlag in ConfigStore, then forwards the code and reply to the wrapped
 * callback when one was given.
 */
package app.message;

import app.api.ApiClient;
import app.store.ConfigStore;

import org.json.JSONObject;

public class NotiSettingsListener implements ApiClient.ResponseCallback {
    public final ApiClient.ResponseCallback delegate;
    public final NotiSettingsBuilder settingsBuilder;

    @Override
    public void onResponse(String resultCode, JSONObject json) {
        if ("000".equals(resultCode)) {
            // A missing notiFlag stops both writes, while a missing mktFlag leaves only notiFlag
            // written; the exception is logged either way.
            try {
                ConfigStore.put(this.settingsBuilder.context, "noti_flag", json.getString("notiFlag"));
                ConfigStore.put(this.settingsBuilder.context, "mkt_flag", json.getString("mktFlag"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.delegate != null) {
            this.delegate.onResponse(resultCode, json);
        }
    }

    public NotiSettingsListener(NotiSettingsBuilder builder, ApiClient.ResponseCallback callback) {
        this.settingsBuilder = builder;
        this.delegate = callback;
    }
}
