/*
 * Makes the app's single Otto event bus accept posts from any thread while delivering each event
 * on the main thread.
 */
package com.syviria.oldapp.dreambook.manager;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus; events posted off the main thread are delivered on it.
 */
public class OttoBus extends Bus {

    private static OttoBus sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * ThreadEnforcer.ANY lets register and post run on any thread; post below moves delivery onto
     * the main thread.
     */
    protected OttoBus() {
        super(ThreadEnforcer.ANY);
    }

    public static synchronized OttoBus getInstance() {
        if (sInstance == null) {
            sInstance = new OttoBus();
        }
        return sInstance;
    }

    @Override
    public void post(final Object event) {
        // A post made on the main thread is delivered at once. A post from another thread is
        // queued to the main looper and delivered later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    OttoBus.super.post(event);
                }
            });
        }
    }
}
