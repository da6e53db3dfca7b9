/*
 * Stores the pushYn value from a push-setting event under MKT_PUSH_YN, then sends it to the server
 * through ApiHelper.updatePushAgreement with a fixed first flag of "Y" and shows the returned
 * result text as a toast.
 */
package app.norneria;

import api.ApiHelper;
import support.PrefUtils;
import app.listener.CallbackListener;

import kr.co.zaltatra.missha.ui.MainActivity;

import com.google.gson.JsonObject;

public class PushSettingCallback implements CallbackListener {

    public final MainActivity activity;

    public PushSettingCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onResult(String result) {
    }

    @Override
    public void onEvent(final JsonObject data) {
        // A missing pushYn key makes get return null and throws here, before anything is stored or
        // sent.
        String pushYn = data.get("pushYn").getAsString();
        PrefUtils.putString("MKT_PUSH_YN", pushYn);
        ApiHelper.updatePushAgreement(this.activity.activity, "Y", pushYn, new CallbackListener() {
            @Override // app.listener.CallbackListener
            public void onResult(String result) {
                activity.showToast("" + result);
            }

            @Override // app.listener.CallbackListener
            public void onEvent(JsonObject data) {
            }
        });
    }
}
