/*
 * A callback listener whose constructor ignores the activity and whose event and result methods
 * both do nothing, so anything routed here is dropped.
 */
package app.norneria;

import app.listener.CallbackListener;

import kr.co.zaltatra.missha.ui.MainActivity;

import com.google.gson.JsonObject;

public class NoopPushCallback implements CallbackListener {
    public NoopPushCallback(MainActivity mainActivity) {
    }

    @Override
    public void onEvent(JsonObject data) {
    }

    @Override
    public void onResult(String result) {
    }
}
