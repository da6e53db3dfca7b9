/*
 * Carries out requests that the page sends through its JavaScript bridge, always acting on the
 * MainActivity it holds. Push agreement reads and updates go through ApiHelper with callback
 * objects built from this handler and the flag. The scanner and the sub WebView are started for a
 * result that MainActivity.onActivityResult handles later. Dialogs and popup loads are posted to
 * the UI thread, because these methods are called off it.
 */
package kr.co.zaltatra.missha.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.google.zxing.integration.android.IntentIntegrator;

import api.ApiHelper;

import kr.co.zaltatra.missha.ui.barcode.BarcodeScannerActivity;
import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;
import kr.co.zaltatra.missha.ui.sub.SubWebViewActivity;

import library.common.BaseDialogFragment;

import listener.BridgeEventListener;

/**
 * 페이지 브릿지(CrowBridge)에서 메인 화면으로 오는 요청
 * 브릿지 스레드에서 불리므로 화면 작업은 UI 스레드에서 합니다.
 */
public class BridgeEventHandler implements BridgeEventListener {

    public final MainActivity mainActivity;

    public BridgeEventHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    // 서버의 푸시 수신 동의를 받아 저장한 뒤 설정 화면을 엽니다.
    public void getPushAgreement() {
        ApiHelper.fetchPushAgreement(mainActivity, new PushAgreementCallback(this));
    }

    // 바코드 스캐너, 결과는 IntentIntegrator.REQUEST_CODE 로 돌아옵니다.
    public void callBacord() {
        // The scanned text comes back to MainActivity.onActivityResult, which shows a toast or a
        // refusal dialog, or loads a page.
        new IntentIntegrator(mainActivity).setCaptureActivity(BarcodeScannerActivity.class).initiateScan();
    }

    // 마케팅 수신 변경: 거부는 바로 서버에 보내고, 동의는 기기 알림이 켜져 있을 때만 보내며
    // 꺼져 있으면 알림 설정으로 안내합니다.
    public void changeMKTFlag(String flag) {
        // The literal is the receiver, so a null flag does not throw and goes on to the
        // notification check, and "n" counts as a refusal just like "N".
        if ("N".equalsIgnoreCase(flag)) {
            ApiHelper.updatePushAgreement(mainActivity, "Y", flag, new PushResultCallback(this, flag));
        } else if (NotificationManagerCompat.from(mainActivity).areNotificationsEnabled()) {
            ApiHelper.updatePushAgreement(mainActivity, "Y", flag, new PushAgreeResultCallback(this, flag));
        } else {
            Bundle args = new Bundle();
            args.putString("dialog_msg", "변경하러 가시겠습니까?");
            args.putString("dialog_title", "혜택 알림을 받기 위해서 디바이스의 알림 설정 변경이 필요합니다.");
            args.putString("dialog_btn_txt_cancel", "다음에");
            args.putString("dialog_btn_txt_ok", "허용");
            showDialog(args, new NotificationPermissionCallback(this, flag), "pushChange");
        }
    }

    // 1:1 채팅, 서브 웹뷰의 결과는 8000 으로 돌아옵니다.
    public void openChat(String url) {
        // MainActivity handles code 8000: result code 7000 reloads the main page, and RESULT_OK
        // with data loads its redirect_url.
        mainActivity.startActivityForResult(SubWebViewActivity.createIntent(mainActivity, url), 8000);
    }

    public void openNativePopup(String message) {
        Bundle args = new Bundle();
        args.putString("dialog_msg", message);
        args.putInt("dialog_type", 1);
        args.putString("dialog_title", "알림");
        args.putString("dialog_btn_txt_ok", "확인");
        showDialog(args, new EmptyResultCallback(this), "NativePopup");
    }

    public void openWebPopup(final String url) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView calls must run on the UI thread, so the popup WebView is created and
                // loaded inside the posted Runnable.
                mainActivity.webChromeClient.openPopup().loadUrl(url);
            }
        });
    }

    public void startActivity(Intent intent) {
        mainActivity.startActivity(intent);
    }

    private void showDialog(Bundle args, final BaseDialogFragment.ResultListener listener, final String tag) {
        final DefaultDialog dialog = new DefaultDialog();
        dialog.setArguments(args);
        // The arguments and the listener are attached on the calling thread; only show(), which is
        // a fragment transaction, is posted to the UI thread.
        dialog.listener = listener;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show(mainActivity.getSupportFragmentManager(), tag);
            }
        });
    }
}
