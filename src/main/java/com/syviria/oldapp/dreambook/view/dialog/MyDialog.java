package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * A dialog without title or frame, for the caller's own content view.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context, R.style.MyDialog);
    }
}
