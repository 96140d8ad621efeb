/*
 * A RecyclerView adapter that shows BrainHomeCat categories as image tiles and opens
 * QaListActivity for the tile that is tapped. The list can be passed to the constructor or set
 * later through setCatList, and until then getItemCount reports zero. Each bind sets the icon
 * gravity by row parity, loads the category picture through PicassoManager, and attaches a click
 * listener that captures that row's category.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.BrainHomeCat;
import com.syviria.react.QaListActivity;

import java.util.List;

public class BrainHomeCatAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<BrainHomeCat> catList;

    public BrainHomeCatAdapter(Context context, List<BrainHomeCat> datas) {
        this.catList = datas;
        this.mContext = context;
    }

    public BrainHomeCatAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * This only swaps the reference and does not call notifyDataSetChanged, so the RecyclerView
     * shows the new list only after the caller triggers a refresh.
     */
    public void setCatList(List<BrainHomeCat> catList) {
        this.catList = catList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.activity_brain_war_home_item, parent, false);
        RecyclerView.ViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BrainHomeCat brainHomeCat = catList.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;
        if (brainHomeCat != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myHolder.mIcon.getLayoutParams();
            // Even positions align left and odd positions align right, so 0 and 2 go left and 1
            // goes right. Both branches set the gravity because holders are recycled and would
            // otherwise keep the previous row's value.
            if (position % 2 == 0) {
                layoutParams.gravity = Gravity.LEFT;
                myHolder.mIcon.setLayoutParams(layoutParams);
            } else {
                layoutParams.gravity = Gravity.RIGHT;
                myHolder.mIcon.setLayoutParams(layoutParams);
            }
            // When pic is empty no load is made, so a recycled ImageView keeps whatever it showed
            // before.
            if (!TextUtils.isEmpty(brainHomeCat.pic)) {
                PicassoManager.getInstance().displayBookIcon(brainHomeCat.pic, myHolder.mIcon);
            }
            myHolder.mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent carries the tapped category's classifyId and name under these two
                    // extra keys. The captured final brainHomeCat is the item bound to this holder
                    // at bind time.
                    Intent intent = new Intent(mContext, QaListActivity.class);
                    intent.putExtra(".qa_cat_id", brainHomeCat.classifyId);
                    intent.putExtra(".qa_cat_name", brainHomeCat.name);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list, such as before setCatList is called with the single-argument constructor,
        // counts as zero rows.
        return catList == null ? 0 : catList.size();
    }

    /**
     * Looks up the name and cover views once for each inflated row, so bind does not repeat
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public ImageView mIcon;

        public MyViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.brain_home_name);
            mIcon = (ImageView) view.findViewById(R.id.brain_home_cover);
        }
    }
}
