package com.syviria.oldapp.dreambook.manager;

import com.syviria.oldapp.dreambook.util.upload.ImageUpload;

/**
 * Sends the pictures of the user's letters through its own image uploader.
 */
public class LetterUploadManager {

    private static LetterUploadManager sInstance;
    private final ImageUpload mImageUpload = new ImageUpload("letter");

    public static synchronized LetterUploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new LetterUploadManager();
        }
        return sInstance;
    }

    public ImageUpload getImageUpload() {
        return mImageUpload;
    }
}
