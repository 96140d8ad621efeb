/*
 * Singleton that keeps the DIY-book upload queue and its listeners, both guarded by the instance
 * lock. init() must be called to hold a context. Removing a path from the queue tells every
 * listener the entries that remain, and only when something was actually removed.
 */
package com.syviria.oldapp.dreambook.util.upload;

import android.content.Context;

import com.syviria.oldapp.dreambook.model.UploadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Uploads the user's DIY books, one at a time: the queue and its listeners.
 */
public class MxrUploadManger {

    private static MxrUploadManger sInstance;
    private Context mContext;
    private final List<UploadInfo> mQueue = new ArrayList<>();
    private final List<IUploadListener> mListeners = new ArrayList<>();

    public static synchronized MxrUploadManger getInstance() {
        if (sInstance == null) {
            sInstance = new MxrUploadManger();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeping the application context means the long-lived singleton does not hold an
        // Activity.
        mContext = context.getApplicationContext();
    }

    public synchronized void registerUploadListener(IUploadListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterUploadListener(IUploadListener listener) {
        mListeners.remove(listener);
    }

    /** drops the book at path from the queue (it was deleted) and tells the listeners */
    public synchronized void ctrlRemoveItem(String path) {
        boolean removed = false;
        // The iterator removes every entry whose path matches, not only the first, and avoids
        // ConcurrentModificationException.
        for (Iterator<UploadInfo> it = mQueue.iterator(); it.hasNext(); ) {
            if (it.next().getPath().equals(path)) {
                it.remove();
                removed = true;
            }
        }
        // A path that matches nothing leaves the queue as it was and triggers no callback.
        if (removed) {
            // Listeners get a snapshot of the queue, so later queue changes do not alter the list
            // they hold. Iterating over a copy of the listeners lets one of them unregister during
            // the callback; the lock is re-entrant for this thread.
            List<UploadInfo> left = new ArrayList<>(mQueue);
            for (IUploadListener listener : new ArrayList<>(mListeners)) {
                listener.onUploadStateChange(left);
            }
        }
    }
}
