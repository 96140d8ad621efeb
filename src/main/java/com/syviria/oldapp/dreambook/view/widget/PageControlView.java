/*
 * Shows one dot per banner of a looping gallery and marks the dot of the selected item.
 * bindGalleryViewGroup rebuilds the dots, marks the current one and sets the gallery's
 * item-selected listener. Each gallery position is mapped onto a dot modulo count, so a gallery
 * with far more positions than banners cycles through the dots.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.DensityUtil;

/**
 * The banner view's page dots: one a banner, the shown banner's dot marked.
 */
public class PageControlView extends LinearLayout {

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** one dot for each of the count banners, following the gallery's selection */
    public void bindGalleryViewGroup(Gallery gallery, final int count) {
        removeAllViews();
        // 8 dp: at density 2 the dots are 16 px with 8 px margins on each side.
        int size = DensityUtil.dip2px(getContext(), 8);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        // count must be above zero, since taking a position modulo 0 throws ArithmeticException.
        select(gallery.getSelectedItemPosition() % count);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With 4 banners, position 10 marks dot 2.
                select(position % count);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every dot is reset, so the previously marked one returns to the plain drawable.
            getChildAt(i).setBackgroundResource(i == index ? R.drawable.pagination_dot_selected : R.drawable.pagination_dot);
        }
    }
}
