package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The reader's full-screen dialog on a clear background; the reader gives it its content (the
 * book's loading view, help pages).
 */
public class ARDialog extends Dialog {

    public ARDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }
}
