/*
 * Shows one floor as a title over a horizontally scrolling row of book cells, each a cover and a
 * name. setData refills bookList, the list the inner adapter counts and binds from, then tells the
 * adapter to redraw. openBook is the shared path from a tapped book to its detail page, used by
 * this floor's cells and by the detail floor's rows alike.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.HomepageFirstModel;
import com.syviria.bookhome.networkinterface.response.HomepageItemModel;
import com.syviria.bookhome.widget.RoundedImageView;
import com.syviria.common.base.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Floor of type 1: its title over a row of book covers with their names, scrolled sideways. A tap
 * on a book opens its detail.
 */
public class BookTypeListItem extends BaseItem {
    private TextView tvFloorName;
    private List<HomepageItemModel> bookList = new ArrayList<>();
    private BookAdapter adapter = new BookAdapter();

    public BookTypeListItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_type_list);
        tvFloorName = findViewById(R.id.floorName);
        RecyclerView rvBookList = findViewById(R.id.bookList);
        // HORIZONTAL with reverseLayout false lays the cells out left to right in list order.
        rvBookList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvBookList.setAdapter(adapter);
    }

    public void setData(HomepageFirstModel model) {
        tvFloorName.setText(model.getModuleName());
        // Clearing first means a recycled floor shows only the new items; addAll throws if
        // getItems() is null.
        bookList.clear();
        bookList.addAll(model.getItems());
        adapter.notifyDataSetChanged();
    }

    /** opens the detail of the book whose GUID is the item's id */
    static void openBook(HomepageItemModel book) {
        // Routes by path through ARouter with itemId as the bookGUID extra, so any item sent here
        // must carry a book GUID in itemId, not a topic id.
        ARouter.getInstance().build("/oldApp/BookDetailActivity").withString("bookGUID", book.getItemId()).navigation();
    }

    private class BookCell extends BaseItem {
        private RoundedImageView rivCover = findViewById(R.id.bookCover);
        private TextView tvName = findViewById(R.id.bookName);

        BookCell(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_book_cell);
        }

        void setData(final HomepageItemModel book) {
            Glide.with(itemView).load(book.getItemIcon())
                    .apply(new RequestOptions().placeholder(R.drawable.shape_bg)).into(rivCover);
            tvName.setText(book.getItemName());
            // A new listener is set on every bind, replacing the one a recycled cell held for its
            // previous book.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBook(book);
                }
            });
        }
    }

    private class BookAdapter extends RecyclerView.Adapter<BookCell> {
        @NonNull
        @Override
        public BookCell onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // mContext here is the enclosing floor item's, since BookAdapter is an inner class.
            return new BookCell(mContext, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull BookCell holder, int position) {
            holder.setData(bookList.get(position));
        }

        @Override
        public int getItemCount() {
            return bookList.size();
        }
    }
}
