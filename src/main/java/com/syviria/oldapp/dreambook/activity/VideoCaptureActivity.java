/*
 * Lets the reader record a short video with the device's camera app and returns the saved file.
 * The action button starts ACTION_VIDEO_CAPTURE with a 30-second limit, or shows a toast when no
 * app can take it. onActivityResult copies the recorded content into a new .mp4 file in the folder
 * given as the path extra. It then finishes with that file's absolute path in a one-item
 * select_result list.
 */
package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.syviria.oldapp.dreambook.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Records a video for a page: the system's camera records it (the camera is the device's), it
 * is copied into the folder passed ("path") and handed back to the reader as "select_result".
 */
public class VideoCaptureActivity extends ReaderPageActivity {

    /**
     * Request code that ties the camera's result back to this screen in onActivityResult.
     */
    private static final int RECORD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reader_ui_take_video);
        setAction(R.string.reader_ui_take_video, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                // Without this check startActivityForResult would throw ActivityNotFoundException
                // on a device with no capture app.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(VideoCaptureActivity.this, R.string.reader_ui_no_camera, Toast.LENGTH_SHORT).show();
                } else {
                    startActivityForResult(intent, RECORD);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures, other request codes and answers without a content URI leave the
        // screen open with no result set.
        if (requestCode != RECORD || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Named by the current time in milliseconds, so captures saved to the same folder get
        // distinct names.
        File file = new File(getIntent().getStringExtra("path"), System.currentTimeMillis() + ".mp4");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream; try-with-resources
            // closes both streams either way.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Any failure to open or copy shows a toast and returns without a result, leaving the
            // screen open.
            Toast.makeText(this, R.string.reader_ui_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> result = new ArrayList<String>();
        result.add(file.getAbsolutePath());
        setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        finish();
    }
}
