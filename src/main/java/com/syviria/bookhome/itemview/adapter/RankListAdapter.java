/*
 * Shows the ranking as a vertical list in the order setData received it, each row numbered by its
 * place, with cover, name and read count. setData copies the server list into bookList. Binding
 * reads the row's position both to pick the book and to derive its rank. Tapping a row opens the
 * book's detail page with its GUID.
 */
package com.syviria.bookhome.itemview.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.response.RankBookModel;
import com.syviria.bookhome.widget.RoundedImageView;
import com.syviria.common.base.BaseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot ranking: one row a book in the server's order, numbered from 1, with cover, name and
 * read count. A tap opens the book's detail.
 */
public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.RankItem> {

    private Context context;
    private List<RankBookModel> bookList = new ArrayList<>();

    public RankListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RankBookModel> list) {
        bookList.clear();
        bookList.addAll(list);
        // The whole list is redrawn, since the rank of every row may shift when the list changes.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RankItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RankItem(context, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RankItem holder, int position) {
        // Ranks start at 1: position 0 shows 1, position 9 shows 10.
        holder.setData(position + 1, bookList.get(position));
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    static class RankItem extends BaseItem {
        private TextView tvRank = findViewById(R.id.rankNum);
        private RoundedImageView rivCover = findViewById(R.id.bookCover);
        private TextView tvName = findViewById(R.id.bookName);
        private TextView tvReadCount = findViewById(R.id.readCount);

        RankItem(Context context, ViewGroup parent) {
            super(context, parent, R.layout.item_rank_list);
        }

        void setData(int rank, final RankBookModel book) {
            tvRank.setText(String.valueOf(rank));
            Glide.with(itemView).load(book.getBookIcon())
                    .apply(new RequestOptions().placeholder(R.drawable.shape_bg)).into(rivCover);
            tvName.setText(book.getBookName());
            // The read count is formatted into the bookhome_read_count string, so the wording
            // around the number comes from resources.
            tvReadCount.setText(mContext.getString(R.string.bookhome_read_count, book.getReadCount()));
            // Replaced on every bind, so a recycled row opens its current book, not the one it
            // showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same route and bookGUID key as the home floors, taking the GUID
                    // from bookGuid.
                    ARouter.getInstance().build("/oldApp/BookDetailActivity")
                            .withString("bookGUID", book.getBookGuid()).navigation();
                }
            });
        }
    }
}
