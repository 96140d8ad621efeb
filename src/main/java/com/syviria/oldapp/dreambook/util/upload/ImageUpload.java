/*
 * Uploads image files one at a time on its own worker thread, which must be started. add() may be
 * called before the thread starts. Each queued path and key pair is sent by HTTP PUT to the
 * image-store address for that key. Progress is reported after every chunk, and a success flag at
 * the end of every item, including failed ones. Both are posted to the main thread, where each
 * listener registered at that moment is called. exit() stops the loop, and any items still queued
 * are never sent.
 */
package com.syviria.oldapp.dreambook.util.upload;

import android.os.Handler;
import android.os.Looper;

import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Uploads images of one kind in its own thread, one after another: each file goes to the image
 * store under its key (MXRConstant.AVATAR_IMAGE_URL + key is then its address). The listeners
 * hear progress and the end of each upload on the main thread.
 */
public class ImageUpload extends Thread {

    public interface ImageUploadListener {
        /** percent from 0 to 100 of the upload under the key */
        void progress(String identify, double percent);

        void complete(String key, boolean success);
    }

    private static final int CHUNK = 8192;

    private final String mType;
    /**
     * Volatile so the worker thread sees a flag set from another thread.
     */
    private volatile boolean mExit = false;
    /**
     * Each entry is {path, key}. The queue is unbounded, and take() blocks the worker while it is
     * empty.
     */
    private final LinkedBlockingQueue<String[]> mQueue = new LinkedBlockingQueue<>();
    private final List<ImageUploadListener> mListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageUpload(String type) {
        super("ImageUpload-" + type);
        mType = type;
    }

    public synchronized void registerListener(ImageUploadListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterListener(ImageUploadListener listener) {
        mListeners.remove(listener);
    }

    /** queues the file at path for upload under key */
    public void add(String path, String key) {
        mQueue.add(new String[]{path, key});
    }

    /** ends the thread once the upload under way is done */
    public void exit() {
        mExit = true;
        // interrupt() wakes a worker blocked in take(). The loop then re-checks mExit and ends.
        interrupt();
    }

    @Override
    public void run() {
        while (!mExit) {
            String[] item;
            try {
                item = mQueue.take();
            } catch (InterruptedException e) {
                // An interrupt without exit() only goes back to waiting on the queue.
                continue;
            }
            // The outcome is always reported, so a missing file or any failure still ends with
            // complete(key, false).
            boolean success = upload(new File(item[0]), item[1]);
            notifyComplete(item[1], success);
        }
    }

    private boolean upload(File file, String key) {
        // A path that is not a regular file fails at once, with no connection and no progress
        // reported.
        if (!file.isFile()) {
            return false;
        }
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(file)) {
            connection = (HttpURLConnection) new URL(MXRConstant.AVATAR_IMAGE_URL + key).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/" + mType);
            connection.setRequestProperty(RequestHelper.HEADER, RequestHelper.getHeaderKey());
            long total = file.length();
            // With a fixed length, the Content-Length is sent up front and the body streams out
            // chunk by chunk instead of being buffered whole.
            connection.setFixedLengthStreamingMode(total);
            long sent = 0;
            byte[] chunk = new byte[CHUNK];
            try (OutputStream out = connection.getOutputStream()) {
                for (int n; (n = in.read(chunk)) > 0; ) {
                    out.write(chunk, 0, n);
                    sent += n;
                    // Percent is bytes sent so far over file length. For example, a 20000-byte
                    // file goes out as 8192, 8192 and 3616 bytes, giving 40.96, 81.92 and 100.
                    notifyProgress(key, total == 0 ? 100 : sent * 100.0 / total);
                }
            }
            // Any status other than 200, even another 2xx, counts as failure, and the body is not
            // read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // the store answers in the backend's envelope: ErrCode 0 when it kept the file
            try (InputStream answer = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                for (int n; (n = answer.read(chunk)) > 0; ) {
                    text.write(chunk, 0, n);
                }
                // The answer must parse as {"Header":{"ErrCode":0}}. A missing key or non-JSON
                // text throws JSONException, which the catch turns into false.
                return new JSONObject(text.toString("UTF-8")).getJSONObject("Header").getInt("ErrCode") == 0;
            }
        } catch (IOException | JSONException e) {
            // Network and parse errors both end as a plain false, so listeners only learn that the
            // upload failed.
            return false;
        } finally {
            if (connection != null) {
                // This runs on every exit path, including the early returns, so the connection is
                // always released.
                connection.disconnect();
            }
        }
    }

    private synchronized List<ImageUploadListener> listeners() {
        // The copy is taken under the lock, so callbacks run without holding it. A listener can
        // then unregister during its own callback.
        return new ArrayList<>(mListeners);
    }

    private void notifyProgress(final String key, final double percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ImageUploadListener listener : listeners()) {
                    listener.progress(key, percent);
                }
            }
        });
    }

    private void notifyComplete(final String key, final boolean success) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ImageUploadListener listener : listeners()) {
                    listener.complete(key, success);
                }
            }
        });
    }
}
