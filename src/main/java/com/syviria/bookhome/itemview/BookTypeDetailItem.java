/*
 * Shows one floor as a title over a vertical list, one row per book with cover, name, description
 * and a badge for VIP books. setData copies the floor's items into bookList, which the inner
 * adapter reads both for its count and for each row. The list and the adapter stay in step only
 * through that method. Row taps reuse BookTypeListItem.openBook, so both floor kinds open books
 * the same way.
 */
package com.syviria.bookhome.itemview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
 * Floor of type 2: its title over one row a book, with cover, name, description and VIP badge. A
 * tap on a book opens its detail.
 */
public class BookTypeDetailItem extends BaseItem {
    private TextView tvFloorName;
    private List<HomepageItemModel> bookList = new ArrayList<>();
    private BookAdapter adapter = new BookAdapter();

    public BookTypeDetailItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_type_detail);
        tvFloorName = findViewById(R.id.floorName);
        RecyclerView rvBookList = findViewById(R.id.bookList);
        rvBookList.setLayoutManager(new LinearLayoutManager(context));
        // Keeps this inner list from taking nested scrolls, so a drag over it scrolls the outer
        // floor list instead.
        rvBookList.setNestedScrollingEnabled(false);
        rvBookList.setAdapter(adapter);
    }

    public void setData(HomepageFirstModel model) {
        tvFloorName.setText(model.getModuleName());
        // The list is refilled in place because the adapter holds no copy of its own. addAll
        // throws if the floor's item list is null, and notifyDataSetChanged must follow or the
        // rows show stale data.
        bookList.clear();
        bookList.addAll(model.getItems());
        adapter.notifyDataSetChanged();
    }

    private class BookRow extends BaseItem {
        /**
         * Field initializers run only after the BookRow constructor's super call returns, so these
         * lookups see the layout passed to it.
         */
        private RoundedImageView rivCover = findViewById(R.id.bookCover);
        private TextView tvName = findViewById(R.id.bookName);
        private TextView tvDesc = findViewById(R.id.bookDesc);
        private ImageView ivVipIcon = findViewById(R.id.vipIcon);

        BookRow(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_book_detail);
        }

        void setData(final HomepageItemModel book) {
            Glide.with(itemView).load(book.getItemIcon())
                    .apply(new RequestOptions().placeholder(R.drawable.shape_bg)).into(rivCover);
            tvName.setText(book.getItemName());
            tvDesc.setText(book.getItemDesc());
            // GONE rather than INVISIBLE, so rows without the badge give its space back; the
            // explicit else also resets a recycled row that showed a VIP book.
            ivVipIcon.setVisibility(book.isVipFlag() ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookTypeListItem.openBook(book);
                }
            });
        }
    }

    private class BookAdapter extends RecyclerView.Adapter<BookRow> {
        @NonNull
        @Override
        public BookRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BookRow(mContext, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull BookRow holder, int position) {
            holder.setData(bookList.get(position));
        }

        @Override
        public int getItemCount() {
            return bookList.size();
        }
    }
}
