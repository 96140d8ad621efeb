package com.syviria.oldapp.dreambook.util.upload;

import android.content.Context;

/**
 * Uploads the user's DIY books, one at a time.
 */
public class MxrUploadManger {

    private static MxrUploadManger sInstance;
    private Context mContext;

    public static synchronized MxrUploadManger getInstance() {
        if (sInstance == null) {
            sInstance = new MxrUploadManger();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
