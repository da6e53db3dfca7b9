package support;

import android.content.SharedPreferences;

/**
 * The app's own preferences, in the file named after the package; NuncApplication sets
 * preferences when the process starts.
 */
public class PrefUtils {
    /**
     * This is null until NuncApplication sets it, and any call made before then throws
     * NullPointerException.
     */
    public static SharedPreferences preferences;

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background; the new value can be read back at once.
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
