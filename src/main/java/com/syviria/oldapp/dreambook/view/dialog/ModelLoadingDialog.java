package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * A wait while the AR mode loads a 3D model (or takes a screenshot); the reader dismisses it when done.
 */
public class ModelLoadingDialog extends ReaderMessageDialog {

    public ModelLoadingDialog(Context context) {
        super(context, context.getString(R.string.reader_ui_model_loading));
        showLoading();
    }
}
