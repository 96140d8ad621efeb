/*
 * Shows text suggestions in a RecyclerView and passes a tap on a row, as its view only, to an
 * optional listener. The listener recovers the suggestion from the view's tag, which is set on
 * each bind. setList swaps the backing list without notifying, so the caller calls a notify method
 * itself before the rows change on screen.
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
 * The suggestions for the text typed in the search box; a row's tag is its suggestion.
 */
public class SearchLeadAdapter extends RecyclerView.Adapter<SearchLeadAdapter.ViewHolder> {

    public interface onSearchLeadItemClickListener {
        void onSearchLeadItemClick(View view);
    }

    private final Context mContext;
    private List<String> mList;
    /**
     * May stay null: the holder checks it on each tap.
     */
    private onSearchLeadItemClickListener mListener;

    public SearchLeadAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Replaces the list by reference and sends no notify, so the rows on screen and getItemCount
     * can disagree until the caller notifies.
     */
    public void setList(List<String> list) {
        mList = list;
    }

    public void setOnSearchLeadItemClickListener(onSearchLeadItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_lead, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTvLead.setText(mList.get(position));
        // The tag is the only way from a tapped row to its text, because the listener receives
        // just the view. It is rewritten on every bind since holders are recycled.
        holder.itemView.setTag(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvLead;

        ViewHolder(View itemView) {
            super(itemView);
            mTvLead = (TextView) itemView.findViewById(R.id.tv_lead);
            // Set once when the holder is created, and mListener is read at tap time, so a
            // listener set after binding still receives taps.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onSearchLeadItemClick(v);
            }
        }
    }
}
