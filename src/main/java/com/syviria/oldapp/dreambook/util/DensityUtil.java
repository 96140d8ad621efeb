package com.syviria.oldapp.dreambook.util;

import android.content.Context;

/**
 * Converts between dp and the screen's pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
