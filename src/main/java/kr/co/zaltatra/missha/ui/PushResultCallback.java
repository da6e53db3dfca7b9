/*
 * Callback for a push agreement request. It answers the server event with a toast built from the
 * marketing flag captured at construction. The string result is ignored.
 */
package kr.co.zaltatra.missha.ui;

import com.google.gson.JsonObject;

import app.listener.CallbackListener;

import app.util2.AppUtils;

public class PushResultCallback implements CallbackListener {

    public final BridgeEventHandler owner;
    /**
     * Fixed at construction, so every event on one instance produces the same toast text.
     */
    public final String mktFlag;

    public PushResultCallback(BridgeEventHandler owner, String mktFlag) {
        this.owner = owner;
        this.mktFlag = mktFlag;
    }

    @Override
    public void onResult(String result) {

    }

    @Override
    public void onEvent(JsonObject data) {
        // Shows a toast from the marketing flag only; the event data is ignored.
        String message = AppUtils.buildNoticeMessage(mktFlag);
        owner.mainActivity.showToast(message);
    }
}
