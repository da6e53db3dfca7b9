/*
 * Runs the whole app once under Robolectric with native graphics, so drawing the window gives real
 * pixels. It starts the push SDK server and the shop API server on fixed ports and starts
 * Firebase. It then waits until the registration answer is stored and opens MainActivity. After
 * letting the main looper run for a while, it prints the loaded page and the fragments and writes
 * the screen to a PNG. Both servers are stopped in finally, even when a step throws.
 */
package kr.co.zaltatra.missha;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.store.ConfigStore;
import kr.co.zaltatra.missha.ui.MainActivity;
import shopserver.ShopApiServer;
import testsupport.Sdk;
import tmsserver.PushSdkServer;

/**
 * Starts the app under Robolectric against the stand-ins, prints what it did and saves the screen
 * as target/launch.png. Not part of the test run: `mvn test -Dtest=AppLauncher` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        PushSdkServer pushServer = new PushSdkServer(18380);
        ShopApiServer shopServer = new ShopApiServer(18390);
        try {
            Context app = RuntimeEnvironment.getApplication();
            Sdk.startFirebase();
            // license_flag stays empty until the registration answer is stored, so by then
            // received holds the request read below.
            Sdk.waitUntil(() -> !ConfigStore.get(app, "license_flag").isEmpty());
            System.out.println("[launch] deviceCert.m sent: " + pushServer.received.get(0));
            System.out.println("[launch] uuid=" + ConfigStore.get(app, "uuid") + " app_user_id="
                    + ConfigStore.get(app, "app_user_id") + " license_flag=" + ConfigStore.get(app, "license_flag")
                    + " (refused by the licence stand-in)");

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Thirty rounds of 100 ms of looper time, each followed by a 20 ms real sleep, let
            // background work post back to the main thread.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            System.out.println("[launch] page loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                System.out.println("[launch] shown: " + fragment.getClass().getName() + " " + fragment.getTag());
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the saved PNG matches the
            // window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/launch.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[launch] screen saved: " + png.getAbsolutePath());
        } finally {
            pushServer.stop();
            shopServer.stop();
        }
    }
}
