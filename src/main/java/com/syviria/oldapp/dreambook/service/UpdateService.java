/*
 * Handles each intent on IntentService's worker thread, one at a time. It takes the url extra,
 * streams that address into APK_PATH in 8 KB chunks, and removes the file on any failure.
 */
package com.syviria.oldapp.dreambook.service;

import android.app.IntentService;
import android.content.Intent;

import com.syviria.oldapp.dreambook.constant.MXRConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the new version's package ("url" extra) to the app folder as update.apk.
 */
public class UpdateService extends IntentService {

    public static final String APK_PATH = MXRConstant.APP_ROOT_PATH + "update.apk";

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            return;
        }
        File file = new File(APK_PATH);
        // FileOutputStream fails when the folder is missing, so the folder is created first.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Drops a partly written package. Any older file at that path was already overwritten
            // when the stream opened.
            file.delete();
        }
    }
}
