package com.syviria.oldapp.dreambook.util;

import android.content.pm.PackageManager;

import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands an activity's permission result to an AndPermission listener, as AndPermission before
 * 1.1 did: AndPermission 1.1 only tells the callback of its own requests.
 */
public class PermissionResultHelper {

    /** onSucceed with all the permissions when each was granted, else onFailed with the denied ones */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean ok = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(permissions[i]);
        }
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }
}
