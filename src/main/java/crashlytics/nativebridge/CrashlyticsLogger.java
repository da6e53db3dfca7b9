/*
 * Wraps android.util.Log under one fixed tag and exposes a shared instance in logger. Each method
 * logs only when isLoggable allows its level.
 */
package crashlytics.nativebridge;

import android.util.Log;

public class CrashlyticsLogger {

    private final static String TAG = "FirebaseCrashlytics";

    public final static CrashlyticsLogger logger = new CrashlyticsLogger(TAG);

    /**
     * The tag argument is ignored; every message goes out under TAG.
     */
    public CrashlyticsLogger(String tag) {
    }

    public final boolean isLoggable(int level) {
        // INFO and above always pass. VERBOSE and DEBUG are written only when Log.isLoggable has
        // been enabled for TAG.
        return Log.INFO <= level || Log.isLoggable(TAG, level);
    }

    public void verbose(String message) {
        if (isLoggable(Log.VERBOSE)) {
            Log.v(TAG, message, null);
        }
    }

    public void debug(String message) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(TAG, message, null);
        }
    }

    public void warn(String message) {
        if (isLoggable(Log.WARN)) {
            Log.w(TAG, message, null);
        }
    }

    public void warnWithThrowable(String message, Throwable tr) {
        if (isLoggable(Log.WARN)) {
            Log.w(TAG, message, tr);
        }
    }

    public void error(String message) {
        if (isLoggable(Log.ERROR)) {
            Log.e(TAG, message, null);
        }
    }

}
