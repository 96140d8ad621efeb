package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for Walle's channel reader (not served by a registry). Walle reads channel values
 * that a packaging step writes into the APK's signing block; this build writes none, so every
 * key reads as absent.
 */
public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /** @return the channel value of that key, or null when the package carries none */
    public static String get(Context context, String key) {
        return null;
    }
}
