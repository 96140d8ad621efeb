/*
 * Inflates the plan layout in onCreate, so the views exist only once the dialog is shown. Each of
 * the three plan views maps to a fixed price and day count passed to doIntent; the close view, and
 * any other view that reaches onClick, goes to doClose. Nothing here dismisses the dialog.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * The VIP plans (price in yuan, days: 30/30, 68/90, 198/365, as the VIP centre sells them);
 * the chosen plan or the close goes to the listener.
 */
public class VipRechargeDialog extends Dialog implements View.OnClickListener {

    public interface ClickListenerInterface {
        void doIntent(int money, int vipDays);

        void doClose();
    }

    private ClickListenerInterface mListener;

    public VipRechargeDialog(Context context) {
        super(context, R.style.vipCustomDialog);
    }

    public void setClickListener(ClickListenerInterface listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_recharge);
        findViewById(R.id.tv_vip_month).setOnClickListener(this);
        findViewById(R.id.tv_vip_season).setOnClickListener(this);
        findViewById(R.id.tv_vip_year).setOnClickListener(this);
        findViewById(R.id.tv_vip_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, every tap is swallowed, the close included, so setClickListener has to
        // be called before the close view can work.
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_vip_month) {
            mListener.doIntent(30, 30);
        } else if (id == R.id.tv_vip_season) {
            mListener.doIntent(68, 90);
        } else if (id == R.id.tv_vip_year) {
            mListener.doIntent(198, 365);
        } else {
            mListener.doClose();
        }
    }
}
