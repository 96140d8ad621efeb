package com.unity3d.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.syviria.mcl.mclCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine is not rebuilt): a plain empty view.
 * UnitySendMessage keeps each message the app sends to the engine's objects ("Game",
 * "MsgChangePage", "3"), in order, so the app's calls run and can be read back; nothing renders
 * and nothing answers. Started, it starts the camera (the camera library's stand-in) as the engine
 * does; quit, it releases it.
 */
public class UnityPlayer extends FrameLayout {

    private static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    /** a message to the engine: the object, its method and the argument */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        SENT.add(new String[]{gameObject, method, message});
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
    }

    public View getView() {
        return this;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
        mclCamera.getInstance(getContext()).Release();
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
