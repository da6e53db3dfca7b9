/*
 * When ApiHelper reports an event, shows the agreement notice built from the dialog listener's
 * pushYn through its MainActivity. The status passed to onResult is ignored.
 */
package kr.co.zaltatra.missha.ui;

import app.listener.CallbackListener;
import app.util2.AppUtils;

import com.google.gson.JsonObject;

public class PushAgreeResultListener implements CallbackListener {

    public final PushAgreeDialogListener dialogListener;

    public PushAgreeResultListener(PushAgreeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onEvent(JsonObject data) {
        dialogListener.mainActivity.showToast(AppUtils.buildNoticeMessage(dialogListener.pushYn));
    }

    @Override
    public void onResult(String status) {

    }
}
