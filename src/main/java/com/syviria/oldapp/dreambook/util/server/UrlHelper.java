package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;
import android.net.Uri;

import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

/**
 * Adds the app's own parameters to a web page's address.
 */
public class UrlHelper {

    /** adds "version" (the app's version name) and "type" (android) */
    public static String addVersionAndType(Context context, String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("version", MethodUtil.getInstance().getVersionName(context))
                .appendQueryParameter("type", "android")
                .build().toString();
    }

    /** adds "uid", the logged-in user's id */
    public static String addUserId(Context context, String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("uid", String.valueOf(MXRDBManager.getInstance(context).getLoginUserID()))
                .build().toString();
    }
}
