package com.mob;

import android.content.Context;

/**
 * Stand-in for the MobSDK core (not served by a registry): holds the app key and context that
 * the ShareSDK and SMSSDK stand-ins read.
 */
public class MobSDK {

    private static Context sContext;
    private static String sAppKey;

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context.getApplicationContext();
        sAppKey = appKey;
    }

    public static Context getContext() {
        return sContext;
    }
}
