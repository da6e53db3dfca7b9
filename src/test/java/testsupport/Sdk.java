package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.api.ApiClient;
import app.db.MessageDatabase;
import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;
import support.PrefUtils;
import tms.dialog.DeviceInfo;

/**
 * Test helpers. As a Robolectric plugin it prepares each test's device before the application is
 * created: the device's ANDROID_ID, and none of the previous test's process state.
 */
public class Sdk implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Runs before each test's application is created, so no singleton from the previous test
        // is reused.
        reset();
        // A new process's own AsyncTask queue, not one still busy with an earlier test's tasks.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        // A fixed ANDROID_ID, so every test sees the same device id.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Forgets the process singletons, as a new process would start without them. */
    public static void reset() {
        PrefUtils.preferences = null;
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        ApiClient.instance = null;
        MessageDatabase.instance = null;
        DeviceInfo.instance = null;
        // ButterKnife's click debouncer waits for a main-looper message that the previous test's looper reset dropped.
        if (Looper.getMainLooper() == null) {
            return;
        }
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            // A static field. Forcing it true keeps the test's first click from being swallowed.
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the manifest's FirebaseInitProvider, as Android does before the application starts
     * (Robolectric creates no content providers by itself).
     */
    public static void startFirebase() {
        // Cleared first, so the provider initialises Firebase afresh rather than finding an app
        // left from earlier.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "kr.co.zaltatra.missha.firebaseinitprovider");
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle() runs only messages already due. Unlike Push.waitFor, the clock does not
            // advance, so delayed messages stay queued.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Taps a view and lets the main looper run (the tap's own work and ButterKnife's re-enabling of taps). */
    public static void click(View view) {
        view.performClick();
        // Runs the posted re-enabling of taps too, so the next click in the same test is not
        // dropped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog fragment that the activity shows under this tag, once it is there. */
    public static DefaultDialog dialog(FragmentActivity activity, String tag) throws InterruptedException {
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DefaultDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
