/*
 * Takes the page's file input request and keeps its callback in mainActivity.filePathCallback. It
 * then opens the in-app image picker sheet, or the system chooser under request code 1231, whose
 * result onActivityResult sends back.
 */
package kr.co.zaltatra.missha.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.content.ContextCompat;

import app.listener.ActivityRef;

public class FileChooserListener implements ActivityRef {

    public final MainActivity mainActivity;

    public FileChooserListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // A new request overwrites any earlier callback that was never answered.
        mainActivity.filePathCallback = callback;

        // 이미지 선택 시트는 저장소 권한이 있어야 열리므로, 없으면 시스템 파일 선택 화면(1231)
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mainActivity.toggleImagePicker();
        } else {
            mainActivity.startActivityForResult(Intent.createChooser(params.createIntent(), null), 1231);
        }
    }
}
