package com.syviria.oldapp.dreambook.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that hands its messages to a screen without keeping the screen alive:
 * once the screen is gone, its messages are dropped.
 */
public class MxrSafeHandler extends Handler {

    public interface HandlerUser {
        void handleMessage(Message msg);
    }

    private final WeakReference<HandlerUser> mUser;

    public MxrSafeHandler(HandlerUser user) {
        mUser = new WeakReference<>(user);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerUser user = mUser.get();
        if (user != null) {
            user.handleMessage(msg);
        }
    }
}
