package kr.co.zaltatra.missha;

import android.provider.Settings;

/**
 * Robolectric runs the app as this class (its name is NuncApplication's with "Test" in front). A
 * device always has an android_id, which the SDK's device uuid is made from; Robolectric's has
 * none, so one is set before the app starts.
 */
public class TestNuncApplication extends NuncApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e2b3c4d5e6f70");
        super.onCreate();
    }
}
