package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;

/**
 * The offer to buy a book (UnlockBook): its text with the price, buy and cancel. Shown under the
 * tag "BookUnlockDialog"; the reader asks whether it is on screen before it offers again.
 */
public class BookUnlockDialog extends DialogFragment {

    private MaterialDialog.SingleButtonCallback mOnBuy;
    private MaterialDialog.SingleButtonCallback mOnCancel;

    public static BookUnlockDialog newInstance(String content, MaterialDialog.SingleButtonCallback onBuy,
                                               MaterialDialog.SingleButtonCallback onCancel) {
        BookUnlockDialog dialog = new BookUnlockDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        dialog.mOnBuy = onBuy;
        dialog.mOnCancel = onCancel;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return MaterialDialogUtil.getDialogCtrlView(getActivity()).getBuilder()
                .content(getArguments().getString("content"))
                .positiveText(R.string.buy_now)
                .negativeText(R.string.cancel_message)
                .onPositive(mOnBuy)
                .onNegative(mOnCancel)
                .build();
    }
}
