package kr.co.zaltatra.missha.ui;

import android.content.Intent;

import listener.BridgeEventListener;

public class BridgeEventHandler implements BridgeEventListener {

    public final MainActivity mainActivity;

    public BridgeEventHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    // The bridge's (CrowBridge) calls into the main screen; each belongs to the bridge's own job.
    public void getPushAgreement() {
    }

    public void callBacord() {
    }

    public void changeMKTFlag(String flag) {
    }

    public void openChat(String url) {
    }

    public void openNativePopup(String message) {
    }

    public void openWebPopup(String message) {
    }

    public void startActivity(Intent intent) {
    }
}
