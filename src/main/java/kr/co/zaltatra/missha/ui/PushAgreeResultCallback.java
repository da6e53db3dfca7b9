package kr.co.zaltatra.missha.ui;

import com.google.gson.JsonObject;

import app.listener.CallbackListener;

import app.util2.AppUtils;

public class PushAgreeResultCallback implements CallbackListener {

    public final BridgeEventHandler owner;
    public final String mktFlag;

    public PushAgreeResultCallback(BridgeEventHandler owner, String mktFlag) {
        this.owner = owner;
        this.mktFlag = mktFlag;
    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onEvent(JsonObject data) {
        // The toast text is built from the marketing flag passed in when the callback was created.
        String message = AppUtils.buildNoticeMessage(mktFlag);
        owner.mainActivity.showToast(message);

        // Always reports "Y" to the page, whatever the event data contains.
        owner.mainActivity.callJavascript("evtAppPushAgreeResult", "Y");
    }
}
