package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.ViewGroup;

import com.syviria.bookhome.R;
import com.syviria.common.base.BaseItem;

/**
 * A row with nothing to show: a header whose list is empty, or a floor of an unknown type.
 */
public class EmptyItem extends BaseItem {

    public EmptyItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_empty);
    }
}
