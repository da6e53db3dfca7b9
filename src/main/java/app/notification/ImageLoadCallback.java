/*
 * Receives one background image fetch for the animated notification and stores a non-null result
 * in the service's static cache under its URL, where the animation handler and thread look it up;
 * it never posts a notification.
 */
package app.notification;

import android.graphics.Bitmap;

import app.config.TmsLog;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;

public class ImageLoadCallback implements ImageLoader.ImageListener {
    public final int index;
    public final String url;

    public ImageLoadCallback(AnimatedNotificationService service, int index, String url) {
        super();

        this.index = index;
        this.url = url;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bm = response.getBitmap();
        if (bm == null) {
            TmsLog.error("bitmap is null");
        }

        TmsLog.debug("getImageListByAsync() image " + index + " loading is complete " + url);

        // Recreates the map if onDestroy nulled it, so a response after teardown lands in a fresh
        // cache.
        if (AnimatedNotificationService.bitmapCache == null) {
            AnimatedNotificationService.bitmapCache = new HashMap<>();
        }

        if (bm != null) {
            AnimatedNotificationService.bitmapCache.put(url, bm);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Failure is only logged; the entry stays uncached, and the thread skips it when a later
        // entry exists.
        TmsLog.error("onErrorResponse:" + error.getMessage());
    }
}
