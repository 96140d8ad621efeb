/*
 * A Gallery subclass that adds no behaviour, only the constructor that layout inflation calls with
 * attributes.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The banner view's gallery of pictures.
 */
public class GuideGallery extends Gallery {

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
