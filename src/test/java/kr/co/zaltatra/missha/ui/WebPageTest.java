/*
 * Robolectric tests of the main screen's page handling: each test builds one MainActivity and then
 * calls the WebViewClient, WebChromeClient or JavaScript bridge that the screen set on its
 * WebView, as the page itself would. Results are read from the activities the screen starts, its
 * dialogs, the fragments it adds, the preferences and cookies it writes, and the WebView it may
 * replace. Helpers wrap the client lookup, URL interception and fake main-frame requests and
 * errors, so each test can replay a page event in one line.
 */
package kr.co.zaltatra.missha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Sdk.click;
import static testsupport.Sdk.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.theartofdev.edmodo.cropper.CropImageView;

import gun0912.tedbottompicker.TedBottomPicker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import app.webinterface.WebAppInterface;
import app.web.CustomWebViewClient;
import app.web.MainChromeClient;
import kr.co.zaltatra.missha.R;
import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;
import kr.co.zaltatra.missha.ui.popup.PopupFragment;
import support.PrefUtils;
import testsupport.Sdk;
import testsupport.Servers;

/** The main screen's page events, played by calling the clients the screen set on its WebView. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private static final String HOST = "http://127.0.0.1:18390";
    @Rule
    public final Servers servers = new Servers();
    /**
     * Fresh for each test; several tests replace or read its webView, so the client is looked up
     * again from the current WebView each time.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Sdk.startFirebase();
        // No Google advertising-id service here: Facebook's deferred app link would wait for it for
        // good, holding one of the process's AsyncTask threads per start.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains tasks posted during start-up so the home page is loaded before any page event is
        // replayed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Read from the current WebView each call, because a load error swaps in a new WebView with
     * new clients.
     */
    private WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * True means the screen handled the URL itself or dropped it; false means the WebView loads it
     * in place.
     */
    private boolean open(String url) {
        return client().shouldOverrideUrlLoading(activity.webView, url);
    }

    /**
     * Pops the oldest started activity, or null when none has been started since the last call.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Main-frame request as a page load error would carry; only getUrl and isForMainFrame carry
     * meaning here.
     */
    private static WebResourceRequest mainFrame(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * A host-lookup failure, standing for the device losing its connection mid-load.
     */
    private static WebResourceError error() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
    }

    /** App links open the app or its store page, phone, mail and Drive leave the page, pages load in place. */
    @Test
    public void linksOpenAppsStoresAndOtherScreens() {
        assertTrue(open("intent://open#Intent;scheme=nunc;package=kr.co.zaltatra.missha;end"));
        Intent app = started();
        assertEquals("nunc://open", app.getDataString());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The card and KakaoTalk packages are not installed in the test, so each intent link falls
        // back to the market page of its package.
        assertTrue(open("intent://pay#Intent;scheme=hdcard;package=com.example.card;end"));
        assertEquals("market://details?id=com.example.card", started().getDataString());
        assertTrue(open("intent:kakaolink://send#Intent;scheme=kakaolink;package=com.kakao.talk;end"));
        assertEquals("market://details?id=com.kakao.talk", started().getDataString());
        assertTrue(open("market://details?id=com.example.card"));
        assertEquals("market://details?id=com.example.card", started().getDataString());

        // tel opens the dialer, mailto a send-to screen, and a Drive link goes to an outside
        // viewer with the same URL.
        assertTrue(open("tel:080-555-0100"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(open("mailto:help@example.com"));
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        assertTrue(open("https://drive.google.com/file/d/1"));
        assertEquals("https://drive.google.com/file/d/1", started().getDataString());

        // Shop pages return false and load in the WebView; an unknown scheme returns true and
        // starts nothing, so started() gives null.
        assertFalse(open(HOST + "/goods/1"));
        assertTrue(open("unknown://x"));
        assertNull(started());
    }

    /** Without the ISP payment app the install prompt opens its download page in the WebView. */
    @Test
    public void ispPaymentWithoutTheAppOffersItsInstallPage() throws Exception {
        // With activity checking on, ispmobile resolves to no installed app, which makes the
        // screen show ConfirmDialog rather than starting one.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(open("ispmobile://pay?id=1"));
        click(dialog(activity, "ConfirmDialog").dialogConfirmButton);
        assertEquals("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp", shadowOf(activity.webView).getLastLoadedUrl());
    }

    /** A main-frame error drops the page; retry builds it again with its clients, cancel closes. */
    @Test
    public void loadErrorRetriesWithANewPageOrCloses() throws Exception {
        WebView broken = activity.webView;
        // A main-frame error destroys the WebView, clears the field and empties its container
        // before asking to retry.
        client().onReceivedError(broken, mainFrame(HOST), error());
        assertTrue(shadowOf(broken).wasDestroyCalled());
        assertNull(activity.webView);
        assertEquals(0, activity.webViewContainer.getChildCount());

        DefaultDialog retry = dialog(activity, "NetworDialog");
        assertEquals("다시시도", retry.dialogConfirmButton.getText().toString());
        // Retry builds a new WebView in the container with the same kind of clients and bridge and
        // loads the home again.
        click(retry.dialogConfirmButton);
        WebView page = activity.webView;
        assertNotSame(broken, page);
        assertSame(page, activity.webViewContainer.getChildAt(0));
        assertTrue(shadowOf(page).getWebViewClient() instanceof CustomWebViewClient);
        assertTrue(shadowOf(page).getWebChromeClient() instanceof MainChromeClient);
        assertTrue(shadowOf(page).getJavascriptInterface("CrowBridge") instanceof WebAppInterface);
        assertEquals(HOST, shadowOf(page).getLastLoadedUrl());

        // The second error goes to the new page; cancel on its dialog closes the screen.
        client().onReceivedError(page, mainFrame(HOST), error());
        click(dialog(activity, "NetworDialog").dialogCancelButton);
        assertTrue(activity.isFinishing());
    }

    /** A finished page hands its login cookie to the prefs; after a logout it resets sendTms and reloads. */
    @Test
    public void finishedPageReadsTheLoginCookie() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(HOST, "isLogin=Y");
        client().onPageFinished(activity.webView, HOST + "/mypage");
        // The default false means this passes only if isLogin=Y was stored as true; no reload
        // happens for a logged-in page.
        assertTrue(PrefUtils.getBoolean("IS_LOGIN", false));
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());

        // With isLogin=N, sendTms=Y and TMS_FLAG true, the finished page stores logged-out, clears
        // TMS_FLAG, rewrites sendTms to N and reloads once; the true defaults make the checks fail
        // if the keys were never written.
        cookies.setCookie(HOST, "isLogin=N");
        cookies.setCookie(HOST, "sendTms=Y");
        PrefUtils.putBoolean("TMS_FLAG", true);
        client().onPageFinished(activity.webView, HOST);
        assertFalse(PrefUtils.getBoolean("IS_LOGIN", true));
        assertFalse(PrefUtils.getBoolean("TMS_FLAG", true));
        assertTrue(cookies.getCookie(HOST).contains("sendTms=N"));
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    /** The page's Facebook link logs in with Facebook, whose token signs in to Firebase. */
    @Test
    public void facebookLinkLogsInThroughFacebookAndFirebase() throws Exception {
        // The Facebook authorization URL is intercepted and starts FacebookActivity for a result
        // instead of loading.
        assertTrue(open("https://m.shop.example/oauth2/authorization/facebook?redirect_uri=/main"));
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        Parcelable request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The login request keeps its permissions behind a non-public getter, so reflection reads
        // them to confirm email and public_profile.
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList("email", "public_profile")), permissions.invoke(request));

        // Facebook's screen answers with a token for that request.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-user",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // Builds the same result object FacebookActivity would return, again through a non-public
        // factory, and delivers it as RESULT_OK.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, answer);
        // The Firebase sign-in finishes on posted work, so the looper is idled before the user and
        // the log line are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("facebook.com:fb-token", activity.firebaseAuth.getCurrentUser().getUid());
        boolean logged = false;
        // The sign-in is also logged under the tag nunc; any matching entry passes.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nunc")) {
            logged |= item.msg.equals("sora facebook : null, facebook.com:fb-token");
        }
        assertTrue(logged);
    }

    /** A file input gets the system chooser's file, the picker's image or the cropped image. */
    @Test
    public void fileInputGetsTheChosenPickedOrCroppedImage() {
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Uri> answers = new ArrayList<>();
        // Minimal chooser parameters for a single image; createIntent is what a system chooser
        // would be started with.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        Uri chosen = Uri.parse("content://media/external/images/1");
        Uri picked = Uri.parse("content://media/external/images/2");
        Uri cropped = Uri.parse("file:///data/cache/cropped.jpg");

        // Without the storage permission the system chooser starts for result 1231, and its data
        // URI goes back to the page's callback.
        assertTrue(chrome.onShowFileChooser(activity.webView, uris -> answers.add(uris[0]), params));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1231, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(chosen));

        // Once write storage is granted, the next file input opens the bottom image picker
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chrome.onShowFileChooser(activity.webView, uris -> answers.add(uris[0]), params);
        TedBottomPicker picker = activity.imagePickerSheet;
        assertTrue(picker.isAdded());
        // Picking an image answers the page, dismisses the sheet and clears the field after
        // idling.
        picker.builder.onImageSelectedListener.onImageSelected(picked);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());
        assertNull(activity.imagePickerSheet);

        chrome.onShowFileChooser(activity.webView, uris -> answers.add(uris[0]), params);
        // The third chooser is answered straight through onActivityResult with request 203 and a
        // CropResult; afterwards no sheet and no pending callback remain, and the page got the
        // three URIs in order.
        activity.onActivityResult(203, Activity.RESULT_OK, new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImageView.CropResult(cropped)));
        assertEquals(Arrays.asList(chosen, picked, cropped), answers);
        assertNull(activity.imagePickerSheet);
        assertNull(activity.filePathCallback);
    }

    /** window.open and the bridge's openWebPopup show a web popup; its button closes it. */
    @Test
    public void webPopupOpensForNewWindowsAndClosesByItsButton() {
        WebAppInterface bridge = (WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("CrowBridge");
        // The bridge call is posted to the main thread, so the looper is idled before the popup is
        // looked up.
        bridge.openWebPopup(HOST + "/event/1");
        shadowOf(Looper.getMainLooper()).idle();
        PopupFragment popup = (PopupFragment) activity.getSupportFragmentManager().findFragmentByTag("WebPopup");
        WebView page = popup.webView;
        assertEquals(HOST + "/event/1", shadowOf(page).getLastLoadedUrl());
        assertSame(popup.webviewContainer, page.getParent());
        // Detaching and reattaching rebuilds the fragment's view; the same WebView must end up
        // back inside the new container.
        activity.getSupportFragmentManager().beginTransaction().detach(popup).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(popup).commitNow();
        assertSame(popup.webviewContainer, page.getParent());
        // The close button removes the WebPopup fragment and destroys its WebView.
        click(popup.getView().findViewById(R.id.popup_close_button));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WebPopup"));
        assertTrue(shadowOf(page).wasDestroyCalled());

        // Mimics window.open: the new window's WebView is handed back through the transport
        // carried by the message.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Returning true accepts the window; the popup's WebView is the one placed in the
        // transport, and it gets a MainChromeClient too.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onCreateWindow(activity.webView, false, true, created));
        shadowOf(Looper.getMainLooper()).idle();
        popup = (PopupFragment) activity.getSupportFragmentManager().findFragmentByTag("WebPopup");
        assertSame(transport.getWebView(), popup.webView);
        assertTrue(shadowOf(popup.webView).getWebChromeClient() instanceof MainChromeClient);
    }
}
