/*
 * Clips the drawn image to the largest circle centred in the view. When the VIP flag is set, it
 * then strokes a ring just inside that circle's edge. setVip only stores the flag and requests a
 * redraw.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An avatar drawn in a circle; a VIP's avatar gets a gold ring.
 */
public class CircleImageView extends AppCompatImageView {

    private static final int VIP_RING_COLOR = 0xFFFFB300;

    private final Path mClip = new Path();
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mVip;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setColor(VIP_RING_COLOR);
        // The ring is 3 dp wide, so 6 px on a density-2 screen.
        mRing.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /** @param vipFlag 1 for a VIP */
    public void setVip(int vipFlag) {
        // Any value other than 1, such as 0 or -1, removes the ring.
        mVip = vipFlag == 1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100×80 view the radius is 40, centred at (50, 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        if (mVip) {
            // Drawn after restore; the radius is inset by half the stroke so the whole ring stays
            // inside the circle: radius 40 and a 6 px stroke give 37, so the ring spans 34 to 40.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - mRing.getStrokeWidth() / 2, mRing);
        }
    }
}
