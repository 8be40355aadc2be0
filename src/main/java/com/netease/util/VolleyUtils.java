package com.netease.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue and image loader (with a memory cache of bitmaps).
 */
public class VolleyUtils {

    private static RequestQueue sRequestQueue;

    private static ImageLoader sImageLoader;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(getRequestQueue(context), new BitmapCache());
        }
        return sImageLoader;
    }

    /**
     * True while a request with this tag is in the queue (not yet finished nor cancelled).
     */
    public static boolean queryRequest(Context context, final Object tag) {
        final boolean[] found = new boolean[1];
        // cancelAll walks every current request; the filter only looks and cancels none.
        getRequestQueue(context).cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if (!request.isCanceled() && tag != null && tag.equals(request.getTag())) {
                    found[0] = true;
                }
                return false;
            }
        });
        return found[0];
    }

    private static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        BitmapCache() {
            super((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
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
