package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * A wait while the AR mode's recording is made into a video; the reader dismisses it when done.
 */
public class VideoCreatingDialog extends ReaderMessageDialog {

    public VideoCreatingDialog(Context context) {
        super(context, context.getString(R.string.reader_ui_video_creating));
        showLoading();
    }
}
