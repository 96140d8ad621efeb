package com.syviria.mcl;

import android.content.Context;

/**
 * Stand-in for the camera library that feeds the AR mode (a device, not rebuilt): there is no
 * camera, so it never works and focusing or releasing does nothing.
 */
public class mclCamera {

    private static mclCamera sInstance;

    public static synchronized mclCamera getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new mclCamera();
        }
        return sInstance;
    }

    /** whether the camera runs: never here */
    public static boolean isCameraWorking() {
        return false;
    }

    public void Start() {
    }

    public void autoFocus() {
    }

    public void Release() {
    }
}
