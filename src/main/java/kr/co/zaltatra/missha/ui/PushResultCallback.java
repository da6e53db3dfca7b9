package kr.co.zaltatra.missha.ui;

import json.JsonParams;

import app.listener.CallbackListener;

import util.AppUtils;

public class PushResultCallback implements CallbackListener {

    public final MainActivity.BridgeEventListener owner;
    public final String key;

    public PushResultCallback(MainActivity.BridgeEventListener owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onEvent(JsonParams data) {
        // Shows a toast from the key only; the event data is ignored.
        String message = AppUtils.getMessage(key);
        owner.mainActivity.showToast(message);
    }
}
