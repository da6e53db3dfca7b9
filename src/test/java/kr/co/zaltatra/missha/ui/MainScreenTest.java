/*
 * Robolectric tests of the main screen's start-up, checked through the WebView it loads, its
 * cookies, its dialogs, the activities it starts and the requests a local shop server records.
 * Each test builds a fresh MainActivity from an Intent; the launch extras, host preference,
 * network state or server replies set before that build decide which path start-up takes. Firebase
 * and the permission provider are prepared before each test, and the shared SDK state and the
 * static API base URL are cleared after it, so one test's start does not leak into the next.
 */
package kr.co.zaltatra.missha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Push.waitFor;
import static testsupport.Sdk.click;
import static testsupport.Sdk.dialog;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.time.Duration;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import api.AppConfig;
import app.webinterface.WebAppInterface;
import kr.co.zaltatra.missha.R;
import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;
import kr.co.zaltatra.missha.ui.sub.SubWebViewActivity;
import support.PrefUtils;
import testsupport.Sdk;
import testsupport.Servers;
import tms.dialog.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Default shop address: the URL the screen loads when nothing else is chosen, and the host
     * whose cookies and deep links are checked.
     */
    private static final String HOST = "http://127.0.0.1:18390";
    /**
     * Supplies the shop server whose recorded requests (sentTo) and version fields (forceVersion,
     * newerVersion) the tests read and set.
     */
    @Rule
    public final Servers servers = new Servers();

    @Before
    public void startServers() throws Exception {
        // Android creates the manifest's providers at the start; Robolectric leaves them to the test.
        Sdk.startFirebase();
        // Registered under the manifest authority before any MainActivity is built, so the
        // permission flow in the first-run test can start TedPermissionActivity.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "kr.co.zaltatra.missha.tedpermissionprovider");
    }

    @After
    public void stopServers() {
        Sdk.reset();
        // The stage host test writes this static, and it outlives the test; clearing it lets
        // hostSettingChoosesSiteAndApi assert null for the live host.
        AppConfig.baseUrl = null;
    }

    /**
     * Runs the main looper's pending tasks first, because pages chosen from launch data or
     * deep-link callbacks are loaded from posted work, then reports the WebView's last loaded URL.
     */
    private static String loaded(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    private MainActivity start(Intent intent) {
        // setup() drives the activity through create, start and resume, so start-up work runs
        // before the test reads any field.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Intent launch() {
        // Bare explicit launch with no extras; tests chain putExtra on it to pick a start path.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** The start loads the shop with the bridge, cookies and user agent, and syncs config and push setting. */
    @Test
    public void startLoadsTheShopAndSyncsWithTheShopApi() throws Exception {
        MainActivity activity = start(launch());
        WebView webView = activity.webView;

        // The home is already loaded once setup() returns, with no looper idling.
        assertEquals(HOST, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("CrowBridge") instanceof WebAppInterface);
        String userAgent = webView.getSettings().getUserAgentString();
        assertTrue(userAgent.endsWith("/nuncmall_app/AOS/1.0.0"));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        String cookies = CookieManager.getInstance().getCookie(HOST);
        assertTrue(cookies, cookies.contains("app_yn=Y") && cookies.contains("uuid=" + DeviceInfo.getInstance(activity).getUuid()));

        // Waits until the push-agreement post has arrived exactly once; the config request is read
        // only after that wait.
        Sdk.waitUntil(() -> servers.shop.sentTo("/api/push/agreement/update").size() == 1);
        JSONObject config = servers.shop.sentTo("/api/app/config").get(0);
        assertEquals("A", config.getString("os_type"));
        assertEquals(userAgent, config.getString("userAgent"));
        assertEquals("N", servers.shop.sentTo("/api/push/agreement/update").get(0).getString("pushYn"));
        // The push flag is both posted and kept in the prefs as N.
        assertEquals("N", PrefUtils.getString("MKT_PUSH_YN", ""));

        // Idling 10 ms of main-looper time runs the delayed splash hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(View.GONE, activity.mSplashImg.getVisibility());
    }

    /** With no network the start shows only the error dialog, and its OK closes the screen. */
    @Test
    public void withoutNetworkTheErrorDialogClosesTheScreen() throws Exception {
        // A null active network makes the screen treat the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = start(launch());
        DefaultDialog dialog = dialog(activity, "NetworkDialog");

        assertEquals("네트워크 에러", dialog.dialogTitle.getText().toString());
        assertEquals(View.GONE, dialog.dialogCancelButton.getVisibility());
        // The offline path stops before any WebView is made.
        assertNull(activity.webView);
        click(dialog.dialogConfirmButton);
        assertTrue(activity.isFinishing());
    }

    /** A newer forced version blocks with its dialog, a newer version offers one; install opens the store. */
    @Test
    public void updateDialogsOpenTheStore() throws Exception {
        // 2.0.0 is above the app's 1.0.0 (see the user-agent suffix), so the forced dialog under
        // the tag updateDialog appears.
        servers.shop.forceVersion = "2.0.0";
        MainActivity activity = start(launch());
        DefaultDialog forced = dialog(activity, "updateDialog");
        assertEquals("취소", forced.dialogCancelButton.getText().toString());
        click(forced.dialogConfirmButton);
        assertEquals("market://details?id=kr.co.zaltatra.missha", shadowOf(activity).getNextStartedActivity().getDataString());
        // After the forced dialog sends the user to the store, the screen stays open behind its
        // splash.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.mSplashImg.getVisibility());

        // A forced version equal to 1.0.0 no longer blocks, while 1.1.0 is still newer, so the
        // optional dialog updateDialog2 appears instead; its confirm closes the screen and keeps
        // 1.1.0 in NEW_VERSION.
        servers.shop.forceVersion = "1.0.0";
        servers.shop.newerVersion = "1.1.0";
        MainActivity next = start(launch());
        DefaultDialog optional = dialog(next, "updateDialog2");
        assertEquals("다음에", optional.dialogCancelButton.getText().toString());
        click(optional.dialogConfirmButton);
        assertEquals("market://details?id=kr.co.zaltatra.missha", shadowOf(next).getNextStartedActivity().getDataString());
        assertTrue(next.isFinishing());
        assertEquals("1.1.0", PrefUtils.getString("NEW_VERSION", ""));
    }

    /** The first run shows the permission screen, asks for the permissions, then reports the app info. */
    @Test
    public void firstRunAsksForPermissionsAndReportsTheAppInfo() throws Exception {
        MainActivity activity = start(launch());
        // The permission fragment is added asynchronously, so the test waits for both the fragment
        // and its view.
        waitFor(() -> activity.permissionFragment != null && activity.permissionFragment.getView() != null);
        assertEquals(View.VISIBLE, activity.mPermissionContainer.getVisibility());

        click(activity.permissionFragment.getView().findViewById(R.id.permission_button));
        // The request is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), request.getComponent().getClassName());
        // Granting before building TedPermissionActivity from the captured intent makes that
        // activity find every requested permission granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(TedPermissionActivity.class, request).setup();

        // The app-info post is sent only after the permission result, so the test waits for it.
        waitFor(() -> !servers.shop.sentTo("/api/app/info").isEmpty());
        JSONObject info = servers.shop.sentTo("/api/app/info").get(0);
        assertEquals(DeviceInfo.getInstance(activity).getUuid(), info.getString("uuid"));
        assertEquals("1.0.0", info.getString("app_ver"));
        assertEquals("A", info.getString("os_type"));
        assertTrue(PrefUtils.getBoolean("PERMISSION_FIRST_CHECK", false));
        assertEquals(View.GONE, activity.mPermissionContainer.getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PermissionFragment"));
    }

    /** Each launch extra and deep-link source loads its page. */
    @Test
    public void launchExtrasAndDeepLinksLoadTheirPages() throws Exception {
        MainActivity push = start(launch().putExtra("push_url", HOST + "/event"));
        assertEquals(HOST + "/event", loaded(push));
        assertEquals(View.GONE, push.mSplashImg.getVisibility());
        // Push data of type 1 loads its target_url in the main WebView.
        assertEquals(HOST + "/chat", loaded(start(launch().putExtra("data", "{\"type\":\"1\",\"target_url\":\"" + HOST + "/chat\"}"))));
        assertEquals(HOST + "/notice", loaded(start(launch().putExtra("d", "{\"l\":\"" + HOST + "/notice\"}"))));
        assertEquals(HOST + "/qr", loaded(start(launch().putExtra("qrLink", HOST + "/qr"))));
        Intent own = new Intent(Intent.ACTION_VIEW, Uri.parse("nunc://open?deeplink=" + HOST + "/own")).putExtra("from", "browser");
        assertEquals(HOST + "/own", loaded(start(own)));
        Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("nunc://open?deeplink=https://other.example/own")).putExtra("from", "browser");
        assertEquals(HOST, loaded(start(outside)));

        // Type 2 opens the page in SubWebViewActivity for result 8000, passing the URL through
        // that class's static field.
        MainActivity sub = start(launch().putExtra("data", "{\"type\":\"2\",\"target_url\":\"" + HOST + "/talk\"}"));
        ShadowActivity.IntentForResult chat = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(SubWebViewActivity.class.getName(), chat.intent.getComponent().getClassName());
        assertEquals(8000, chat.requestCode);
        assertEquals(HOST + "/talk", SubWebViewActivity.url);
        // Type 3 hands the URL to an outside viewer via ACTION_VIEW.
        MainActivity browser = start(launch().putExtra("data", "{\"type\":\"3\",\"target_url\":\"https://example.org/x\"}"));
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/x", view.getDataString());

        Intent dynamic = launch();
        // Serialises a DynamicLinkData into the extra Firebase Dynamic Links reads, so start-up
        // finds a pending dynamic link for HOST/dynamic.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, HOST + "/dynamic", 0, 0L, null, null),
                dynamic, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        assertEquals(HOST + "/dynamic", loaded(start(dynamic)));

        MainActivity branch = start(launch());
        // Calls the screen's deep-link listener directly: a $deeplink_path on the shop host loads,
        // one on another host is ignored, so /branch stays the last page.
        branch.deepLinkListener.onInitFinished(new JSONObject().put("$deeplink_path", HOST + "/branch"), null);
        assertEquals(HOST + "/branch", loaded(branch));
        branch.deepLinkListener.onInitFinished(new JSONObject().put("$deeplink_path", "https://other.example/branch"), null);
        assertEquals(HOST + "/branch", loaded(branch));
    }

    /** Back goes back in the WebView while it can, then asks before closing the app. */
    @Test
    public void backGoesBackThenAsksToExit() throws Exception {
        MainActivity activity = start(launch());
        // While the shadow reports history, back is spent on goBack; once it reports none, back
        // shows ExitDialog instead.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        DefaultDialog exit = dialog(activity, "ExitDialog");
        assertEquals("앱을 종료하시겠습니까?", exit.dialogMsg.getText().toString());
        click(exit.dialogConfirmButton);
        assertTrue(activity.isFinishing());
    }

    /** The host comes from HOST_URL: dev and stage move the shop API with the site, the live site keeps its own. */
    @Test
    public void hostSettingChoosesSiteAndApi() throws Exception {
        // HOST_URL 2 picks the stage host, which also becomes AppConfig.baseUrl and the loaded
        // page.
        PrefUtils.preferences.edit().putInt("HOST_URL", 2).commit();
        MainActivity stage = start(launch());
        assertEquals("https://127.0.0.1:18392", stage.hostUrl);
        assertEquals(stage.hostUrl, AppConfig.baseUrl);
        assertEquals(stage.hostUrl, loaded(stage));

        // Cleared before the second start, so the null check reflects only what HOST_URL 0 does.
        AppConfig.baseUrl = null;
        PrefUtils.preferences.edit().putInt("HOST_URL", 0).commit();
        assertEquals(HOST, start(launch()).hostUrl);
        assertNull(AppConfig.baseUrl);
    }

    /** A push's data with an unknown type, or without a page, leaves the shop's home to load. */
    @Test
    public void unusableLaunchDataFallsBackToTheHome() throws Exception {
        // Type 9 is not one of the handled types, and an empty target_url gives no page; both
        // leave HOST as the loaded URL.
        assertEquals(HOST, loaded(start(launch().putExtra("data", "{\"type\":\"9\",\"target_url\":\"" + HOST + "/x\"}"))));
        assertEquals(HOST, loaded(start(launch().putExtra("data", "{\"type\":\"1\",\"target_url\":\"\"}"))));
    }
}
