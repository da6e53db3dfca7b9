/*
 * Calls MainActivity's CrowBridge JavaScript interface straight from the test, as the page would,
 * and checks what each call starts, sends, shows or logs. Before each test, Firebase is started
 * and the main screen built. Setup then waits until the licence answer is stored and the shop
 * server has received one agreement update. Activity starts come from the shadow's queues, and
 * server traffic from the Servers rule. Branch and Firebase Messaging state is read by reflection
 * from their per-process singletons, so entries from earlier tests may still be there.
 */
package kr.co.zaltatra.missha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Sdk.click;
import static testsupport.Sdk.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.google.zxing.integration.android.IntentIntegrator;

import io.branch.referral.ServerRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.store.ConfigStore;
import app.webinterface.WebAppInterface;
import kr.co.zaltatra.missha.ui.barcode.BarcodeScannerActivity;
import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;
import kr.co.zaltatra.missha.ui.setting.SettingActivity;
import kr.co.zaltatra.missha.ui.sub.SubWebViewActivity;
import support.PrefUtils;
import testsupport.Sdk;
import testsupport.Servers;

/** The page's calls to CrowBridge, made on the object the main screen (or the sub web view) registered. */
@RunWith(RobolectricTestRunner.class)
public class CrowBridgeTest {
    /**
     * The shop server's loopback address; URLs on this host count as the app's own site, while
     * other hosts are handled as outside links.
     */
    private static final String HOST = "http://127.0.0.1:18390";
    private Application app;
    /**
     * The rule gives access to the shop and SDK servers; sentTo and received return what each has
     * got.
     */
    @Rule
    public final Servers servers = new Servers();
    private MainActivity activity;
    private WebAppInterface bridge;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Sdk.startFirebase();
        // No Google advertising-id service here: Facebook's deferred app link would wait for it for
        // good, holding one of the process's AsyncTask threads per start.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for both conditions means the agreement update counts used later start from
        // exactly one.
        Sdk.waitUntil(() -> "E".equals(ConfigStore.get(app, "license_flag")) && servers.shop.sentTo("/api/push/agreement/update").size() == 1);
        // The object the activity registered under the name the page uses; tests call its methods
        // on the test thread.
        bridge = (WebAppInterface) shadowOf(activity.webView).getJavascriptInterface("CrowBridge");
    }

    private ShadowActivity.IntentForResult startedForResult() {
        // Each call consumes one queued start, so successive calls see successive starts.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private JSONObject lastAgreementUpdate(int count) throws Exception {
        // count includes the start's own update, so the first update a test causes is number 2.
        Sdk.waitUntil(() -> servers.shop.sentTo("/api/push/agreement/update").size() == count);
        return servers.shop.sentTo("/api/push/agreement/update").get(count - 1);
    }

    /** The messages logged under one tag, without the logger's caller prefix. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Drops everything before the first '>' and trims, so "Caller> text" becomes "text";
            // with no "> " indexOf gives -1, and the whole message is kept.
            messages.add(item.msg.substring(item.msg.indexOf("> ") + 1).trim());
        }
        return messages;
    }

    /** appSettings, callBacord, openChat and redirectExternal open their screens. */
    @Test
    public void pageOpensSettingsScannerChatAndBrowser() throws Exception {
        // By the time SettingActivity is started, the shop server has seen a second agreement
        // fetch and MKT_PUSH_YN holds N.
        bridge.appSettings("");
        Sdk.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, servers.shop.sentTo("/api/push/agreement").size());
        assertEquals("N", PrefUtils.getString("MKT_PUSH_YN", ""));

        bridge.callBacord();
        // The scanner is started for a result under IntentIntegrator's request code, so the main
        // screen can match the returned scan.
        ShadowActivity.IntentForResult scan = startedForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        bridge.openChat(HOST + "/chat");
        ShadowActivity.IntentForResult chat = startedForResult();
        assertEquals(SubWebViewActivity.class.getName(), chat.intent.getComponent().getClassName());
        // The chat URL is also handed over in the static SubWebViewActivity.url, which the sub
        // screen reads.
        assertEquals(8000, chat.requestCode);
        assertEquals(HOST + "/chat", SubWebViewActivity.url);

        // An outside address leaves the app as an ACTION_VIEW intent carrying that URL.
        bridge.redirectExternal("https://brand.example.com/event");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://brand.example.com/event", view.getDataString());
    }

    /** changeMKTFlag sends the agreement (asking for device notifications first), changeNotiFlag the notice flag. */
    @Test
    public void marketingAgreementFollowsTheDeviceNotifications() throws Exception {
        // With device notifications on, Y is sent at once as update number 2 with notiFlag Y. A
        // toast then follows, and a javascript: URL tells the page the result.
        bridge.changeMKTFlag("Y");
        JSONObject sent = lastAgreementUpdate(2);
        assertEquals("Y", sent.getString("notiFlag"));
        assertEquals("Y", sent.getString("pushYn"));
        Sdk.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("수신동의 처리 완료"));
        assertEquals("javascript:evtAppPushAgreeResult('Y')", shadowOf(activity.webView).getLastLoadedUrl());

        // N is sent as update number 3 and stored in MKT_PUSH_YN.
        bridge.changeMKTFlag("N");
        assertEquals("N", lastAgreementUpdate(3).getString("pushYn"));
        Sdk.waitUntil(() -> ShadowToast.getTextOfLatestToast().endsWith("수신거부 처리 완료"));
        assertEquals("N", PrefUtils.getString("MKT_PUSH_YN", ""));

        // With device notifications off, the next Y first shows the pushChange dialog and sends
        // nothing, so the update count stays at 3.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        bridge.changeMKTFlag("Y");
        click(dialog(activity, "pushChange").dialogConfirmButton);
        ShadowActivity.IntentForResult settings = startedForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        // Request code 100 marks the return from notification settings, which
        // MainScreenResultsTest follows further.
        assertEquals(100, settings.requestCode);
        assertEquals(3, servers.shop.sentTo("/api/push/agreement/update").size());

        // changeNotiFlag sends notiFlag N, while pushYn repeats whatever mkt_flag holds at that
        // moment.
        bridge.changeNotiFlag("N");
        sent = lastAgreementUpdate(4);
        assertEquals("N", sent.getString("notiFlag"));
        assertEquals(ConfigStore.get(app, "mkt_flag"), sent.getString("pushYn"));
    }

    /** openNativePopup shows the message in the app's dialog, requestShowToast as a toast. */
    @Test
    public void pageMessagesShowAsDialogAndToast() throws Exception {
        bridge.openNativePopup("쿠폰이 발급되었습니다.");
        // The popup is a DefaultDialog fragment tagged NativePopup; confirming it removes it from
        // the fragment manager.
        DefaultDialog popup = dialog(activity, "NativePopup");
        assertEquals("쿠폰이 발급되었습니다.", popup.dialogMsg.getText().toString());
        click(popup.dialogConfirmButton);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("NativePopup"));

        bridge.requestShowToast("장바구니에 담았습니다.");
        assertEquals("장바구니에 담았습니다.", ShadowToast.getTextOfLatestToast());
    }

    /** branchHandler and setTMSUserId log Branch events with the page's products, revenue and order. */
    @Test
    public void branchEventsCarryThePageData() throws Exception {
        // revenue 30000 is price 15000 times quantity 2; the logged event must carry the order id
        // as transaction_id and KRW as currency.
        bridge.branchHandler("{\"eventName\":\"PURCHASE\",\"revenue\":30000,\"orderId\":\"O-1\",\"products\":"
                + "[{\"id\":\"P-1\",\"price\":15000,\"quantity\":2,\"category\":\"skin\"}]}");
        bridge.branchHandler("{\"eventName\":\"COMPLETE_REGISTRATION\"}");
        // Idling lets the posted Branch events reach its queue before setTMSUserId adds a login
        // event after them.
        shadowOf(Looper.getMainLooper()).idle();
        bridge.setTMSUserId("tester");

        List<JSONObject> queue = branchQueue();
        // Only the last three entries are checked, because the Branch queue also holds events from
        // earlier tests in the process.
        List<JSONObject> events = queue.subList(queue.size() - 3, queue.size());
        JSONObject purchase = events.get(0);
        assertEquals("PURCHASE", purchase.getString("name"));
        assertEquals(30000, purchase.getJSONObject("event_data").getInt("revenue"));
        assertEquals("O-1", purchase.getJSONObject("event_data").getString("transaction_id"));
        assertEquals("KRW", purchase.getJSONObject("event_data").getString("currency"));
        JSONObject product = purchase.getJSONArray("content_items").getJSONObject(0);
        assertEquals("P-1", product.getString("$sku"));
        assertEquals(2, product.getInt("$quantity"));
        assertEquals("skin", product.getString("product_category"));
        assertEquals("COMPLETE_REGISTRATION", events.get(1).getString("name"));
        assertEquals("LOGIN", events.get(2).getString("name"));
    }

    /** An event without products, such as a search, is logged with its keyword. */
    @Test
    public void searchEventIsLoggedWithoutProducts() throws Exception {
        bridge.branchHandler("{\"eventName\":\"SEARCH\",\"keyword\":\"toner\"}");
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> queue = branchQueue();
        JSONObject search = queue.get(queue.size() - 1);
        assertEquals("SEARCH", search.getString("name"));
        assertEquals("toner", search.getJSONObject("event_data").getString("search_query"));
    }

    /** What Branch holds to send (its queue lives as long as the process's Branch). */
    private List<JSONObject> branchQueue() throws Exception {
        // peekAt is found with getDeclaredMethod because getMethod returns only public members;
        // setAccessible is applied to all three.
        Class<?> queueClass = Class.forName("io.branch.referral.ServerRequestQueue");
        Method getInstance = queueClass.getMethod("getInstance", Context.class);
        Method size = queueClass.getMethod("getSize");
        Method peekAt = queueClass.getDeclaredMethod("peekAt", int.class);
        getInstance.setAccessible(true);
        size.setAccessible(true);
        peekAt.setAccessible(true);
        Object queue = getInstance.invoke(null, app);
        List<JSONObject> posts = new ArrayList<>();
        // Each entry's post body is the JSON object Branch would send for it.
        for (int i = 0; i < (int) size.invoke(queue); i++) {
            posts.add(((ServerRequest) peekAt.invoke(queue, i)).getPost());
        }
        return posts;
    }

    /** setTMSUserId, tmsLogout and getPushList reach the SDK, which refuses them by its licence. */
    @Test
    public void sdkCallsEndInTheLicenceRefusal() throws Exception {
        // The member id is stored in the app's prefs and in the SDK's cust_id, but logined_cust_id
        // stays empty and max_user_msg_id stays at -1.
        bridge.setTMSUserId("tester");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tester", PrefUtils.getString("MBR_ID", ""));
        assertEquals("tester", ConfigStore.get(app, "cust_id"));
        assertEquals("-1", ConfigStore.get(app, "max_user_msg_id"));
        assertEquals("", ConfigStore.get(app, "logined_cust_id"));

        bridge.tmsLogout("");
        shadowOf(Looper.getMainLooper()).idle();
        // The default "x" shows that MBR_ID was set to an empty string, not removed.
        assertEquals("", PrefUtils.getString("MBR_ID", "x"));
        assertTrue(PrefUtils.getBoolean("TMS_FLAG", false));
        assertEquals("", ConfigStore.get(app, "cust_id"));

        bridge.getPushList();
        List<String> sdk = logs("TMS");
        // Each of the three SDK requests must be logged and be followed directly by the licence
        // refusal line.
        for (String api : new String[] {"login.m", "logout.m", "newMsg.m"}) {
            int request = sdk.indexOf("API:request=" + api);
            assertTrue(api, request >= 0);
            assertEquals(api, "SDK License Expired", sdk.get(request + 1));
        }
        // The app logs the refused push list under its own tag with code 907.
        assertTrue(logs("nunc").contains("push list 907"));
        // The refused calls add no traffic: the SDK server holds only the start's registration,
        // and the shop server only one agreement fetch.
        assertEquals(1, servers.sdk.received.size());
        assertEquals(1, servers.shop.sentTo("/api/push/agreement").size());
    }

    /** subscribeTopic and unsubscribeTopic queue the topic for Firebase Messaging. */
    @Test
    public void topicsGoToFirebaseMessaging() throws Exception {
        bridge.subscribeTopic("news");
        bridge.unsubscribeTopic("news");
        // Both operations must show up in call order; contains allows operations left by earlier
        // tests in the shared store.
        Sdk.waitUntil(() -> topicQueue().contains("S!news,U!news,"));
    }

    /** The topic operations Firebase Messaging keeps until it can send them (its store lives as long as the process's). */
    private static String topicQueue() {
        try {
            Class<?> storeClass = Class.forName("com.google.firebase.messaging.TopicsStore");
            // The store's static instance, held through a weak reference, and its
            // SharedPreferences are read by field name.
            Field instance = storeClass.getDeclaredField("topicsStoreWeakReference");
            Field preferences = storeClass.getDeclaredField("sharedPreferences");
            instance.setAccessible(true);
            preferences.setAccessible(true);
            Object store = ((WeakReference<?>) instance.get(null)).get();
            return ((SharedPreferences) preferences.get(store)).getString("topic_operation_queue", "");
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an unchecked AssertionError, so the waitUntil lambda can
            // call this without handling a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The sub web view loads the chat with the app's cookies; its bridge and login page answer the main screen. */
    @Test
    public void subWebViewAnswersTheMainScreen() throws Exception {
        bridge.openChat(HOST + "/chat");
        ShadowActivity.IntentForResult chat = startedForResult();
        // The chat screen is built from the exact intent the main screen started it with.
        SubWebViewActivity sub = Robolectric.buildActivity(SubWebViewActivity.class, chat.intent).setup().get();
        assertEquals(HOST + "/chat", shadowOf(sub.webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, sub.webView.getSettings().getMixedContentMode());
        // The cookie store must hold app_yn=Y for the chat URL the page is loaded from.
        assertTrue(CookieManager.getInstance().getCookie(HOST + "/chat").contains("app_yn=Y"));
        // closeChatRedirectUrl finishes the chat with a result; handing that result to the main
        // screen makes it load the returned URL.
        subBridge(sub).closeChatRedirectUrl(HOST + "/order/1");
        assertTrue(sub.isFinishing());
        shadowOf(activity).receiveResult(chat.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOST + "/order/1", shadowOf(activity.webView).getLastLoadedUrl());

        // A page asking for the login sends the main screen back to reload.
        sub = Robolectric.buildActivity(SubWebViewActivity.class, chat.intent).setup().get();
        // A finished page on the login path is simulated by calling the WebViewClient directly.
        shadowOf(sub.webView).getWebViewClient().onPageFinished(sub.webView, HOST + "/member/login");
        assertTrue(sub.isFinishing());
        // With a null result intent the main screen reloads its page rather than loading a URL.
        shadowOf(activity).receiveResult(chat.intent, shadowOf(sub).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());

        sub = Robolectric.buildActivity(SubWebViewActivity.class, chat.intent).setup().get();
        // An own-site product opens another sub screen and updates the static url; the outside URL
        // after it leaves url unchanged.
        subBridge(sub).openProduct(HOST + "/goods/7");
        assertEquals(SubWebViewActivity.class.getName(), shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HOST + "/goods/7", SubWebViewActivity.url);
        subBridge(sub).openProduct("https://other.example/goods/7");
        assertEquals(HOST + "/goods/7", SubWebViewActivity.url);
        subBridge(sub).closeWebView();
        assertTrue(sub.isFinishing());
        // closeWebView finishes with RESULT_CANCELED, so nothing is handed back to the main
        // screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sub).getResultCode());
    }

    /** A product opened from the chat and closed again leaves the chat its own page when the chat is rebuilt. */
    @Test
    public void chatKeepsItsPageAfterAProductScreen() {
        bridge.openChat(HOST + "/chat");
        // The controller is kept so that the chat can be recreated later.
        ActivityController<SubWebViewActivity> chat = Robolectric.buildActivity(SubWebViewActivity.class, startedForResult().intent).setup();
        subBridge(chat.get()).openProduct(HOST + "/goods/7");
        // The product screen set the static url to the product; building and destroying it must
        // let the recreated chat load its own page again.
        Robolectric.buildActivity(SubWebViewActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup().destroy();
        chat.recreate();
        assertEquals(HOST + "/chat", shadowOf(chat.get().webView).getLastLoadedUrl());
    }

    private static SubWebViewActivity.JavascriptBridge subBridge(SubWebViewActivity sub) {
        // The sub screen registers its own bridge class under the same CrowBridge name.
        return (SubWebViewActivity.JavascriptBridge) shadowOf(sub.webView).getJavascriptInterface("CrowBridge");
    }
}
