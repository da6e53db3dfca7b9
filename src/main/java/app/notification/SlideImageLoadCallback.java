/*
 * Receives the result of one background image prefetch started by NotificationSlideService. A
 * loaded bitmap is stored in that service's static cache under its URL, so a later PREV or NEXT
 * shows it without a request. Failures and null bitmaps are only logged.
 */
package app.notification;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;

import app.config.TmsLog;

public class SlideImageLoadCallback implements ImageLoader.ImageListener {
    public final String imageUrl;
    public final int index;

    public SlideImageLoadCallback(NotificationSlideService service, String imageUrl, int index) {
        this.imageUrl = imageUrl;
        this.index = index;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        final Bitmap bitmap = response.getBitmap();
        if (bitmap == null) {
            TmsLog.error("bitmap is null");
        }
        if (imageUrl != null) {
            TmsLog.info("getImageListByAsync() image " + index + " loading is complete " + imageUrl);
            // The cache is created again here if the service's onDestroy has already set it to
            // null.
            if (NotificationSlideService.cachedBitmaps == null) {
                NotificationSlideService.cachedBitmaps = new HashMap<String, Bitmap>();
            }
            if (bitmap != null) {
                NotificationSlideService.cachedBitmaps.put(imageUrl, bitmap);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        TmsLog.error("onErrorResponse:" + error.getMessage());
    }
}
