package kr.co.zaltatra.missha;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.store.ConfigStore;
import testsupport.Sdk;
import tmsserver.PushSdkServer;

/**
 * Starts the app under Robolectric against the stand-ins and prints what it did. Not part of the
 * test run: `mvn test -Dtest=AppLauncher` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        PushSdkServer pushServer = new PushSdkServer(18380);
        try {
            Context app = RuntimeEnvironment.getApplication();
            Sdk.waitUntil(() -> !ConfigStore.get(app, "license_flag").isEmpty());
            System.out.println("[launch] deviceCert.m sent: " + pushServer.received.get(0));
            System.out.println("[launch] uuid=" + ConfigStore.get(app, "uuid") + " app_user_id="
                    + ConfigStore.get(app, "app_user_id") + " license_flag=" + ConfigStore.get(app, "license_flag")
                    + " (refused by the licence stand-in)");
        } finally {
            pushServer.stop();
        }
    }
}
