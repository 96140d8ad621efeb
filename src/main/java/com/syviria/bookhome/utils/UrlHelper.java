package com.syviria.bookhome.utils;

import android.content.Context;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.util.MethodUtil;

/**
 * Adds the app's parameters to a page address that a banner opens.
 */
public class UrlHelper {

    /** adds the app version and the platform ("type=android") */
    public static String addVersionAndType(Context context, String url) {
        return append(url, "v=" + MethodUtil.getInstance().getVersionName(context) + "&type=android");
    }

    /** adds the logged-in user's id */
    public static String addUserId(String url) {
        return append(url, "userId=" + UserCacheManage.get().getUserId());
    }

    private static String append(String url, String params) {
        if (url == null) {
            url = "";
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }
}
