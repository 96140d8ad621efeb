package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.view.View;

/**
 * The reader's coin badge (fl_gold_view), hidden until the reader shows coins.
 */
public class GoldShowView {

    private final View mView;

    public GoldShowView(Context context, View view) {
        mView = view;
        mView.setVisibility(View.GONE);
    }
}
