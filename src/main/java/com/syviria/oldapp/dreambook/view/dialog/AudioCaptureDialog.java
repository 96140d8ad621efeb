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
    private final int mRecording;
    private final String mExtension;
    private final int mAction;
    private String mPath;

    /** @param folder the page's folder */
    public AudioCaptureDialog(BaseARActivity activity, String folder) {
        this(activity, folder, R.string.reader_ui_audio_capture, R.string.reader_ui_record_start,
                R.string.reader_ui_recording, ".3gp", ACTION_AUDIO);
    }

    /**
     * a recording of another kind: its message, start button and message while recording, the
     * file's ending and the code of the button it puts on the page
     */
    protected AudioCaptureDialog(BaseARActivity activity, String folder, int message, int start,
                                 int recording, String extension, int action) {
        super(activity, activity.getString(message));
        mActivity = activity;
        mFolder = folder;
        mRecording = recording;
        mExtension = extension;
        mAction = action;
        setCanceledOnTouchOutside(false);
        setButton(R.id.btn_reader_dialog_confirm, start, this);
        setButton(R.id.btn_reader_dialog_cancel, R.string.reader_ui_cancel, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reader_dialog_cancel) {
            dismiss();
        } else if (mPath == null) {
            mPath = new File(mFolder, System.currentTimeMillis() + mExtension).getPath();
            startRecord(mPath);
            ((TextView) v).setText(R.string.reader_ui_record_stop);
            ((TextView) findViewById(R.id.tv_reader_dialog_message)).setText(mRecording);
        } else {
            stopRecord();
            String path = mPath;
            mPath = null;
            super.dismiss();
            mActivity.addCustomButton(path, mAction);
        }
    }

    /** closing while recording drops the recording */
    @Override
    public void dismiss() {
        if (mPath != null) {
            releaseRecord();
            new File(mPath).delete();
            mPath = null;
        }
        super.dismiss();
    }

    protected void startRecord(String path) {
        mActivity.startUGCRecord(path);
    }

    /** the recording is kept */
    protected void stopRecord() {
        mActivity.stopUGCRecord();
    }

    /** the recording is dropped */
    protected void releaseRecord() {
        mActivity.releaseUGCRecord();
    }
}
