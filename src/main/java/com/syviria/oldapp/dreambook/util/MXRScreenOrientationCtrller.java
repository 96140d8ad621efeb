package com.syviria.oldapp.dreambook.util;

/**
 * The screen orientation reported to the reader: 1 portrait, 2 reverse portrait, 3 landscape
 * left, 4 landscape right.
 */
public class MXRScreenOrientationCtrller {

    public interface IScreenOrientationListener {
        void onScreenOrientationListener(int orientation);
    }
}
