/*
 * Holds one lazily made Volley RequestQueue for the whole app; start and addRequest create it from
 * the application on first use, so callers need not call init first.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syviria.oldapp.dreambook.MainApplication;

/**
 * The app's one Volley queue.
 */
public class VolleyManager {

    private static VolleyManager sInstance;
    private RequestQueue mQueue;

    public static synchronized VolleyManager getInstance() {
        if (sInstance == null) {
            sInstance = new VolleyManager();
        }
        return sInstance;
    }

    /** makes the queue once; it starts with it */
    public synchronized void init(Context context) {
        if (mQueue == null) {
            // The application context keeps the queue from holding a screen;
            // Volley.newRequestQueue starts the queue it returns.
            mQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public synchronized void start() {
        init(MainApplication.getApplication());
        mQueue.start();
    }

    public synchronized void stop() {
        // Keeps the queue object, so a later start or addRequest reuses the same queue.
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    public synchronized <T> Request<T> addRequest(Request<T> request) {
        init(MainApplication.getApplication());
        return mQueue.add(request);
    }
}
