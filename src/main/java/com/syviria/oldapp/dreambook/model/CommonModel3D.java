/*
 * Extends BaseModel with one exhibition-style string, which stays null until it is set.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * A common (shared) 3D model action.
 */
public class CommonModel3D extends BaseModel {
    private String mExhibitionStyle;

    public String getExhibitionStyle() {
        return mExhibitionStyle;
    }

    public void setExhibitionStyle(String exhibitionStyle) {
        mExhibitionStyle = exhibitionStyle;
    }
}
