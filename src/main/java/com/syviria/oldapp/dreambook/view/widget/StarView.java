/*
 * Draws five stars side by side, each painted once in the empty paint and then again in the fill
 * paint, clipped to the part of that star that the count covers. setStarFillCount rounds and
 * clamps the count, then asks for a redraw. onDraw rebuilds the one shared path mStar through star
 * for each square slot before painting it.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars, filled up to a count that may end in a half star (a book's rating).
 */
public class StarView extends View {

    private static final int STARS = 5;

    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEmpty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private float mFillCount;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFill.setColor(Color.rgb(0xFF, 0xB4, 0x00));
        mEmpty.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
    }

    /** count: 0 to 5, in halves (3.5: three stars and a half) */
    public void setStarFillCount(Context context, float count) {
        // Rounds to the nearest half before clamping: 3.3 * 2 = 6.6 rounds to 7, which gives 3.5.
        // A count of -1 ends at 0 and a count of 7 ends at 5.
        mFillCount = Math.max(0, Math.min(STARS, Math.round(count * 2) / 2f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each star sits in a square of this side, as large as the height allows while five still
        // fit across: a 300 by 40 view gives min(40, 60) = 40.
        float size = Math.min(getHeight(), getWidth() / (float) STARS);
        for (int i = 0; i < STARS; i++) {
            star(i * size, size);
            canvas.drawPath(mStar, mEmpty);
            // This is the share of star i to fill. For a count of 3.5, stars 0 to 2 are capped at
            // 1 and star 3 gets 0.5. Star 4 gets -0.5 and is skipped.
            float fill = Math.min(1f, mFillCount - i);
            if (fill > 0) {
                // save and restore undo the clip, so the next star is not cut to this one's filled
                // part.
                canvas.save();
                canvas.clipRect(i * size, 0, i * size + size * fill, size);
                canvas.drawPath(mStar, mFill);
                canvas.restore();
            }
        }
    }

    /** a five-pointed star in the square at left of this size */
    private void star(float left, float size) {
        mStar.reset();
        float cx = left + size / 2, cy = size / 2, outer = size * 0.48f, inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // The ten points are 36 degrees apart and alternate between the outer and inner
            // radius. The minus 90 degrees puts k = 0, an outer point, straight up.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }
}
