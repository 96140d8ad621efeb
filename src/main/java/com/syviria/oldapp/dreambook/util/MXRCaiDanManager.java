package com.syviria.oldapp.dreambook.util;

import com.syviria.oldapp.dreambook.model.Book;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The colour eggs (hidden books found while reading a colour-egg book): the screens that show
 * them listen here, each under its toString().
 */
public class MXRCaiDanManager {

    public interface IColorEggListener {
        /** eggs of this type were found: these books */
        void onGetColorEgg(int eggType, List<Book> books);

        /** the user opens this egg book */
        void onOpenColorEgg(Book book);
    }

    private static MXRCaiDanManager sInstance;
    private final Map<String, IColorEggListener> mListeners = new LinkedHashMap<>();

    public static synchronized MXRCaiDanManager getInstance() {
        if (sInstance == null) {
            sInstance = new MXRCaiDanManager();
        }
        return sInstance;
    }

    public synchronized void registerColorEggListener(IColorEggListener listener) {
        mListeners.put(listener.toString(), listener);
    }

    public synchronized void unregisterColorEggListener(String key) {
        mListeners.remove(key);
    }

    /** the app closes: no one listens any more */
    public synchronized void close() {
        mListeners.clear();
    }
}
