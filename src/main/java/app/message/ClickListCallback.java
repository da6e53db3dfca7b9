/*
 * Clears the stored click_list preference through the shared DeviceCert's prefs once the server
 * answers "000"; any other code leaves the list for a later resend.
 */
package app.message;

import org.json.JSONObject;

import app.api.ApiClient;

public class ClickListCallback implements ApiClient.ResponseCallback {
    public final DeviceCert deviceCert;

    public ClickListCallback(DeviceCert deviceCert) {
        this.deviceCert = deviceCert;
    }

    public void onResponse(String code, JSONObject response) {
        if ("000".equals(code)) {
            this.deviceCert.prefs.putString("click_list", "");
        }

    }
}
