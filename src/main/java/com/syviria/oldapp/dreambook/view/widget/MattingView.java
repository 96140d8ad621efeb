package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer of a page's default buttons when it shows the camera behind the page (matting). The
 * camera is a device and is not driven here: the layer only follows the reader's pause and
 * resume.
 */
public class MattingView extends FrameLayout {

    private boolean mResumed;

    public MattingView(Context context) {
        super(context);
    }

    public MattingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }
}
