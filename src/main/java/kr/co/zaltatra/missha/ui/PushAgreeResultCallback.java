package kr.co.zaltatra.missha.ui;

import com.google.gson.JsonObject;

import app.listener.CallbackListener;

import app.util2.AppUtils;

public class PushAgreeResultCallback implements CallbackListener {

    public final BridgeEventHandler owner;
    public final String key;

    public PushAgreeResultCallback(BridgeEventHandler owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onEvent(JsonObject data) {
        // The toast text is looked up from the key passed in when the callback was created.
        String message = AppUtils.buildNoticeMessage(key);
        owner.mainActivity.showToast(message);

        // Always reports "Y" to the page, whatever the event data contains.
        owner.mainActivity.callJavascript("evtAppPushAgreeResult", "Y");
    }
}
