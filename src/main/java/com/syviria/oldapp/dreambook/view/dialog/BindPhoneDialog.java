/*
 * Prompts the user to bind a phone number. Both buttons close the dialog, and the bind button
 * first starts the quick phone login screen from the dialog's context.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;

/**
 * Asks a user without a phone number to bind one: "bind" opens the phone login, "later" closes.
 */
public class BindPhoneDialog extends Dialog implements View.OnClickListener {

    public BindPhoneDialog(Context context) {
        super(context, R.style.MyDialog);
        // The layout is set in the constructor, so the buttons are wired before the dialog is ever
        // shown.
        setContentView(R.layout.dialog_bind_phone);
        findViewById(R.id.btn_bind_phone).setOnClickListener(this);
        findViewById(R.id.btn_bind_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bind_phone) {
            getContext().startActivity(new Intent(getContext(), MobileQuickLoginActivity.class));
        }
        dismiss();
    }
}
