package com.syviria.oldapp.dreambook.util;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.syviria.oldapp.dreambook.MainApplication;

/**
 * The main thread and the app's resources, for code that holds no context.
 */
public class UiUtils {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static Resources getResources() {
        return MainApplication.getApplication().getResources();
    }

    /** runs the task now when on the main thread, else posts it there */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sHandler.post(task);
        }
    }
}
