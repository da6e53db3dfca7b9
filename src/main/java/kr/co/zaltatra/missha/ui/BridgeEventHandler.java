package kr.co.zaltatra.missha.ui;

import listener.BridgeEventListener;

public class BridgeEventHandler implements BridgeEventListener {

    public final MainActivity mainActivity;

    public BridgeEventHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
