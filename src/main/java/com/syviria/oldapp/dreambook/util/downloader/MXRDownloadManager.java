package com.syviria.oldapp.dreambook.util.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.IBookDeleteListener;
import com.syviria.oldapp.dreambook.model.IDownloadListener;
import com.syviria.oldapp.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads the books' packages, one flow of books at a time: a book added to the flow waits
 * (load state 0), downloads (2) and ends downloaded (3) or paused (1). State and percent are
 * written to the book table; the listeners are told on the main thread.
 */
public class MXRDownloadManager {

    /** shelf type bits (DBBookShelfManager): the shelf's download page, its liked page */
    private static final int SHELF_DOWNLOADED = 4;
    private static final int SHELF_COLLECTED = 1;

    private static MXRDownloadManager sInstance;
    private final Context mContext;
    private final Map<String, IDownloadListener> mListeners = new LinkedHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mFlow = Executors.newSingleThreadExecutor();
    /** the GUIDs waiting in the flow, the next first */
    private final LinkedList<String> mQueue = new LinkedList<>();
    /** the book downloading now and its cancel flag */
    private String mCurrentGuid;
    private AtomicBoolean mCurrentCancel;
    private final HashMap<String, IBookDeleteListener> mBookDeleteListeners = new HashMap<>();

    private MXRDownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MXRDownloadManager getInstance(Context context) {
        // a new application context gets its own flow
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            if (sInstance != null) {
                sInstance.closeDownloadFlow();
                sInstance.mFlow.shutdown();
            }
            sInstance = new MXRDownloadManager(context);
        }
        return sInstance;
    }

    /** stops the downloads; the next getInstance starts anew */
    public void release() {
        synchronized (MXRDownloadManager.class) {
            synchronized (this) {
                if (mCurrentCancel != null) {
                    mCurrentCancel.set(true);
                }
            }
            closeDownloadFlow();
            mFlow.shutdownNow();
            sInstance = null;
        }
    }

    public synchronized void registerDownloadListener(IDownloadListener listener) {
        mListeners.put(listener.toString(), listener);
    }

    /** @param key the listener's toString() */
    public synchronized void unregisterDownloadListener(String key) {
        mListeners.remove(key);
    }

    public void unregisterDownloadListner(IDownloadListener listener) {
        unregisterDownloadListener(listener.toString());
    }

    /**
     * Adds the book to the flow: stored (on the shelf) when new, waiting, then downloaded in turn.
     *
     * @param isUpdate   the book's files are fetched anew (an update): saved partial data is dropped
     * @param sourceType where the download was asked from (statistics)
     */
    public void ctrlAddItemToFlow(Book book, boolean isUpdate, int sourceType) {
        MXRDBManager db = MXRDBManager.getInstance(mContext);
        Book stored = db.getBook(book.getGUID());
        if (stored == null) {
            stored = book;
            stored.setDownloadPercent(0f);
        }
        if (isUpdate) {
            DownloadHelper.getInstance().deleteProgressDataByID(stored.getGUID());
            stored.setDownloadPercent(0f);
        } else if (stored.getLoadState() == 3 && !stored.isNeedUpdate()) {
            return;
        }
        // a book downloaded is on the shelf: the shelf page shows its progress
        stored.setShelfType(stored.getShelfType() | SHELF_DOWNLOADED | SHELF_COLLECTED);
        stored.setLoadState(0);
        book.setLoadState(0);
        book.setShelfType(stored.getShelfType());
        db.syncServerBookData(stored);
        MXRDebug.print("download queued " + stored.getGUID() + " from " + sourceType);
        tellQueueChanged();
        enqueue(stored.getGUID(), false);
    }

    /** as ctrlAddItemToFlow, the book going first in the flow */
    public void ctrlAddItemToFlowForPriority(Book book, boolean isUpdate, int sourceType) {
        ctrlAddItemToFlow(book, isUpdate, sourceType);
        enqueue(book.getGUID(), true);
    }

    /** the books of these downloads (left unfinished, in the book table) go on in the flow */
    public void ctrlAddItemsToFlow(List<LoadInfor> infors) {
        MXRDBManager db = MXRDBManager.getInstance(mContext);
        for (LoadInfor infor : infors) {
            Book book = db.getBook(infor.getBookGUID());
            if (book != null) {
                ctrlAddItemToFlow(book, false, 0);
            }
        }
    }

    /** the shelf's tap on a book: a download under way or waiting pauses, a paused one goes on */
    public void ctrlPauseOrWaitToDownload(String guid, boolean isUpdate, int sourceType) {
        Book book = MXRDBManager.getInstance(mContext).getBook(guid);
        if (book == null) {
            return;
        }
        if (book.getLoadState() == 0 || book.getLoadState() == 2) {
            ctrlDownloadToPause(guid, true);
        } else {
            ctrlAddItemToFlow(book, isUpdate, sourceType);
        }
    }

    public void ctrlPauseOrWaitToDownload(String guid, boolean isUpdate) {
        ctrlPauseOrWaitToDownload(guid, isUpdate, 0);
    }

    /**
     * Takes the book out of the flow (its row stays); a download under way stops.
     *
     * @param isFinished the book was downloaded: otherwise its partial data is dropped too
     */
    public void ctrlRemoveItem(String guid, boolean isFinished) {
        synchronized (this) {
            mQueue.remove(guid);
            if (guid.equals(mCurrentGuid) && mCurrentCancel != null) {
                mCurrentCancel.set(true);
            }
        }
        if (!isFinished) {
            DownloadHelper.getInstance().deleteProgressDataByID(guid);
        }
        tellQueueChanged();
    }

    /** stops the flow: the download under way stops (paused), the waiting books leave it */
    public void closeDownloadFlow() {
        List<String> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(mQueue);
            mQueue.clear();
            if (mCurrentCancel != null) {
                mCurrentCancel.set(true);
            }
        }
        if (!waiting.isEmpty()) {
            MXRDBManager db = MXRDBManager.getInstance(mContext);
            for (String guid : waiting) {
                db.updateDownloadStateForBook(guid, 1);
            }
            tellQueueChanged();
        }
    }

    /** stops the flow, ready for the books added next */
    public void closeAndCreateNewDownloadFlow() {
        closeDownloadFlow();
    }

    private void enqueue(String guid, boolean first) {
        synchronized (this) {
            mQueue.remove(guid);
            if (guid.equals(mCurrentGuid)) {
                return;
            }
            if (first) {
                mQueue.addFirst(guid);
            } else {
                mQueue.addLast(guid);
            }
        }
        mFlow.execute(new Runnable() {
            @Override
            public void run() {
                String next;
                synchronized (MXRDownloadManager.this) {
                    next = mQueue.poll();
                }
                if (next != null) {
                    download(next);
                }
            }
        });
    }

    /** puts the book on the shelf as collected, its download paused until asked for */
    public void ctrlAddPauseItemToFlow(Book book) {
        ctrlAddPauseItemToFlow(book, true);
    }

    /** @param isNotify the download listeners are told (the shelf redraws) */
    public void ctrlAddPauseItemToFlow(Book book, boolean isNotify) {
        MXRDBManager db = MXRDBManager.getInstance(mContext);
        Book stored = db.getBook(book.getGUID());
        book.setShelfType(book.getShelfType() | SHELF_COLLECTED);
        if (stored == null) {
            book.setLoadState(1);
            db.saveBook(book);
        } else {
            stored.setShelfType(stored.getShelfType() | SHELF_COLLECTED);
            db.updateBook(stored);
        }
        if (isNotify) {
            tellQueueChanged();
        }
    }

    /** pauses the book: a running download stops, a waiting one is skipped */
    public void ctrlDownloadToPause(String guid, boolean isNotify) {
        MXRDBManager.getInstance(mContext).updateDownloadStateForBook(guid, 1);
        synchronized (this) {
            mQueue.remove(guid);
            if (guid.equals(mCurrentGuid) && mCurrentCancel != null) {
                mCurrentCancel.set(true);
            }
        }
        if (isNotify) {
            tellQueueChanged();
        }
    }

    /** the three books given to a new user, queued in their order */
    public void ctrlAddGiveItemToFlow(Book first, Book second, Book third, boolean isUpdate, int sourceType,
                                      boolean isGive) {
        for (Book book : new Book[]{first, second, third}) {
            ctrlAddItemToFlow(book, isUpdate, sourceType);
        }
    }

    /** the second parts of books (fetched on Wi-Fi only), queued */
    public void ctrlAddPart2ItemsToFlow(List<LoadInfor> infors) {
        ctrlAddItemsToFlow(infors);
    }

    /** told when a book was deleted from the shelf, under their toString() */
    public synchronized HashMap<String, IBookDeleteListener> getBookDeleteListeners() {
        return new HashMap<>(mBookDeleteListeners);
    }

    public synchronized void unregisterBookDeleteListener(String key) {
        mBookDeleteListeners.remove(key);
    }

    private void download(final String guid) {
        MXRDBManager db = MXRDBManager.getInstance(mContext);
        AtomicBoolean cancel = new AtomicBoolean();
        synchronized (this) {
            mCurrentGuid = guid;
            mCurrentCancel = cancel;
        }
        Book book = db.getBook(guid);
        if (book == null || book.getLoadState() != 0) {
            synchronized (this) {
                mCurrentGuid = null;
                mCurrentCancel = null;
            }
            return;
        }
        db.updateDownloadStateForBook(guid, 2);
        tellQueueChanged();
        final float[] written = {-1f};
        boolean finished = false;
        try {
            finished = DownloadHelper.getInstance().download(mContext, guid, new DownloadHelper.ProgressListener() {
                @Override
                public void onProgress(long done, long total) {
                    float percent = Math.min(99.9f, 100f * done / total);
                    if (percent - written[0] >= 1f) {
                        written[0] = percent;
                        MXRDBManager.getInstance(mContext).updateDownloadPercentForBook(guid, percent);
                        final LoadInfor infor = infor(guid, total, 2);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (IDownloadListener listener : listeners()) {
                                    listener.onDownLoading(infor);
                                }
                            }
                        });
                    }
                }
            }, cancel);
        } catch (IOException e) {
            MXRDebug.print("download of " + guid + " failed: " + e.getMessage());
        } finally {
            synchronized (this) {
                mCurrentGuid = null;
                mCurrentCancel = null;
            }
        }
        if (!finished) {
            db.updateDownloadStateForBook(guid, 1);
            tellQueueChanged();
            return;
        }
        book = db.getBook(guid);
        if (book == null) {
            return;
        }
        book.setDownloadPercent(100f);
        book.setLoadState(3);
        book.setIsNeedUpdate(false);
        book.setDownloadTime(System.currentTimeMillis());
        db.updateBook(book);
        final LoadInfor infor = infor(guid, book.getBookSize(), 3);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : listeners()) {
                    listener.onDownloadSuccessful(infor);
                }
            }
        });
    }

    private static LoadInfor infor(String guid, long size, int loadState) {
        LoadInfor infor = new LoadInfor();
        infor.setBookGUID(guid);
        infor.setBookSize(size);
        infor.setLoadState(loadState);
        return infor;
    }

    private synchronized List<IDownloadListener> listeners() {
        return new ArrayList<>(mListeners.values());
    }

    private void tellQueueChanged() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : listeners()) {
                    listener.onUpdateQueueView();
                }
            }
        });
    }
}
