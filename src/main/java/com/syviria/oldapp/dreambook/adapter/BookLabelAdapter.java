/*
 * Binds each BookLabel to a row inflated from item_book_label that shows its name. The label is
 * stored as the row's tag, and taps are forwarded to an optional LabelItemClickListener, which
 * reads the label back with getTag.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.BookLabel;

import java.util.List;

/**
 * The tags of a book in a row; a tapped tag is given to the listener with its BookLabel as the
 * view's tag.
 */
public class BookLabelAdapter extends RecyclerView.Adapter<BookLabelAdapter.Holder> {

    public interface LabelItemClickListener {
        void onLabelItemClick(View tagView);
    }

    private final Context mContext;
    private final List<BookLabel> mLabels;
    /**
     * Optional, and may be set or replaced after rows are bound, because each click reads it when
     * it happens; while it is null, taps do nothing.
     */
    private LabelItemClickListener mListener;

    public BookLabelAdapter(Context context, List<BookLabel> labels) {
        mContext = context;
        mLabels = labels;
    }

    public void setOnLabelItemClickListener(LabelItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_book_label, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BookLabel label = mLabels.get(position);
        holder.name.setText(label.getBookLabelName());
        // The listener is given only the view, so the label rides on it as its tag; each bind
        // overwrites the tag, so a recycled row always carries the label it shows.
        holder.itemView.setTag(label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLabelItemClick(v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLabels.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            // item_book_label must hold a TextView with id tv_label, or this cast fails.
            name = (TextView) itemView.findViewById(R.id.tv_label);
        }
    }
}
