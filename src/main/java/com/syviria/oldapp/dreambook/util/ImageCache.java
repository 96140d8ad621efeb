package com.syviria.oldapp.dreambook.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The images kept in memory while the app runs, within an eighth of the heap.
 */
public class ImageCache {

    private static ImageCache sInstance;
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCache();
        }
        return sInstance;
    }

    public void clearCache() {
        mCache.evictAll();
    }
}
