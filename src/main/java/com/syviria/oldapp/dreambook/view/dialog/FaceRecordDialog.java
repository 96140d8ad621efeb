package com.syviria.oldapp.dreambook.view.dialog;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.TextView;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;

import java.io.File;

/**
 * The reader's face recording for the page (the front camera and the microphone are the
 * device's): start, then stop puts a face-record button on the page with the video, kept in the
 * page's folder; cancel drops it.
 */
public class FaceRecordDialog extends ReaderMessageDialog implements View.OnClickListener {

    /** the reader's code of a face-record button */
    private static final int ACTION_FACE_RECORD = 12;

    private final BaseARActivity mActivity;
    private final String mFolder;
    private String mPath;
    private Camera mCamera;
    private MediaRecorder mRecorder;

    /** @param folder the page's folder */
    public FaceRecordDialog(BaseARActivity activity, String folder) {
        super(activity, activity.getString(R.string.reader_ui_face_record));
        mActivity = activity;
        mFolder = folder;
        setCanceledOnTouchOutside(false);
        setButton(R.id.btn_reader_dialog_confirm, R.string.reader_ui_face_record_start, this);
        setButton(R.id.btn_reader_dialog_cancel, R.string.reader_ui_cancel, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reader_dialog_cancel) {
            dismiss();
        } else if (mPath == null) {
            mPath = new File(mFolder, System.currentTimeMillis() + ".mp4").getPath();
            startRecord();
            ((TextView) v).setText(R.string.reader_ui_record_stop);
            ((TextView) findViewById(R.id.tv_reader_dialog_message)).setText(R.string.reader_ui_face_recording);
        } else {
            releaseRecord();
            String path = mPath;
            mPath = null;
            super.dismiss();
            mActivity.addCustomButton(path, ACTION_FACE_RECORD);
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

    private void startRecord() {
        mRecorder = new MediaRecorder();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera = Camera.open(i);
                mCamera.unlock();
                mRecorder.setCamera(mCamera);
            }
        }
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setOutputFile(mPath);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
        }
    }

    private void releaseRecord() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
