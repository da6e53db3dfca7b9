package config;

import android.content.Context;

import kr.co.zaltatra.missha.R;

/**
 * Addresses of the shop site.
 */
public class UrlConfig {

    /** When the app started: the optional update prompt is put off against it. */
    public static final long TODAY = System.currentTimeMillis();

    /** The shop site as the app opens it. */
    public static String getHostUrl(Context context) {
        // Comes from the host_url string resource, so it follows the build's resources.
        return context.getString(R.string.host_url);
    }

    /** Where a push without a link of its own leads. */
    public static String getHomeUrl(Context context) {
        // The same as the host address.
        return getHostUrl(context);
    }
}
