/*
 * Draws rings as polygons or circles, a spoke and dot to each vertex named in vertexText with an
 * optional icon and its text beyond it, and each series as a half-transparent filled polygon with
 * an opaque outline. Each setter stores its value and invalidates, so onDraw works only from the
 * fields. The number of vertices comes from vertexText alone, and series values and icons are
 * matched to vertices by index. animeValue pulls every series toward the centre through progress,
 * and a sideways drag turns the whole chart through rotation.
 */
package com.syviria.radarviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A radar chart: rings (layers) around a centre, one spoke for each vertex, and each RadarData
 * drawn as the polygon of its values, a value of maxValue reaching the outer ring.
 */
public class RadarView extends View {

    public static final int WEB_MODE_POLYGON = 1;
    public static final int WEB_MODE_CIRCLE = 2;

    private String emptyHint = "";
    private int layer = 3;
    private List<Integer> layerColor = new ArrayList<>();
    private int layerLineColor = Color.GRAY;
    private int vertexTextColor = Color.DKGRAY;
    private int vertexLineColor = Color.GRAY;
    private float maxValue = 10;
    private List<String> vertexText = new ArrayList<>();
    private List<Integer> vertexIconResid = new ArrayList<>();
    private boolean rotationEnable = true;
    private int webMode = WEB_MODE_POLYGON;
    private final List<RadarData> data = new ArrayList<>();

    /** the part of each value drawn, 0..1, grown by animeValue */
    private float progress = 1f;
    /** the turn of the first spoke from straight up, in degrees */
    private float rotation;
    private float lastTouchX;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Text of 12 sp. Its size also sets the vertex dot radius, the icon side and the distance
        // of the labels from the outer ring.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
        invalidate();
    }

    public void setLayer(int layer) {
        // At least one ring, since onDraw divides the radius by layer.
        this.layer = Math.max(1, layer);
        invalidate();
    }

    /** one colour for each layer, the outer one first */
    public void setLayerColor(List<Integer> layerColor) {
        this.layerColor = layerColor;
        invalidate();
    }

    public void setVertexTextColor(int color) {
        vertexTextColor = color;
        invalidate();
    }

    public void setVertexLineColor(int color) {
        vertexLineColor = color;
        invalidate();
    }

    public void setLayerLineColor(int color) {
        layerLineColor = color;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setVertexText(List<String> vertexText) {
        this.vertexText = vertexText;
        invalidate();
    }

    public void setRotationEnable(boolean enable) {
        // No redraw is needed, because this changes only how touches are handled.
        rotationEnable = enable;
    }

    public void setWebMode(int webMode) {
        this.webMode = webMode;
        invalidate();
    }

    /** an icon for each vertex, drawn above its text */
    public void setVertexIconResid(List<Integer> resIds) {
        vertexIconResid = resIds;
        invalidate();
    }

    public void addData(RadarData radarData) {
        data.add(radarData);
        invalidate();
    }

    /** grows the values from the centre over the given milliseconds; 0 shows them at once */
    public void animeValue(int duration) {
        // Sets progress straight to 1 and starts no animator.
        if (duration <= 0) {
            progress = 1f;
            invalidate();
            return;
        }
        // Each call starts a new animator from 0. The listener writes progress and redraws on
        // every frame, so the polygons grow out from the centre.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float radius() {
        // Using 35% of the shorter side leaves room outside the outer ring for dots, icons and
        // text: a 400 by 300 view gives 105.
        return Math.min(getWidth(), getHeight()) * 0.35f;
    }

    /** the point at the given distance from the centre on the spoke of vertex i of count */
    private PointF pointAt(int i, int count, float distance) {
        // Angles are in screen degrees, turning clockwise from the positive x axis. The minus 90
        // puts vertex 0 straight up when rotation is 0, and the others follow clockwise 360 /
        // count apart: with 5 vertices, vertex 1 is at -18 degrees, up and to the right.
        double angle = Math.toRadians(rotation - 90 + 360.0 * i / count);
        return new PointF((float) (getWidth() / 2f + distance * Math.cos(angle)),
                (float) (getHeight() / 2f + distance * Math.sin(angle)));
    }

    /** the corners of a series' polygon: each value over maxValue of the radius on its spoke */
    List<PointF> valuePoints(RadarData radarData) {
        List<PointF> points = new ArrayList<>();
        List<Float> values = radarData.getValue();
        // The vertex count comes from vertexText, so missing values become 0 and extra values are
        // ignored.
        int count = vertexText.size();
        for (int i = 0; i < count; i++) {
            float value = i < values.size() ? values.get(i) : 0f;
            // Values are clamped to 0..maxValue before dividing. With maxValue 10, a value of 7 at
            // progress 0.5 lands at 0.35 of the radius, and a value of 12 reaches the outer ring
            // at full progress.
            float part = Math.max(0f, Math.min(value, maxValue)) / maxValue;
            points.add(pointAt(i, count, radius() * part * progress));
        }
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = vertexText.size();
        // With no vertices or no series, only the hint is drawn, centred horizontally with its
        // baseline at the middle of the view.
        if (count == 0 || data.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(vertexTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(emptyHint, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float radius = radius();
        // the rings, outer first, so each inner one is drawn over it
        for (int l = 0; l < layer; l++) {
            // Ring l has a radius of radius * (layer - l) / layer. With 3 layers, l = 0, 1, 2 give
            // the full radius, two thirds and one third, so layerColor index 0 colours the outer
            // ring.
            Path ring = shape(count, radius * (layer - l) / layer);
            paint.setStyle(Paint.Style.FILL);
            // A ring without a colour of its own is filled transparent, so only its outline shows.
            paint.setColor(l < layerColor.size() ? layerColor.get(l) : Color.TRANSPARENT);
            canvas.drawPath(ring, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(layerLineColor);
            canvas.drawPath(ring, paint);
        }
        float textSize = paint.getTextSize();
        for (int i = 0; i < count; i++) {
            PointF end = pointAt(i, count, radius);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(layerLineColor);
            canvas.drawLine(getWidth() / 2f, getHeight() / 2f, end.x, end.y, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(vertexLineColor);
            canvas.drawCircle(end.x, end.y, textSize / 4, paint);
            // The label point lies on the same spoke, 1.5 text sizes beyond the outer ring.
            PointF label = pointAt(i, count, radius + textSize * 1.5f);
            if (i < vertexIconResid.size()) {
                Bitmap icon = BitmapFactory.decodeResource(getResources(), vertexIconResid.get(i));
                if (icon != null) {
                    // The icon is scaled to a square one text size on a side and centred on the
                    // label point. Its top is two text sizes above that point, which puts it above
                    // the text, whose baseline is half a text size below the point.
                    int side = (int) textSize;
                    canvas.drawBitmap(Bitmap.createScaledBitmap(icon, side, side, true),
                            label.x - side / 2f, label.y - textSize * 2, null);
                }
            }
            paint.setColor(vertexTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(vertexText.get(i), label.x, label.y + textSize / 2, paint);
        }
        for (RadarData radarData : data) {
            Path path = new Path();
            List<PointF> points = valuePoints(radarData);
            // Corners are joined in vertex order, and close adds the edge back to vertex 0.
            for (int i = 0; i < points.size(); i++) {
                if (i == 0) {
                    path.moveTo(points.get(i).x, points.get(i).y);
                } else {
                    path.lineTo(points.get(i).x, points.get(i).y);
                }
            }
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(radarData.getColor());
            // Alpha is set after setColor, because setColor resets it. The fill is half
            // transparent so the rings and earlier series show through, and the outline is drawn
            // back at full alpha.
            paint.setAlpha(128);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(255);
            canvas.drawPath(path, paint);
        }
    }

    private Path shape(int count, float distance) {
        Path path = new Path();
        // In circle mode the rings ignore the vertex count, while the spokes and series still use
        // it.
        if (webMode == WEB_MODE_CIRCLE) {
            path.addCircle(getWidth() / 2f, getHeight() / 2f, distance, Path.Direction.CW);
            return path;
        }
        for (int i = 0; i < count; i++) {
            PointF p = pointAt(i, count, distance);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnable) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Turns half a degree for each pixel of sideways movement: a 100 px drag to the right
            // turns the chart 50 degrees clockwise.
            rotation += (event.getX() - lastTouchX) / 2;
            invalidate();
        }
        // Stored on every event, the down event included, so the first move is measured from where
        // the finger landed.
        lastTouchX = event.getX();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
