package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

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

    /** the pictures chosen before, returned again when nothing new is chosen */
    public MultiImageSelector origin(ArrayList<String> paths) {
        mOrigin = paths;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, mShowCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, mMulti);
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, mOrigin);
        activity.startActivityForResult(intent, requestCode);
    }
}
