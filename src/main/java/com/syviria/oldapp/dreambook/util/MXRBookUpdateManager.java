package com.syviria.oldapp.dreambook.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the screens that books on the shelf have an update (the push receiver finds them);
 * listeners are kept under their toString() and told on the main thread.
 */
public class MXRBookUpdateManager {

    public interface IBookUpdateListener {
        void onBookHasUpdate(List<String> list);
    }

    private static MXRBookUpdateManager sInstance;
    private final Map<String, IBookUpdateListener> mListeners = new LinkedHashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized MXRBookUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new MXRBookUpdateManager();
        }
        return sInstance;
    }

    public synchronized void registerListener(IBookUpdateListener listener) {
        mListeners.put(listener.toString(), listener);
    }

    public synchronized void unregisterListener(String key) {
        mListeners.remove(key);
    }

    /** tells every listener which book GUIDs have an update */
    public void sendListener(final List<String> updateList) {
        if (updateList == null) {
            return;
        }
        final List<String> list = new ArrayList<>(updateList);
        final List<IBookUpdateListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners.values());
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IBookUpdateListener listener : listeners) {
                    listener.onBookHasUpdate(list);
                }
            }
        });
    }

    /** the main screen closes: nobody listens any more */
    public synchronized void close() {
        mListeners.clear();
    }
}
