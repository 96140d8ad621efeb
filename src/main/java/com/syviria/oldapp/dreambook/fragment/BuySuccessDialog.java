/*
 * Builds a plain Dialog from the dialog_buy_success layout instead of an AlertDialog, so the
 * layout alone decides the look. The confirm button dismisses the fragment, which also removes its
 * dialog.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * Tells the user that a tool was bought; its button closes it.
 */
public class BuySuccessDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_buy_success, null);
        rootView.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(rootView);
        // Colour 0 is fully transparent ARGB, so the window's default frame disappears and only
        // the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return dialog;
    }
}
