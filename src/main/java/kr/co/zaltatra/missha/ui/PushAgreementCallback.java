/*
 * When the push-agreement request reports an event, stores the returned pushYn under MKT_PUSH_YN
 * in preferences and then opens the settings screen. Plain result strings are ignored.
 */
package kr.co.zaltatra.missha.ui;

import android.content.Intent;

import com.google.gson.JsonObject;

import kr.co.zaltatra.missha.ui.setting.SettingActivity;

import app.listener.CallbackListener;

import support.PrefUtils;

public class PushAgreementCallback implements CallbackListener {

    public final BridgeEventHandler owner;

    @Override
    public void onEvent(JsonObject data) {
        // JsonObject.get returns null for a missing member, so data without pushYn throws here
        // before the settings screen opens.
        PrefUtils.putString("MKT_PUSH_YN",data.get("pushYn").getAsString());
        owner.mainActivity.startActivity(new Intent(owner.mainActivity.activity, SettingActivity.class));
    }

    @Override
    public void onResult(String result) {
    }

    public PushAgreementCallback(BridgeEventHandler owner) {
        this.owner = owner;
    }
}
