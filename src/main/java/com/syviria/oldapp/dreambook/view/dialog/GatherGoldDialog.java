package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * Tells the user of coins gained: shows itself on creation with the message and closes after a
 * moment (callers may call show() again, which does nothing more).
 */
public class GatherGoldDialog extends Dialog {

    private static final long SHOW_MS = 2500;

    public GatherGoldDialog(Context context, String message) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_gather_gold);
        ((TextView) findViewById(R.id.tv_gather_gold)).setText(message);
        setCanceledOnTouchOutside(true);
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, SHOW_MS);
    }
}
