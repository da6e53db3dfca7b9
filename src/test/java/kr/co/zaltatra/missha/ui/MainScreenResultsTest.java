/*
 * Checks how MainActivity handles what comes back to it: scanner results, the return from
 * notification settings, and counseling broadcasts. Each test first waits for the start's own
 * agreement update, so anything a test sends begins at index 1 in the AGREEMENT list. Scans are
 * returned either as a CaptureManager result intent or by building the scanner and passing its
 * finishing result on with receiveResult. AppConfig.baseUrl is a static field and is cleared after
 * each test.
 */
package kr.co.zaltatra.missha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Sdk.click;
import static testsupport.Sdk.dialog;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import api.AppConfig;
import app.webinterface.WebAppInterface;
import kr.co.zaltatra.missha.ui.barcode.BarcodeScannerActivity;
import kr.co.zaltatra.missha.ui.dialog.BarcodeDialog;
import testsupport.Sdk;
import testsupport.Servers;

/** What comes back to the main screen: scans, notification settings, counseling broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenResultsTest {
    /**
     * The shop server's loopback address, which the main screen treats as its own site.
     */
    private static final String HOST = "http://127.0.0.1:18390";
    private static final String AGREEMENT = "/api/push/agreement/update";
    @Rule
    public final Servers servers = new Servers();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Building through a kept controller lets a test pause the screen later.
     */
    @Before
    public void start() throws Exception {
        Sdk.startFirebase();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // the start's own push-setting sync, before a test changes the setting
        Sdk.waitUntil(() -> servers.shop.sentTo(AGREEMENT).size() == 1);
    }

    @After
    public void stop() {
        AppConfig.baseUrl = null;
    }

    private String loaded() {
        // Idling first lets any load posted by result handling happen before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main.webView).getLastLoadedUrl();
    }

    private WebAppInterface bridge() {
        return (WebAppInterface) shadowOf(main.webView).getJavascriptInterface("CrowBridge");
    }

    /** The page's callBacord(): the scanner started for IntentIntegrator's request. */
    private ShadowActivity.IntentForResult openScanner() {
        bridge().callBacord();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        return scan;
    }

    /** The result the scanner's CaptureManager returns for a decoded code. */
    private void returnScan(Intent scan, String text) {
        // Builds the result intent for a decoded QR code with no raw bytes or points, the same
        // form the scanner returns.
        Intent result = CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null), null);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
    }

    private void returnFrom(Intent scan, Activity scanner) {
        // The scanner must have finished before its result code and intent are passed to the main
        // screen.
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** An own-site URL loads, another site gets the notice, a code is searched, nothing gets the toast. */
    @Test
    public void scanResultIsHandledByTheMainScreen() throws Exception {
        ShadowActivity.IntentForResult scan = openScanner();

        // An own-site URL loads as it is, and a bare code becomes a search with barcode= and the
        // code.
        returnScan(scan.intent, HOST + "/product/7");
        assertEquals(HOST + "/product/7", loaded());
        returnScan(scan.intent, "8806173600123");
        assertEquals(HOST + "/search?barcode=8806173600123", loaded());
        // An outside URL shows the notice dialog and keeps the last load, even when its query
        // contains the own host.
        returnScan(scan.intent, "https://other.example/qr");
        assertTrue(dialog(main, "바코드 입력").dialogMsg.getText().toString().startsWith("해당 QR코드는 접근이 불가합니다."));
        assertEquals(HOST + "/search?barcode=8806173600123", loaded());
        returnScan(scan.intent, "https://other.example/qr?from=" + HOST);
        assertEquals(HOST + "/search?barcode=8806173600123", loaded());

        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan.intent).setup().get();
        // Closing the scanner without a code returns a result that the main screen answers with
        // the failure toast.
        scanner.btn_close.performClick();
        returnFrom(scan.intent, scanner);
        assertEquals("바코드 인식에 실패하였습니다.\n 다시 시도해주세요", ShadowToast.getTextOfLatestToast());
    }

    /** An empty entry only gets the Snackbar; a typed code ends the scan and is searched. */
    @Test
    public void typedBarcodeComesBackAsTheScan() throws Exception {
        ShadowActivity.IntentForResult scan = openScanner();
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, scan.intent).setup().get();
        click(scanner.input_barcode);
        BarcodeDialog dialog = (BarcodeDialog) scanner.getSupportFragmentManager().findFragmentByTag("dialog");

        // Confirming an empty entry only shows the Snackbar, and the scanner stays open.
        click(dialog.dialogConfirmButton);
        assertTrue(dialog.snackbar.isShownOrQueued());
        assertFalse(scanner.isFinishing());

        // A typed code finishes the scanner, and its result is searched just like a scanned code.
        dialog.dialogBarcode.setText("8806173600123");
        dialog.dialogConfirmButton.performClick();
        returnFrom(scan.intent, scanner);
        assertEquals(HOST + "/search?barcode=8806173600123", loaded());
    }

    /** The page's marketing consent with notifications off leads to their settings; back, the agreement is sent and the toast shown, and with them on the page is told. */
    @Test
    public void backFromNotificationSettingsSendsTheAgreement() throws Exception {
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, marketing consent first shows the pushChange dialog; confirming
        // it opens the app's notification settings under request code 100.
        shadowOf(notifications).setNotificationsEnabled(false);
        bridge().changeMKTFlag("Y");
        click(dialog(main, "pushChange").dialogConfirmButton);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(100, settings.requestCode);

        // The first return comes back with notifications still off: the noPush dialog appears, and
        // confirming it sends pushYn Y as update 1 and shows the first toast.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        click(dialog(main, "noPush").dialogConfirmButton);
        Sdk.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("수신동의 처리 완료"));
        assertEquals("Y", servers.shop.sentTo(AGREEMENT).get(1).optString("pushYn"));

        // After the second return with notifications on, updates carry notiFlag Y and pushYn Y as
        // number 2, the page is called back, and a second toast shows.
        shadowOf(notifications).setNotificationsEnabled(true);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Sdk.waitUntil(() -> "javascript:evtAppPushAgreeResult('Y')".equals(shadowOf(main.webView).getLastLoadedUrl()));
        JSONObject sent = servers.shop.sentTo(AGREEMENT).get(2);
        assertEquals("Y", sent.getString("notiFlag"));
        assertEquals("Y", sent.getString("pushYn"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /** A counseling broadcast refreshes the page while the main screen is resumed, not after it paused. */
    @Test
    public void counselingBroadcastRefreshesThePageWhileResumed() {
        // While the screen is resumed, the counseling broadcast reloads the page once.
        main.sendBroadcast(new Intent("com.mynunc.fcm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());

        // After pause the same broadcast leaves the reload count at 1.
        controller.pause();
        main.sendBroadcast(new Intent("com.mynunc.fcm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(main.webView).getReloadInvocations());
    }
}
