/*
 * Keeps one lazily created instance. Its init builds a Volley RequestQueue and an ImageLoader
 * whose cache is an LruCache bounded by bitmap bytes. getImageLoader returns null until init has
 * run, and later init calls return early, so the first context and cache win.
 */
package com.garmeza.sdk.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the Volley queue and the in-memory bitmap cache that the reward icons load through.
 */
public class ImageCacheManager {

    /**
     * The limit is 4,194,304 bytes, because sizeOf counts bytes. A 256x256 ARGB_8888 bitmap takes
     * 262,144 bytes, so about sixteen such icons fit before the least recently used ones are
     * evicted.
     */
    private static final int CACHE_SIZE = 4 * 1024 * 1024;
    private static ImageCacheManager instance = null;

    private ImageLoader imageLoader = null;

    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (imageLoader != null) {
            return;
        }
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // The application context keeps the long-lived queue from holding an activity.
        RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                // Returns null on a miss, which makes ImageLoader fetch over the network and then
                // call putBitmap.
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
