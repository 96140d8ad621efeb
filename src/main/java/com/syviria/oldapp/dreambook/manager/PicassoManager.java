package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * The app's Picasso, with a memory cache.
 */
public class PicassoManager {

    private static PicassoManager sInstance;

    public static synchronized PicassoManager getInstance() {
        if (sInstance == null) {
            sInstance = new PicassoManager();
        }
        return sInstance;
    }

    public void setImageCache(Context context) {
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context)
                    .memoryCache(new LruCache(context)).build());
        } catch (IllegalStateException alreadySet) {
            // Picasso keeps the first instance of the process
        }
    }
}
