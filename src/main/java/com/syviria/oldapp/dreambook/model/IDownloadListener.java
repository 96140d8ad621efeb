package com.syviria.oldapp.dreambook.model;

/**
 * Told by MXRDownloadManager about the downloads (on the main thread).
 */
public interface IDownloadListener {

    void onDownLoading(LoadInfor loadInfor);

    void onDownloadSuccessful(LoadInfor loadInfor);

    /** the queue changed: a book was added, paused, failed or removed */
    void onUpdateQueueView();
}
