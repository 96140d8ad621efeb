/*
 * Shows a row with a horizontal list of VIP books and a link to the full book screen. bindData
 * stores the list and builds a new inner adapter each time. That adapter reads the stored list for
 * its count and rows, so the row shows what the latest call passed. Tapping a book opens its
 * detail screen by route, keyed by the book's GUID.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.base.BaseItem;
import com.syviria.oldapp.dreambook.activity.VIPBookActivity;
import com.syviria.user.R;
import com.syviria.user.R2;
import com.syviria.user.model.entity.VipBook;

import java.util.List;

public class VipBooksItem extends BaseItem {
    @BindView(R2.id.floorMore)
    TextView floorMore;
    @BindView(R2.id.bookList)
    RecyclerView bookList;
    /**
     * Set only by bindData; until then it is null, which the inner count treats as zero rows.
     */
    List<VipBook> itemList;
    private BookListAdapter bookAdapter;

    public VipBooksItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_vip_book_type_list);

    }

    /**
     * Opens the full VIP book screen directly by class.
     */
    @OnClick(R2.id.floorMore)
    public void onViewClicked() {
        mContext.startActivity(new Intent(mContext, VIPBookActivity.class));
    }

    private class BookListAdapter extends RecyclerView.Adapter<VipBookListItem> {

        @NonNull
        @Override
        public VipBookListItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VipBookListItem(mContext, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull VipBookListItem holder, int position) {
            holder.setData(itemList.get(position));
            // Each bind replaces the listener, so a recycled row opens the book it currently
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Book detail is reached by route path rather than by class, with the book
                    // GUID as its key.
                    ARouter.getInstance().build("/oldApp/BookDetailActivity").withString("bookGUID", itemList.get(position).getBookGuid()).withInt("download_source_type", 7).navigation();

                }
            });

        }

        @Override
        public int getItemCount() {
            if (itemList != null) {
                return itemList.size();
            } else {
                return 0;
            }

        }
    }

    public void bindData(List<VipBook> vipBooks) {
        this.itemList = vipBooks;
        // The layout manager and adapter are replaced on every bind rather than the old adapter
        // being updated.
        bookList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        bookAdapter = new BookListAdapter();
        bookList.setAdapter(bookAdapter);
        bookList.setFocusable(false);
    }
}
