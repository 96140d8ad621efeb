/*
 * Places the visible children left to right, starting a new row when the next child would pass the
 * right padding, with mSpacing between children and between rows. onMeasure and onLayout walk the
 * children with the same wrapping rule, so onLayout places each child at the size onMeasure gave
 * it. onViewAdded pads each new child and attaches the stored click listener.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (keyword and label chips) out in rows, wrapping to a new row when one is
 * full. The item click listener is set on every child, those added later included.
 */
public class WrapTextView extends ViewGroup {

    private final int mSpacing;
    private View.OnClickListener mOnItemClickListener;

    public WrapTextView(Context context) {
        this(context, null);
    }

    public WrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is ten dp in pixels. On a density 3 screen it gives 30 px gaps and child padding of
        // 30 px at the sides and 15 px at top and bottom.
        mSpacing = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(listener);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Sets the padding on every added child, replacing any padding the child had before it was
        // added.
        child.setPadding(mSpacing, mSpacing / 2, mSpacing, mSpacing / 2);
        if (mOnItemClickListener != null) {
            child.setOnClickListener(mOnItemClickListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit to wrap against, so all children stay in one
        // row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A child that is first in its row (x still at the left padding) never wraps. A child
            // wider than the view therefore takes a row of its own instead of wrapping again and
            // again.
            if (bounded && x > getPaddingLeft() && x + w > maxWidth - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += w + mSpacing;
            // x - mSpacing is the right edge of the child just placed, without the gap that
            // follows it.
            widest = Math.max(widest, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        int width = widest + getPaddingRight();
        // resolveSize uses the parent's size when it is EXACTLY, and caps the content size at it
        // when it is AT_MOST.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            // Wraps against the final width r - l rather than the measure spec. When that width
            // equals the limit onMeasure used, the rows come out the same as they were measured.
            if (x > getPaddingLeft() && x + w > maxWidth - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
