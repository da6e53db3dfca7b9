package kr.co.zaltatra.missha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.AppConfig;
import app.webinterface.WebAppInterface;
import shopserver.ShopApiServer;
import support.PrefUtils;
import testsupport.Sdk;
import tmsserver.PushSdkServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String HOST = "http://127.0.0.1:18390";
    private PushSdkServer sdkServer;
    private ShopApiServer shop;

    @Before
    public void startServers() throws Exception {
        sdkServer = new PushSdkServer(18380);
        shop = new ShopApiServer(18390);
    }

    @After
    public void stopServers() {
        sdkServer.stop();
        shop.stop();
        Sdk.reset();
        AppConfig.baseUrl = null;
    }

    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Intent launch() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /** A1: the start loads the shop with the bridge, cookies and user agent, and syncs config and push setting. */
    @Test
    public void startLoadsTheShopAndSyncsWithTheShopApi() throws Exception {
        MainActivity activity = start(launch());
        WebView webView = activity.webView;

        assertEquals(HOST, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getJavascriptInterface("CrowBridge") instanceof WebAppInterface);
        String userAgent = webView.getSettings().getUserAgentString();
        assertTrue(userAgent.endsWith("/nuncmall_app/AOS/1.0.0"));
        String cookies = CookieManager.getInstance().getCookie(HOST);
        assertTrue(cookies, cookies.contains("app_yn=Y") && cookies.contains("uuid=" + activity.host.toString().length()));

        Sdk.waitUntil(() -> shop.sentTo("/api/push/agreement/update").size() == 1);
        JSONObject config = shop.sentTo("/api/app/config").get(0);
        assertEquals("A", config.getString("os_type"));
        assertEquals(userAgent, config.getString("userAgent"));
        assertEquals("N", shop.sentTo("/api/push/agreement/update").get(0).getString("pushYn"));
        assertEquals("N", PrefUtils.getString("MKT_PUSH_YN", ""));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(View.GONE, activity.mSplashImg.getVisibility());
    }
}
