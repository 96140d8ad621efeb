package com.syviria.oldapp.dreambook.view.dialog;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;

/**
 * The reader's face recording for the page (the front camera and the microphone are the
 * device's): start, then stop puts a face-record button on the page with the video, kept in the
 * page's folder; cancel drops it.
 */
public class FaceRecordDialog extends AudioCaptureDialog {

    /** the reader's code of a face-record button */
    private static final int ACTION_FACE_RECORD = 12;

    private Camera mCamera;
    private MediaRecorder mRecorder;

    /** @param folder the page's folder */
    public FaceRecordDialog(BaseARActivity activity, String folder) {
        super(activity, folder, R.string.reader_ui_face_record, R.string.reader_ui_face_record_start,
                R.string.reader_ui_face_recording, ".mp4", ACTION_FACE_RECORD);
    }

    @Override
    protected void startRecord(String path) {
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
        mRecorder.setOutputFile(path);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
        }
    }

    @Override
    protected void stopRecord() {
        releaseRecord();
    }

    @Override
    protected void releaseRecord() {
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
