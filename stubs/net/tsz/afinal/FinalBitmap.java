package net.tsz.afinal;

import android.content.Context;

/**
 * Stand-in for afinal's FinalBitmap image loader (not served by a registry): made with the
 * app's context; the members that the app calls are added as it calls them.
 */
public class FinalBitmap {

    private final Context mContext;

    private FinalBitmap(Context context) {
        mContext = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context.getApplicationContext());
    }
}
