package com.syviria.collection.server;

import android.content.Context;

/**
 * The "mxr-key" header of backend requests, as the collection side names it; the app's
 * RequestHelper makes it.
 */
public class RequestHelper {

    public static String getHeader(Context context) {
        return com.syviria.oldapp.dreambook.util.server.RequestHelper.getHeaderKey();
    }
}
