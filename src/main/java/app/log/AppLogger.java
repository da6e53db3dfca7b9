/*
 * Writes debug and error lines to Logcat under the single tag "nunc".
 */
package app.log;

import android.util.Log;

/**
 * 앱 디버그 로그
 */
public class AppLogger {
    public static final String TAG = "nunc";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
