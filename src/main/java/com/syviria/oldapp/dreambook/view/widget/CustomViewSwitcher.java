package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * The reader's page: switches to the next view (made by the factory, an ImageView inside it)
 * holding the new page's picture, with the in/out animations set by the reader. A page whose
 * picture the reader replaced shows the replacement.
 */
public class CustomViewSwitcher extends ViewSwitcher {

    public CustomViewSwitcher(Context context) {
        super(context);
    }

    public CustomViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param src  the page's picture
     * @param dest the picture that replaces it, or null
     */
    public void setBitmap(Bitmap src, Bitmap dest) {
        View next = getNextView();
        ImageView image = findImage(next);
        if (image != null) {
            image.setImageBitmap(dest != null ? dest : src);
        }
        showNext();
    }

    /** the current page's picture view */
    public ImageView getImageView() {
        return findImage(getCurrentView());
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView image = findImage(group.getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }
}
