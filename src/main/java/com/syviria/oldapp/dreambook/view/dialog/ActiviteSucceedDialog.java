package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * Tells that the book is activated: under which name, and the coins it earned.
 */
public class ActiviteSucceedDialog extends ReaderMessageDialog {

    /**
     * @param date the activation's name
     * @param type the coins earned
     */
    public ActiviteSucceedDialog(Context context, String date, int type) {
        super(context, context.getString(R.string.reader_ui_activite_succeed, date, type));
        setButton(R.id.btn_reader_dialog_confirm, R.string.reader_ui_confirm, dismissing());
    }
}
