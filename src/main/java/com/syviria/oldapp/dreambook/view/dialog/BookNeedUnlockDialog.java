package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;
import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * The AR mode saw a locked page of a book not yet unlocked: go to that page to unlock it
 * (confirm), stay (cancel) or close. The caller decides what each does.
 */
public class BookNeedUnlockDialog extends ReaderMessageDialog {

    public interface ClickListenerInterface {
        void doConfirm();

        void doCancel();

        void doClose();
    }

    private ClickListenerInterface mClickListener;

    public BookNeedUnlockDialog(Context context) {
        super(context, context.getString(R.string.reader_ui_page_need_unlock));
        setCanceledOnTouchOutside(false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener == null) {
                    dismiss();
                } else if (v.getId() == R.id.btn_reader_dialog_confirm) {
                    mClickListener.doConfirm();
                } else if (v.getId() == R.id.btn_reader_dialog_cancel) {
                    mClickListener.doCancel();
                } else {
                    mClickListener.doClose();
                }
            }
        };
        setButton(R.id.btn_reader_dialog_confirm, R.string.reader_ui_go_unlock, listener);
        setButton(R.id.btn_reader_dialog_cancel, R.string.reader_ui_cancel, listener);
        setButton(R.id.tv_reader_dialog_close, 0, listener);
    }

    public void setClicklistener(ClickListenerInterface clickListener) {
        mClickListener = clickListener;
    }
}
