package com.syviria.oldapp.dreambook.start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.syviria.oldapp.dreambook.util.VolleyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app in its host, as the start command and the tests run it: the manifest's permissions
 * granted, the launcher activity started, the main looper idled in real time while the timers
 * run, and each activity that the app starts brought up in turn on a back stack, as the platform
 * does: the screen covered is paused and stopped; when the top one finishes it is destroyed, the
 * one below is restarted, receives the result that it asked for and is resumed; the screen on top
 * has window focus. An intent that no activity of the app takes leaves the app: it is noted, and
 * the last one sent for a result can be answered with a picture, as the device's picker, camera or
 * crop screen would. The media player plays any sound file that the app hands it, for as long as it
 * lasts; QQ and WeChat are installed (their logins go through the share-SDK stand-in); alarms that
 * fall due are delivered.
 */
public class AppHost {

    /** what the app started that is not in it */
    public final StringBuilder notes = new StringBuilder();
    /** the back stack, the top last */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** the request code that each screen of the stack was started with, -1 for none */
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<Intent, Integer> requested = new IdentityHashMap<>();
    private Activity current;
    /** the last intent sent out of the app for a result, the activity that sent it and its request code */
    private Intent away;
    private Activity awayFrom;
    private int awayCode;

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
        for (String name : new String[] {"com.tencent.mobileqq", "com.tencent.mm"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = name;
            shadowOf(context.getPackageManager()).installPackage(app);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> sound(context, source));
        AppHost host = new AppHost();
        host.current = host.start(intent, -1);
        return host;
    }

    /** the activity that shows */
    public Activity current() {
        return current;
    }

    /** the screens on the back stack, the top last */
    public List<Activity> screens() {
        List<Activity> screens = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : started) {
            screens.add(controller.get());
        }
        return screens;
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
            if (deliverAlarms() | follow()) {
                lastChange = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        return true;
    }

    /**
     * lets the minutes pass: the looper's clock moves on, running what falls due, the alarms on the
     * wall clock come that much nearer (the app's System.currentTimeMillis tells the real time) and
     * those due are delivered
     */
    public void pass(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (wallClock(alarm) && alarm.operation != null) {
                manager.setRepeating(alarm.type, alarm.triggerAtTime - minutes * 60000L, alarm.interval, alarm.operation);
            }
        }
        deliverAlarms();
        follow();
    }

    private static boolean wallClock(ShadowAlarmManager.ScheduledAlarm alarm) {
        return alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
    }

    /** delivers the app's alarms that are due; answers whether any was */
    private boolean deliverAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        boolean any = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime <= (wallClock(alarm) ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
                any = true;
            }
        }
        return any;
    }

    /**
     * a sound that the app hands the player, a file, a file: URI or a raw resource, with its length
     * from its header; null (the player fails, as a device's does) when it is none of these
     */
    private static ShadowMediaPlayer.MediaInfo sound(Context context, DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        Uri uri = Uri.parse(name);
        try (InputStream in = "android.resource".equals(uri.getScheme())
                ? context.getResources().openRawResource(Integer.parseInt(uri.getLastPathSegment()))
                : new FileInputStream("file".equals(uri.getScheme()) ? uri.getPath() : name);
                AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in))) {
            return new ShadowMediaPlayer.MediaInfo((int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate()), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** the dialogs that show over the screen on top, the top window first */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // a dialog again each time it is shown
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == current && !shown.contains(dialog)) {
                shown.add(dialog);
            }
        }
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        shown.sort(Comparator.comparingInt(dialog -> -windows.indexOf(dialog.getWindow().getDecorView())));
        return shown;
    }

    /** the popup windows that show over the screen on top, the latest first */
    public List<View> popups() {
        List<View> shown = new ArrayList<>();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View root : windows) {
            Context owner = root.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (root.getClass().getName().equals("android.widget.PopupWindow$PopupDecorView") && root.isShown()
                    && (owner == current || !(owner instanceof Activity))) {
                shown.add(0, root);
            }
        }
        return shown;
    }

    /** presses the back key: the popup window or else the dialog that shows takes it, else the screen on top */
    public void back() {
        View popup = popups().isEmpty() ? null : popups().get(0);
        Dialog dialog = dialogs().isEmpty() ? null : dialogs().get(0);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (popup != null) {
                popup.dispatchKeyEvent(key);
            } else if (dialog != null) {
                dialog.dispatchKeyEvent(key);
            } else {
                current.dispatchKeyEvent(key);
            }
        }
    }

    /**
     * ends the app as its process ends: the answers still awaited are dropped (the queue outlives
     * the test, and a late one would reach the next test's app) and every activity it started is
     * destroyed
     */
    public void close() {
        try {
            Field queue = VolleyManager.class.getDeclaredField("mQueue");
            queue.setAccessible(true);
            RequestQueue requests = (RequestQueue) queue.get(VolleyManager.getInstance());
            if (requests != null) {
                requests.cancelAll(request -> true);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close();
        }
        started.clear();
        requestCodes.clear();
    }

    /** brings up the activities started and takes down those finished; answers whether any was */
    private boolean follow() {
        ShadowActivity.IntentForResult forResult;
        while ((forResult = shadowOf(current).getNextStartedActivityForResult()) != null) {
            requested.put(forResult.intent, forResult.requestCode);
        }
        List<Intent> next = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(current).getNextStartedActivity()) != null; ) {
            next.add(0, intent); // the latest comes first
        }
        boolean changed = false;
        for (Intent intent : next) {
            Integer asked = requested.remove(intent);
            int requestCode = asked == null ? -1 : asked;
            ResolveInfo taker = intent.getComponent() != null ? null : current.getPackageManager().resolveActivity(intent, 0);
            if (taker != null && taker.activityInfo.packageName.equals(current.getPackageName())) {
                intent.setClassName(current, taker.activityInfo.name);
            }
            if (intent.getComponent() == null) {
                leave(intent, requestCode);
                changed = true;
            } else if (start(intent, requestCode) != null) {
                changed = true;
            }
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> finished = started.get(i);
            if (!finished.get().isFinishing()) {
                continue;
            }
            int requestCode = requestCodes.remove(i);
            started.remove(i);
            changed = true;
            if (i < started.size() || started.isEmpty()) {
                finished.close(); // covered, or the last one
                continue;
            }
            ActivityController<? extends Activity> below = started.get(i - 1);
            finished.pause();
            below.restart();
            if (requestCode >= 0) {
                ShadowActivity result = shadowOf(finished.get());
                shadowOf(below.get()).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
            }
            below.resume().windowFocusChanged(true);
            finished.close();
            current = below.get();
        }
        return changed;
    }

    /** notes the intent that leaves the app (a chooser's by the intent it offers) and keeps it when it asks for a result */
    private void leave(Intent intent, int requestCode) {
        Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Intent shown = offered != null ? offered : intent;
        notes.append("leaves the app").append(offered != null ? " (chooser): " : ": ").append(shown.getAction());
        for (Object part : new Object[] {shown.getType(), shown.getData(), shown.getParcelableExtra(Intent.EXTRA_STREAM),
                shown.getStringExtra(Intent.EXTRA_TEXT),
                shown.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}) {
            notes.append(part == null ? "" : ", " + part);
        }
        notes.append(requestCode < 0 ? "\n" : "; asks for a result (picture:FILE answers it)\n");
        if (requestCode >= 0) {
            away = shown;
            awayFrom = current;
            awayCode = requestCode;
        }
    }

    /**
     * answers the last request for a result that left the app with the picture, as the device's app
     * would: the picker (GET_CONTENT, PICK) with the file, the camera and the crop screen by writing
     * the picture to the output that they are given; answers whether there was a request
     */
    public boolean answer(File picture) throws IOException {
        if (away == null) {
            return false;
        }
        Uri output = away.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream out = current.getContentResolver().openOutputStream(output)) {
                Files.copy(picture.toPath(), out);
            }
        }
        Intent result = new Intent().setData(output != null ? output : Uri.fromFile(picture));
        away = null;
        shadowOf(awayFrom).callOnActivityResult(awayCode, Activity.RESULT_OK, result);
        return true;
    }

    /** starts the activity over the one on top, which is paused and stopped */
    private Activity start(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            notes.append("started ").append(intent.getComponent().getClassName()).append(", not in the app\n");
            return null;
        }
        ActivityController<? extends Activity> covered = started.isEmpty() ? null : started.get(started.size() - 1);
        if (covered != null && !covered.get().isFinishing()) {
            covered.windowFocusChanged(false).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        requestCodes.add(requestCode);
        current = controller.setup().windowFocusChanged(true).get();
        if (covered != null && !covered.get().isFinishing()) {
            covered.stop();
        }
        return current;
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

    /** the texts that the view and those in it show, a line each */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** the text view, in the view, that shows this text; null when none does */
    public static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
