/*
 * Reports every scroll-position change of a ScrollView to an optional listener, passing only the
 * new vertical offset.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener the scroll offset whenever it scrolls.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int y);
    }

    private OnScrollChangedListener mListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first so ScrollView's own handling is unchanged.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            // t is the new top offset in pixels, 0 at the top; the horizontal and old offsets are
            // not passed on.
            mListener.onScrollChanged(t);
        }
    }
}
