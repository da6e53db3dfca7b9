package app.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of the push SDK, kept in the "pref_tms" preferences shared by every process.
 * get, getString and getValue read the same value, put, putString and putValue write it; a missing
 * key reads as "".
 */
public class ConfigStore {

    private static SharedPreferences prefs(Context context) {
        // MODE_MULTI_PROCESS makes Android check the file for changes made by other processes.
        // That is why the preferences are fetched anew on every call.
        return context.getSharedPreferences("pref_tms", Context.MODE_MULTI_PROCESS);
    }

    public static String get(Context context, String key) {
        // A stored empty value and a missing key read the same.
        return prefs(context).getString(key, "");
    }

    public static String getString(Context context, String key) {
        return get(context, key);
    }

    public static String getValue(Context context, String key) {
        return get(context, key);
    }

    public static void put(Context context, String key, String value) {
        // commit writes synchronously and blocks the caller until the file is saved.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void putValue(Context context, String key, String value) {
        put(context, key, value);
    }
}
