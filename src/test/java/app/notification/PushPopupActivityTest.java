/*
 * Robolectric tests of the push popup activity under a plain Application. Before each test the
 * config singleton is reset and the licence flag set to "E". A helper builds the popup's intent
 * from push extras (id, title, text, type, link data) and runs the activity through its lifecycle;
 * the tests then walk the view tree to reach the bottom buttons. They cover the text popup's two
 * buttons, custom layout lookups, a new intent replacing a shown popup and stopping its countdown
 * timer, change broadcasts, and the web-based rich and link popups.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import app.config.SdkSettings;
import app.store.ConfigStore;
import kr.co.zaltatra.missha.utils.tms.NotificationClickReceiver;
import tms.dialog.ConfigManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushPopupActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing the singleton keeps any config from an earlier test from carrying over; tests
        // that need a config set it themselves.
        ConfigManager.instance = null;
        // With flag "E", a reported click ends in the licence refusal that the rich popup test
        // counts in the log.
        ConfigStore.put(app, "license_flag", "E");
    }

    /** The intent PushReceiver.showPopupActivity starts, with the SDK's own popup. */
    private Intent intent(String type, String message) {
        Bundle push = new Bundle();
        push.putString("i", "m2");
        push.putString("notiTitle", "제목");
        push.putString("notiMsg", "내용");
        push.putString("t", type);
        push.putString("message", message);
        push.putString("d", "{\"l\":\"http://127.0.0.1/event\"}");
        Intent intent = new Intent(app, PushPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtras(push);
        return intent;
    }

    private PushPopupActivity show(String type, String message) {
        // setup runs create, start, resume and visible, so the views exist when the test reads
        // them.
        return Robolectric.buildActivity(PushPopupActivity.class, intent(type, message)).setup().get();
    }

    /** The popup's auto-close countdown no longer runs. */
    private void assertStopped(Timer timer) {
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so the throw
        // proves the countdown was cancelled.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
    }

    /**
     * Each bottom button is the first child of a wrapper at the given index in the bar.
     */
    private void clickBottomButton(ViewGroup bottomBar, int index) {
        ((ViewGroup) bottomBar.getChildAt(index)).getChildAt(0).performClick();
    }

    /** The text popup; its second button sends the push to the click receiver, the first closes. */
    @Test
    public void textPopupButtonsOpenOrClose() throws Exception {
        PushPopupActivity popup = show("T", "본문");
        assertEquals("본문", popup.contentText.getText().toString());
        // The button bar is the second child of the text's parent, and the text popup has two
        // buttons in it.
        ViewGroup bottomBar = (ViewGroup) ((ViewGroup) popup.contentText.getParent()).getChildAt(1);
        assertEquals(2, bottomBar.getChildCount());

        // The second button sends one broadcast to the click receiver carrying the id, adds the id
        // to read_list and finishes the popup.
        clickBottomButton(bottomBar, 1);
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        assertEquals(NotificationClickReceiver.class.getCanonicalName(), sent.get(0).getComponent().getClassName());
        assertEquals("m2", sent.get(0).getStringExtra("i"));
        assertEquals("m2", SdkSettings.loadJsonArray(app, "read_list").getJSONObject(0).getString("msgId"));
        assertTrue(popup.isFinishing());

        PushPopupActivity other = show("T", "본문");
        clickBottomButton((ViewGroup) ((ViewGroup) other.contentText.getParent()).getChildAt(1), 0);
        assertTrue(other.isFinishing());
        // The first button only closes the popup, so the broadcast count stays at one.
        assertEquals(1, shadowOf((Application) app).getBroadcastIntents().size());
    }

    /** The custom layouts' lookups: a missing view is none, and a view type is named alike in any locale. */
    @Test
    public void customLayoutLookupsFindNoneOrTheirType() {
        PushPopupActivity popup = show("T", "본문");
        View root = popup.contentText.getRootView();
        // Type id 1 and the Spinner type id both match no view tagged ContentTextView, so both
        // lookups give null.
        assertNull(popup.config.findViewByTypeAndTag(root, 1, "ContentTextView"));
        assertNull(popup.config.findViewByTypeAndTag(root, popup.config.getViewTypeId("Spinner"), "ContentTextView"));
        Locale locale = Locale.getDefault();
        // Turkish case rules map the letter i differently from English, yet "ImageView" must still
        // resolve to type id 5.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals(5, popup.config.getViewTypeId("ImageView"));
        } finally {
            // Restored in finally, so a failing assert still leaves later tests in the original
            // locale.
            Locale.setDefault(locale);
        }
    }

    /** The rich button count leaves the text popup's own two buttons. */
    @Test
    public void textPopupKeepsItsButtonCount() {
        ConfigManager.instance = new ConfigManager(app);
        // One rich button is configured, but the text popup still shows its two.
        ConfigManager.instance.popupState.values.put("bottom_rich_btn_count", 1);
        PushPopupActivity popup = show("T", "본문");
        assertEquals(2, ((ViewGroup) ((ViewGroup) popup.contentText.getParent()).getChildAt(1)).getChildCount());
    }

    /** A second push to the shown popup replaces it and its countdown; closing it stops the countdown. */
    @Test
    public void secondPushReplacesThePopupAndClosingStopsTheCountdown() {
        ActivityController<PushPopupActivity> controller = Robolectric.buildActivity(PushPopupActivity.class, intent("T", "첫째")).setup();
        PushPopupActivity popup = controller.get();
        // The first timer is kept so the checks below can show that the new intent cancelled it.
        Timer first = popup.timer;
        controller.newIntent(intent("T", "둘째"));
        // The root holds one child after the new intent, so the first popup's content was
        // replaced, not stacked.
        assertEquals(1, popup.rootLayout.getChildCount());
        assertEquals("둘째", popup.contentText.getText().toString());
        assertStopped(first);

        clickBottomButton((ViewGroup) ((ViewGroup) popup.contentText.getParent()).getChildAt(1), 0);
        // Closing and then destroying the activity must also cancel the current timer.
        controller.pause().stop().destroy();
        assertStopped(popup.timer);
    }

    /** A change broadcast of the other kind leaves the shown popup as it is. */
    @Test
    public void changeOfTheOtherKindLeavesThePopup() {
        PushPopupActivity popup = show("T", "본문");
        // A type "H" change sent to a text popup; once the main looper idles, the text is
        // unchanged.
        app.sendBroadcast(new Intent("receiver_popup_change").putExtra("t", "H").putExtra("message", "<p>새 내용</p>"));
        // Runs the queued receiver callback before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("본문", popup.contentText.getText().toString());
    }

    /** The rich popup runs the SDK script; a click reported through "tms" ends in the licence refusal. */
    @Test
    public void richPopupReportsClicksAndOpensLinks() throws Exception {
        PushPopupActivity popup = show("H", "<a href=\"http://127.0.0.1/p\">p</a>");
        WebView web = popup.webView;
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("tms://tms.example/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("tms.addRichClick("));

        ((TmsJsInterface) shadowOf(web).getJavascriptInterface("tms")).addRichClick("m2", "1", "http://127.0.0.1/p", "H");
        // Reporting a click stores it in click_list with its link. The refused send is logged
        // twice as "SDK License Expired" under tag TMS.
        JSONArray clicks = SdkSettings.loadJsonArray(app, "click_list");
        assertEquals("http://127.0.0.1/p", clicks.getJSONObject(0).getString("linkUrl"));
        assertEquals(2, ShadowLog.getLogsForTag("TMS").stream().filter(l -> l.msg.contains("SDK License Expired")).count());

        long now = SystemClock.uptimeMillis();
        // A touch down comes before the URL load; after it, the client handles the link by
        // starting an ACTION_VIEW intent for it.
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/p"));
        Intent view = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/p", view.getDataString());

        ViewGroup content = (ViewGroup) web.getParent();
        // The rich popup's button bar is the last child of the web view's parent, and its first
        // button closes the popup.
        clickBottomButton((ViewGroup) content.getChildAt(content.getChildCount() - 1), 0);
        assertTrue(popup.isFinishing());
    }

    /** Without a rich button callback in the config, the rich popup's button does nothing. */
    @Test
    public void richButtonWithoutCallbackDoesNothing() {
        ConfigManager.instance = new ConfigManager(app);
        // With the rich click listener entry removed, the button has no action, so the popup stays
        // open.
        ConfigManager.instance.popupState.values.remove("bottom_btn_rich_clickListener");
        PushPopupActivity popup = show("H", "<p>본문</p>");
        ViewGroup content = (ViewGroup) popup.webView.getParent();
        clickBottomButton((ViewGroup) content.getChildAt(content.getChildCount() - 1), 0);
        assertFalse(popup.isFinishing());
    }

    /** A link message (type L) loads its page. */
    @Test
    public void linkPopupLoadsThePage() {
        PushPopupActivity popup = show("L", "http://127.0.0.1/page");
        // Type L treats the message as a URL and loads it straight into the web view.
        assertEquals("http://127.0.0.1/page", shadowOf(popup.webView).getLastLoadedUrl());
    }
}
