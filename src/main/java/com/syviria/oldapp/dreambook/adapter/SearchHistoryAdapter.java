/*
 * Lists earlier search words from a list shared with the caller. Each row's text and cross get one
 * click handler, which reports the tapped view and the row's word. The caller tells the two taps
 * apart by the view and removes a word through removeData. removeData edits the same shared list
 * and animates the row away.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

import java.util.List;

/**
 * The words searched before, newest first: a tap on the word (tv_item) searches it again, a tap
 * on its cross (iv_item) asks to remove it.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    public interface onSearchHistoryItemClickListener {
        void onSearchHistoryItemClick(View view, Object item);
    }

    private final Context mContext;
    private final List<String> mList;
    /**
     * Called without a null check on every tap, so it must not be null.
     */
    private final onSearchHistoryItemClickListener mListener;

    public SearchHistoryAdapter(Context context, List<String> list, onSearchHistoryItemClickListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    /**
     * Removes only the first equal word. A word not found is ignored, so calling again for the
     * same word does nothing unless a duplicate is left.
     */
    public void removeData(String item) {
        int position = mList.indexOf(item);
        if (position >= 0) {
            mList.remove(position);
            // This notify must come after the list removal so the RecyclerView's count agrees with
            // getItemCount. Rows below shift without being rebound, which is harmless because each
            // click carries its own word.
            notifyItemRemoved(position);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The word is captured rather than the position, so a tap reports the right word even
        // after rows above it have been removed.
        final String item = mList.get(position);
        holder.mTvItem.setText(item);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSearchHistoryItemClick(v, item);
            }
        };
        // The text and the cross share one handler, so the listener must check the view it gets to
        // tell a new search from a removal.
        holder.mTvItem.setOnClickListener(click);
        holder.mIvItem.setOnClickListener(click);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvItem;
        View mIvItem;

        ViewHolder(View itemView) {
            super(itemView);
            mTvItem = (TextView) itemView.findViewById(R.id.tv_item);
            mIvItem = itemView.findViewById(R.id.iv_item);
        }
    }
}
