package com.syviria.oldapp.dreambook.manager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The GUIDs of the shelf's books that have an update waiting, found while the app runs.
 */
public class ShelfUpdateManager {

    private static ShelfUpdateManager sInstance;
    private final Set<String> mUpdateBooks = new LinkedHashSet<>();

    public static synchronized ShelfUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShelfUpdateManager();
        }
        return sInstance;
    }

    public synchronized void addUpdateBook(String guid) {
        mUpdateBooks.add(guid);
    }
}
