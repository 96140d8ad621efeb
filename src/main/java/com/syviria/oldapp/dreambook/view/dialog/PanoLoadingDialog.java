package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * A wait while the AR mode loads a 360° scene; the reader dismisses it when done.
 */
public class PanoLoadingDialog extends ReaderMessageDialog {

    public PanoLoadingDialog(Context context) {
        super(context, context.getString(R.string.reader_ui_pano_loading));
        showLoading();
    }
}
