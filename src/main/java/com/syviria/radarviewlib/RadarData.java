package com.syviria.radarviewlib;

import android.graphics.Color;

import java.util.List;

/**
 * One series of a radar chart: a value for each vertex, in the vertices' order.
 */
public class RadarData {

    private List<Float> value;
    private int color = Color.parseColor("#27C799");

    public RadarData(List<Float> value) {
        this.value = value;
    }

    public List<Float> getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
