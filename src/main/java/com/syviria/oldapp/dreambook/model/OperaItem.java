package com.syviria.oldapp.dreambook.model;

/**
 * An entry of the reader's operation popup: its title and its icon.
 */
public class OperaItem {
    public String mTitle;
    public int mDrawableId;

    public OperaItem(String title, int drawableId) {
        mTitle = title;
        mDrawableId = drawableId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String title) {
        mTitle = title;
    }
}
