/*
 * Keeps static, process-wide state about activities once this object is registered as lifecycle
 * callbacks. It keeps a list of the simple class names of activities created and not yet
 * destroyed, and a count of activities between start and stop.
 */
package com.syviria.oldapp.dreambook.listen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's activities: the simple names of those alive, and how many are started.
 */
public class AppRunningStatusCallbacks implements Application.ActivityLifecycleCallbacks {

    public static List<String> activityList = new ArrayList<>();
    public static int foregroundCount = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityList.add(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A count above zero means at least one activity is started and not yet stopped.
        foregroundCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        foregroundCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // List.remove drops only the first equal name, so with two live instances of one class,
        // one entry remains after either is destroyed.
        activityList.remove(activity.getClass().getSimpleName());
    }
}
