package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;

/**
 * Asks before the rest is quit (its coins are not collected then): "continue" closes the dialog,
 * the caller sets what tv_ok does.
 */
public class QuitRestDialog extends Dialog {

    public TextView tv_ok;

    public QuitRestDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.dialog_quit_rest);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }
}
