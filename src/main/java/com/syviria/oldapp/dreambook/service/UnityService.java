package com.syviria.oldapp.dreambook.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started with the app, kept running beside the Unity player's screens; nothing binds to it.
 */
public class UnityService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
