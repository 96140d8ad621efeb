package com.syviria.oldapp.dreambook.util.unlock;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.BookUnlockManager;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.oldapp.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBActivationManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.dialog.BookUnlockDialog;

/**
 * The download button of a book: a free book (or one unlocked, or a VIP book for a VIP)
 * downloads; a priced book that must be unlocked before its download (external unlock) is
 * bought first, with coins (price type 1) or diamonds through BookUnlockManager. A book on
 * this device opens, one downloading pauses, a paused one goes on.
 */
public class UnlockBook {

    /** told whether the book downloads without buying */
    public interface IDownloadToast {
        void isFree(boolean isFree);
    }

    private Context mContext;
    private final Book mBook;
    private final StoreBook mStoreBook;
    private boolean mExternalUnlock;
    private BookUnlockManager.IUnlocked mIUnlocked;

    public UnlockBook(Context context, Book book) {
        mContext = context;
        mBook = book;
        mStoreBook = null;
    }

    public UnlockBook(Context context, StoreBook storeBook) {
        mContext = context;
        mStoreBook = storeBook;
        mBook = ConversionUtils.storeBookToBook(storeBook);
        mExternalUnlock = storeBook.isExternalUnlock();
    }

    /** null once the screen is gone: results are then no longer shown */
    public void setContext(Context context) {
        mContext = context;
    }

    /** whether the book must be unlocked before it downloads (rather than at its locked page) */
    public void setExternalUnlock(boolean externalUnlock) {
        mExternalUnlock = externalUnlock;
        if (mStoreBook != null) {
            mStoreBook.setExternalUnlock(externalUnlock);
        }
    }

    public void setIUnlocked(BookUnlockManager.IUnlocked iUnlocked) {
        mIUnlocked = iUnlocked;
    }

    /** whether the user may have the book without buying it */
    private boolean isFree() {
        if (mBook.getUnlockType() == 0 || mBook.getBookPrice() <= 0) {
            return true;
        }
        if (DBActivationManager.getInstance().isBookActivated(mContext, mBook.getGUID())) {
            return true;
        }
        return mStoreBook != null && mStoreBook.getIsVipBook() == 1 && UserCacheManage.get().getVipFlag() == 1;
    }

    /** the download button was tapped (sourceType: where, for statistics) */
    public void unLockAndDownload(final int sourceType) {
        if (mContext == null) {
            return;
        }
        Book stored = MXRDBManager.getInstance(mContext).getBook(mBook.getGUID());
        if (stored != null && !stored.isNeedUpdate()) {
            switch (stored.getLoadState()) {
                case 3:
                    ARUtil.getInstance().openBook(stored, mContext);
                    return;
                case 2:
                    MXRDownloadManager.getInstance(mContext).ctrlDownloadToPause(stored.getGUID(), true);
                    setLoadState(1);
                    return;
                default:
                    break;
            }
        }
        if (mExternalUnlock && !isFree()) {
            final BookUnlockManager.IUnlocked caller = mIUnlocked;
            mIUnlocked = new BookUnlockManager.IUnlocked() {
                /** a result came in: the caller's callback is the one again, unless replaced since */
                private void giveBackCaller() {
                    if (mIUnlocked == this) {
                        mIUnlocked = caller;
                    }
                }

                @Override
                public boolean unlockSuccess(BookInfo bookInfo) {
                    giveBackCaller();
                    download(sourceType);
                    return caller == null || caller.unlockSuccess(bookInfo);
                }

                @Override
                public void unlockFail(BookInfo bookInfo) {
                    giveBackCaller();
                    if (caller != null) {
                        caller.unlockFail(bookInfo);
                    }
                }

                @Override
                public void unlockCancel(BookInfo bookInfo) {
                    giveBackCaller();
                    if (caller != null) {
                        caller.unlockCancel(bookInfo);
                    }
                }
            };
            unlockBook(sourceType);
            return;
        }
        download(sourceType);
    }

    /** tells the toast whether the book downloads without buying; the caller then starts it (startDownload) */
    public void needDownloadForFree(int sourceType, IDownloadToast toast) {
        toast.isFree(isFree());
    }

    /** downloads the store book (sourceType: where, for statistics) */
    public void startDownload(StoreBook storeBook, int sourceType) {
        if (mContext == null) {
            return;
        }
        Book book = ConversionUtils.storeBookToBook(storeBook);
        MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(book, book.isNeedUpdate(), sourceType);
        storeBook.setLoadState(0);
    }

    /** asks the user to buy the book (not one the user has), then buys it; a guest is sent to log in first */
    public void unlockBook(int sourceType) {
        if (mContext == null || isFree()) {
            return;
        }
        final BookInfo info = new BookInfo();
        info.setGUID(mBook.getGUID());
        if (!MethodUtil.getInstance().isUserLogin(mContext)) {
            MethodUtil.getInstance().goLogin(mContext);
            if (mIUnlocked != null) {
                mIUnlocked.unlockCancel(info);
            }
            return;
        }
        int price = (int) Math.ceil(mBook.getBookPrice());
        String content = mContext.getString(R.string.unlock_confirm, mBook.getBookName(), price);
        BookUnlockDialog.newInstance(content, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        BookUnlockManager.getInstance().buyBook(mContext, mBook, new BookUnlockManager.IUnlocked() {
                            @Override
                            public boolean unlockSuccess(BookInfo bookInfo) {
                                if (mContext != null) {
                                    Toast.makeText(mContext, R.string.unlock_success, Toast.LENGTH_SHORT).show();
                                }
                                return mIUnlocked == null || mIUnlocked.unlockSuccess(bookInfo);
                            }

                            @Override
                            public void unlockFail(BookInfo bookInfo) {
                                if (mIUnlocked != null) {
                                    mIUnlocked.unlockFail(bookInfo);
                                }
                            }

                            @Override
                            public void unlockCancel(BookInfo bookInfo) {
                                if (mIUnlocked != null) {
                                    mIUnlocked.unlockCancel(bookInfo);
                                }
                            }
                        });
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (mIUnlocked != null) {
                            mIUnlocked.unlockCancel(info);
                        }
                    }
                }).show(((FragmentActivity) mContext).getSupportFragmentManager(), "BookUnlockDialog");
    }

    private void download(int sourceType) {
        if (mContext == null) {
            return;
        }
        MXRDownloadManager.getInstance(mContext).ctrlAddItemToFlow(mBook, mBook.isNeedUpdate(), sourceType);
        setLoadState(0);
    }

    private void setLoadState(int loadState) {
        mBook.setLoadState(loadState);
        if (mStoreBook != null) {
            mStoreBook.setLoadState(loadState);
        }
    }
}
