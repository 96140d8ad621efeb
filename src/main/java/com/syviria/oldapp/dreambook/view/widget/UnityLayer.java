package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.constant.MXRConstant;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The reader's Unity player view. A screenshot is the view's picture saved as a file: for the
 * album (the book's folder under SCREEN_SHOT_PATH) or for sharing, then the reader is told.
 */
public class UnityLayer extends UnityPlayer {

    private MXRConstant.UNITY_SHARE_TYPE mShareType = MXRConstant.UNITY_SHARE_TYPE.SCREENSHOT;

    public UnityLayer(Context context) {
        super(context);
    }

    /** asks for a screenshot to path; the frame is taken at once */
    public void setTakeScreenshot(String path, int delay, MXRConstant.UNITY_SHARE_TYPE shareType) {
        mShareType = shareType;
        if (getContext() instanceof BaseARActivity) {
            ((BaseARActivity) getContext()).MsgTakeScreenshot(path);
        }
    }

    public void takeScreenshot(String path) {
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        boolean saved = save(bitmap, new File(path));
        if (!(getContext() instanceof BaseARActivity)) {
            return;
        }
        final BaseARActivity activity = (BaseARActivity) getContext();
        if (mShareType == MXRConstant.UNITY_SHARE_TYPE.SHARE) {
            if (saved) {
                activity.responseShareSDK(0);
                return;
            }
        } else {
            if (saved && save(bitmap, new File(MXRConstant.SCREEN_SHOT_PATH + activity.getBookName(),
                        System.currentTimeMillis() + ".jpg"))) {
                activity.showCustomToast();
                return;
            }
        }
        // nothing was saved: no share or album notice, only the loading dialog closes
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.dismissCurrentDialog();
            }
        });
    }

    private static boolean save(Bitmap bitmap, File file) {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return written;
        } catch (Exception e) {
            return false;
        }
    }

    /** a recording of the AR view has ended: the layer keeps no recording, so nothing is left to do */
    public void onFinishCapture() {
    }
}
