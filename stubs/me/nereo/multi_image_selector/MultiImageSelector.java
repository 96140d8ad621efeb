package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Stand-in for the multi_image_selector fork's MultiImageSelector (not served): the called
 * members. start opens MultiImageSelectorActivity, which answers with the chosen pictures'
 * paths under "select_result".
 */
public class MultiImageSelector {

    public static final String EXTRA_RESULT = "select_result";

    private boolean mShowCamera = true;
    private boolean mMulti = true;
    private ArrayList<String> mOrigin = new ArrayList<>();
    /** what the picker offers: pictures, videos or both */
    private String mType = "image/*";

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        mShowCamera = show;
        return this;
    }

    public MultiImageSelector single() {
        mMulti = false;
        return this;
    }

    public MultiImageSelector multi() {
        mMulti = true;
        return this;
    }

    /** chosen items are numbered in the order chosen (the system's picker keeps that order) */
    public MultiImageSelector selectedStatusByNum() {
        return this;
    }

    /** the pictures chosen before, returned again when nothing new is chosen */
    public MultiImageSelector origin(ArrayList<String> paths) {
        mOrigin = paths;
        return this;
    }

    /** whether the camera may record a video (the system's picker offers its own) */
    public MultiImageSelector allowRecording(boolean allow) {
        return this;
    }

    /** whether a chosen item is shown large first (the system's picker shows its own) */
    public MultiImageSelector showDetail(boolean show) {
        return this;
    }

    /** videos only */
    public MultiImageSelector onlyShowVideo(boolean only) {
        if (only) {
            mType = "video/*";
        }
        return this;
    }

    /** videos beside the pictures */
    public MultiImageSelector showVideo(boolean show) {
        mType = show ? "*/*" : mType;
        return this;
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity()), requestCode);
    }

    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    private Intent intent(Activity activity) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_TYPE, mType);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, mShowCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, mMulti);
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, mOrigin);
        return intent;
    }
}
