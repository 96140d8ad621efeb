package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * Told by the AR mode that the page it sees has no resources: says so, and closes on OK.
 */
public class ARNoResDialog extends ReaderMessageDialog {

    public ARNoResDialog(Context context) {
        super(context, context.getString(R.string.reader_ui_no_res));
        setButton(R.id.btn_reader_dialog_confirm, R.string.reader_ui_confirm, dismissing());
    }
}
