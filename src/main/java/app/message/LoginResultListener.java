/*
 * Wraps a callback for the login request. On result code "000" it records the logged-in customer
 * id and state, then copies notiFlag and mktFlag from the reply into ConfigStore. After that the
 * wrapped callback, if given, receives the same code and reply.
 */
package app.message;

import app.api.ApiClient;
import app.config.SdkSettings;
import app.config.StringUtil;
import app.store.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultListener implements ApiClient.ResponseCallback {
    public final ApiClient.ResponseCallback delegate;
    public final LoginContext loginContext;

    @Override
    public void onResponse(String resultCode, JSONObject json) {
        if ("000".equals(resultCode)) {
            // The id and the "Y" state are written only when SdkSettings holds a non-empty
            // customer id; otherwise the stored values stay as they were.
            if (!StringUtil.isEmpty(SdkSettings.getCustId(this.loginContext.context))) {
                ConfigStore.put(this.loginContext.context, "logined_cust_id", SdkSettings.getCustId(this.loginContext.context));
                ConfigStore.put(this.loginContext.context, "logined_state", "Y");
            }
            try {
                // A missing notiFlag throws before mktFlag is written, so neither flag is stored.
                ConfigStore.put(this.loginContext.context, "noti_flag", json.getString("notiFlag"));
                ConfigStore.put(this.loginContext.context, "mkt_flag", json.getString("mktFlag"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (this.delegate != null) {
            this.delegate.onResponse(resultCode, json);
        }
    }

    public LoginResultListener(LoginContext loginContext, ApiClient.ResponseCallback callback) {
        this.loginContext = loginContext;
        this.delegate = callback;
    }
}
