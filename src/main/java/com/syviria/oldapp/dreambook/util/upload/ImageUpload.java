package com.syviria.oldapp.dreambook.util.upload;

/**
 * Uploads images of one kind in its own thread, one after another.
 */
public class ImageUpload extends Thread {

    private final String mType;
    private volatile boolean mExit = false;

    public ImageUpload(String type) {
        mType = type;
    }

    /** ends the thread once the upload under way is done */
    public void exit() {
        mExit = true;
        interrupt();
    }
}
