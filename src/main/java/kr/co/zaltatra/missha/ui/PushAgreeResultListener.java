package kr.co.zaltatra.missha.ui;

import app.listener.CallbackListener;
import utils.AppUtils;

public class PushAgreeResultListener implements CallbackListener {

    public final PushAgreeDialogListener dialogListener;

    public PushAgreeResultListener(PushAgreeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onEvent(v6.q_2 data) {
        dialogListener.mainActivity.showToast(AppUtils.getPushAgreeMessage(dialogListener.pushYn));
    }

    @Override
    public void onResult(String status) {

    }
}
