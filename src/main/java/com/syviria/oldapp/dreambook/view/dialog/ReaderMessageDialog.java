package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * The common form of the reader's small dialogs (layout dialog_reader_message): a message, and,
 * as each one asks, a spinner, a progress bar, up to two buttons and a close mark.
 */
class ReaderMessageDialog extends Dialog {

    ReaderMessageDialog(Context context, String message) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_reader_message);
        ((TextView) findViewById(R.id.tv_reader_dialog_message)).setText(message);
    }

    /** a spinning wait, not to be closed by the user */
    void showLoading() {
        findViewById(R.id.pb_reader_dialog_loading).setVisibility(View.VISIBLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    ProgressBar showProgress() {
        ProgressBar bar = (ProgressBar) findViewById(R.id.pb_reader_dialog_progress);
        bar.setVisibility(View.VISIBLE);
        return bar;
    }

    void setButton(int id, int text, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(id);
        button.setVisibility(View.VISIBLE);
        if (text != 0) {
            button.setText(text);
        }
        button.setOnClickListener(listener);
    }

    /** a button that only closes the dialog */
    View.OnClickListener dismissing() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }
}
