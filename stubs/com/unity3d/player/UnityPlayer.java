package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.syviria.mcl.mclCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine is not rebuilt): a plain empty view.
 * UnitySendMessage keeps each message the app sends to the engine's objects ("Game",
 * "MsgChangePage", "3"), in order, so the app's calls run and can be read back; nothing renders.
 * It answers as the engine's scripts do, calling the activity's method by its name: started, and
 * once given a book's markers ("Game", "LoadBookMarker"), it tells the activity that it has loaded
 * (MsgRemoveGameLoadingView). Started, it starts the camera (the camera library's stand-in) as the
 * engine does; quit, it releases it.
 */
public class UnityPlayer extends FrameLayout {

    private static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

    /** the activity of the player shown last, which the engine's scripts call */
    private static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /** a message to the engine: the object, its method and the argument */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        SENT.add(new String[]{gameObject, method, message});
        if ("Game".equals(gameObject) && "LoadBookMarker".equals(method)) {
            callActivity("MsgRemoveGameLoadingView");
        }
    }

    /** the engine's script calls the activity's method, after the call that led to it returns */
    private static void callActivity(final String method) {
        final Activity activity = currentActivity;
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.getClass().getMethod(method).invoke(activity);
                } catch (NoSuchMethodException e) {
                    Log.w("UnityPlayer", "no " + method + " in " + activity);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** the messages sent so far, each {object, method, argument} */
    public static List<String[]> getSentMessages() {
        synchronized (SENT) {
            return new ArrayList<String[]>(SENT);
        }
    }

    /** the player's settings ("hide_status_bar", "gles_mode") */
    public SharedPreferences getSettings() {
        return getContext().getSharedPreferences(getContext().getPackageName() + ".v2.playerprefs",
                Context.MODE_PRIVATE);
    }

    /** starts the engine with the GL mode (the stand-in has none) and its camera */
    public void init(int glesMode, boolean trueColor8Bit) {
        mclCamera.getInstance(getContext()).Start();
        callActivity("MsgRemoveGameLoadingView");
    }

    public View getView() {
        return this;
    }

    public void pause() {
    }

    public void resume() {
        if (getContext() instanceof Activity) {
            currentActivity = (Activity) getContext();
        }
    }

    public void quit() {
        mclCamera.getInstance(getContext()).Release();
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
