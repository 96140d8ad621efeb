package com.syviria.oldapp.dreambook.manager;

/**
 * The bus of the user's info (MyOttoEvent), apart from OttoBus and working like it.
 */
public class MyOttoBus extends OttoBus {

    private static MyOttoBus sInstance;

    public static synchronized MyOttoBus getInstance() {
        if (sInstance == null) {
            sInstance = new MyOttoBus();
        }
        return sInstance;
    }
}
