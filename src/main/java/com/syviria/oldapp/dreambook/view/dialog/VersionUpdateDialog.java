/*
 * Fills the dialog with the version notes from NewVersionInfo and wires both buttons to one
 * onClick. For a forced update, the later button is hidden and back presses and outside taps no
 * longer cancel, so the dialog stays up even after the download service has started.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.NewVersionInfo;
import com.syviria.oldapp.dreambook.service.UpdateService;

/**
 * Offers the newer version: its notes, "update now" downloads it (UpdateService); a forced
 * update cannot be put off or cancelled.
 */
public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

    private final NewVersionInfo mInfo;

    public VersionUpdateDialog(Context context, NewVersionInfo info) {
        super(context, R.style.MyDialog);
        mInfo = info;
        setContentView(R.layout.dialog_version_update);
        ((TextView) findViewById(R.id.tv_version_desc)).setText(info.getNewVersionDesc());
        findViewById(R.id.btn_update_now).setOnClickListener(this);
        View later = findViewById(R.id.btn_update_later);
        later.setOnClickListener(this);
        later.setVisibility(info.isForce() ? View.GONE : View.VISIBLE);
        setCancelable(!info.isForce());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update_now) {
            Intent intent = new Intent(getContext(), UpdateService.class);
            intent.putExtra("url", mInfo.getAppDownloadPath());
            getContext().startService(intent);
            // A forced update returns before dismiss, which keeps the dialog open; in every other
            // case both buttons fall through to dismiss.
            if (mInfo.isForce()) {
                return;
            }
        }
        dismiss();
    }
}
