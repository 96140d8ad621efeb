/*
 * A fixed layout with nothing to tap, so the code that starts the purchase must dismiss it itself.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syviria.oldapp.dreambook.R;

/**
 * A spinner with "paying..." shown while a purchase request runs; it cannot be cancelled.
 */
public class PurchaseLoadingDialog extends DialogFragment {

    public static PurchaseLoadingDialog newInstance() {
        return new PurchaseLoadingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog exists, so the back key and outside touches are
        // ignored for its whole life.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_purchase_loading, container, false);
    }
}
