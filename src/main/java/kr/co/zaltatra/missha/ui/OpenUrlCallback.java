/*
 * On confirmation, makes the owner's activity load a fixed download page through loadCombinedUrl,
 * with an empty second argument.
 */
package kr.co.zaltatra.missha.ui;

import app.listener.WebConfig;

import library.common.BaseActivity;

public class OpenUrlCallback implements BaseActivity.ConfirmCallback {

    public final WebConfig owner;

    public OpenUrlCallback(WebConfig owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        owner.getActivity().loadCombinedUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", "");
    }
}
