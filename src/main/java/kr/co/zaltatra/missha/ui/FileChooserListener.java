package kr.co.zaltatra.missha.ui;

import app.listener.ActivityRef;

public class FileChooserListener implements ActivityRef {

    public final MainActivity mainActivity;

    public FileChooserListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
