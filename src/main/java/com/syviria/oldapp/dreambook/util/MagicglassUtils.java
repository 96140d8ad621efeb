/*
 * One shared instance listens to the download manager and posts a shelf-change event on the bus
 * when a download finishes, so the shelf can refresh. init must run first, because both register
 * calls do nothing while no context is set. deleteDownloadBook removes a book's folder and its
 * saved download progress.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.oldapp.dreambook.manager.OttoBus;
import com.syviria.oldapp.dreambook.model.BusShelfChange;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;

/**
 * Keeps the books of the shelf in step with the downloads.
 */
public class MagicglassUtils implements IDownloadListener {

    private static MagicglassUtils sInstance;
    private Context mContext;

    public static synchronized MagicglassUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MagicglassUtils();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so this long-lived instance holds on to no screen.
        mContext = context.getApplicationContext();
    }

    /** while a magic-glass book is shown, its finished downloads update the shelf */
    public void registerDownloadListener() {
        if (mContext != null) {
            MXRDownloadManager.getInstance(mContext).registerDownloadListener(this);
        }
    }

    public void unregisterDownloadListener() {
        if (mContext != null) {
            // Removal goes by this instance's toString() text, not by the object itself.
            MXRDownloadManager.getInstance(mContext).unregisterDownloadListener(toString());
        }
    }

    @Override
    public void onDownLoading(LoadInfor loadInfor) {
    }

    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        // The event is posted for every finished download, whichever book it was.
        OttoBus.getInstance().post(new BusShelfChange());
    }

    @Override
    public void onUpdateQueueView() {
    }

    /** the book leaves the shelf: its package and partial download are deleted */
    public void deleteDownloadBook(String guid) {
        FileOperator.delFolder(ARUtil.getInstance().getBookstoreFolder() + guid);
        DownloadHelper.getInstance().deleteProgressDataByID(guid);
    }
}
