/*
 * Checks where RadarView places values on its spokes. The view is measured and laid out at 200 by
 * 200, which puts its centre at (100, 100), and is given a maximum of 10 and four labels, which
 * makes four spokes.
 */
package com.syviria.radarviewlib;

import android.graphics.PointF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RadarViewTest {

    @Test
    public void eachValueSitsOnItsSpokeAtItsShareOfTheMaximum() {
        RadarView radar = new RadarView(RuntimeEnvironment.getApplication());
        // This must happen before valuePoints, which works from the laid-out size.
        radar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        radar.layout(0, 0, 200, 200);
        radar.setMaxValue(10);
        radar.setVertexText(Arrays.asList("a", "b", "c", "d"));
        // the radius is 0.35 of 200: 70; the first spoke points up, the others follow clockwise
        List<PointF> points = radar.valuePoints(new RadarData(Arrays.asList(10f, 5f, 0f, 20f)));

        // 10 of 10 reaches the full radius, straight up: y = 100 - 70 = 30.
        assertPoint(100, 30, points.get(0));
        // 5 of 10 is half of 70, so the point is 35 to the right of the centre.
        assertPoint(135, 100, points.get(1));
        // A zero value sits on the centre.
        assertPoint(100, 100, points.get(2));
        // above the maximum: held at the outer ring
        assertPoint(30, 100, points.get(3));
    }

    private static void assertPoint(float x, float y, PointF point) {
        assertEquals(x, point.x, 0.01f);
        assertEquals(y, point.y, 0.01f);
    }
}
