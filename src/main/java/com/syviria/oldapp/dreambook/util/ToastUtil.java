package com.syviria.oldapp.dreambook.util;

import android.widget.Toast;

import com.syviria.oldapp.dreambook.MainApplication;

/**
 * The app's short notices; the caller shows the toast.
 */
public class ToastUtil {

    /** the notice that a book was collected onto the shelf */
    public static Toast showCollectSuccessToast(String message) {
        return Toast.makeText(MainApplication.getApplication(), message, Toast.LENGTH_SHORT);
    }

    /** a short notice that something worked */
    public static Toast showSuccessToast(String text) {
        return Toast.makeText(MainApplication.getApplication(), text, Toast.LENGTH_SHORT);
    }
}
