/*
 * Checks the app's start against the push SDK server. The application's start registers the device
 * once and stores the settings from the answer. A second onCreate is refused by the SDK without a
 * new request, which is read from the TMS log tag.
 */
package kr.co.zaltatra.missha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.config.SdkSettings;
import app.security.Decryptor;
import app.store.ConfigStore;
import testsupport.Sdk;
import tmsserver.PushSdkServer;

/**
 * Robolectric creates the application and runs its onCreate before each test, and that start sends
 * the first request.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private PushSdkServer server;

    @Before
    public void startServer() throws Exception {
        // Port 18380 must be free; the first JSON it receives is the registration.
        server = new PushSdkServer(18380);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The start writes the SDK settings and registers the device; a restart is refused. */
    @Test
    public void startRegistersTheDeviceAndARestartIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Sdk.waitUntil(() -> !ConfigStore.get(app, "license_flag").isEmpty());

        JSONObject sent = server.received.get(0);
        assertEquals("missha-app-key", sent.getString("appKey"));
        assertEquals(ConfigStore.get(app, "uuid"), sent.getString("uuid"));
        // 36 is the length of a hyphenated UUID string.
        assertEquals(36, sent.getString("uuid").length());
        assertEquals("noToken", sent.getString("pushToken"));
        assertEquals("U1", ConfigStore.get(app, "app_user_id"));
        // enc_key is stored encrypted; decrypting it with the settings' decoded text must give 16
        // characters.
        String encKey = Decryptor.decrypt(ConfigStore.get(app, "enc_key"), SdkSettings.decodeText());
        assertEquals(16, encKey.length());
        assertEquals("E", ConfigStore.get(app, "license_flag"));
        assertEquals("Y", ConfigStore.get(app, "noti_flag"));
        assertEquals("nunc", ConfigStore.get(app, "notification_channel_name"));
        assertEquals("devicecert_complete", app.getSharedPreferences("pref_tms", 0).getString("pref_devicecert_status", ""));

        // The count is taken before the second onCreate, to show that the restart adds no request.
        int requests = server.received.size();
        ((NuncApplication) app).onCreate();
        // The restart sends nothing, so its refusal can only be awaited through the log.
        Sdk.waitUntil(() -> ShadowLog.getLogsForTag("TMS").stream().anyMatch(l -> l.msg.contains("deviceCert:907")));
        assertEquals(requests, server.received.size());
        assertTrue(ShadowLog.getLogsForTag("TMS").stream().anyMatch(l -> l.msg.contains("SDK License Expired")));
    }
}
