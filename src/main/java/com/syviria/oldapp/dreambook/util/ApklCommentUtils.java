package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * Reads the key that the distribution wrote into the installed APK's zip comment (the source
 * of this install).
 */
public class ApklCommentUtils {

    /** @return the comment, null when the APK has none or cannot be read */
    public static String readComment(Context context) {
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            String comment = apk.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
