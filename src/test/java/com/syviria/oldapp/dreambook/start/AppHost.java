package com.syviria.oldapp.dreambook.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app in its host, as the start command and the tests run it: the manifest's permissions
 * granted, the launcher activity started, the main looper idled in real time while the timers
 * run, and each activity that the app starts brought up in turn.
 */
public class AppHost {

    /** what the app started that is not in it */
    public final StringBuilder notes = new StringBuilder();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private Activity current;

    /** starts the app from the manifest's launcher intent */
    public static AppHost launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** starts the app at the activity that the intent names, as the screen before hands over to it */
    public static AppHost open(Intent intent) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the host has granted what the manifest asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        AppHost host = new AppHost();
        host.current = host.start(intent);
        return host;
    }

    /** the activity that shows */
    public Activity current() {
        return current;
    }

    /**
     * runs the looper (and, in real time, the timers) and follows the activities started until
     * done holds, the screens stayed unchanged for quietMs, or maxMs passed; answers done
     */
    public boolean run(BooleanSupplier done, long quietMs, long maxMs) throws InterruptedException {
        long start = System.currentTimeMillis();
        long lastChange = start;
        while (!done.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - lastChange >= quietMs || now - start >= maxMs) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                Activity started = start(next);
                current = started != null ? started : current;
                lastChange = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return true;
    }

    /** ends the app as its process ends: every activity it started is destroyed */
    public void close() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close();
        }
        started.clear();
    }

    private Activity start(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            started.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            notes.append("started ").append(intent.getComponent().getClassName()).append(", not in the app\n");
            return null;
        }
    }

    /** idles the main looper, in real time, until the condition holds; fails after timeoutMs */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
