/*
 * Sets itself as the static instance in onCreate, then builds one Volley request queue and one
 * image loader the first time each is asked for. Requests added through addToRequestQueue and
 * images fetched through the loader all go through that one queue, and loaded bitmaps stay in an
 * in-memory LRU cache keyed by URL.
 */
package com.calterix;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.calterix.commons.SessionC;

/**
 * The app's Application: keeps SessionC's session state and holds the one Volley request queue
 * and image loader.
 */
public class AppController extends SessionC {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context, so the queue is not tied to any one activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Keeps decoded bitmaps up to an eighth of the memory the VM may use, counted in KB.
     */
    private static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        LruBitmapCache() {
            // Example: 256 MB of max memory is 262144 KB, so an eighth gives a 32768 KB budget.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts in KB to match the budget's unit. A 100x100 bitmap with 400 row bytes counts
            // 40000 / 1024 = 39, and a bitmap under 1 KB counts 0.
            return value.getRowBytes() * value.getHeight() / 1024;
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
