package app.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for a Volley ImageLoader; each instance keeps its own entries.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    /**
     * Holds at most 20 bitmaps, counted by entries, not bytes; the least recently used is evicted
     * first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
