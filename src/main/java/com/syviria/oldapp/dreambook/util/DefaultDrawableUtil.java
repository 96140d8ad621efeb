package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.syviria.oldapp.dreambook.R;

/**
 * The app's default pictures, made once: the cover shown while a book's own cover loads or when it
 * cannot be had.
 */
public class DefaultDrawableUtil {

    private static DefaultDrawableUtil sInstance;
    private final Drawable mDisableCoverDrawable;

    private DefaultDrawableUtil(Context context) {
        mDisableCoverDrawable = ContextCompat.getDrawable(context, R.drawable.book_disable_cover);
    }

    public static synchronized DefaultDrawableUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultDrawableUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    public Drawable getDisableCoverDrawable() {
        return mDisableCoverDrawable;
    }
}
