/*
 * Shows each BrainMetal as an icon and a name from item_qa_medal. It loads the icon by URL with
 * Picasso and fades rows whose isHold is not 1. The list starts empty and is replaced through
 * setMetalList.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.BrainMetal;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiz hub's row of medals; a medal not yet earned is shown faded.
 */
public class QaMetalAdapter extends RecyclerView.Adapter<QaMetalAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Starts empty so getItemCount returns 0 before setMetalList is called.
     */
    private List<BrainMetal> mMetalList = new ArrayList<>();

    public QaMetalAdapter(Context context) {
        mContext = context;
    }

    public void setMetalList(List<BrainMetal> metalList) {
        // Swaps the list without notifying, so the caller must call notifyDataSetChanged for rows
        // to update; a null list would fail in getItemCount.
        mMetalList = metalList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_qa_medal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BrainMetal metal = mMetalList.get(position);
        holder.name.setText(metal.name);
        // No icon URL means the default medal; with one, the default shows until Picasso finishes,
        // which also covers a recycled row's old icon.
        if (TextUtils.isEmpty(metal.icon)) {
            holder.icon.setImageResource(R.drawable.qa_medal_default);
        } else {
            Picasso.with(mContext).load(metal.icon).placeholder(R.drawable.qa_medal_default).into(holder.icon);
        }
        // isHold of 1 gives full opacity and any other value, 0 included, gives 0.35; alpha is set
        // on every bind so a recycled row never keeps a previous row's fade.
        holder.itemView.setAlpha(metal.isHold == 1 ? 1f : 0.35f);
    }

    @Override
    public int getItemCount() {
        return mMetalList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.medal_item_icon);
            name = (TextView) itemView.findViewById(R.id.medal_item_name);
        }
    }
}
