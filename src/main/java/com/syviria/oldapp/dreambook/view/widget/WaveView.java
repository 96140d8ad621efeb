/*
 * Draws a circular vessel clipped around two sine waves that are filled down to the bottom edge,
 * with their mean height set by the water level ratio, and an optional stroked circle as border.
 * The caller animates the waves by calling setWaveShiftRatio again and again. Each setter stores
 * or clamps its value and invalidates, and onDraw reads the fields afresh. The back wave is offset
 * a quarter of its length from the front one and drawn partly transparent, so both stay visible.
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
 * A round vessel filled with water up to a level: the download progress of a book
 * beside the read-through. The water's surface is a wave that WaveHelper moves; the border is
 * drawn round the vessel.
 */
public class WaveView extends View {

    public enum ShapeType {
        CIRCLE
    }

    private ShapeType mShapeType = ShapeType.CIRCLE;
    private final Paint mBehindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWave = new Path();
    /** 0: empty, 1: full */
    private float mWaterLevelRatio;
    /** the wave's shift along its length, 0..1 */
    private float mWaveShiftRatio;
    private static final float AMPLITUDE_RATIO = 0.05f;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        setWaveColor(Color.parseColor("#A9E9D7"), Color.parseColor("#A9E9D7"));
    }

    public void setShapeType(ShapeType shapeType) {
        mShapeType = shapeType;
        invalidate();
    }

    public void setBorder(int width, int color) {
        mBorderPaint.setStrokeWidth(width);
        mBorderPaint.setColor(color);
        invalidate();
    }

    /** the colours of the wave behind and of the one in front */
    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        mBehindPaint.setColor(behindWaveColor);
        // setAlpha comes after setColor because setColor replaces the alpha as well. The back wave
        // is therefore drawn at 96 of 255 whatever colour is passed.
        mBehindPaint.setAlpha(96);
        mFrontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public float getWaterLevelRatio() {
        return mWaterLevelRatio;
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        mWaterLevelRatio = Math.max(0f, Math.min(1f, waterLevelRatio));
        invalidate();
    }

    public float getWaveShiftRatio() {
        return mWaveShiftRatio;
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        mWaveShiftRatio = waveShiftRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A view that has not been laid out has nothing to draw, and drawWave divides by the
        // width.
        if (width == 0 || height == 0) {
            return;
        }
        float border = mBorderPaint.getStrokeWidth();
        canvas.save();
        Path vessel = new Path();
        // The radius is cut by half the stroke width so the border, which is stroked centred on
        // the circle, stays inside the view. A 100 px view with a 4 px border gives a radius of 50
        // - 2 = 48.
        vessel.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f - border / 2f, Path.Direction.CW);
        canvas.clipPath(vessel);
        // Adding 0.25 shifts the back wave by a quarter of its length, since the angle is 2 pi
        // times (x / width + shift).
        drawWave(canvas, mBehindPaint, width, height, mWaveShiftRatio + 0.25f);
        drawWave(canvas, mFrontPaint, width, height, mWaveShiftRatio);
        canvas.restore();
        if (border > 0) {
            canvas.drawPath(vessel, mBorderPaint);
        }
    }

    private void drawWave(Canvas canvas, Paint paint, int width, int height, float shift) {
        // The level is the water line measured down from the top: a ratio of 0.7 on a height of
        // 200 puts it at 60. The amplitude, 5% of the height, makes the surface swing 10 px above
        // and below that line.
        float level = height * (1f - mWaterLevelRatio);
        float amplitude = height * AMPLITUDE_RATIO;
        mWave.reset();
        mWave.moveTo(0, height);
        // Samples the wave every 4 px, giving one full sine period across the width. The path
        // starts and ends at the bottom corners, so closing it fills everything below the surface.
        // The final lineTo to (width, height) covers the end when the width is not a multiple of
        // 4.
        for (int x = 0; x <= width; x += 4) {
            double angle = 2 * Math.PI * ((double) x / width + shift);
            mWave.lineTo(x, (float) (level + amplitude * Math.sin(angle)));
        }
        mWave.lineTo(width, height);
        mWave.close();
        canvas.drawPath(mWave, paint);
    }
}
