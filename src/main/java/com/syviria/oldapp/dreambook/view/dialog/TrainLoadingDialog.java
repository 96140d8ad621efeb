package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * A wait while the AR mode loads its scan training; the reader dismisses it when done.
 */
public class TrainLoadingDialog extends ReaderMessageDialog {

    public TrainLoadingDialog(Context context) {
        super(context, context.getString(R.string.reader_ui_train_loading));
        showLoading();
    }
}
