/*
 * Shows an explanation that cannot be cancelled. Its only button starts the system request for all
 * four permissions at once. The dialog itself holds no result; the answer goes to whichever
 * activity made the request.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.syviria.oldapp.dreambook.R;

/**
 * Tells why the app needs its permissions before it asks for them; the activity that shows it
 * gets the answer in its onRequestPermissionsResult (request code 1000).
 */
public class PermissionDialog extends DialogFragment {

    private static final int REQUEST_CODE_PERMISSION_MULTI = 1000;
    /** those that its message explains (LaunchActivity.PERMISSION) */
    private static final String[] PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"
    };

    private Context mContext;

    public void setmContext(Context context) {
        mContext = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and taps outside do nothing, so the request starts only through the button.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.permission_title)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The context given to setmContext is used when it is an Activity.
                        // Otherwise the activity hosting the fragment makes the request and
                        // receives the result under code 1000.
                        Activity activity = mContext instanceof Activity ? (Activity) mContext : getActivity();
                        ActivityCompat.requestPermissions(activity, PERMISSIONS,
                                REQUEST_CODE_PERMISSION_MULTI);
                    }
                })
                .create();
    }
}
