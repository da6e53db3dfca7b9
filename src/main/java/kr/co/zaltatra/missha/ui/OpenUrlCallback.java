package kr.co.zaltatra.missha.ui;

import library.common.BaseActivity;

/**
 * Confirm handler that opens the fixed ISP installer page in the main activity.
 */
public class OpenUrlCallback implements BaseActivity.ConfirmCallback {

    public final MainActivity.MainWebViewClient owner;

    public OpenUrlCallback(MainActivity.MainWebViewClient owner) {
        this.owner = owner;
    }

    @Override
    public void onClick() {
        // The second argument is an empty string, so only the fixed URL is used.
        owner.mainActivity.loadCombinedUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", "");
    }
}
