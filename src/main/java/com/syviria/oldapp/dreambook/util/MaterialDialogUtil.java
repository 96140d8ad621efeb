package com.syviria.oldapp.dreambook.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.oldapp.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.MobileQuickLoginActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's dialogs built on MaterialDialog: a plain one that the caller fills in, and the
 * prompts that several screens share.
 */
public class MaterialDialogUtil {

    private static MaterialDialog.Builder builder(Context context) {
        return new MaterialDialog.Builder(context)
                .title(R.string.tip)
                .cancelable(true)
                .canceledOnTouchOutside(false);
    }

    /** a dialog with a title only: the caller sets its content and buttons */
    public static MaterialDialog getDialogCtrlView(Context context) {
        return builder(context).build();
    }

    /** a dialog with one button; the caller sets content and text through getBuilder() */
    public static MaterialDialog getSingleButton(Context context) {
        return builder(context).positiveText(R.string.confirm_message).build();
    }

    /** a builder with a positive and a negative button, for the scan results */
    public static MaterialDialog.Builder getScanTwoButtonBuilder(Context context) {
        return builder(context)
                .positiveText(R.string.confirm_message)
                .negativeText(R.string.cancel_message);
    }

    /** asks before a download over mobile data; onDownload runs on "download" */
    public static MaterialDialog getNoWifiDownloadDialog(Context context,
                                                         MaterialDialog.SingleButtonCallback onDownload) {
        MaterialDialog dialog = builder(context)
                .content(R.string.no_wifi_download)
                .positiveText(R.string.confirm_message)
                .negativeText(R.string.cancel_message)
                .onPositive(onDownload)
                .build();
        dialog.show();
        return dialog;
    }

    /**
     * Warns that the device's memory is small for a 3D book. The caller sets onPositive (open
     * anyway); dismissOnPositive tells it whether to close the dialog then.
     */
    public static MaterialDialog getBookNotEnoughMemDialog(Context context, AtomicBoolean dismissOnPositive) {
        dismissOnPositive.set(true);
        return builder(context)
                .content(R.string.book_not_enough_memory)
                .positiveText(R.string.confirm_message)
                .negativeText(R.string.cancel_message)
                .build();
    }

    /** a message dialog whose custom view holds tv_msg_title and tv_content */
    public static MaterialDialog getNewMessageDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_new_message, true)
                .positiveText(R.string.confirm_message)
                .build();
    }

    /** tells that the action needs a login and offers it; the login's result comes back under requestCode */
    public static void showLoginDialog(final Activity activity, final int requestCode, String content) {
        builder(activity)
                .content(content)
                .positiveText(R.string.go_login_now)
                .negativeText(R.string.cancel_message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(activity, MobileQuickLoginActivity.class);
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .show();
    }

    /**
     * Whether the logged-in user has a phone bound; when not, asks to bind one (BindPhoneDialog,
     * once a run) and answers false.
     */
    public static boolean showBindPhoneDialog(Activity activity) {
        com.syviria.oldapp.dreambook.model.User user =
                com.syviria.oldapp.dreambook.util.db.MXRDBManager.getInstance(activity).getUserIfExist();
        if (user != null && (user.getIsBindPhone() == 1 || !android.text.TextUtils.isEmpty(user.getBindPhone()))) {
            return true;
        }
        // once a run: MainApplication resets the flag at its start and exit
        if (!MainApplication.isShowBindPoneDailog) {
            MainApplication.isShowBindPoneDailog = true;
            new com.syviria.oldapp.dreambook.view.dialog.BindPhoneDialog(activity).show();
        }
        return false;
    }

    /** asks before the page the reader added is deleted; "confirm" deletes it */
    public static MaterialDialog getAddPageDeleteDialog(final BaseARActivity activity) {
        return builder(activity)
                .content(R.string.delete_add_page)
                .positiveText(R.string.confirm_message)
                .negativeText(R.string.cancel_message)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        activity.responseDeleteAddPage();
                    }
                })
                .build();
    }

    /** tells that the book must be activated before it is read (message) */
    public static MaterialDialog getBookActivationDialog(Context context, String message) {
        return builder(context)
                .content(message)
                .positiveText(R.string.confirm_message)
                .build();
    }
}
