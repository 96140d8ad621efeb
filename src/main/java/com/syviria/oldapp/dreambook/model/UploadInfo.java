package com.syviria.oldapp.dreambook.model;

/**
 * A DIY book queued for upload: its path (the book's GUID).
 */
public class UploadInfo {

    private final String mPath;

    public UploadInfo(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
