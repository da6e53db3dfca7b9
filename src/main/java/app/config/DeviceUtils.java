/*
 * Builds two device details: a UUID-format string mixed from the telephony device ID, the SIM
 * serial and the Android ID, and the locale the app's resources should use.
 */
package app.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class DeviceUtils {
	
	public static String getDeviceUuid(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		// The Android ID hash fills the high 64 bits, and the device-ID hash, shifted up, is OR-ed
		// with the SIM-serial hash for the low 64 bits. A null device ID or serial is concatenated
		// as the text "null", so it still hashes.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		int diff = 36 - deviceId.length();
		StringBuilder sb = new StringBuilder();
		sb.append(deviceId);
		for (int j = 0; j < diff; j++) {
			sb.append("0");
		}
		return sb.toString();
	}
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Context context) {
        // Returns the first configured locale that the app's assets also support. getLocales needs
        // API 24; @TargetApi only marks this for lint.
        return context.getResources().getConfiguration().getLocales().getFirstMatch(context.getResources().getAssets().getLocales());
    }
}
