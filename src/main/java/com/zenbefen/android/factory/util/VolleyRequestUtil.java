/*
 * On the first request, builds one shared object holding a Volley queue tied to the application
 * context and an ImageLoader whose image cache is an LruCache sized in bytes. Later calls return
 * the same queue and loader.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, and an image loader on it with a memory cache of an eighth
 * of the heap.
 */
public class VolleyRequestUtil {

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static VolleyRequestUtil mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private VolleyRequestUtil(Context context) {
        // The application context is used so the queue does not hold on to whichever activity
        // first asked for it.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // The limit is maxMemory/8 in bytes, matched by sizeOf counting each bitmap's bytes. For
        // example, a 256 MB heap gives a 32 MB cache, so a 1080×1920 ARGB_8888 bitmap of about 8
        // MB takes a quarter of it.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                (int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        // Both methods only forward to the LruCache, so eviction follows its least-recently-used
        // order.
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * The method is synchronized so that two threads asking at once still get a single instance.
     * The context is used only on the first call.
     */
    public static synchronized VolleyRequestUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyRequestUtil(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
