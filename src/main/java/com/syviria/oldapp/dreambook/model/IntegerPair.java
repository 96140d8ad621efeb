/*
 * Stores two ints with independent setters; nothing keeps the minimum at or below the maximum, and
 * both start at 0.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A smallest and a largest value.
 */
public class IntegerPair {
    private int mMinValue;
    private int mMaxValue;

    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }
}
