package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import app.api.ApiClient;
import app.db.MessageDatabase;
import support.PrefUtils;
import tms.dialog.DeviceInfo;

/** Test helpers: the SDK's process singletons, and waiting on the main looper. */
public class Sdk {

    /**
     * Forgets the singletons this test's application set, so that the next test's application sets
     * its own (Robolectric creates the application before a test's @Before; call this in @After).
     */
    public static void reset() {
        PrefUtils.preferences = null;
        ApiClient.instance = null;
        MessageDatabase.instance = null;
        DeviceInfo.instance = null;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
