package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.syviria.oldapp.dreambook.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a picture for a page: the system's camera takes it (the camera is the device's), it is
 * saved in the folder passed ("path") and handed back to the reader as "name" with
 * RESULT_FIRST_USER, as the reader reads its camera's picture. A retake shows the picture it
 * replaces.
 */
public class ImageCaptureActivity extends ReaderPageActivity {

    private static final int TAKE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reader_ui_take_picture);
        setImage(getIntent().getStringExtra("imageRetakePath"));
        setAction(R.string.reader_ui_take_picture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(ImageCaptureActivity.this, R.string.reader_ui_no_camera, Toast.LENGTH_SHORT).show();
                } else {
                    startActivityForResult(intent, TAKE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
        if (requestCode != TAKE || resultCode != Activity.RESULT_OK || bitmap == null) {
            return;
        }
        File file = new File(getIntent().getStringExtra("path"), System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            Toast.makeText(this, R.string.reader_ui_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(Activity.RESULT_FIRST_USER, new Intent().putExtra("name", file.getAbsolutePath()));
        finish();
    }
}
