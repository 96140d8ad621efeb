package com.syviria.oldapp.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.R;

/**
 * The reader's face recording for the page (its folder passed): it needs the front camera, a
 * device that this build does not drive, so it says so and closes.
 */
public class FaceRecordDialog extends ReaderMessageDialog {

    /** @param folder the page's folder */
    public FaceRecordDialog(Context context, String folder) {
        super(context, context.getString(R.string.reader_ui_face_record_no_camera));
        setButton(R.id.btn_reader_dialog_confirm, R.string.reader_ui_confirm, dismissing());
    }
}
