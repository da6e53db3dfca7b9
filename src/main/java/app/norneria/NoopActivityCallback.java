/*
 * A confirm callback that keeps nothing from the activity it is given and does nothing when
 * confirm fires.
 */
package app.norneria;

import kr.co.zaltatra.missha.ui.MainActivity;

import library.common.BaseActivity;

public class NoopActivityCallback implements BaseActivity.ConfirmCallback {
    public NoopActivityCallback(MainActivity mainActivity) {
    }

    @Override // library.common.BaseActivity.ConfirmCallback
    public void onConfirm() {
    }
}
