package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syviria.oldapp.dreambook.R;

/**
 * Asks a user without a phone number to bind one: "bind" opens the phone login, "later" closes.
 */
public class BindPhoneDialog extends Dialog implements View.OnClickListener {

    private static final String PHONE_LOGIN = "com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity";

    public BindPhoneDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_bind_phone);
        findViewById(R.id.btn_bind_phone).setOnClickListener(this);
        findViewById(R.id.btn_bind_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bind_phone) {
            getContext().startActivity(new Intent().setClassName(getContext(), PHONE_LOGIN));
        }
        dismiss();
    }
}
