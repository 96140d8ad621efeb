package com.syviria.mcl;

import android.content.Context;

/**
 * Stand-in for the camera library that feeds the AR mode (a device, not rebuilt): there is no
 * camera; it only keeps whether it was started (by the engine, or the reader coming back) and not
 * released since. Focusing does nothing.
 */
public class mclCamera {

    private static mclCamera sInstance;
    private static boolean sWorking;

    public static synchronized mclCamera getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new mclCamera();
        }
        return sInstance;
    }

    /** whether the camera runs: started and not released */
    public static boolean isCameraWorking() {
        return sWorking;
    }

    public void Start() {
        sWorking = true;
    }

    public void autoFocus() {
    }

    public void Release() {
        sWorking = false;
    }
}
