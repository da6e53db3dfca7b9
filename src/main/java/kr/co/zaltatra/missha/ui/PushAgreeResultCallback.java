package kr.co.zaltatra.missha.ui;

import json.JsonParams;

import app.listener.CallbackListener;

import util.AppUtils;

public class PushAgreeResultCallback implements CallbackListener {

    public final MainActivity.BridgeEventListener owner;
    public final String key;

    public PushAgreeResultCallback(MainActivity.BridgeEventListener owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onEvent(JsonParams data) {
        // The toast text is looked up from the key passed in when the callback was created.
        String message = AppUtils.getMessage(key);
        owner.mainActivity.showToast(message);

        // Always reports "Y" to the page, whatever the event data contains.
        owner.mainActivity.callJavascript("evtAppPushAgreeResult", "Y");
    }
}
