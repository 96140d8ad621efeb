package com.syviria.oldapp.dreambook.manager;

/**
 * Unlocks priced books and pages; listens on the app's bus from the start of the app.
 */
public class BookUnlockManager {

    private static BookUnlockManager sInstance;

    public static synchronized BookUnlockManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookUnlockManager();
        }
        return sInstance;
    }

    public void register() {
        OttoBus.getInstance().register(this);
    }
}
