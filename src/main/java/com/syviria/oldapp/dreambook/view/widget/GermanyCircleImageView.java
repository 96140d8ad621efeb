/*
 * Clips drawing to the largest circle centred in the view before ImageView draws, so anything
 * outside that circle, such as the corners of a square picture, is not shown.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle: the turning cover of the read-through.
 */
public class GermanyCircleImageView extends ImageView {

    private final Path mCircle = new Path();

    public GermanyCircleImageView(Context context) {
        super(context);
    }

    public GermanyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCircle.reset();
        // Rebuilt on every draw so it follows size changes; a 200×120 view gives radius 60 centred
        // at (100, 60).
        mCircle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore confine the clip to the picture's draw only.
        canvas.save();
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
