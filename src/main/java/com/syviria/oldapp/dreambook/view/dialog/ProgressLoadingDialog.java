package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.widget.ProgressBar;

import com.syviria.oldapp.dreambook.R;

/**
 * A wait with a progress bar while the AR mode starts; the reader fills the bar (setMax) once
 * the engine has loaded, before it dismisses the dialog.
 */
public class ProgressLoadingDialog extends ReaderMessageDialog {

    private final ProgressBar mProgressBar;

    public ProgressLoadingDialog(Context context) {
        super(context, context.getString(R.string.reader_ui_ar_loading));
        setCancelable(false);
        mProgressBar = showProgress();
    }

    public void setMax() {
        mProgressBar.setProgress(mProgressBar.getMax());
    }
}
