/*
 * Takes the text of a page comment. The layout is set and the buttons are wired in the
 * constructor, and each click goes to the listener set with setClicklistener.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * The text of a comment the reader puts on a page: confirm hands it to the caller, cancel closes.
 */
public class CommentInputDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doConfirm(String contect);

        void doClose();
    }

    private ClickListenerInterface mClickListener;
    private final EditText mInput;

    public CommentInputDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_reader_input);
        ((TextView) findViewById(R.id.tv_reader_input_title)).setText(R.string.reader_ui_add_comment);
        mInput = (EditText) findViewById(R.id.et_reader_input);
        findViewById(R.id.btn_reader_input_confirm).setOnClickListener(this);
        findViewById(R.id.btn_reader_input_cancel).setOnClickListener(this);
    }

    public void setClicklistener(ClickListenerInterface clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, any button just closes the dialog. With one, neither button closes it,
        // so doConfirm and doClose must dismiss it themselves.
        if (mClickListener == null) {
            dismiss();
        } else if (v.getId() == R.id.btn_reader_input_confirm) {
            // The text is trimmed but not checked, so an empty comment reaches doConfirm as an
            // empty string.
            mClickListener.doConfirm(mInput.getText().toString().trim());
        } else {
            mClickListener.doClose();
        }
    }
}
