/*
 * Holds a width and a height as plain ints; the empty constructor leaves both at 0, and nothing
 * here stops negative values.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A width and a height.
 */
public class Size {
    private int mWidth;
    private int mHeight;

    public Size() {
    }

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
