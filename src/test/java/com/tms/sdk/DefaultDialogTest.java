package com.tms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.store.ConfigStore;
import kr.co.zaltatra.missha.utils.tms.NotificationClickReceiver;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultDialogTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer images;

    @Before
    public void setUp() throws Exception {
        // The in-app message settings NuncApplication writes.
        String[] settings = {"isCancellable", "Y", "hasShadow", "N", "isDimOnOutside", "Y", "hasTransition", "N",
                "showOnLockScreen", "N", "backgroundColor", "" + Color.WHITE, "titleTextColor", "" + Color.BLACK,
                "contentTextColor", "" + Color.BLACK, "leftButtonText", "취소", "rightButtonText", "확인",
                "leftButtonClickListenerAction", "sdk.defaultdialog.click.left",
                "rightButtonClickListenerAction", "rightButtonAction",
                "rightButtonClickListenerReceiver", NotificationClickReceiver.class.getCanonicalName(),
                "push_popup_activity", DefaultDialog.class.getCanonicalName(), "license_flag", "E"};
        for (int i = 0; i < settings.length; i += 2) {
            ConfigStore.put(app, settings[i], settings[i + 1]);
        }
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
    }

    @After
    public void tearDown() {
        images.stop(0);
    }

    /** The intent PushReceiver.showPopupActivity starts for a push. */
    private DefaultDialog show(String type, String message, String image) throws Exception {
        Bundle push = new Bundle();
        push.putString("i", "m1");
        push.putString("notiTitle", "제목");
        push.putString("notiMsg", "<b>내용</b>");
        push.putString("t", type);
        push.putString("message", message);
        push.putString("notiImg", image);
        push.putString("d", "{\"l\":\"http://127.0.0.1/event\"}");
        push.putInt("notificationId", 7);
        Intent intent = new Intent(app, Class.forName(ConfigStore.get(app, "push_popup_activity")));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtras(push);
        return Robolectric.buildActivity(DefaultDialog.class, intent).setup().get();
    }

    /** A push's title, text and image; the right button reaches NotificationClickReceiver. */
    @Test
    public void showsThePushAndTheRightButtonReachesTheClickReceiver() throws Exception {
        DefaultDialog dialog = show("T", "", "http://127.0.0.1:" + images.getAddress().getPort() + "/img.png");
        assertEquals("제목", dialog.titleText.getText().toString());
        assertEquals("내용", dialog.contentText.getText().toString());
        assertEquals(Color.BLACK, dialog.titleText.getCurrentTextColor());
        assertEquals("확인", dialog.rightButton.getText().toString());
        // ImageLoader hands responses over 100 ms after they arrive.
        Sdk.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return dialog.imageView.getDrawable() != null && ((BitmapDrawable) dialog.imageView.getDrawable()).getBitmap() != null;
        });
        assertEquals(View.GONE, dialog.progressBar.getVisibility());

        dialog.rightButton.performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent click = sent.get(sent.size() - 1);
        assertEquals(NotificationClickReceiver.class.getCanonicalName(), click.getComponent().getClassName());
        assertEquals("rightButtonAction", click.getAction());
        assertEquals("m1", click.getStringExtra("i"));
        assertTrue(dialog.isFinishing());
    }

    /** The left button (no receiver configured) and an outside tap close it without a broadcast. */
    @Test
    public void leftButtonAndOutsideTapClose() throws Exception {
        DefaultDialog dialog = show("T", "", null);
        assertEquals(View.GONE, dialog.mediaContainer.getVisibility());
        dialog.dialogContainer.performClick();
        assertFalse(dialog.isFinishing());
        dialog.viewContainer.performClick();
        assertTrue(dialog.isFinishing());

        DefaultDialog other = show("T", "", null);
        other.leftButton.performClick();
        assertTrue(other.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }

    /** Type L loads the page with the text kept; HTML replaces the text; links open outside. */
    @Test
    public void showsAWebPageOrHtml() throws Exception {
        DefaultDialog page = show("L", "http://127.0.0.1/event", null);
        assertEquals("http://127.0.0.1/event", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.titleText.getVisibility());
        shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 100);
        assertEquals(View.GONE, page.progressBar.getVisibility());

        DefaultDialog html = show("H", "<p>안내</p>", null);
        WebView web = html.webView;
        assertEquals("<p>안내</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, html.titleText.getVisibility());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/x"));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(view);
        assertEquals("http://127.0.0.1/x", view.getDataString());
    }
}
