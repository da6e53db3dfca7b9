/*
 * Builds the notification-settings request body, filling empty flags with "Y" and attaching the
 * stored login state. NotiSettingsListener uses this instance's context to store the reply.
 */
package app.message;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiClient;
import app.store.ConfigStore;

import org.json.JSONObject;

public class NotiSettingsBuilder {
    public ApiClient client;
    public Context context;

    public NotiSettingsBuilder(Context context) {
        this.client = ApiClient.getInstance(context);
        this.context = context;
    }

    public JSONObject buildNotiSettingsJson(String notiFlag, String mktFlag) {
        try {
            JSONObject json = new JSONObject();
            // flag holds the "Y" default for both fields. A null or empty notiFlag becomes "Y",
            // and mktFlag replaces the default only when it is non-empty.
            String flag = "Y";
            if (TextUtils.isEmpty(notiFlag)) {
                notiFlag = flag;
            }
            json.put("notiFlag", notiFlag);
            if (!TextUtils.isEmpty(mktFlag)) {
                flag = mktFlag;
            }
            json.put("mktFlag", flag);
            json.put("loginState", ConfigStore.get(this.context, "logined_state"));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
