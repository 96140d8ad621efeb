/*
 * Shows the dialog_sorry_noenough_diamond layout as a DialogFragment with cancel and buy buttons.
 * The caller must put an int under "mxz" in the arguments. onCreateDialog copies it into mxz, and
 * the buy path sends it to RechargeActivity as the "MXB" extra, together with "TYPE" 1, before
 * dismissing.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;

public class NoEnoughDiamondDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "NoEnoughDiamondDialog";
    private Context mContext;

    private Button mBtnCancel;
    private Button mBtnBuy;

    /**
     * Holds -1 until onCreateDialog copies the "mxz" argument. Bundle.getInt returns 0 when that
     * key is absent.
     */
    private int mxz = -1;

    /**
     * An empty public constructor lets the framework re-create the fragment. Data reaches it only
     * through the arguments.
     */
    public NoEnoughDiamondDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_sorry_noenough_diamond, null);
        initView(rootView);
        dialog.setContentView(rootView);
        // A transparent background leaves only the layout's own drawing visible, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // A touch outside the window cancels the dialog, just like the cancel button.
        dialog.setCanceledOnTouchOutside(true);
        Bundle bundle = getArguments();
        mxz = bundle.getInt("mxz");
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so mContext is set before any button can reach
        // skipRecharge.
        mContext = getActivity();
    }

    public void initView(View rootView) {
        mBtnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(this);
        mBtnBuy = (Button) rootView.findViewById(R.id.btnBuy);
        mBtnBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            dismiss();
        } else if (id == R.id.btnBuy) {
            // The recharge screen is started before dismiss, while the fragment is still attached
            // to its host.
            skipRecharge();
            dismiss();
        }
    }

    private void skipRecharge() {
        Intent intent = new Intent(mContext, RechargeActivity.class);
        intent.putExtra("TYPE", 1);
        intent.putExtra("MXB", mxz);
        startActivity(intent);
    }
}
