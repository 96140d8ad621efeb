/*
 * Binds each GsRank.Rank to an item_qa_rank row showing its place, the user's name, the
 * continuous-correct count and the avatar, which Glide loads. The count is formatted into
 * answer_qa_count. The list is held as given, so its order is the order of places.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.gson.GsRank;

import java.util.List;

/**
 * The weekly ranking's rows: place, avatar, name and the longest run of correct answers.
 */
public class QaRankAdapter extends RecyclerView.Adapter<QaRankAdapter.ViewHolder> {

    /**
     * Kept by reference, and the order the caller gives it is the ranking shown.
     */
    private final List<GsRank.Rank> mRanks;
    private final Context mContext;

    public QaRankAdapter(List<GsRank.Rank> ranks, Context context) {
        mRanks = ranks;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_qa_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GsRank.Rank rank = mRanks.get(position);
        // Places come from the list position and count from 1: the first rank shows 1 and the
        // tenth shows 10, whatever the rank itself holds.
        holder.place.setText(String.valueOf(position + 1));
        holder.name.setText(rank.getUserName());
        // The continuous-correct count is passed as the format argument of answer_qa_count.
        holder.count.setText(mContext.getString(R.string.answer_qa_count, rank.getContinuousCorrectNum()));
        // Glide loads the avatar from getUserLogo into the row's ImageView on each bind.
        Glide.with(mContext).load(rank.getUserLogo()).into(holder.logo);
    }

    @Override
    public int getItemCount() {
        return mRanks.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView place;
        final ImageView logo;
        final TextView name;
        final TextView count;

        ViewHolder(View itemView) {
            super(itemView);
            // item_qa_rank must hold these four ids with these view types, or the casts fail.
            place = (TextView) itemView.findViewById(R.id.rank_item_place);
            logo = (ImageView) itemView.findViewById(R.id.rank_item_logo);
            name = (TextView) itemView.findViewById(R.id.rank_item_name);
            count = (TextView) itemView.findViewById(R.id.rank_item_count);
        }
    }
}
