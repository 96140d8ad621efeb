package com.syviria.oldapp.dreambook.manager;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The bus of the user's info (MyOttoEvent), apart from OttoBus; events posted off the main
 * thread are delivered on it, as OttoBus does.
 */
public class MyOttoBus extends Bus {

    private static MyOttoBus sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MyOttoBus() {
        super(ThreadEnforcer.ANY);
    }

    public static synchronized MyOttoBus getInstance() {
        if (sInstance == null) {
            sInstance = new MyOttoBus();
        }
        return sInstance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyOttoBus.super.post(event);
                }
            });
        }
    }
}
