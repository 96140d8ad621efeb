package com.syviria.oldapp.dreambook.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syviria.oldapp.dreambook.constant.MXRConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws a laid-out view into a bitmap and saves it as the shared picture.
 */
public class ScreenShotUtil {

    /** the view as drawn at its measured size */
    public static Bitmap getBitmapByView(View view) {
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** @return the saved file's path, null when it could not be written */
    public static String savePic(Bitmap bitmap) {
        File file = new File(MXRConstant.SHARED_PICTURE);
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
