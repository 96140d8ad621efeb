/*
 * Clips what ImageView draws to the view's bounds with corners rounded by 6 dp, rebuilding the
 * path on each draw so it follows size changes.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners (a book cover).
 */
public class RoundedImageView extends ImageView {

    private final Path mClip = new Path();
    private final RectF mBounds = new RectF();
    private final float mRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp, so a density-2 screen gets a 12 px corner radius.
        mRadius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        mClip.reset();
        mClip.addRoundRect(mBounds, mRadius, mRadius, Path.Direction.CW);
        canvas.save();
        // save and restore keep the rounded clip to the picture's draw only.
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
