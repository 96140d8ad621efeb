package com.syviria.oldapp.dreambook.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.fragment.ShelfFragment;
import com.syviria.oldapp.dreambook.model.Book;
import com.syviria.oldapp.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.db.DBBookShelfManager;
import com.syviria.oldapp.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.view.touchhelper.ItemTouchHelperAdapter;
import com.syviria.oldapp.dreambook.view.touchhelper.OnStartDragListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The tiles of a shelf page: cover, name, download or upload progress, update dot and store
 * status. A tap opens a downloaded book (ARUtil.openBook), offers the update of a book that has
 * one, pauses or resumes a download, or offers to delete a book that left the store; a long press starts edit mode, where taps select
 * books for deletion and a long press drags a tile to a new place (order index saved).
 */
public class ShelfAdapter extends RecyclerView.Adapter<ShelfAdapter.BookHolder> implements ItemTouchHelperAdapter {

    /** the category ShelfFragment gives the one tile that stands for all colour-egg books */
    private static final int EGG_CATEGORY = 6666;
    /** the download source that the shelf reports to MXRDownloadManager */
    private static final int DOWNLOAD_SOURCE_SHELF = 1;

    public interface EditListener {
        /** enter (true) or leave edit mode */
        void editChange(boolean edit);

        /** the selection of edit mode changed: GUID to book */
        void checkItem(HashMap<String, Book> items);

        /** a book is opened: it goes to the front */
        void clickBook(Book book);

        /** the user deleted this one book */
        void onDeleteBook(Book book);
    }

    private final MainManageActivity mContext;
    private final ArrayList<Book> mItems;
    private final OnStartDragListener mDragListener;
    private HashMap<String, Book> mEditItems = new HashMap<>();
    private EditListener mEditListener;
    private int mType;
    private List<Book> mEggItems = new ArrayList<>();

    public ShelfAdapter(MainManageActivity context, ArrayList<Book> items, OnStartDragListener dragListener) {
        mContext = context;
        mItems = items;
        mDragListener = dragListener;
    }

    public void setEditItems(HashMap<String, Book> editItems) {
        mEditItems = editItems;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setEditListener(EditListener editListener) {
        mEditListener = editListener;
    }

    /** the colour-egg books that the egg tile stands for, the tile's own book first */
    public void setEggItems(List<Book> eggItems) {
        mEggItems = eggItems;
    }

    public List<Book> getEggItems() {
        return mEggItems;
    }

    public void updataUI() {
        notifyDataSetChanged();
    }

    private boolean isEgg(Book book) {
        return book.getBookCategory() == EGG_CATEGORY && !mEggItems.isEmpty() && mEggItems.get(0) == book;
    }

    private static boolean isDownloaded(Book book) {
        return book.getLoadState() == 3 || book.getDownloadPercent() >= 100;
    }

    /** a book that the store took off (status 2) or that no longer exists (status 3) */
    private static boolean isOffStore(Book book) {
        return book.getBookStatus() == 2 || book.getBookStatus() == 3;
    }

    @NonNull
    @Override
    public BookHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(mContext).inflate(R.layout.item_shelf_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final BookHolder holder, int position) {
        final Book book = mItems.get(position);
        holder.mName.setText(book.getBookName());
        bindCover(holder.mCover, book);
        String progress = progressText(book);
        holder.mProgress.setVisibility(progress == null ? View.GONE : View.VISIBLE);
        holder.mProgress.setText(progress);
        holder.mUpdatePoint.setVisibility(book.isNeedUpdate() ? View.VISIBLE : View.GONE);
        if (isOffStore(book)) {
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mStatus.setText(TextUtils.isEmpty(book.getExtStr2())
                    ? mContext.getString(R.string.shelf_book_off_store) : book.getExtStr2());
        } else {
            holder.mStatus.setVisibility(View.GONE);
        }
        holder.mSelect.setVisibility(ShelfFragment.sIsEdit ? View.VISIBLE : View.GONE);
        holder.mSelect.setSelected(mEditItems.containsKey(book.getGUID()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShelfFragment.sIsEdit) {
                    toggleSelect(book);
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    clickItem(book);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ShelfFragment.sIsEdit) {
                    if (mType != ShelfFragment.TYPE_READED && mDragListener != null) {
                        mDragListener.onStartDrag(holder);
                    }
                } else if (mEditListener != null) {
                    mEditListener.editChange(true);
                    toggleSelect(book);
                    notifyDataSetChanged();
                }
                return true;
            }
        });
    }

    private void bindCover(ImageView cover, Book book) {
        String path = book.getCoverImagePath();
        if (isEgg(book)) {
            cover.setImageResource(R.drawable.shelf_egg_cover);
        } else if (TextUtils.isEmpty(path)) {
            cover.setImageResource(R.drawable.shelf_cover_default);
        } else if (path.startsWith("/")) {
            Picasso.with(mContext).load(new File(path)).placeholder(R.drawable.shelf_cover_default).into(cover);
        } else {
            Picasso.with(mContext).load(path).placeholder(R.drawable.shelf_cover_default).into(cover);
        }
    }

    /** the word under the cover for a book not yet readable; null for a downloaded book */
    private String progressText(Book book) {
        if (isDownloaded(book)) {
            return null;
        }
        switch (book.getLoadState()) {
            case 0:
                return mContext.getString(R.string.shelf_wait);
            case 1:
                return mContext.getString(R.string.shelf_paused);
            case 4:
                return mContext.getString(R.string.shelf_not_download);
            case -4:
                return mContext.getString(R.string.shelf_in_audit);
            default:
                return String.format(Locale.US, "%.1f%%", book.getDownloadPercent());
        }
    }

    /** selects the book, or unselects it; the egg tile selects all colour-egg books */
    private void toggleSelect(Book book) {
        List<Book> books = isEgg(book) ? mEggItems : Collections.singletonList(book);
        boolean select = !mEditItems.containsKey(book.getGUID());
        for (Book item : books) {
            if (select) {
                mEditItems.put(item.getGUID(), item);
            } else {
                mEditItems.remove(item.getGUID());
            }
        }
        if (mEditListener != null) {
            mEditListener.checkItem(mEditItems);
        }
    }

    private void clickItem(final Book book) {
        if (isEgg(book) && mEggItems.size() > 1) {
            List<String> names = new ArrayList<>();
            for (Book egg : mEggItems) {
                // the tile carries the tile name, so its own name is read from the database
                Book stored = egg == book ? MXRDBManager.getInstance(mContext).getBook(egg.getGUID()) : egg;
                names.add(stored == null ? egg.getBookName() : stored.getBookName());
            }
            new MaterialDialog.Builder(mContext)
                    .title(book.getBookName())
                    .items(names)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            clickItem(mEggItems.get(position), book);
                        }
                    })
                    .show();
        } else {
            clickItem(book, book);
        }
    }

    /**
     * @param book the book to open or download
     * @param tile the shelf item it was chosen from: the one that moves to the front
     */
    private void clickItem(final Book book, final Book tile) {
        if (book.isNeedUpdate()) {
            // the main screen offers to update this book or all
            mContext.showNeedUpdateBookDialog(book);
        } else if (isDownloaded(book)) {
            if (mEditListener != null) {
                mEditListener.clickBook(tile);
            }
            if (ARUtil.getInstance().hasEnoughMemory()) {
                ARUtil.getInstance().openBook(book, mContext);
            } else {
                // the main screen warns, and opens the book when the user goes on
                mContext.showBookNotEnoughMemDialog(book);
            }
        } else if (isOffStore(book)) {
            new MaterialDialog.Builder(mContext)
                    .content(TextUtils.isEmpty(book.getExtStr2())
                            ? mContext.getString(R.string.shelf_book_off_store) : book.getExtStr2())
                    .positiveText(R.string.delete_book)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (mEditListener != null) {
                                mEditListener.onDeleteBook(book);
                            }
                        }
                    })
                    .show();
        } else {
            MXRDownloadManager.getInstance(mContext).ctrlPauseOrWaitToDownload(book.getGUID(), false, DOWNLOAD_SOURCE_SHELF);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= mItems.size() || toPosition >= mItems.size()) {
            return false;
        }
        int step = fromPosition < toPosition ? 1 : -1;
        for (int i = fromPosition; i != toPosition; i += step) {
            Collections.swap(mItems, i, i + step);
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /** saves the shelf's order; the egg tile's place holds all colour-egg books */
    @Override
    public void onItemDrop() {
        if (mType == ShelfFragment.TYPE_READED) {
            return;
        }
        ArrayList<Book> books = new ArrayList<>(mItems);
        if (!mEggItems.isEmpty()) {
            int index = books.indexOf(mEggItems.get(0));
            if (index >= 0) {
                books.remove(index);
                books.addAll(index, mEggItems);
            }
        }
        DBBookShelfManager.getInstance().updateOrderIndex(mContext, books);
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final ImageView mCover;
        final TextView mName;
        final TextView mProgress;
        final TextView mStatus;
        final ImageView mUpdatePoint;
        final ImageView mSelect;

        BookHolder(View itemView) {
            super(itemView);
            mCover = (ImageView) itemView.findViewById(R.id.iv_book_cover);
            mName = (TextView) itemView.findViewById(R.id.tv_book_name);
            mProgress = (TextView) itemView.findViewById(R.id.tv_book_progress);
            mStatus = (TextView) itemView.findViewById(R.id.tv_book_status);
            mUpdatePoint = (ImageView) itemView.findViewById(R.id.iv_update_point);
            mSelect = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }
}
