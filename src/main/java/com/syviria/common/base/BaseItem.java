package com.syviria.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * A list row inflated from its layout into the given parent; its bound views (ButterKnife), if
 * any, are set once the row is made.
 */
public class BaseItem extends RecyclerView.ViewHolder {

    protected Context mContext;

    public BaseItem(Context context, ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
        mContext = context;
        ButterKnife.bind(this, itemView);
    }

    public <T extends View> T findViewById(int id) {
        return itemView.findViewById(id);
    }
}
