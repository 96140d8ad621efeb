package com.syviria.oldapp.dreambook.view.dialog;

import android.view.View;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;

import java.io.File;

/**
 * Records the reader's voice for the page (the microphone is the device's): start, then stop
 * puts a voice button on the page with the recording, kept in the page's folder; cancel drops it.
 */
public class AudioCaptureDialog extends ReaderMessageDialog implements View.OnClickListener {

    /** the reader's code of a voice button */
    private static final int ACTION_AUDIO = 2;

    private final BaseARActivity mActivity;
    private final String mFolder;
    private String mPath;

    /** @param folder the page's folder */
    public AudioCaptureDialog(BaseARActivity activity, String folder) {
        super(activity, activity.getString(R.string.reader_ui_audio_capture));
        mActivity = activity;
        mFolder = folder;
        setCanceledOnTouchOutside(false);
        setButton(R.id.btn_reader_dialog_confirm, R.string.reader_ui_record_start, this);
        setButton(R.id.btn_reader_dialog_cancel, R.string.reader_ui_cancel, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reader_dialog_cancel) {
            dismiss();
        } else if (mPath == null) {
            mPath = new File(mFolder, System.currentTimeMillis() + ".3gp").getPath();
            mActivity.startUGCRecord(mPath);
            ((TextView) v).setText(R.string.reader_ui_record_stop);
            ((TextView) findViewById(R.id.tv_reader_dialog_message)).setText(R.string.reader_ui_recording);
        } else {
            mActivity.stopUGCRecord();
            String path = mPath;
            mPath = null;
            super.dismiss();
            mActivity.addCustomButton(path, ACTION_AUDIO);
        }
    }

    /** closing while recording drops the recording */
    @Override
    public void dismiss() {
        if (mPath != null) {
            mActivity.releaseUGCRecord();
            new File(mPath).delete();
            mPath = null;
        }
        super.dismiss();
    }
}
