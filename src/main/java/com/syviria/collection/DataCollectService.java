/*
 * Runs on IntentService's worker thread, one intent at a time: it uploads the whole records file
 * as a plain-text POST body and deletes the file only after an HTTP 200 reply. Callers use
 * startDataCollectionService, which passes type in the intent. A missing or empty file ends the
 * work without a request. Any failure keeps the file, so the next run resends it.
 */
package com.syviria.collection;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.syviria.oldapp.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.DataCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the reading records kept on the device (DataCollection's file) to the backend and
 * empties the file once the backend took them. Type 1: at the start, 0: when the app closes.
 */
public class DataCollectService extends IntentService {

    public DataCollectService() {
        super("DataCollectService");
    }

    public static void startDataCollectionService(Context context, int type) {
        Intent intent = new Intent(context, DataCollectService.class);
        intent.putExtra("type", type);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = new File(DataCollection.LOCAL_FILE);
        if (!file.isFile() || file.length() == 0) {
            return;
        }
        // A null intent or a missing extra means type 0.
        int type = intent == null ? 0 : intent.getIntExtra("type", 0);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(URLS.UPLOAD_COLLECTION + "?type=" + type).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the file.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // The streams are closed by now, and getResponseCode completes the exchange. Any
                // other status leaves the file in place to be sent again later.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    file.delete();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
