package kr.co.zaltatra.missha.ui;

import com.google.gson.JsonObject;

import app.listener.CallbackListener;

import app.util2.AppUtils;

public class PushResultCallback implements CallbackListener {

    public final BridgeEventHandler owner;
    public final String key;

    public PushResultCallback(BridgeEventHandler owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onEvent(JsonObject data) {
        // Shows a toast from the key only; the event data is ignored.
        String message = AppUtils.buildNoticeMessage(key);
        owner.mainActivity.showToast(message);
    }
}
