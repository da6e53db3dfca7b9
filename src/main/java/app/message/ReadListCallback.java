/*
 * Handles the reply to a read-receipt batch. "000" clears the stored read_list, while "104"
 * triggers one retry in which each plain string entry is replaced in place by
 * SdkSettings.createMessageJson's object. The retry clears read_list only on "000" and does not
 * retry further.
 */
package app.message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.config.SdkSettings;

public class ReadListCallback implements ApiClient.ResponseCallback {
    public final DeviceCert deviceCert;

    public final JSONArray readList;

    public ReadListCallback(DeviceCert deviceCert, JSONArray readList) {
        this.deviceCert = deviceCert;
        this.readList = readList;
    }

    public void onResponse(String code, JSONObject response) {
        if ("000".equals(code)) {
            this.deviceCert.prefs.putString("read_list", "");
        }

        if ("104".equals(code)) {
            // convert plain entries into message JSON and send again
            for (int i = 0; i < this.readList.length(); ++i) {
                try {
                    // Entries that are already JSONObjects are kept; a failed conversion leaves
                    // that entry unchanged and the loop continues.
                    if (!(this.readList.get(i) instanceof JSONObject)) {
                        this.readList.put(i, SdkSettings.createMessageJson(this.readList.getString(i)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            MessageReadSender sender = new MessageReadSender(this.deviceCert.context);
            sender.sendReadReceipts(this.readList, new ApiClient.ResponseCallback() {
                public void onResponse(String resultCode, JSONObject result) {
                    if ("000".equals(resultCode)) {
                        ReadListCallback.this.deviceCert.prefs.putString("read_list", "");
                    }

                }
            });
        }

    }
}
