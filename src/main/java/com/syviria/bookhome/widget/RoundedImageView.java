/*
 * Clips its drawing to a rounded rectangle the size of the view once setCornerRadius has given a
 * positive radius; until then it draws as a plain image.
 */
package com.syviria.bookhome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image with rounded corners; FLAG carries the model that the image shows.
 */
public class RoundedImageView extends AppCompatImageView {

    private float cornerRadius;
    private Object FLAG;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        // Redraws at once, so the new radius applies without waiting for another change.
        invalidate();
    }

    public Object getFLAG() {
        return FLAG;
    }

    public void setFLAG(Object flag) {
        FLAG = flag;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            clip.reset();
            // Rebuilt on every draw from the current size: a 100 by 150 view with radius 8, for
            // example, clips to that rectangle with 8-pixel corners.
            bounds.set(0, 0, getWidth(), getHeight());
            clip.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
