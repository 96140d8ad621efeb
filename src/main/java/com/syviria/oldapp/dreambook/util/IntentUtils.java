package com.syviria.oldapp.dreambook.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Hands a picture of the current screen to the next one, which shows it as its background.
 */
public class IntentUtils {

    public static final String EXTRA_BITMAP = "bitmap";
    /** keeps the extra well under the binder's size limit */
    private static final int SCALE = 4;

    private static IntentUtils sInstance;

    public static synchronized IntentUtils getInstance() {
        if (sInstance == null) {
            sInstance = new IntentUtils();
        }
        return sInstance;
    }

    /** puts the view, drawn at a quarter of its size, as JPEG bytes under "bitmap" */
    public void putBitmapToIntent(Intent intent, View view) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap shot = ScreenShotUtil.getBitmapByView(view);
        Bitmap small = Bitmap.createScaledBitmap(shot, Math.max(1, shot.getWidth() / SCALE),
                Math.max(1, shot.getHeight() / SCALE), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 80, out);
        intent.putExtra(EXTRA_BITMAP, out.toByteArray());
        shot.recycle();
    }
}
