package com.syviria.oldapp.dreambook.util;

import android.content.Context;

/**
 * Keeps the books of the shelf in step with the downloads.
 */
public class MagicglassUtils {

    private static MagicglassUtils sInstance;
    private Context mContext;

    public static synchronized MagicglassUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MagicglassUtils();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
