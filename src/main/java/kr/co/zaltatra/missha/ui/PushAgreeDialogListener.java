/*
 * Once the notice dialog returns any result, sends the push agreement update with the stored
 * pushYn; PushAgreeResultListener then shows the notice toast when the call reports an event.
 */
package kr.co.zaltatra.missha.ui;

import api.ApiHelper;
import library.common.BaseDialogFragment;

public class PushAgreeDialogListener implements BaseDialogFragment.ResultListener {

    public final MainActivity mainActivity;
    public final String pushYn;

    public PushAgreeDialogListener(MainActivity mainActivity, String pushYn) {
        this.mainActivity = mainActivity;
        this.pushYn = pushYn;
    }

    @Override
    public void onResult(Object... objects) {
        ApiHelper.updatePushAgreement(mainActivity.activity, "Y", pushYn, new PushAgreeResultListener(this));
    }
}
