package com.syviria.oldapp.dreambook.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The "open anyway" answer of the small-memory warning (MaterialDialogUtil.getBookNotEnoughMemDialog).
 */
public class MemoryNotEnoughCallback {

    /** closes the warning when the dialog asked so; callers open the book after super.onClick */
    public static class SubMemoryNotEnoughCallback implements MaterialDialog.SingleButtonCallback {

        private final AtomicBoolean mDismissOnPositive;

        public SubMemoryNotEnoughCallback(Context context, AtomicBoolean dismissOnPositive) {
            mDismissOnPositive = dismissOnPositive;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            if (mDismissOnPositive.get()) {
                dialog.dismiss();
            }
        }
    }
}
